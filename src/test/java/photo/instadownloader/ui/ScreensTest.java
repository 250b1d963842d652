/*
 * End-to-end Robolectric tests of the app's main screens: the Home grid, the Downloads and Gallery
 * lists, the post screen, the details dialog, the options menu and the caption view. Each test
 * starts from openMain, downloads posts through the inherited download helper and drives the UI
 * with the device helper, finding views by id with "#n" for the n-th match. The private helpers at
 * the end read what is on screen: cell kinds from their visible icons, texts, whether Glide has
 * loaded an image, the clipboard, scanner broadcasts and outgoing intents. assertSent calls
 * device.screen(), which also forgets the intents recorded so far, so each check sees only the
 * intents sent since the previous screen call.
 */
package photo.instadownloader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import photo.instadownloader.OnDevice;
import photo.instadownloader.R;
import photo.instadownloader.data.InstaDbHelper;
import photo.instadownloader.model.InstaObject;
import photo.instadownloader.ui.fragment.GridFragment2;
import photo.instadownloader.ui.fragment.VideoPlayerFragment;
import photo.instadownloader.ui.view.ExpandableTextView;
import photo.instadownloader.util.AppUtils;

/** The screens, run from the app's start with posts downloaded through the Instagram stand-in. */
public class ScreensTest extends OnDevice {
    private static final String TALL = "h1900dp"; // every card of a short list on screen

    @Test
    public void homeGridShowsNewestFirstTakesNewDownloadsAndOpensTheListAtTheCard() {
        openMain();
        download("photo1", "video1");
        // The newest download comes first in the grid.
        assertCells("video", "photo");
        download("album1"); // while Home is shown
        assertCells("album", "video", "photo");
        // The second cell is the video; opening it shows the Downloads list scrolled so that the
        // video's card is at the top.
        device.click("imgGridMediaImage#2");
        assertEquals("Downloads", title());
        ViewGroup list = view(R.id.recycleList);
        assertEquals(3, list.getChildCount());
        assertEquals(list.getChildAt(1).getTop(), list.getScrollY()); // the video card starts the screen
        assertEquals("bob", text(list.getChildAt(1), R.id.txtProfileName));
    }

