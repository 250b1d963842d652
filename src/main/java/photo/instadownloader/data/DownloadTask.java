/*
 * Runs the app's download once, off the UI thread. It calls the listener around the work and
 * records a DownloadState: Begin before the work, InProgress during it and Finished after.
 */
package photo.instadownloader.data;

import android.os.AsyncTask;

import photo.instadownloader.ui.AppMain;

/**
 * Asynchronous task that runs the download and reports its progress to a {@link TaskListener}
 */
public class DownloadTask extends AsyncTask<Void, Void, Void> {
    /**
     * The task listener
     */
    private TaskListener listener;

    /**
     * The Download State
     */
    private DownloadState state = DownloadState.Ideal;

    public DownloadTask() {
        this.listener = listener;
        state = DownloadState.Ideal;
    }


    @Override
    protected Void doInBackground(Void... voids) {
        // This runs on the worker thread, so onStart is not called on the UI thread, unlike
        // onPreExecute and onFinish.
        if (listener != null) {
            listener.onStart();
        }
        state = DownloadState.InProgress;
        // Start the download
        AppMain.getInstance().startDownload();
        return null;
    }

    public DownloadState getState() {
        return this.state;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (listener != null) {
            listener.onFinish();
        }
        state = DownloadState.Finished;
    }

    /**
     * Set this before execute, because callbacks that have already fired are not replayed.
     */
    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The listener is told before the state changes, so getState inside onPreExecute still
        // returns Ideal, and inside onFinish returns InProgress.
        if (listener != null) {
            listener.onPreExecute();
        }
        state = DownloadState.Begin;
    }
}
