/*
 * Downloads one URL into targetFile and reports progress, failure or the saved path through a
 * DownloadListener. resumeDownload sends a Range request starting at the length of the file
 * already on disk and branches on the status code. A 200 or 206 reply streams the body through
 * downloadBody and copyStreamToFile at offset downloadedSize. A redirect re-runs resumeDownload on
 * the Location address, a 416 reply checks whether the file is already complete, and every other
 * outcome goes through updateDownloadFailed. download is a separate path that accepts only 200 and
 * rewrites the file from its start. Both paths block the calling thread on network I/O, and they
 * share the instance fields downloadedSize, contentLength, redirectCount and keepGoing across
 * recursive calls.
 */
package photo.instadownloader.download;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Subclasses must set targetFile, and may set storageDir, before either download method runs,
 * since the constructor here leaves both null.
 */
public abstract class BaseDownloader {
    private final int bufferSize = 4096;
    private final int maxRedirects = 5;
    /**
     * HTTP 416 Range Not Satisfiable; it must stay a final int with a constant initializer because
     * it serves as a switch case label.
     */
    private final int rangeErrorCode = 416;
    /**
     * HTTP 307 Temporary Redirect, which has no HttpURLConnection constant; it stays a
     * compile-time constant for the same case-label reason.
     */
    private final int redirectCode = 307;
    /**
     * Counts redirects across the nested resumeDownload calls of this instance and is never reset,
     * so one instance follows at most maxRedirects hops in total.
     */
    private int redirectCount = 0;
    /**
     * Cleared once a reply is handled or a failure is reported, which is what ends the redirect
     * loop in each enclosing resumeDownload call.
     */
    private boolean keepGoing = true;

    public interface DownloadListener {
        void onProgress(int progress);

        void onError(String message);

        void onSuccess(String filePath);
    }

    private DownloadListener listener;
    protected Context context;
    protected String url;
    protected String fileName;
    protected File targetFile;
    protected File storageDir;
    private static String logTag = "DownloadClass";
    /**
     * Byte offset the download resumes from: the existing file length, reset to 0 on a 200 reply
     * or on failure.
     */
    private long downloadedSize = 0L;
    /**
     * Expected total size of the file in bytes, or -1 when the headers do not give it.
     */
    private long contentLength;

    public BaseDownloader(Context context, String url, String fileName, DownloadListener listener) {
        this.context = context;
        this.url = url;
        this.fileName = fileName;
        this.listener = listener;
    }

    /**
     * Sets contentLength and returns 1 when the size is known or the body is chunked, and -1 when
     * neither holds. A 206 Content-Length counts only the remaining bytes, so the offset is added:
     * with 1000 bytes on disk and Content-Length 4000, contentLength becomes 5000. When
     * Transfer-Encoding is present, Content-Length is ignored and the result is 1 only for
     * "chunked".
     */
    private int checkContentLength(HttpURLConnection connection, int responseCode) {
        String transferEncoding = connection.getHeaderField("Transfer-Encoding");
        this.contentLength = -1;
        if (transferEncoding == null) {
            if (responseCode == 200) {
                this.contentLength = parseLongHeader(connection, "Content-Length", -1);
            } else {
                this.contentLength = this.downloadedSize + parseLongHeader(connection, "Content-Length", -1);
            }
        } else {
            Log.v("DownloadClass", "Ignoring Content-Length since Transfer-Encoding is also defined for mUrl" + this.url);
        }
        if (this.contentLength == -1 && (transferEncoding == null || !transferEncoding.equalsIgnoreCase("chunked"))) {
            return -1;
        } else {
            return 1;
        }
    }

    /**
     * Returns the byte count from in.read, or -1 at end of stream. An IOException whose message is
     * "unexpected end of stream" is treated as a normal end. Any other IOException reports the
     * failure here and returns Integer.MIN_VALUE as a sentinel that copyStreamToFile stops on
     * without reporting a second time.
     */
    private int readChunk(byte[] chunk, InputStream in) {
        try {
            return in.read(chunk);
        } catch (IOException e) {
            if ("unexpected end of stream".equals(e.getMessage())) {
                return -1;
            }
            updateDownloadFailed("IOException: Failed reading response");
            return Integer.MIN_VALUE;
        }
    }

