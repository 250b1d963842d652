/*
 * Shows the app's stored profiles in a RecyclerView. The list is read once from the AppMain
 * singleton when the adapter is built. Each row shows a profile's name, full name and picture,
 * which Glide loads. The row's options button opens a popup menu, and the chosen action is
 * reported to a ProfileActionListener. The RecyclerView callbacks hand off to the public helpers
 * inflateViewHolder, bindProfile and releaseViewHolder. Menu actions look up rows with
 * getAdapterPosition when the item is chosen, against the same list reference the adapter holds.
 */
package photo.instadownloader.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import photo.instadownloader.R;
import photo.instadownloader.model.ProfileObject;
import photo.instadownloader.ui.AppMain;
import photo.instadownloader.ui.view.FontTextView;

/**
 * Adapter for the list of profiles
 */
public class ProfileAdapter extends
        RecyclerView.Adapter<ProfileAdapter.ProfileViewHolder> {
    /**
     * Serves as the Glide context and is checked for finishing before any row is bound.
     */
    private Activity activity;
    private ProfileActionListener listener;
    /**
     * The reference is stored as AppMain returned it and never reassigned here, so getItemCount
     * and bindProfile read whatever that list object holds on each call; the RecyclerView only
     * redraws when it is notified.
     */
    private List<ProfileObject> profiles;

    public ProfileAdapter(Activity activity) {
        this.activity = activity;
        profiles = AppMain.getInstance().getProfiles();
    }

    /**
     * attachToRoot is false because the RecyclerView attaches the row itself.
     */
    public ProfileViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_profile_list, parent, false);
        return new ProfileViewHolder(v);
    }

    /**
     * While the listener is null, ProfileViewHolder.onClick ignores all clicks, so no popup is
     * shown.
     */
    public void setListener(ProfileActionListener listener) {
        this.listener = listener;
    }

    /**
     * Calls the base onViewRecycled directly. Calling this class's onViewRecycled here would loop
     * back into this method forever.
     */
    public void releaseViewHolder(ProfileViewHolder view) {
        super.onViewRecycled(view);
    }

    /**
     * When the activity is null or finishing, binding is skipped entirely, so the recycled row
     * keeps its previous text and picture. Otherwise Glide shows the default profile drawable
     * until the image arrives. It loads a 0.3-scale thumbnail first, skips the fade-in animation,
     * and caches only the transformed result on disk.
     */
    public void bindProfile(ProfileViewHolder view, int position) {
        if (activity != null && !activity.isFinishing()) {
            view.nameView.setText(profiles.get(position).getProfileName());
            view.fullNameView.setText(profiles.get(position).getProfileFullName());
            //Load profile picture
            Glide
                    .with(activity)
                    .load(profiles.get(position).getProfilePicPath())
                    .placeholder(R.drawable.ic_default_profile)
                    .thumbnail(0.3f)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(view.thumbnailView);
        }
    }

    @Override
    public int getItemCount() {
        // An empty profile list gives a list with no rows.
        return profiles.size();
    }

    @Override
    public void onBindViewHolder(ProfileViewHolder holder, int position) {
        bindProfile(holder, position);
    }

    @Override
    public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(ProfileViewHolder holder) {
        releaseViewHolder(holder);
    }

    /**
     * Callbacks receive either the adapter position or a value read from the profile list at the
     * moment of the click.
     */
    public interface ProfileActionListener {
        //User clicked on the options button of a profile
        void onOptionsClicked(int position);

        void onCopyFullNameRequested(String profileFullName);

        void onCopyNameRequested(String profileName);

        void onDownloadFullSizeRequested(int position, ProfileObject profileObject);
    }

    /**
     * The whole row and the options button both register this holder as their click listener, but
     * onClick only acts on the options button.
     */
    public class ProfileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AppCompatImageView thumbnailView;
        FontTextView nameView;
        FontTextView fullNameView;
        AppCompatImageView optionsButton;

        public ProfileViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            thumbnailView = (AppCompatImageView) itemView.findViewById(R.id.imgProfilePicList);
            optionsButton = (AppCompatImageView) itemView.findViewById(R.id.imgDownloadProfileListOptions);
            optionsButton.setOnClickListener(this);
            nameView = (FontTextView) itemView.findViewById(R.id.txtProfileNameList);
            fullNameView = (FontTextView) itemView.findViewById(R.id.txtProfileFullNameList);
        }

        @Override
        public void onClick(View v) {
            // onOptionsClicked fires first, before the popup is built; a tap elsewhere on the row
            // falls through and does nothing.
            if (listener != null && v == optionsButton) {
                listener.onOptionsClicked(getAdapterPosition());
                //Popup menu listing options of a profile
                ContextThemeWrapper ctw = new ContextThemeWrapper(v.getContext(), R.style.PopupMenu);
                // The view's context is wrapped in the PopupMenu style so that only the popup is
                // themed, not the activity.
                PopupMenu popup = new PopupMenu(ctw, optionsButton, 5);
                popup.getMenuInflater().inflate(R.menu.options_popup_profilelist, popup.getMenu());
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    //Handle option clicks
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Each case reads getAdapterPosition again when the item is chosen, so a
                        // row that moved while the menu was open reports its current position.
                        // Unknown ids do nothing, and returning false leaves the click unconsumed.
                        switch (item.getItemId()) {
                            case R.id.action_popup_download_full_size_pic:
                                listener.onDownloadFullSizeRequested(getAdapterPosition(), profiles.get(getAdapterPosition()));
                                break;

                            case R.id.action_popup_copy_name:
                                listener.onCopyNameRequested(profiles.get(getAdapterPosition()).getProfileName());
                                break;

                            case R.id.action_popup_copy_full_name:
                                listener.onCopyFullNameRequested(profiles.get(getAdapterPosition()).getProfileFullName());
                                break;
                        }
                        return false;
                    }
                });
            }

        }
    }
}
