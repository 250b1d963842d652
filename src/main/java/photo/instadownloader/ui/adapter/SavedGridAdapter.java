/*
 * Grid adapter whose items come from AppMain's saved items at construction.
 */
package photo.instadownloader.ui.adapter;

import android.app.Activity;

import photo.instadownloader.ui.AppMain;

public class SavedGridAdapter extends BaseGridAdapter {
	public SavedGridAdapter(Activity activity) {
		super(activity);
		items = AppMain.getInstance().getSavedItems();
	}
}
