/*
 * Runs DownloadTask by hand on the copied link and records each listener call together with the
 * task's state at that moment. It then checks that exactly one record reaches the database.
 */
package photo.instadownloader.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import photo.instadownloader.OnDevice;
import photo.instadownloader.ui.AppMain;

public class DownloadTaskTest extends OnDevice {

    @Test
    public void taskDownloadsTheCopiedLink() {
        device.copy(link("photo1")); // the tutorial shows: no service watches the clipboard
        DownloadTask task = new DownloadTask();
        List<String> seen = new ArrayList<>();
        seen.add(task.getState().name());
        task.setListener(new TaskListener() {
            public void onPreExecute() { seen.add("onPreExecute"); }
            public void onStart() { seen.add("onStart " + task.getState()); }
            public void onFinish() { seen.add("onFinish " + task.getState()); }
        });
        task.execute();
        // Lets the task's background work and listener calls finish before the final state is
        // read.
        device.waitIdle();
        seen.add(task.getState().name());
        // The states appear as the task names them: before execute, on start, on finish and after
        // completion.
        assertEquals(List.of("Ideal", "onPreExecute", "onStart Begin", "onFinish InProgress", "Finished"), seen);
        assertEquals(1, new InstaDbHelper(AppMain.getInstance()).getData().size());
    }
}
