/*
 * List adapter over AppMain's recent items that builds owner cards. On these cards Save is visible
 * and wired, Share is hidden, and the options popup shows share but hides save-to-SD-card.
 */
package photo.instadownloader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;

import photo.instadownloader.R;
import photo.instadownloader.ui.AppMain;

public class OwnListAdapter extends BaseListAdapter {
	public OwnListAdapter(Context context, RequestManager requestManager) {
		super(context, requestManager);
		items = AppMain.getInstance().getRecentItems();
	}

	@Override
	RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_list, parent, false);
		return new ProfileViewHolder(view, true);
	}
}