    @Test
    @Config(qualifiers = TALL)
    public void downloadsCardShowsThePostAndItsActionsWork() {
        openMain();
        // These are downloaded oldest first, so the list shows video1, album1, then photo2 from
        // top to bottom, all on screen under the tall qualifier.
        download("photo2", "album1", "video1");
        device.click("imgGridMediaImage#1");
        ViewGroup list = view(R.id.recycleList);
        View video = list.getChildAt(0), album = list.getChildAt(1), photo = list.getChildAt(2);
        assertEquals("bob", text(video, R.id.txtProfileName));
        assertEquals("Bob Example", text(video, R.id.txtProfileFullName));
        String caption = text(video, R.id.txtCaption);
        // The card's caption is cut short and ends with the " more" link text; the middle is left
        // unchecked.
        assertTrue(caption, caption.startsWith("A short clip with") && caption.endsWith("the wind, th more"));
        assertTrue(loaded(video, R.id.imgProfilePic) && loaded(video, R.id.imgDownloadedMediaListItem));
        assertTrue(shown(video, R.id.imgVideoPlay) && !shown(video, R.id.recyclerViewPagerAlbum));
        // An album card shows its pager in place of the single image, with one pager child for
        // each of its three items.
        assertTrue(shown(album, R.id.recyclerViewPagerAlbum) && !shown(album, R.id.imgDownloadedMediaListItem));
        assertEquals(3, ((ViewGroup) album.findViewById(R.id.recyclerViewPagerAlbum)).getChildCount());
        assertEquals("Carol has no picture on the server.", text(photo, R.id.txtCaption));
        // Carol has no picture on the server, so her card keeps the default profile drawable.
        assertEquals(R.drawable.ic_default_profile, shadowOf(image(photo, R.id.imgProfilePic)).getCreatedFromResId());
        assertTrue(loaded(photo, R.id.imgDownloadedMediaListItem) && !shown(photo, R.id.imgVideoPlay));

        // Copy on the album card puts its caption on the clipboard.
        device.click("bottomButtonCopy#2");
        assertEquals("Three things: green, blue and a clip.", clipboard());
        assertEquals("Text copied", ShadowToast.getTextOfLatestToast());

        AppMain app = AppMain.getInstance();
        // The photo's saved file name, used to match the content URI that repost and share send
        // for it.
        String photoFile = new File(app.getRecentItems().get(2).getMediaList().get(0).getMediaSavedPath()).getName();
        device.screen(); // forgets the intents sent so far
        device.click("bottomButtonRepost#3");
        assertFalse(device.screen().contains("sent:")); // no Instagram app
        device.install("com.instagram.android");
        device.click("bottomButtonRepost#3");
        // With Instagram installed, repost sends a SEND intent aimed at it, with the photo as a
        // content stream.
        assertSent("android.intent.action.SEND package=com.instagram.android", "stream=content://photo.instadownloader/media/" + photoFile);
        device.click("imgOptionDownloadedMedia#3");
        device.click("Share");
        // Share from the options menu goes through a chooser that wraps a SEND of the same content
        // URI, typed as an image.
        assertSent("android.intent.action.CHOOSER", "of {android.intent.action.SEND type=image/* data=content://photo.instadownloader/media/" + photoFile);

        InstaObject post = app.getRecentItems().get(0);
        File appCopy = new File(post.getMediaList().get(0).getMediaSavedPath());
        // Saving moves the video's file out of the app's storage into the download directory under
        // the same name.
        File saved = new File(AppUtils.getDownloadDirectory(), appCopy.getName());
        device.click("bottomButtonSave#1");
        assertTrue(saved.exists() && !appCopy.exists());
        assertTrue(scanned(saved));
        // The saved post leaves the Downloads list and heads the saved items, while its database
        // record stays with its flag false.
        assertEquals(2, list.getChildCount());
        assertEquals(post.getRecordId(), app.getSavedItems().get(0).getRecordId());
        assertFalse(new InstaDbHelper(app).getInstaDataById(post.getRecordId()).isFlag());

        post = app.getRecentItems().get(1);
        // Card #2 is now the photo, the last card left below the album.
        device.click("imgOptionDownloadedMedia#2");
        device.click("Delete");
        device.click("Delete"); // the dialog's button
        assertFalse(post.getMediaList().get(0).getMediaFile().exists());
        // The deleted post's file and record are gone: of the three downloads, two records remain,
        // the saved video and the album.
        assertEquals(2, new InstaDbHelper(app).getData().size());
        assertEquals(1, list.getChildCount());
        // Back on Home the grid shows only the album; the saved post and the deleted post are gone
        // from it.
        device.back();
        assertCells("album");
    }

    @Test
    @Config(qualifiers = TALL)
    public void detailsItemShowsTheAuthorLinkAndEachSavedFile() {
        openMain();
        // The list shows photo1 first, then album1, which matches index 0 and 1 of the recent
        // items and of kinds and codes below.
        download("album1", "photo1");
        device.click("imgGridMediaImage#1");
        List<InstaObject> posts = AppMain.getInstance().getRecentItems();
        String[][] kinds = {{"image"}, {"image", "image", "video"}};
        String[] codes = {"photo1", "album1"};
        for (int card = 0; card < 2; card++) {
            device.click("imgOptionDownloadedMedia#" + (card + 1));
            device.click("Details");
            // The expected dialog text: username, full name and the post's link, then one "kind:
            // path" line per saved file in the post's order.
            StringBuilder expected = new StringBuilder("dialog \"Details\": alice\nAlice Example\n" + link(codes[card]));
            for (int i = 0; i < kinds[card].length; i++) {
                expected.append('\n').append(kinds[card][i]).append(": ").append(posts.get(card).getMediaList().get(i).getMediaSavedPath());
            }
            String screen = device.screen();
            // The final newline makes the last path match in full rather than as the prefix of a
            // longer line.
            assertTrue(screen, screen.contains(expected.append('\n')));
            // Closes the dialog before the next card's menu is opened.
            device.back();
        }
    }

