package photo.instadownloader.ui;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import photo.instadownloader.data.InstaDbHelper;
import photo.instadownloader.model.InstaObject;
import photo.instadownloader.model.ProfileObject;
import photo.instadownloader.services.DownloadService;
import photo.instadownloader.util.AppUtils;

/**
 * The application: holds the downloads read from the database, split into the recent list (still
 * in the app's storage) and the saved list (saved to the gallery), and the profiles. The adapters
 * keep these list objects, so they are refilled in place and never replaced.
 */
public class AppMain extends Application {
    private static AppMain instance;
    private final ArrayList<InstaObject> recentItems = new ArrayList<>();
    private final ArrayList<InstaObject> savedItems = new ArrayList<>();
    private final List<ProfileObject> profiles = new ArrayList<>();
    private InstaDbHelper dbHelper;

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static AppMain getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        dbHelper = new InstaDbHelper(this);
    }

    public synchronized void loadAllDownloadData() {
        recentItems.clear();
        savedItems.clear();
        for (Object item : dbHelper.getData()) {
            InstaObject instaObject = (InstaObject) item;
            (instaObject.isFlag() ? recentItems : savedItems).add(instaObject);
        }
        profiles.clear();
        profiles.addAll(dbHelper.getProfileList());
    }

    public ArrayList<InstaObject> getRecentItems() {
        return recentItems;
    }

    public ArrayList<InstaObject> getSavedItems() {
        return savedItems;
    }

    public List<ProfileObject> getProfiles() {
        return profiles;
    }

    /**
     * Records that the item's files were saved to the gallery and moves it to the top of the saved
     * list.
     */
    public synchronized void markSaved(InstaObject item) {
        dbHelper.updateSaveToSdCard(item);
        removeFromLists(item);
        savedItems.add(0, item);
    }

    public synchronized void removeInstaObject(InstaObject item) {
        dbHelper.deleteInstaObject(item);
        removeFromLists(item);
    }

    /**
     * Puts the stored download at the top of the recent list and reloads the profiles; false when
     * the download can't be read back.
     */
    public synchronized boolean addNewDownload(long downloadId) {
        InstaObject item = dbHelper.getInstaDataById(downloadId);
        if (item == null) {
            return false;
        }
        recentItems.add(0, item);
        profiles.clear();
        profiles.addAll(dbHelper.getProfileList());
        return true;
    }

    // Items travel through Bundles, so they are matched by record id, not by identity.
    private void removeFromLists(InstaObject item) {
        recentItems.removeIf(o -> o.getRecordId() == item.getRecordId());
        savedItems.removeIf(o -> o.getRecordId() == item.getRecordId());
    }

    /**
     * Hands the Instagram post link on the clipboard, if there is one, to DownloadService.
     */
    public void startDownload() {
        String url = AppUtils.getClipboardText(this);
        if (url.startsWith("https://www.instagram") || url.startsWith("http://www.instagram")) {
            startService(new Intent(this, DownloadService.class).putExtra("url", url));
        }
    }
}