    /**
     * A missing header makes getHeaderField return null, and Long.parseLong(null) throws
     * NumberFormatException, so absent and non-numeric values both yield defaultValue.
     */
    private long parseLongHeader(URLConnection urlConnection, String headerName, long defaultValue) {
        long finalValue = defaultValue;
        try {
            finalValue = Long.parseLong(urlConnection.getHeaderField(headerName));
        } catch (NumberFormatException nfe) {
            // Ignored. Leave value as default
        }
        return finalValue;
    }

    /**
     * Reads fixed-size chunks until end of stream and writes each one at the file's current
     * position. onSuccess fires only on the -1 end marker. Progress counts from the resume offset
     * and is published before the current chunk is added, so it trails by one chunk until the
     * final pass. For example, with 1000 bytes on disk and contentLength 5000, the last pass
     * reports 5000*100/5000 = 100.
     */
    private void copyStreamToFile(InputStream source, RandomAccessFile out) {
        byte[] data = new byte[bufferSize];
        long downloadByteCount = downloadedSize;
        int bytesRead;
        while (true) {
            bytesRead = readChunk(data, source);

            // Skips progress when the size is unknown, as with chunked replies, or zero, which
            // also avoids dividing by zero.
            if (contentLength != -1 && contentLength > 0) {
                final int progress = (int) ((downloadByteCount * 100) / contentLength);
                listener.onProgress(progress);
            }
            if (bytesRead == -1) {
                listener.onSuccess(targetFile.getAbsolutePath());
                return;
            }
            if (bytesRead == Integer.MIN_VALUE) {
                return;
            }
            if (!writeChunk(data, bytesRead, out)) {
                updateDownloadFailed("Failed writing file");
                return;
            }
            // A long counter keeps downloadByteCount * 100 from overflowing on files larger than
            // about 21 MB, which int arithmetic would hit.
            downloadByteCount += bytesRead;
        }
    }

    // Resets the resume offset, stops further redirects, deletes the partial file and reports the
    // message to the listener
    private void updateDownloadFailed(String message) {
        Log.d(logTag, "updateDownloadFailed: error message " + message);
        downloadedSize = 0;
        keepGoing = false;
        cleanupDestination(true);
        listener.onError(message);
    }

