/*
 * Binds InstaObject entries from `items` into square grid cells. Each cell loads the item's first
 * media through Glide and shows a play badge for a lone video or an album badge for several media.
 * Taps report the raw adapter position to a GridItemClickListener. Subclasses only replace `items`
 * in their constructors; creation and binding all run through the code here.
 */
package photo.instadownloader.ui.adapter;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import photo.instadownloader.R;
import photo.instadownloader.model.InstaObject;
import photo.instadownloader.ui.view.SquareAppImageView;

public abstract class BaseGridAdapter extends RecyclerView.Adapter {

	protected Activity activity;
	/**
	 * Raw list that subclasses replace; binding and getItemId cast each element to InstaObject, so
	 * any other element type throws ClassCastException.
	 */
	protected ArrayList items = new ArrayList();

	/**
	 * Stays null until setListener is called; until then taps on cells are ignored.
	 */
	private GridItemClickListener listener;

	public BaseGridAdapter(Activity activity) {
		this.activity = activity;
	}

	public class GridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public SquareAppImageView image;
		public AppCompatImageView playIcon, albumIcon;

		public GridViewHolder(View itemView) {
			super(itemView);
			itemView.setOnClickListener(this);
			image = (SquareAppImageView) itemView.findViewById(R.id.imgGridMediaImage);
			playIcon = (AppCompatImageView) itemView.findViewById(R.id.imgVideoPlayGrid);
			albumIcon = (AppCompatImageView) itemView.findViewById(R.id.imgAlbumGride);
		}

		@Override
		public void onClick(View v) {
			// getAdapterPosition can be RecyclerView.NO_POSITION (-1) while an update is pending,
			// and it is passed on unchanged.
			if (listener != null)
				listener.onItemClick(getAdapterPosition());
		}
	}

	public GridViewHolder createGridViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_grid, parent, false);
		return new GridViewHolder(view);
	}

	protected void loadImage(final ImageView imageView, final String url) {
		// The request is posted to the view, so Glide starts on the UI thread after the current
		// work, not inside the bind call. thumbnail(0.3f) first shows a 30%-scale decode, and the
		// color placeholder shows until either load lands.
		imageView.post(new Runnable() {
			@Override
			public void run() {
				Glide.with(activity).load(url).thumbnail(0.3f).dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESULT)
						.placeholder(new ColorDrawable(ContextCompat.getColor(imageView.getContext(), R.color.colorIconSecondary)))
						.into(imageView);
			}
		});
	}

	/**
	 * Means we are working with InstaObject Class
	 */
	public void bindGridItem(GridViewHolder holder, int position) {
		// With a null or finishing activity nothing is bound, so a recycled cell keeps the image
		// and badges it showed before.
		if (activity != null && !activity.isFinishing()) {
			final InstaObject item = (InstaObject) items.get(position);
			// The cell image is always the first media's saved path; an empty media list throws
			// here before any badge is set.
			loadImage(holder.image, item.getMediaList().get(0).getMediaSavedPath());
			// One video gives the play badge, one photo gives no badge, and two or more give the
			// album badge. Both visibilities are set in every branch because holders are reused.
			if (item.getMediaList().size() == 1 && item.getMediaList().get(0).isVideo()) {
				holder.albumIcon.setVisibility(View.GONE);
				holder.playIcon.setVisibility(View.VISIBLE);
			} else if (item.getMediaList().size() == 1 && !item.getMediaList().get(0).isVideo()) {
				holder.albumIcon.setVisibility(View.GONE);
				holder.playIcon.setVisibility(View.GONE);
			} else if (item.getMediaList().size() > 1) {
				holder.albumIcon.setVisibility(View.VISIBLE);
				holder.playIcon.setVisibility(View.GONE);
			}
		}
	}

	public void setListener(GridItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the item's record id, not from its position.
		return ((InstaObject) items.get(position)).getRecordId();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindGridItem((GridViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createGridViewHolder(parent, viewType);
	}

	public interface GridItemClickListener {
		void onItemClick(int postion);
	}
}