    @Test
    @Config(qualifiers = TALL)
    public void galleryShowsSavedPostsWithShareAndRepost() {
        openMain();
        download("photo1", "video1");
        device.click("imgGridMediaImage#1");
        // Each save removes the saved card from the list, so clicking #1 twice saves both posts,
        // the video first and then the photo.
        device.click("bottomButtonSave#1");
        device.click("bottomButtonSave#1");
        device.click("btnGallery");
        // The gallery grid lists the photo, saved last, before the video.
        assertCells("photo", "video");
        device.click("imgGridMediaImage#2");
        assertEquals("Gallery", title());
        ViewGroup list = view(R.id.recycleList);
        assertEquals("alice", text(list.getChildAt(0), R.id.txtProfileName));
        for (int i = 0; i < 2; i++) {
            View card = list.getChildAt(i);
            assertTrue(shown(card, R.id.bottomButtonShare) && shown(card, R.id.bottomButtonRepost) && !shown(card, R.id.bottomButtonSave));
        }
        device.screen(); // forgets the intents sent so far
        device.click("bottomButtonShare#1");
        assertSent("android.intent.action.CHOOSER", "stream=file://" + AppUtils.getDownloadDirectory().getPath());
        device.click("more");
        assertEquals("Post", title());
        // The post screen opened from the gallery keeps share and still hides save.
        assertTrue(shown(content(), R.id.bottomButtonShare) && !shown(content(), R.id.bottomButtonSave));
    }

    @Test
    public void postScreenShowsThePostWithItsActions() {
        openMain();
        download("video1", "photo1");
        // Recent items are newest first, so index 1 is video1.
        long video = AppMain.getInstance().getRecentItems().get(1).getRecordId();
        device.click("imgGridMediaImage#2"); // the list opens at the video's card
        device.swipe("recycleList", -200, 100);
        // The list is scrolled before "more" is clicked, and "more" then opens the video's post,
        // as the author below shows.
        device.click("more");
        assertEquals("Post", title());
        View post = content();
        assertEquals("bob", text(post, R.id.txtProfileName));
        assertTrue(text(post, R.id.txtCaptionExplored).endsWith("longer than two hundred characters."));
        assertTrue(shown(post, R.id.bottomButtonCopy) && shown(post, R.id.bottomButtonSave) && shown(post, R.id.bottomButtonRepost));
        // Like a Downloads card, the post offers copy, save and repost but not share.
        assertFalse(shown(post, R.id.bottomButtonShare));
        device.screen(); // forgets the intents sent so far
        device.click("imgOptionDownloadedMedia");
        device.click("Share");
        assertSent("android.intent.action.CHOOSER", "type=video/*");
        // Play opens the player fragment in the container, and back returns to the post screen.
        device.click("imgVideoPlay");
        assertTrue(front().getFragmentManager().findFragmentById(R.id.container) instanceof VideoPlayerFragment);
        device.back();
        assertEquals("Post", title());

        device.swipe("imgDownloadedMediaListItem", -300, 100); // the buttons below the picture
        device.click("bottomButtonCopy");
        assertTrue(clipboard().endsWith("longer than two hundred characters."));
        device.install("com.instagram.android");
        device.click("bottomButtonRepost");
        // An empty part matches any line that starts with the given text.
        assertSent("android.intent.action.SEND package=com.instagram.android type=video", "");
        device.click("bottomButtonSave");
        // Saving from the post screen returns to the Downloads list and makes the video the first
        // saved item.
        assertEquals("Downloads", title());
        assertEquals(video, AppMain.getInstance().getSavedItems().get(0).getRecordId());
    }

    @Test
    public void openInstagramItemOpensTheAppOrSaysItIsMissing() {
        openMain();
        device.click("Open Instagram");
        // Without the Instagram package only a toast appears.
        assertEquals("Instagram is not installed", ShadowToast.getTextOfLatestToast());
        device.install("com.instagram.android");
        // Forgets the intents recorded so far, so the launch below is the one checked.
        device.screen();
        device.click("Open Instagram");
        assertSent("android.intent.action.MAIN component=com.instagram.android/.MainActivity", "");
    }

    @Test
    public void postDownloadedWhileTheAppIsClosedShowsOnceItOpens() {
        openMain();
        download("photo1");
        device.back(); // the app closes; its service watches the clipboard on
        download("photo2");
        // Tapping the service's notification opens the app, whose grid then holds both photos with
        // carol's as the newest.
        device.notification("item(s) saved");
        assertCells("photo", "photo");
        assertEquals("carol", AppMain.getInstance().getRecentItems().get(0).getUsername());
        device.click("btnProfiles");
        ViewGroup list = view(R.id.recycleProfileList);
        assertEquals(2, list.getChildCount());
        // Carol heads the profiles list as the most recently updated author.
        assertEquals("carol", text(list.getChildAt(0), R.id.txtProfileNameList));
    }

