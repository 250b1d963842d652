package photo.instadownloader.data;

/**
 * DownloadTask calls onStart from its background thread, the others from the main thread.
 */
public interface TaskListener {
    /**
     * Called when the asynchronous task is scheduled to execute
     */
    public void onPreExecute();

    /**
     * Called when the asynchronous task starts running
     */
    public void onStart();

    /**
     * Called when the asynchronous task is finished
     */
    public void onFinish();
}
