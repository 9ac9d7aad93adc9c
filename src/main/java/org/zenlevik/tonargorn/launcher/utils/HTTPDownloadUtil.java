/*
 * Opens one HTTP connection, rejects any reply other than 200, and keeps the file name, declared
 * length and body stream for the caller. openConnection must run before the getters or disconnect;
 * disconnect closes the stream and then the connection.
 */
package org.zenlevik.tonargorn.launcher.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP connection of one download: file name, size and stream
 */
public class HTTPDownloadUtil {

    private HttpURLConnection httpConn;
    private InputStream inputStream;
    private String fileName;
    /**
     * Content-Length as reported by the connection; it is -1 when the header is absent or the
     * length does not fit in an int.
     */
    private int fileSize;

    public void openConnection(String fileURL) throws IOException {
        URL url = new URL(fileURL);
        httpConn = (HttpURLConnection) url.openConnection();
        int responseCode = httpConn.getResponseCode();
        if (responseCode != HttpURLConnection.HTTP_OK) {
            // Disconnects before throwing, so a rejected reply does not leave the connection open.
            httpConn.disconnect();
            throw new IOException("No file to download. Server replied HTTP code: " + responseCode + " for " + fileURL);
        }
        String disposition = httpConn.getHeaderField("Content-Disposition");
        // The name is the text after "filename=", with quotes removed, e.g. attachment;
        // filename="a.zip" gives a.zip; without that header it is the last segment of the URL
        // path.
        int index = disposition == null ? -1 : disposition.indexOf("filename=");
        if (index >= 0) {
            fileName = disposition.substring(index + 9).replace("\"", "").trim();
        } else {
            String path = url.getPath();
            fileName = path.substring(path.lastIndexOf('/') + 1);
        }
        fileSize = httpConn.getContentLength();
        inputStream = httpConn.getInputStream();
        Log.debug("Content-Length", fileSize);
    }

    public void disconnect() throws IOException {
        inputStream.close();
        httpConn.disconnect();
    }

    public String getFileName() {
        return fileName;
    }

    public int getFileSize() {
        return fileSize;
    }

    public InputStream getInputStream() {
        return inputStream;
    }
}
