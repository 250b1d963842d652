/*
 * Shows downloaded items in a three-column grid and refreshes it once the app-wide download data
 * has been loaded off the main thread. onCreateView builds the RecyclerView around a
 * DefaultGridAdapter, then starts an AsyncTask whose doInBackground calls loadAllDownloadData on
 * the application object and whose onPostExecute, back on the main thread, tells the adapter its
 * data changed.
 */
package photo.instadownloader.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import photo.instadownloader.R;
import photo.instadownloader.ui.AppMain;
import photo.instadownloader.ui.adapter.BaseGridAdapter;
import photo.instadownloader.ui.adapter.DefaultGridAdapter;

public class GridFragment2 extends android.support.v4.app.Fragment {

    private View rootView;
    private RecyclerView recyclerView;
    private BaseGridAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            return rootView;
        }
        // the inflated view is not kept, so each call builds a fresh one
        View view = inflater.inflate(R.layout.fragment_gride, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleGrid);
        recyclerView.setNestedScrollingEnabled(false);
        // Three spans per row; the layout manager is built with the application instance as its
        // context.
        recyclerView.setLayoutManager(new GridLayoutManager(AppMain.getInstance(), 3));
        adapter = new DefaultGridAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // Sets the change duration on the default animator, which is replaced a few lines down by
        // one with change animations turned off.
        recyclerView.getItemAnimator().setChangeDuration(0L);
        // Posted, so the scroll call runs from the view's message queue after onCreateView has
        // returned rather than during view creation.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollTo(0, 10);
            }
        });

        recyclerView.setDrawingCacheEnabled(false);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(animator);

        // The grid is returned right away with whatever the adapter holds and redraws all rows
        // once loading finishes.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                AppMain.getInstance().loadAllDownloadData();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // When getActivity() is null or reports finishing, the result is dropped without
                // touching the adapter.
                if (getActivity() == null || getActivity().isFinishing())
                    return;

                adapter.notifyDataSetChanged();

            }
        }.execute();
        return view;
    }
}