    @Test
    public void gridFragment2LoadsAllDataOffTheMainThread() {
        openMain();
        download("photo1", "album1");
        // With the in-memory recent list emptied, the new fragment's grid can only be filled by
        // its own load.
        AppMain.getInstance().getRecentItems().clear();
        front().getFragmentManager().beginTransaction().replace(R.id.container, new GridFragment2()).commit();
        // Waits for the background load and its hand-off to the UI before the grid is read.
        device.waitIdle();
        assertCells("album", "photo");
    }

    @Test
    public void leavingTheDownloadsListCrashesNoThread() {
        // Collects exceptions from any thread; the list is copy-on-write because the handler may
        // run on threads other than the test's.
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            openMain();
            download("photo1");
            device.click("imgGridMediaImage");
            device.back(); // the list is destroyed and detached; its thread clears Glide's disk cache
        } finally {
            // Restored in finally, even when a step throws, so later tests keep the previous
            // handler; the check runs only after that.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(List.of(), uncaught);
    }

    @Test
    public void captionViewTrimsTheTextItsLayoutGives() {
        // Built from an attribute set rather than a layout, so the text resource and a trim length
        // of 10 arrive as a layout would give them; the assertion expects the cut text followed by
        // the ellipsis marker.
        ExpandableTextView caption = new ExpandableTextView(front(), Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.text, "@string/are_you_sure").addAttribute(R.attr.trimLength, "10").build());
        assertEquals("Are you sur .....", caption.getText().toString());
    }

    // ---- what the screen shows ----

    private <T extends View> T view(int id) {
        // Generic, so callers get the view type they assign to without a cast; it returns null if
        // the id is not in the front activity.
        return front().findViewById(id);
    }

    private View content() {
        return view(R.id.container);
    }

    private String title() {
        // String.valueOf turns a missing title into the string "null" instead of throwing.
        return String.valueOf(front().getActionBar().getTitle());
    }

    /** The grid's cells in order: "album", "video" or "photo" by the icon shown, each with its image. */
    private void assertCells(String... kinds) {
        ViewGroup grid = view(R.id.recycleGrid);
        assertEquals(kinds.length, grid.getChildCount());
        for (int i = 0; i < kinds.length; i++) {
            View cell = grid.getChildAt(i);
            // The album icon is checked before the video icon, and a cell showing neither counts
            // as a photo.
            String kind = shown(cell, R.id.imgAlbumGride) ? "album" : shown(cell, R.id.imgVideoPlayGrid) ? "video" : "photo";
            assertEquals("cell " + i, kinds[i], kind);
            assertTrue(loaded(cell, R.id.imgGridMediaImage));
        }
    }

    private static boolean shown(View parent, int id) {
        View v = parent.findViewById(id);
        // A view missing from the parent counts as not shown, so absent buttons can be asserted
        // without a null check.
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static Drawable image(View parent, int id) {
        return ((ImageView) parent.findViewById(id)).getDrawable();
    }

    /** An image that Glide loaded, not a placeholder. */
    private static boolean loaded(View parent, int id) {
        return image(parent, id) instanceof GlideDrawable;
    }

    private String clipboard() {
        // Reads the first item of the primary clip through the application, so something must have
        // been copied first.
        return AppMain.getInstance().getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private boolean scanned(File file) {
        List<Intent> sent = shadowOf(AppMain.getInstance()).getBroadcastIntents();
        for (Intent i : sent) {
            // Matches the broadcast's data URI by path only, so the scheme of the URI is not
            // checked.
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && file.getPath().equals(i.getData().getPath())) return true;
        }
        return false;
    }

    /** An intent to another app since the last screen(), described as host.Device does. */
    private void assertSent(String start, String part) {
        // Reading the screen here also forgets the intents, so two checks in a row need two sends.
        String screen = device.screen();
        for (String line : screen.split("\n")) {
            // The start must follow "sent: " directly, while the part may appear anywhere on the
            // same line.
            if (line.startsWith("sent: " + start) && line.contains(part)) return;
        }
        throw new AssertionError(start + " ... " + part + " not sent:\n" + screen);
    }
}
