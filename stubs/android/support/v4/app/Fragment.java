/*
 * Stand-in for the support library's Fragment (android.support.v4.app.Fragment), built on
 * android.app.Fragment. The framework callbacks hand on to the short-named methods the project
 * overrides; their default bodies run the framework's own step.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class Fragment extends android.app.Fragment {

    // Framework callbacks, handed on to the short names.

    @Override
    public void onAttach(Context context) {
        a(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        a(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        d(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        e(outState);
    }

    @Override
    public void onResume() {
        v();
    }

    @Override
    public void onPause() {
        w();
    }

    @Override
    public void onDestroyView() {
        g();
    }

    @Override
    public void onDestroy() {
        x();
    }

    @Override
    public void onDetach() {
        f();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        a(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        a(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return a(item);
    }

    // Short-named callbacks; the defaults run the framework step.

    public void a(Context context) {
        super.onAttach(context);
    }

    public void a(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void d(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void e(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void v() {
        super.onResume();
    }

    public void w() {
        super.onPause();
    }

    public void g() {
        super.onDestroyView();
    }

    public void x() {
        super.onDestroy();
    }

    public void f() {
        super.onDetach();
    }

    public void a(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void a(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    public boolean a(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    // Short-named calls.

    public final Activity m() {
        return getActivity();
    }

    public Context l() {
        return getContext();
    }

    public final Bundle j() {
        return getArguments();
    }

    public void g(Bundle args) {
        setArguments(args);
    }

    public final String a(int resId) {
        return getString(resId);
    }

    public void a(Intent intent) {
        startActivity(intent);
    }

    public void a(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    public void d(boolean hasMenu) {
        setHasOptionsMenu(hasMenu);
    }

    public void c(boolean retain) {
        setRetainInstance(retain);
    }

    public void a(boolean menuVisible) {
        setMenuVisibility(menuVisible);
    }
}
