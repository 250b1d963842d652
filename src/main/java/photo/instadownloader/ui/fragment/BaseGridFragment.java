/*
 * Adds a shared action-bar menu to grid fragments and turns its choices into intents, popups and
 * preference writes. onCreateOptionsMenu inflates the bar menu, and onOptionsItemSelected either
 * launches an external app by package name or opens an options popup anchored to the tapped bar
 * item. That popup's listener sends each choice to premium purchase, the tutorial, the about
 * screen, feedback mail, store rating or sharing, or opens one of two nested popups anchored to
 * the same view. The nested popups read and write the boolean preferences "runAlways",
 * "notificationSound" and "notificationVibrate", each of which defaults to true when unset.
 */
package photo.instadownloader.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import photo.instadownloader.R;
import photo.instadownloader.ui.MainActivity;
import photo.instadownloader.ui.tutorial.TutorialActivity;
import photo.instadownloader.ui.view.PopupMenuWrapper;

public abstract class BaseGridFragment extends BaseFragment {

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d("MainScreenFragment", "onCreateOptionsMenu: ");
        // The bar item ids handled in onOptionsItemSelected, action_instagram and action_options,
        // come from this menu resource.
        inflater.inflate(R.menu.menu_viewpager, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("MainScreenFragment", "onOptionsItemSelected: ");
        // toggleMainDrawer runs for every selected item before its id is checked, including ids
        // that match no case below.
        toggleMainDrawer();
        switch (item.getItemId()) {
            case R.id.action_instagram:
                openInstagram();
                break;
            case R.id.action_options:
                Log.d("MainScreenFragment", "onOptionsItemSelected: ");
                // The popup is anchored to the bar item's own view, looked up in the activity by
                // the same id as the menu item, and showOptionsMenu passes this view on to the
                // nested popups as their anchor too.
                showOptionsMenu(getActivity().findViewById(R.id.action_options));
                break;
        }

        // Returning true marks every item as handled, including ids with no case, so the selection
        // is not passed on to other handlers.
        return true;
    }

    private void openInstagram() {
        try {
            // Launch intent of the external app, looked up by its package name; any exception from
            // the lookup or the start falls into the catch below and is shown as the not-installed
            // message.
            Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.instagram.android");
            getActivity().startActivity(intent);

        } catch (Exception e) {
            showToast(getString(R.string.instagram_not_installed));
        }
    }

