/*
 * Pages through one album's media inside a list card. Each page loads the media's saved image, at
 * its stored size when both dimensions are known, and shows a play icon only for video. setItems
 * swaps in a new album, and recycling cancels each page's Glide request. Play taps on any page go
 * to the single listener set by the owning card.
 */
package photo.instadownloader.ui.adapter;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import photo.instadownloader.R;
import photo.instadownloader.model.Media;

public class MediaPagerAdapter extends RecyclerView.Adapter {
	private RequestManager requestManager;
	/**
	 * setItems copies into this list, so later changes to the caller's list are not seen here.
	 */
	private List<Media> mediaList = new ArrayList<>();
	/**
	 * Shared by every page's play icon; while null, the icons have no click handler.
	 */
	private View.OnClickListener playListener;

	public MediaPagerAdapter(RequestManager requestManager) {
		this.requestManager = requestManager;
	}

	public class MediaItemViewHolder extends RecyclerView.ViewHolder {
		public AppCompatImageView image, playIcon;

		public MediaItemViewHolder(View itemView) {
			super(itemView);
			image = (AppCompatImageView) itemView.findViewById(R.id.imgDownloadedMediaListItem);
			playIcon = (AppCompatImageView) itemView.findViewById(R.id.imgVideoPlay);
		}
	}

	/**
	 * Loads the image, resized when the media size is known
	 */
	private void loadImage(AppCompatImageView imageView, String path, int width, int height) {
		// Both dimensions must be non-zero for a sized request; otherwise the image loads at its
		// natural size. skipMemoryCache makes each bind decode from the disk cache.
		if (width != 0 && height != 0) {
			requestManager
					.load(path).override(height, width)
					.diskCacheStrategy(DiskCacheStrategy.RESULT).skipMemoryCache(true)
					.placeholder(new ColorDrawable(ContextCompat.getColor(imageView.getContext(), R.color.colorIconSecondary))
					)
					.dontAnimate()
					.into(imageView);
		} else {
			requestManager.load(path).diskCacheStrategy(DiskCacheStrategy.RESULT)
					.skipMemoryCache(true)
					.placeholder(new ColorDrawable(ContextCompat.getColor(imageView.getContext(), R.color.colorIconSecondary)))
					.dontAnimate()
					.into(imageView);
		}
	}

	/**
	 * Throws IndexOutOfBoundsException for a position outside the current list.
	 */
	public Media getItem(int position) {
		return mediaList.get(position);
	}

	public void setItems(List<Media> items) {
		// The list is cleared before copying, so an album never mixes with the previous one, and
		// every page is rebound afterwards.
		mediaList.clear();
		mediaList.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * Hears taps on a video page's play icon; the page tapped is the pager's current page.
	 */
	public void setOnPlayListener(View.OnClickListener playListener) {
		this.playListener = playListener;
	}

	public MediaItemViewHolder createMediaViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_media_item, parent, false);
		return new MediaItemViewHolder(view);
	}

	/**
	 * Reached from onViewRecycled. Glide.clear runs on the image before the base recycle handling.
	 */
	public void releaseViewHolder(final MediaItemViewHolder holder) {
		// Clearing cancels a pending load, so a late result cannot land in a reused page.
		Glide.clear(holder.image);
		super.onViewRecycled(holder);
	}

	public void bindItem(MediaItemViewHolder holder, int position) {
		Media media = mediaList.get(position);
		loadImage(holder.image, media.getMediaSavedPath(), media.getDimensions().getWidth(), media.getDimensions().getHeight());
		// Set on every bind because holders are reused across albums.
		holder.playIcon.setOnClickListener(playListener);
		// Both visibilities are set because a recycled page may have shown a video before.
		if (media.isVideo())
			holder.playIcon.setVisibility(View.VISIBLE);
		else
			holder.playIcon.setVisibility(View.GONE);
	}

	@Override
	public int getItemCount() {
		return mediaList.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((MediaItemViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createMediaViewHolder(parent, viewType);
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		releaseViewHolder((MediaItemViewHolder) holder);
	}
}
