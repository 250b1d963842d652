/*
 * List adapter over AppMain's saved items that builds non-owner cards. On these cards Share is
 * visible and wired, Save is hidden, and the options popup hides both share and save-to-SD-card.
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

public class OtherListAdapter extends BaseListAdapter {
	public OtherListAdapter(Context context, RequestManager requestManager) {
		super(context, requestManager);
		items = AppMain.getInstance().getSavedItems();
	}

	@Override
	RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_list, parent, false);
		return new ProfileViewHolder(view, false);
	}
}