    private void shareApp() {
        // ACTION_SEND with a plain-text body, wrapped in a chooser so the user picks the receiving
        // app each time.
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, getActivity().getResources().getString(R.string.share_app_message));
        share.setType("text/plain");
        getActivity().startActivity(Intent.createChooser(share, getActivity().getString(R.string.share_via)));
    }

    public void rateApp() {
        try {
            Intent rateIntent = rateIntentForUrl("market://details");
            startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            Intent rateIntent = rateIntentForUrl("https://play.google.com/store/apps/details");
            startActivity(rateIntent);
        }
    }

    private void sendFeedback() {
        // ACTION_SENDTO with a bare mailto: URI is resolved only by apps that handle mailto links;
        // the address and subject travel as extras.
        Intent i = new Intent(Intent.ACTION_SENDTO);
        i.setData(Uri.parse("mailto:"));
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, "[Insta-Downloader-Android]");
        // resolveActivity returns null when no installed app can take the intent, so the toast is
        // shown instead of starting an activity that does not exist.
        if (i.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(i);
        } else {
            showToast(getString(R.string.no_email_client));
        }
    }

    private Intent rateIntentForUrl(String linkUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", linkUri, getActivity().getPackageName())));
        // NO_HISTORY keeps the store screen off the back stack once the user leaves it, and
        // MULTIPLE_TASK with NEW_DOCUMENT on API 21 and up opens it as a separate task; older
        // releases use CLEAR_WHEN_TASK_RESET instead.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        if (Build.VERSION.SDK_INT >= 21) {
            flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        } else {
            flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
        }
        intent.addFlags(flags);
        return intent;
    }

    private void showOptionsMenu(final View view) {

        // The theme wrapper applies the PopupMenu style to the popup; this popup wraps
        // getContext(), while the nested popups wrap getActivity().
        Context wrapper = new ContextThemeWrapper(getContext(), R.style.PopupMenu);
        final PopupMenuWrapper popup = new PopupMenuWrapper(wrapper, view, Gravity.RIGHT);
        popup.inflateMenu(R.menu.options_menu_viewpager);

        // The privacy-policy item is shown only when MainActivity reports no premium, and tapping
        // it calls purchasePremium below.
        MenuItem privacy = popup.getMenu().findItem(R.id.action_popup_Privacy_Policy);
        if (((MainActivity)getActivity()).isPremium()){
            privacy.setVisible(false);
        }else {
            privacy.setVisible(true);
        }
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenuWrapper.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // As in the bar menu, toggleMainDrawer runs first for any tapped popup item.
                toggleMainDrawer();
                switch (item.getItemId()) {
                    case R.id.action_popup_Privacy_Policy:
                        ((MainActivity) getActivity()).purchasePremium();
                        break;
                    case R.id.action_popup_notification:
                        showNotificationMenu(view);
                        break;
                    case R.id.action_popup_download_service:
                        showDownloadServiceMenu(view);
                        break;
                    case R.id.action_popup_how_to_use:
                        // The tutorial's result comes back to this fragment with request code 5.
                        startActivityForResult(new Intent(getActivity(), TutorialActivity.class), 5);
                        break;
                    case R.id.action_popup_about_us:
                        // Opening the about screen also hides the bottom navigation;
                        // ProfileListFragment shows it again when its view is created.
                        navigator.openFragment(AboutFragment.newInstance());
                        ((MainActivity) getActivity()).setBottomNavVisible(false);
                        break;
                    case R.id.action_popup_feedback:
                        sendFeedback();
                        break;
                    case R.id.action_popup_rate_us:
                        rateApp();
                        break;
                    case R.id.action_popup_share_app:
                        shareApp();
                        break;
                }
                return false;
            }
        });
    }

    private void showDownloadServiceMenu(final View view) {

        Context wrapper = new ContextThemeWrapper(getActivity(), R.style.PopupMenu);
        final PopupMenuWrapper popup = new PopupMenuWrapper(wrapper, view);
        popup.inflateMenu(R.menu.options_menu_download_service);

        final MenuItem alwaysItem = popup.getMenu().findItem(R.id.action_popup_always);
        final MenuItem whenAppRunItem = popup.getMenu().findItem(R.id.action_popup_when_app_run);

        // Reads the same preference with the same default as the check below, so the log shows the
        // value the popup is about to display.
        Log.d("ViewPager", "showDownloadServiceMenu: service run flag " + preferences.getBoolean("runAlways", true));

        // With nothing stored, "runAlways" reads as true, so the always item starts checked.
        if (preferences.getBoolean("runAlways", true)) {
            alwaysItem.setChecked(true);
        } else {
            whenAppRunItem.setChecked(true);
        }
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenuWrapper.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                toggleMainDrawer();
                switch (item.getItemId()) {
                    case R.id.action_popup_always:
                        // Each choice is written with apply(), which commits asynchronously, and
                        // the tapped item is checked so the open popup reflects the new value.
                        preferences.edit().putBoolean("runAlways", true).apply();
                        alwaysItem.setChecked(true);
                        break;
                    case R.id.action_popup_when_app_run:
                        preferences.edit().putBoolean("runAlways", false).apply();
                        whenAppRunItem.setChecked(true);
                        break;
                }
                return true;
            }
        });
    }

    private void showNotificationMenu(final View view) {
        Context wrapper = new ContextThemeWrapper(getActivity(), R.style.PopupMenu);
        final PopupMenuWrapper popup = new PopupMenuWrapper(wrapper, view);
        popup.inflateMenu(R.menu.options_menu_notification_popup);

        final MenuItem soundItem = popup.getMenu().findItem(R.id.action_popup_sound);
        final MenuItem vibrateItem = popup.getMenu().findItem(R.id.action_popup_vibrate);

        // Both switches show as on when their preference was never written.
        soundItem.setChecked(preferences.getBoolean("notificationSound", true));
        vibrateItem.setChecked(preferences.getBoolean("notificationVibrate", true));

        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenuWrapper.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                toggleMainDrawer();
                switch (item.getItemId()) {
                    case R.id.action_popup_sound:
                        // A tap reads the item's current check state, stores the opposite value
                        // and then mirrors it on the item: a checked sound item writes false and
                        // becomes unchecked, so preference and item stay in step.
                        if (soundItem.isChecked()) {
                            preferences.edit().putBoolean("notificationSound", false).apply();
                            soundItem.setChecked(false);
                        } else {
                            preferences.edit().putBoolean("notificationSound", true).apply();
                            soundItem.setChecked(true);
                        }
                        break;

                    case R.id.action_popup_vibrate:
                        // Same toggle as sound, on the vibrate preference.
                        if (vibrateItem.isChecked()) {
                            preferences.edit().putBoolean("notificationVibrate", false).apply();
                            vibrateItem.setChecked(false);
                        } else {
                            preferences.edit().putBoolean("notificationVibrate", true).apply();
                            vibrateItem.setChecked(true);
                        }
                        break;
                }
                return false;
            }
        });
    }
}
