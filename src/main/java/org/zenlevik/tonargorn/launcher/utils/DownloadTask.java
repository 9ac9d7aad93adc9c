/*
 * Downloads one file over HTTP on a SwingWorker background thread. It saves the file under dstDir
 * with the name the connection reports and stores the path and MD5 in the UFileInfo. Status, size,
 * errors and completion go to the DownloaderGUI, and progress goes through SwingWorker's progress
 * property. A file over 1 MiB already on disk with the same length is not fetched again; it is
 * only hashed.
 */
package org.zenlevik.tonargorn.launcher.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Objects;

import javax.swing.SwingWorker;

public class DownloadTask extends SwingWorker<Void, Void> {

    private static final int BUFFER_SIZE = 65535;
    private static final int BIG = 1024*1024;

    private DownloaderGUI gui;
    protected String dstDir;
    protected UFileInfo ufi;

    public DownloadTask(DownloaderGUI gui, String dstDir, UFileInfo ufi) {
        this.gui = gui;
        // ufi and its URL must be non-null, or a NullPointerException is thrown here. setParent
        // then links the info back to this task.
        Objects.requireNonNull(ufi);
        Objects.requireNonNull(ufi.getUrl());
        this.ufi = ufi;
        this.dstDir = dstDir;
        this.ufi.setParent(this);
    }

    @Override
    protected Void doInBackground() throws Exception {
        try {
            gui.show("Connection ...");
            HTTPDownloadUtil conn = new HTTPDownloadUtil();
            conn.openConnection(ufi.getUrl());

            int fileSz = conn.getFileSize();
            gui.setFileInfo(conn.getFileName(), fileSz);

            File dstFile = new File(dstDir + File.separator + conn.getFileName());
            ufi.setPath(dstFile.toString());
            // big files of the same size are taken as already downloaded
            if (fileSz > BIG && dstFile.exists() && dstFile.length() == fileSz) {
                Log.debug("already downloaded: " + dstFile);
                setProgress(50);
                ufi.setMd5(BaseUtils.hashFile(dstFile.toPath(), "MD5"));
                setProgress(100);
                conn.disconnect();
                return null;
            }
            InputStream inputStream = conn.getInputStream();
            try (FileOutputStream outputStream =
                    new FileOutputStream(ufi.getPath())) {

                MessageDigest md = MessageDigest.getInstance("MD5");

                byte[] buffer = new byte[BUFFER_SIZE];
                int bytesRead = -1;
                long totalBytesRead = 0L;
                int percentCompleted = 0;
                long fileSize = conn.getFileSize();

                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                    totalBytesRead += bytesRead;
                    // The percentage is computed as a long before the cast, e.g. 3 MiB read of 12
                    // MiB gives 25. SwingWorker rejects progress values outside 0 to 100.
                    percentCompleted = (int) (totalBytesRead * 100 / fileSize);
                    setProgress(percentCompleted);
                    md.update(buffer, 0, bytesRead);

                    // On cancel the loop stops after writing the current chunk. The file is left
                    // partial, and the MD5 set below covers only the bytes read so far.
                    if (isCancelled()) {
                        Log.info("Cancelled", ufi.getPath());
                        break;
                    }
                }
                ufi.setMd5(md.digest());
            } finally {
                conn.disconnect();
            }
       } catch (IOException e) {
            Log.err(e);
            gui.showError(e.getMessage(), e);
            setProgress(0);
            // cancel(true) marks the task cancelled, so done() skips gui.done. Exception types
            // other than IOException propagate instead, and done() still reports completion.
            cancel(true);
        }
        return null;
    }

    @Override
    protected void done() {
        if (!isCancelled()) {
            // Runs on the event dispatch thread, and the event argument passed here is always
            // null.
            gui.done(ufi, null);
        }
    }
}
