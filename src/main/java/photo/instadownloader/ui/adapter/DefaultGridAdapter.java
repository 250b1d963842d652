/*
 * Grid adapter whose items come from AppMain's recent items at construction.
 */
package photo.instadownloader.ui.adapter;

import android.app.Activity;

import photo.instadownloader.ui.AppMain;

public class DefaultGridAdapter extends BaseGridAdapter {
	public DefaultGridAdapter(Activity context) {
		super(context);
		items = AppMain.getInstance().getRecentItems();
	}
}
