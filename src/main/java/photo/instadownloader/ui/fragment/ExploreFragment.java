/*
 * Shows one post in detail, with its profile picture, username and caption, and either a single
 * image or video thumbnail or a horizontal pager for albums. onCreate reads the post and a flag
 * from the arguments and sets up the banner ad; onCreateView inflates and binds the view once,
 * onActivityCreated attaches the click listeners, and onClick sends each button to a share,
 * repost, save, copy or play helper from BaseFragment. Album actions pick their item from
 * albumAdapter at the pager's current position, and single posts use the first media item. The
 * flag chooses between the Save and Share buttons and decides whether the options popup offers
 * Share.
 */
package photo.instadownloader.ui.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

import java.io.File;

import photo.instadownloader.R;
import photo.instadownloader.model.InstaObject;
import photo.instadownloader.model.Media;
import photo.instadownloader.ui.MainActivity;
import photo.instadownloader.ui.adapter.MediaPagerAdapter;
import photo.instadownloader.ui.view.BottomButton;
import photo.instadownloader.ui.view.ExpandableTextView;
import photo.instadownloader.ui.view.FontTextView;
import photo.instadownloader.ui.view.PopupMenuWrapper;
import photo.instadownloader.util.AppUtils;

public class ExploreFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Set from the "data" argument in onCreate. The bind and action methods all read it and assume
     * it is non-null.
     */
    private InstaObject mediaGroup;
    private ExpandableTextView captionView;
    private FontTextView profileNameView;
    private AppCompatImageView profilePicView;
    private AppCompatImageView mediaView;
    private AppCompatImageView optionButton;
    private RecyclerViewPager albumPager;
    /**
     * Stays true when no arguments were set. Otherwise onCreate copies the "isDownloadList" flag
     * into it, or false when that key is absent.
     */
    private boolean downloadList = true;
    private View rootView;
    private MediaPagerAdapter albumAdapter;
    private BottomButton copyButton;
    private BottomButton shareButton;
    private BottomButton saveButton;
    private AppCompatImageView videoPlayButton;
    private FontTextView captionExploredView;
    private BottomButton repostButton;

    /**
     * The post goes in under "data" and the flag under "isDownloadList"; onCreate reads both keys
     * back, so the key strings must stay in step.
     */
    public static android.support.v4.app.Fragment newInstance(final InstaObject media, final boolean isDownloadList) {
        Log.d("ExploreFragment", "newInstance: ");
        Bundle args = new Bundle();
        args.putSerializable("data", media);
        args.putBoolean("isDownloadList", isDownloadList);
        ExploreFragment fragment = new ExploreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Both dimensions must be non-zero before they are passed to override. A zero width or height,
     * for example an unknown size, loads the image at its natural size instead. In both cases the
     * memory cache is skipped, the transformed result is cached on disk, and a flat placeholder
     * colour shows until the load finishes.
     */
    private void loadImage(AppCompatImageView view, String url, int width, int height) {
        if (width != 0 && height != 0) {
            Glide.with(getActivity())
                    .load(url)
                    .override(height, width)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .skipMemoryCache(true)
                    .placeholder(new ColorDrawable(android.support.v4.content.ContextCompat.getColor(view.getContext(), R.color.colorIconSecondary)))
                    .dontAnimate()
                    .into(view);
        } else {
            Glide.with(getActivity())
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .skipMemoryCache(true).placeholder(new ColorDrawable(android.support.v4.content.ContextCompat.getColor(view.getContext(), R.color.colorIconSecondary)))
                    .dontAnimate()
                    .into(view);
        }
    }

    /**
     * Reposts through shareToInstagram, whereas sharePostMedia uses the generic shareFile. An
     * album shares the page currently visible in the pager, so albumAdapter must be non-null. Any
     * other post shares its first media item, which means the list must not be empty.
     */
    private void shareCurrentMedia() {
        if (mediaGroup.isAlbum()) {
            Log.d("ExploreFragment", "share: viewpager position = " + albumPager.getCurrentPosition());
            Media media = albumAdapter.getItem(albumPager.getCurrentPosition());
            shareToInstagram(media.getMediaSavedPath(), !mediaGroup.isFlag(), media.isVideo());
        } else {
            shareToInstagram(mediaGroup.getMediaList().get(0).getMediaSavedPath(), !mediaGroup.isFlag(),
                    mediaGroup.getMediaList().get(0).isVideo());
        }
    }

    /**
     * Follows the same choice of item as shareCurrentMedia but hands the file to shareFile. It is
     * reached from the Share button and from the popup's Share item.
     */
    private void sharePostMedia() {
        if (mediaGroup.isAlbum()) {
            Log.d("ExploreFragment", "share: viewpager position = " + albumPager.getCurrentPosition());
            Media media = albumAdapter.getItem(albumPager.getCurrentPosition());
            shareFile(media.getMediaSavedPath(), !mediaGroup.isFlag(), media.isVideo());
        } else {
            shareFile(mediaGroup.getMediaList().get(0).getMediaSavedPath(), !mediaGroup.isFlag(),
                    mediaGroup.getMediaList().get(0).isVideo());
        }
    }

    /**
     * Picks a layout from the media count. A single video shows its thumbnail with the play
     * button, a single image shows the thumbnail alone, and more than one item switches to the
     * pager. With an empty list none of the three branches runs, and the views keep their layout
     * defaults.
     */
    private void bindData() {
        // The profile picture is loaded from a local file path, with a default drawable shown as
        // the placeholder.
        Glide.with(getActivity()).load(new File(mediaGroup.getProfilePicDataPath())).placeholder(
                R.drawable.ic_default_profile).into(profilePicView);

        if (mediaGroup.getMediaList().size() == 1 && mediaGroup.getMediaList().get(0).isVideo()) {
            mediaView.setVisibility(View.VISIBLE);
            videoPlayButton.setVisibility(View.VISIBLE);
            albumPager.setVisibility(View.GONE);
            loadImage(mediaView, mediaGroup.getMediaList().get(0).getMediaSavedPath(),
                    mediaGroup.getMediaList().get(0).getDimensions().getWidth(),
                    mediaGroup.getMediaList().get(0).getDimensions().getHeight());

        } else if (mediaGroup.getMediaList().size() == 1 && !mediaGroup.getMediaList()
                .get(0).isVideo()) {
            mediaView.setVisibility(View.VISIBLE);
            videoPlayButton.setVisibility(View.GONE);
            albumPager.setVisibility(View.GONE);
            loadImage(mediaView, mediaGroup.getMediaList().get(0).getMediaSavedPath(),
                    mediaGroup.getMediaList().get(0).getDimensions().getWidth(),
                    mediaGroup.getMediaList().get(0).getDimensions().getHeight());
        } else if (mediaGroup.getMediaList().size() > 1) {
            mediaView.setVisibility(View.GONE);
            videoPlayButton.setVisibility(View.GONE);
            albumPager.setVisibility(View.VISIBLE);
            // The pager's adapter receives the whole list; the single-item branches never touch
            // the adapter.
            albumAdapter.setItems(mediaGroup.getMediaList());
        }

        // An empty username falls back to the fixed label.
        profileNameView.setText(AppUtils.isEmpty(mediaGroup.getUsername()) ? "Insta User" : mediaGroup.getUsername());
        // The caption view is hidden when the post has no text.
        if (!AppUtils.isEmpty(mediaGroup.getText())) {
            captionExploredView.setVisibility(View.VISIBLE);
            captionExploredView.setText(mediaGroup.getText());
        } else {
            captionExploredView.setVisibility(View.GONE);
        }
    }

    /**
     * The Share item is shown only for a download list. The save-to-SD-card item is hidden in
     * every branch, so in practice the popup offers Share when downloadList is true, and Delete.
     */
    private void showOptionsPopup(final View optionButton) {

        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.PopupMenu);
        PopupMenuWrapper popup = new PopupMenuWrapper(ctw, optionButton, Gravity.RIGHT);
        popup.inflateMenu(R.menu.options_popup);
        popup.getMenu().findItem(R.id.action_popup_saveto_sdcard).setVisible(false);
        if (downloadList) {
            popup.getMenu().findItem(R.id.action_popup_saveto_sdcard).setVisible(false);
            popup.getMenu().findItem(R.id.action_popup_share).setVisible(true);
        } else {
            popup.getMenu().findItem(R.id.action_popup_saveto_sdcard).setVisible(false);
            popup.getMenu().findItem(R.id.action_popup_share).setVisible(false);
        }

        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenuWrapper.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem menuItem) {
                // Runs before the item is handled, as onClick does for the buttons.
                toggleMainDrawer();
                switch (menuItem.getItemId()) {
                    case R.id.action_popup_saveto_sdcard:
                        saveToGallery(mediaGroup);
                        break;
                    case R.id.action_popup_share:
                        sharePostMedia();
                        break;
                    case R.id.action_popup_delete:
                        confirmDelete(mediaGroup);
                        break;
                    default:
                        break;
                }
                // Every item counts as handled, including ones that match no case.
                return true;
            }
        });
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                  final Bundle savedInstanceState) {
        Log.d("ExploreFragment", "onCreateView: ");
        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setTitle(
                getActivity().getString(R.string.explore));
        // These calls run on every onCreateView, including when the cached view is returned.
        reloadMain();
        setNavigationEnabled(true);
        ((MainActivity) getActivity()).setTopLevel(false);

        // The cached view is returned as is, so the views, albumAdapter, bindData and the ad are
        // set up only on the first inflation; albumAdapter, nulled in onDestroyView(), is taken
        // back from the pager that kept it.
        if (rootView != null) {
            albumAdapter = (MediaPagerAdapter) albumPager.getAdapter();
            return rootView;
        } else {
            rootView = inflater.inflate(R.layout.fragment_explore, container, false);
            profileNameView = (FontTextView) rootView.findViewById(R.id.txtProfileName);
            captionView = (ExpandableTextView) rootView.findViewById(R.id.txtCaption);
            captionView.setVisibility(View.GONE);
            captionExploredView = (FontTextView) rootView.findViewById(R.id.txtCaptionExplored);
            captionExploredView.setVisibility(View.VISIBLE);
            profilePicView = (AppCompatImageView) rootView.findViewById(R.id.imgProfilePic);
            mediaView = (AppCompatImageView) rootView.findViewById(
                    R.id.imgDownloadedMediaListItem);
            optionButton = (AppCompatImageView) rootView.findViewById(R.id.imgOptionDownloadedMedia);
            copyButton = (BottomButton) rootView.findViewById(R.id.bottomButtonCopy);
            saveButton = (BottomButton) rootView.findViewById(R.id.bottomButtonSave);
            shareButton = (BottomButton) rootView.findViewById(R.id.bottomButtonShare);
            repostButton = (BottomButton) rootView.findViewById(R.id.bottomButtonRepost);
            // A download list offers Save, while a gallery item (flag false) offers Share. Only
            // one of the two buttons is visible at a time.
            if (downloadList) {
                saveButton.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.GONE);
            } else {
                saveButton.setVisibility(View.GONE);
                shareButton.setVisibility(View.VISIBLE);
            }


            videoPlayButton = (AppCompatImageView) rootView.findViewById(R.id.imgVideoPlay);
            albumPager = (RecyclerViewPager) rootView.findViewById(R.id.recyclerViewPagerAlbum);
            albumPager.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            albumAdapter = new MediaPagerAdapter(Glide.with(getActivity()));
            // Album pages route their play tap through onClick with videoPlayButton. For an album
            // post, onClick then opens the page currently shown in the pager.
            albumAdapter.setOnPlayListener(v -> onClick(videoPlayButton));
            albumPager.setAdapter(albumAdapter);
            // Must follow the adapter setup above, because the album branch of bindData calls
            // albumAdapter.setItems.
            bindData();

            adContainer = (FrameLayout) rootView.findViewById(R.id.flAdsExplore);
            // The ad view is configured in onCreate, which runs first. Because the root view is
            // built only once, the ad is added to its container only once.
            adContainer.addView(adView);
            return rootView;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("ExploreFragment", "onCreate: ");
        // Needed so that onOptionsItemSelected receives the toolbar's home button.
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        if (args != null) {
            mediaGroup = (InstaObject) args.getSerializable("data");
            downloadList = args.getBoolean("isDownloadList", false);
        }

        // The ad unit and size are set here, before onCreateView places adView in its container.
        adView.setAdUnitId(getAdUnitId(R.string.admob_mopub_banner));
        adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);

    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Home triggers back navigation.
        switch (item.getItemId()) {
            // handling the menu click events and we return a true
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
        // Returns true for every item, so no item is passed on to the activity or to other
        // fragments.
        return true;
    }

    @Override
    public void refreshContent() {

    }

    @Override
    public void onItemInserted(final int position) {

    }

    @Override
    public android.support.v4.app.Fragment getContentFragment() {
        // The fragment serves as its own content fragment.
        return this;
    }


    /**
     * Every listener attached here is cleared again in onDestroyView(), so the two lists must stay
     * matched.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("ExploreFragment", "onActivityCreated: ");
        optionButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        repostButton.setOnClickListener(this);
        videoPlayButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("ExploreFragment", "onDestroyView: ");
        optionButton.setOnClickListener(null);
        copyButton.setOnClickListener(null);
        repostButton.setOnClickListener(null);
        videoPlayButton.setOnClickListener(null);
        shareButton.setOnClickListener(null);
        saveButton.setOnClickListener(null);

        // albumAdapter is created only during first inflation. Once it is nulled here, the album
        // paths in onClick and the share methods need it back from the pager, which onCreateView
        // does when the cached view is reused.
        albumPager.removeAllViews();
        albumAdapter = null;


    }

    @Override
    public void onClick(final View v) {
        // Called first for every button, before the dispatch by view identity below.
        toggleMainDrawer();
        if (v == optionButton) {
            showOptionsPopup(v);
        } else if (v == copyButton) {
            // Copies the post's caption text, not any media.
            copyToClipboard(mediaGroup.getText());
        } else if (v == shareButton) {
            sharePostMedia();
        } else if (v == saveButton) {
            saveToGallery(mediaGroup);
        } else if (v == repostButton) {
            // The Repost button shares through shareToInstagram; the Share button above uses
            // sharePostMedia.
            shareCurrentMedia();
        } else if (v == videoPlayButton) {
            // An album plays the pager's current page through albumAdapter, while a single post
            // plays its first media item.
            if (mediaGroup.isAlbum()) {
                Media media = albumAdapter.getItem(albumPager.getCurrentPosition());
                Log.d("ExploreFragment", "onClick: ");
                showMediaFile(media.getMediaSavedPath(), !mediaGroup.isFlag());
            } else {
                showMediaFile(mediaGroup.getMediaList().get(0).getMediaSavedPath(), !mediaGroup.isFlag());
            }
        }
    }

    @Override
    public void onResume() {
        Log.d("ExploreFragment", "onResume: ");
        super.onResume();
    }


}