    /**
     * Opens the response stream and the target file, then seeks to downloadedSize. A 206 body
     * therefore lands after the bytes already saved, while a 200 body, with the offset reset to 0,
     * is written from the start. If either side fails to open, the download is reported as failed.
     * Both streams are closed in finally whatever the outcome.
     */
    private void downloadBody(HttpURLConnection httpConnection) {
        InputStream in = null;
        RandomAccessFile out = null;

        try {
            try {
                in = new BufferedInputStream(httpConnection.getInputStream());
            } catch (IOException ie) {
                ie.printStackTrace();
            }

            try {
                out = new RandomAccessFile(targetFile, "rw");
                out.seek(downloadedSize);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (in == null) {
                updateDownloadFailed("Error in creating input stream");
            } else if (out == null) {
                updateDownloadFailed("Error in writing download contents to the destination file");
            } else {
                // Start streaming data
                copyStreamToFile(in, out);
            }
        } finally {
            // Close streams
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void cleanupDestination(boolean toDelete) {
        if (toDelete) {
            Log.d(logTag, "cleanupDestination() deleting " + targetFile.getAbsolutePath());
            if (targetFile.exists()) {
                targetFile.delete();
            }
        }
    }

    /**
     * Returns false only after this method has already reported the failure through
     * updateDownloadFailed.
     */
    private boolean writeChunk(byte[] chunk, int length, RandomAccessFile out) {
        try {
            out.write(chunk, 0, length);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            updateDownloadFailed("IOException when writing download contents to the destination file");
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            updateDownloadFailed("Exception when writing download contents to the destination file");
            return false;
        }
        return true;
    }


    /**
     * Fetches the whole file without a Range header and accepts only a 200 reply. Any other status
     * is thrown as an Exception whose message reaches onError. FileOutputStream truncates the
     * target, so any earlier content is replaced. IOException and all other exceptions are passed
     * to onError with their message. Streams and the connection are closed in finally whatever the
     * outcome.
     */
    protected void download() {
        int count;
        HttpURLConnection connection = null;
        InputStream input = null;
        FileOutputStream output = null;
        Log.d( "DownloadClass", "download: first call url " + url );
        try {
            URL url = new URL( this.url );
            Log.d( "DownloadClass", "download: url " + url );
            connection = (HttpURLConnection) url.openConnection();
            Log.d( "DownloadClass", "download: connection= (HttpURLConnection) url.openConnection();" );
            Log.d( "DownloadClass", "download: connection.setChunkedStreamingMode(1024);" );
            connection.connect();
            Log.d( "DownloadClass", "download: connection.connect();" );
            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception(
                        "Server returned HTTP " + connection.getResponseCode()
                                + " "
                                + connection.getResponseMessage() );
            }
            Log.d( "DownloadClass", "download: " );
            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int total_size = connection.getContentLength();
            Log.d( "DownloadClass", "download: total size" + total_size );
            // download the file
            input = connection.getInputStream();
            output = new FileOutputStream( targetFile.getAbsolutePath() );

            byte data[] = new byte[bufferSize];

            long downloadByteCount = 0;
            while ((count = input.read( data )) != -1) {
                Log.d( "DownloadClass", "download: count" + count );
                downloadByteCount += count;
                // publishing the progress....
                if (listener != null && total_size > 0) {
                    // For example, 2048 of 8192 bytes gives 2048*100/8192 = 25.
                    listener.onProgress( (int) ((downloadByteCount * 100) / total_size) );
                }


                output.write( data, 0, count );
            }

            listener.onSuccess( targetFile.getAbsolutePath() );

            output.flush();
            output.close();
            input.close();
        } catch (FileNotFoundException fe) {
            listener.onError( fe.getMessage() );
            fe.printStackTrace();

        } catch (IOException ie) {
            listener.onError( ie.getMessage() );
            ie.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
            listener.onError( e.getMessage() );
        } finally {
            // closing streams
            if (output != null)
                try {
                    output.flush();
                    output.close();
                } catch (Exception ignored) {
                }
            if (input != null)
                try {
                    input.close();
                } catch (Exception ignored) {
                }
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * A malformed URL fails right away. Otherwise a Range request is sent and the reply code
     * decides whether to stream the body, report the file complete, follow a redirect or fail. An
     * IOException anywhere, including a timeout, goes through updateDownloadFailed.
     */
    protected void resumeDownload() {
        URL urlObject;
        HttpURLConnection connection = null;
        int httpResponseCode;
        try {
            urlObject = new URL( this.url );
        } catch (MalformedURLException muex) {
            updateDownloadFailed( muex.getMessage() );
            muex.printStackTrace();
            return;
        }

        try {
            connection = (HttpURLConnection) urlObject.openConnection();

            File destinationTempFile = new File( targetFile.getAbsolutePath() );

            if (destinationTempFile.exists()) {
                // An existing file is taken as a partial download, and its length becomes the
                // resume offset.
                downloadedSize = (int) destinationTempFile.length();
            }

            // Asks for everything from the offset to the end; with 1000 bytes on disk the header
            // is "bytes=1000-", and with no file it is "bytes=0-".
            connection.setRequestProperty( "Range", "bytes=" + (downloadedSize) + "-" );
            Log.d( logTag, "Existing file mDownloadedCacheSize: " + downloadedSize );

            // Automatic redirects are off so that 3xx codes reach the switch below, where each hop
            // runs resumeDownload again and re-sends the Range header to the new address.
            connection.setInstanceFollowRedirects( false );

            // Both timeouts are 5 seconds; when one expires the resulting IOException is caught
            // below and reported as a failure.
            connection.setConnectTimeout( 5 * 1000 );
            connection.setReadTimeout( 5 * 1000 );
            httpResponseCode = connection.getResponseCode();
            Log.v( "DownloadClass", "Response code obtained for mUrl " + this.url + " : httpResponse Code " + httpResponseCode );
            switch (httpResponseCode) {
                case HttpURLConnection.HTTP_PARTIAL:
                case HttpURLConnection.HTTP_OK:

                    // Check HTTP Response header for possible message, and content length (size)
                    keepGoing = false;
                    int lengthOfReport = checkContentLength( connection, httpResponseCode );
                    // Give up if both the Transfer-Encoding and Content-Length are absent in the HTTP response header
                    if (lengthOfReport == 1) {
                        Log.d( logTag, "Existing mDownloadedCacheSize: " + downloadedSize );
                        Log.d( logTag, "File mContentLength: " + contentLength );
                        // Equal sizes mean the file on disk is already whole, so no body is read;
                        // for example, 5000 bytes on disk and a 206 reply whose Content-Length is
                        // 0 give contentLength 5000.
                        if (downloadedSize == contentLength) {
                            // already download completed
                            listener.onSuccess( targetFile.getAbsolutePath() );
                            Log.d( logTag, "Download Completed" );
                        } else {
                            // A 200 reply ignores the range and carries the whole file, which
                            // then overwrites the partial one from its start.
                            if (httpResponseCode == HttpURLConnection.HTTP_OK) {
                                downloadedSize = 0;
                            }
                            downloadBody( connection );
                        }
                    } else {
                        updateDownloadFailed( "Transfer-Encoding not found as well as can't know size of download, giving up" );
                    }
                    break;
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                case redirectCode:
                    do {
                        // Exits when the redirect budget is spent or when a nested call has
                        // cleared keepGoing by handling a reply or reporting a failure.
                        if (redirectCount >= maxRedirects || !keepGoing) {
                            break;
                        } else {
                            // Redirect
                            redirectCount++;
                            Log.v( logTag, "Redirect for downloaded mUrl " + this.url );
                            this.url = connection.getHeaderField( "Location" );
                            // Resume from the new address, which ends the loop unless it redirects
                            // again
                            resumeDownload();
                        }
                    } while (true);
                    // The failure is reported only if the budget ran out while no nested call had
                    // finished the download; after 5 hops redirectCount is 5.
                    if (redirectCount >= maxRedirects && keepGoing) {
                        updateDownloadFailed( "\"Too many redirects, giving up\"" );
                    }
                    break;
                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    updateDownloadFailed( connection.getResponseMessage() );
                    break;
                // The offset lies beyond what the server can serve. Deleting the partial file lets
                // the next attempt start at 0, unless the offset is the full size, which the
                // server gives as "bytes */<size>": the file on disk is then complete.
                case rangeErrorCode:
                    if (("bytes */" + downloadedSize).equals( connection.getHeaderField( "Content-Range" ) )) {
                        keepGoing = false;
                        listener.onSuccess( targetFile.getAbsolutePath() );
                        return;
                    }
                    // Delete partial file and reset status
                    updateDownloadFailed( connection.getResponseMessage() );
                    return;
                case HttpURLConnection.HTTP_UNAVAILABLE:
                    updateDownloadFailed( connection.getResponseMessage() );
                    break;
                default:
                    updateDownloadFailed( "Unhandled HTTP response:" + httpResponseCode + " message:" + connection.getResponseMessage() );
                    break;
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            updateDownloadFailed( ioe.getMessage() );
        } finally {
            // With redirects, each nested call disconnects its own connection before the outer
            // call disconnects the earlier one.
            if (connection != null)
                connection.disconnect();
        }

    }


}
