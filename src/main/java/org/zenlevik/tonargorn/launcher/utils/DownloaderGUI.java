/*
 * Callbacks the download task uses to show status, file name and size, errors, and the finished
 * file info.
 */
package org.zenlevik.tonargorn.launcher.utils;

import java.awt.event.ActionEvent;

public interface DownloaderGUI {
    public void show(String status);
    public void setFileInfo(String name, int size);
    public void progress(Integer progress);

    public void showError(String title, Throwable ex);
    public void done(UFileInfo ufi, ActionEvent eve);

}
