/*
 * Builds full-width list cards for downloaded InstaObjects: profile picture, names, caption, and
 * either one image (with a play button for a lone video) or a horizontal pager over an album's
 * media. Buttons and the options popup hand work to a ListActionListener. Index-based actions
 * first map the adapter position through toDataPosition before reading `items`. Share, repost and
 * play resolve the target media either from the pager's current page or from the only media.
 * Subclasses supply `items` and createViewHolder, and the owner flag they pass decides whether
 * Save or Share is offered.
 */
package photo.instadownloader.ui.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.NativeExpressAdView;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

import java.util.ArrayList;

import photo.instadownloader.R;
import photo.instadownloader.model.InstaObject;
import photo.instadownloader.model.Media;
import photo.instadownloader.ui.view.BottomButton;
import photo.instadownloader.ui.view.ExpandableTextView;
import photo.instadownloader.ui.view.FontTextView;
import photo.instadownloader.ui.view.PopupMenuWrapper;
import photo.instadownloader.util.AppUtils;

public abstract class BaseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * When null, every button, menu and caption-expand event on every card does nothing.
	 */
	private ListActionListener listener;
	/**
	 * The same request manager is handed to each card's MediaPagerAdapter, so list and pager
	 * images share its lifecycle.
	 */
	private RequestManager requestManager;
	private Context context;

	/**
	 * Subclasses replace this list. onBindViewHolder reads InstaObject for content rows and
	 * NativeExpressAdView for view type 1 rows.
	 */
	protected ArrayList items = new ArrayList();

	public BaseListAdapter(Context context, RequestManager requestManager) {
		this.context = context;
		this.requestManager = requestManager;
	}

	/**
	 * Loads the image, resized when the media size is known
	 */
	private void loadImage(AppCompatImageView imageView, String path, int width, int height) {
		// Both dimensions must be non-zero for a sized request; with either at 0 the image loads
		// at its natural size. skipMemoryCache means each bind decodes again from the disk cache.
		if (width != 0 && height != 0) {
			requestManager
					.load(path).override(height, width)
					.diskCacheStrategy(DiskCacheStrategy.RESULT).skipMemoryCache(true)
					.dontAnimate()
					.placeholder(new ColorDrawable(ContextCompat.getColor(imageView.getContext(), R.color.colorIconSecondary))
					)
					.into(imageView);
		} else {
			requestManager.load(path).diskCacheStrategy(DiskCacheStrategy.RESULT)
					.skipMemoryCache(true)
					.dontAnimate()
					.placeholder(new ColorDrawable(ContextCompat.getColor(imageView.getContext(), R.color.colorIconSecondary)))
					.into(imageView);
		}
	}

	public class AdsViewHolder extends RecyclerView.ViewHolder {
		/**
		 * Looked up from view_ads. Binding adds the ad to the row's root view instead.
		 */
		LinearLayout adsContainer;

		public AdsViewHolder(View itemView) {
			super(itemView);
			adsContainer = (LinearLayout) itemView.findViewById(R.id.adsViewItem);
		}
	}

	public class ProfileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ExpandableTextView.OnExpandListener {
		public AppCompatImageView profileImage;
		FontTextView nameText, fullNameText;
		ExpandableTextView captionText;
		public AppCompatImageView primaryImage, optionsButton;
		AppCompatImageView videoPlayButton;
		BottomButton copyButton, saveButton, shareButton, repostButton;
		public RecyclerViewPager mediaPager;
		public MediaPagerAdapter mediaAdapter;
		/**
		 * Set once at creation. It fixes which of Save and Share is visible and wired, and which
		 * popup entries show.
		 */
		boolean owner;

		public ProfileViewHolder(View itemView, boolean owner) {
			super(itemView);
			this.owner = owner;
			nameText = (FontTextView) itemView.findViewById(R.id.txtProfileName);
			fullNameText = (FontTextView) itemView.findViewById(R.id.txtProfileFullName);
			captionText = (ExpandableTextView) itemView.findViewById(R.id.txtCaption);
			captionText.setOnExpandListener(this);
			profileImage = (AppCompatImageView) itemView.findViewById(R.id.imgProfilePic);
			primaryImage = (AppCompatImageView) itemView.findViewById(R.id.imgDownloadedMediaListItem);
			optionsButton = (AppCompatImageView) itemView.findViewById(R.id.imgOptionDownloadedMedia);
			optionsButton.setOnClickListener(this);
			copyButton = (BottomButton) itemView.findViewById(R.id.bottomButtonCopy);

			// Copy and repost are wired for every card; only one of save and share is wired,
			// depending on owner.
			copyButton.setOnClickListener(this);
			saveButton = (BottomButton) itemView.findViewById(R.id.bottomButtonSave);

			shareButton = (BottomButton) itemView.findViewById(R.id.bottomButtonShare);
			if (owner) {
				saveButton.setVisibility(View.VISIBLE);
				saveButton.setOnClickListener(this);
				shareButton.setVisibility(View.GONE);
			} else {
				saveButton.setVisibility(View.GONE);
				shareButton.setVisibility(View.VISIBLE);
				shareButton.setOnClickListener(this);
			}
			repostButton = (BottomButton) itemView.findViewById(R.id.bottomButtonRepost);

			repostButton.setOnClickListener(this);
			videoPlayButton = (AppCompatImageView) itemView.findViewById(R.id.imgVideoPlay);
			videoPlayButton.setOnClickListener(this);
			mediaPager = (RecyclerViewPager) itemView.findViewById(R.id.recyclerViewPagerAlbum);
			// Each card owns its own horizontal layout manager and MediaPagerAdapter. Later binds
			// reuse them through setItems.
			mediaPager.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
			mediaAdapter = new MediaPagerAdapter(requestManager);
			// A play tap inside a pager page is routed as if videoPlayButton was tapped, so
			// playVideo picks the pager's current page.
			mediaAdapter.setOnPlayListener(v -> onClick(videoPlayButton));
			mediaPager.setAdapter(mediaAdapter);
		}

		@Override
		public void onClick(View v) {
			// All click handling is gated on a listener; without one no popup opens either.
			if (listener != null) {
				// Popup menu click events
				if (v == optionsButton) {
					ContextThemeWrapper ctw = new ContextThemeWrapper(v.getContext(), R.style.PopupMenu);
					PopupMenuWrapper popup = new PopupMenuWrapper(ctw, v, Gravity.RIGHT);
					popup.inflateMenu(R.menu.options_popup);
					// Save-to-SD-card is hidden in both modes. Share is visible only for owner
					// cards, and the other entries keep the menu's defaults.
					if (owner) {
						popup.getMenu().findItem(R.id.action_popup_saveto_sdcard).setVisible(false);
						popup.getMenu().findItem(R.id.action_popup_share).setVisible(true);
					} else {
						popup.getMenu().findItem(R.id.action_popup_saveto_sdcard).setVisible(false);
						popup.getMenu().findItem(R.id.action_popup_share).setVisible(false);
					}
					popup.show();
					popup.setOnMenuItemClickListener(new PopupMenuWrapper.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							switch (item.getItemId()) {
								case R.id.action_popup_saveto_sdcard:
									// The position is read when the entry is picked, not when the
									// popup opened, then mapped to a data position before use.
									listener.onSave(listener.toDataPosition(getAdapterPosition()));
									break;
								case R.id.action_popup_share:
									share((InstaObject) items.get(listener.toDataPosition(getAdapterPosition())));
									break;
								case R.id.action_popup_delete:
									listener.onDelete(listener.toDataPosition(getAdapterPosition()));
									break;
								case R.id.action_popup_details:
									listener.onDetails(listener.toDataPosition(getAdapterPosition()));
									break;
							}
							// Returns true for every entry, including ids not handled above, so
							// the click is always consumed.
							return true;
						}

					});
				} else if (v == copyButton) {
					listener.onCopy(listener.toDataPosition(getAdapterPosition()));
				} else if (v == saveButton) {
					listener.onSave(listener.toDataPosition(getAdapterPosition()));
				} else if (v == shareButton) {
					if (listener != null)
						share((InstaObject) items.get(listener.toDataPosition(getAdapterPosition())));
				} else if (v == repostButton) {
					if (listener != null)
						repost((InstaObject) items.get(listener.toDataPosition(getAdapterPosition())));
				} else if (v == videoPlayButton) {
					if (listener != null)
						playVideo((InstaObject) items.get(listener.toDataPosition(getAdapterPosition())));
				}
			}
		}

		@Override
		public void onExpand() {
			if (listener != null)
				listener.onExpanded(listener.toDataPosition(getAdapterPosition()));
		}

		/**
		 * For an album the pager's current page is played; otherwise the first media. The second
		 * argument is the negation of the item's flag.
		 */
		private void playVideo(final InstaObject item) {
			if (item.isAlbum()) {
				// getCurrentPosition indexes the pager's media list; a position outside it makes
				// getItem throw.
				Media media = mediaAdapter.getItem(mediaPager.getCurrentPosition());
				Log.d("AbstractListDataAdapter", "onClick: ");
				listener.onPlayVideo(media.getMediaSavedPath(), !item.isFlag());
			} else
				listener.onPlayVideo(item.getMediaList().get(0).getMediaSavedPath(), !item.isFlag());
		}

		/**
		 * Same media choice as playVideo, and also passes whether that media is a video.
		 */
		private void repost(final InstaObject item) {
			if (item.isAlbum()) {
				Media media = mediaAdapter.getItem(mediaPager.getCurrentPosition());
				Log.d("AbstractListDataAdapter", "onClick: ");
				listener.onRepost(media.getMediaSavedPath(), !item.isFlag(), media.isVideo());
			} else
				listener.onRepost(item.getMediaList().get(0).getMediaSavedPath(), !item.isFlag(), item.getMediaList().get(0).isVideo());
		}

		/**
		 * Same media choice as repost, forwarding path, negated flag and video flag to onShare.
		 */
		private void share(InstaObject item) {
			if (item.isAlbum()) {
				Log.d("AbstractListDataAdapter", "share: viewpager position = " + mediaPager.getCurrentPosition());
				Media media = mediaAdapter.getItem(mediaPager.getCurrentPosition());
				listener.onShare(media.getMediaSavedPath(), !item.isFlag(), media.isVideo());
			} else {
				listener.onShare(item.getMediaList().get(0).getMediaSavedPath(), !item.isFlag(), item.getMediaList().get(0).isVideo());
			}
		}
	}

	/**
	 * Subclasses inflate the row and return a ProfileViewHolder; onBindViewHolder casts every row
	 * that is not type 1 to that class.
	 */
	abstract RecyclerView.ViewHolder createViewHolder(ViewGroup parent);

	/**
	 * Valid positions run from 0 to size - 1. With 3 items, position 3 fails because 3 > 2, and -1
	 * (NO_POSITION) fails too; both throw a plain Exception. Other negatives, such as -2, reach
	 * ArrayList.get and throw IndexOutOfBoundsException.
	 */
	public InstaObject getDataItem(int position) throws Exception {
		if (position == -1 || position > items.size() - 1)
			throw new Exception("Position is " + position + " unable to fatch data");
		Log.d("AbstractListDataAdapter", "getDataItem: position " + position);
		return (InstaObject) items.get(position);
	}

	public void setListener(ListActionListener listener) {
		this.listener = listener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder;
		// Only view type 1 gets the ads layout; every other value goes to the subclass's
		// createViewHolder.
		switch (viewType) {
			case 1:
				View adsView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_ads, parent, false);
				viewHolder = new AdsViewHolder(adsView);
				break;
			default:
				viewHolder = createViewHolder(parent);
				break;
		}
		return viewHolder;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public long getItemId(int i) {
		// The id is the element's hashCode, so two elements with equal hashes share an id.
		return items.get(i).hashCode();
	}

	@Override
	public int getItemViewType(int position) {
		// Every position reports type 0 here, so rows are built by createViewHolder and bound by
		// the profile branch.
		return 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		switch (getItemViewType(position)) {
			case 1:
				AdsViewHolder adHolder = (AdsViewHolder) holder;
				NativeExpressAdView adView = (NativeExpressAdView) items.get(position);
				ViewGroup viewGroup = (ViewGroup) adHolder.itemView;
				// The row is emptied, and the ad is detached from any earlier parent, because a
				// view with a parent cannot be added again. addView would throw otherwise.
				viewGroup.removeAllViews();
				if (adView.getParent() != null) {
					((ViewGroup) adView.getParent()).removeView(adView);
				}
				viewGroup.addView(adView);
				// A new ad request is made on every bind of this row.
				adView.loadAd(new com.google.android.gms.ads.AdRequest.Builder()
						.addTestDevice("116920FE45830A74699617F97C63E3C5")
						.build());
				break;
			default:
				ProfileViewHolder viewHolder = (ProfileViewHolder) holder;
				final InstaObject item = (InstaObject) items.get(position);
				Log.d("AbstractListDataAdapter", "Position = " + position + " Profile Data Path= " + item.getProfilePicDataPath());
				// The profile picture shows the default-profile drawable until it loads or when
				// the path does not load.
				requestManager.load(item.getProfilePicDataPath())
						.diskCacheStrategy(DiskCacheStrategy.RESULT)
						.skipMemoryCache(true)
						.dontAnimate()
						.placeholder(R.drawable.ic_default_profile)
						.into(viewHolder.profileImage);
				// Same three-way split as the grid: lone video, lone photo, or album pager. An
				// empty media list matches no branch, so the recycled card keeps its previous
				// media views.
				if (item.getMediaList().size() == 1 && item.getMediaList().get(0).isVideo()) {
					viewHolder.primaryImage.setVisibility(View.VISIBLE);
					viewHolder.videoPlayButton.setVisibility(View.VISIBLE);
					viewHolder.mediaPager.setVisibility(View.GONE);
					loadImage(viewHolder.primaryImage, item.getMediaList().get(0).getMediaSavedPath(),
							item.getMediaList().get(0).getDimensions().getWidth(), item.getMediaList().get(0).getDimensions().getHeight());
				} else if (item.getMediaList().size() == 1 && !item.getMediaList().get(0).isVideo()) {
					viewHolder.primaryImage.setVisibility(View.VISIBLE);
					viewHolder.videoPlayButton.setVisibility(View.GONE);
					viewHolder.mediaPager.setVisibility(View.GONE);
					loadImage(viewHolder.primaryImage, item.getMediaList().get(0).getMediaSavedPath(),
							item.getMediaList().get(0).getDimensions().getWidth(), item.getMediaList().get(0).getDimensions().getHeight());
				} else if (item.getMediaList().size() > 1) {
					viewHolder.primaryImage.setVisibility(View.GONE);
					viewHolder.videoPlayButton.setVisibility(View.GONE);
					viewHolder.mediaPager.setVisibility(View.VISIBLE);
					// setItems copies this media list into the card's pager and refreshes it.
					viewHolder.mediaAdapter.setItems(item.getMediaList());
				}
				// An empty username shows "Insta User"; an empty full name shows an empty string.
				viewHolder.nameText.setText(AppUtils.isEmpty(item.getUsername()) ? "Insta User" : item.getUsername());
				viewHolder.fullNameText.setText(AppUtils.isEmpty(item.getFullName()) ? "" : item.getFullName());
				Log.d("AbstractListDataAdapter", "onBindViewHolder: ProfileFull Name " + item.getFullName());
				// The caption view is hidden when there is no text, so an empty caption takes no
				// space.
				if (!AppUtils.isEmpty(item.getText())) {
					viewHolder.captionText.setVisibility(View.VISIBLE);
					viewHolder.captionText.setText(item.getText());
				} else
					viewHolder.captionText.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Every `save` argument passed from this adapter is the negation of the item's flag.
	 */
	public interface ListActionListener {
		void onPlayVideo(String path, boolean save);

		void onShare(String path, boolean save, boolean video);

		void onRepost(String path, boolean save, boolean video);

		void onExpanded(int position);

		void onSave(int position);

		void onCopy(int position);

		void onDelete(int position);

		void onDetails(int position);

		/**
		 * Maps a RecyclerView adapter position to an index into `items`; every index-based action
		 * and every items lookup in the holder goes through it.
		 */
		int toDataPosition(int adapterPosition);
	}
}
