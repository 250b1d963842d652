/*
 * Checks that a database file left at schema version 1 with no app tables can still be used by
 * InstaDbHelper: a post with one media item is stored and read back with its saved path intact.
 * The test relies on InstaDbHelper declaring a newer version, so that SQLiteOpenHelper runs its
 * upgrade step and not onCreate.
 */
package photo.instadownloader.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import photo.instadownloader.model.InstaObject;
import photo.instadownloader.model.Media;
import photo.instadownloader.model.MediaDimensions;

@RunWith(RobolectricTestRunner.class)
public class InstaDbHelperTest {

    @Test
    public void versionOneDatabaseIsUpgradedToTheCurrentTables() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Empty callbacks leave a file stamped with version 1 and no tables; closing it frees the
        // file for the helper opened below.
        new SQLiteOpenHelper(context, InstaDbHelper.DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase().close();
        // A real one-byte file, so the media's saved path names a file that exists when the row is
        // read back.
        File file = new File(context.getFilesDir(), "1.jpg");
        Files.write(file.toPath(), new byte[]{1});
        Media media = new Media();
        media.setDimensions(new MediaDimensions(1, 1));
        media.setMediaSavedPath(file.getPath());
        InstaObject post = new InstaObject("http://www.instagram.com/p/photo1/");
        post.setUsername("alice");
        post.addMediaList(Collections.singletonList(media));

        InstaDbHelper db = new InstaDbHelper(context);
        db.addNewInstaObject(post);
        List<InstaObject> saved = db.getData();
        assertEquals(1, saved.size());
        assertEquals(file.getPath(), saved.get(0).getMediaList().get(0).getMediaSavedPath());
    }
}
