/*
 * Downloads a list of remote files over FTP into the temp directory on a dedicated looper thread,
 * with a progress dialog and Handler messages for status. startDownload checks settings and starts
 * the thread; run prepares a looper, installs a DownloadQueueHandler as workerHandler, shows the
 * dialog and posts 304 before looping. login and disconnect manage the shared FTPClient, and
 * downloadFiles fetches each file while FtpDownloadListener posts per-file results to
 * workerHandler. Most state is static and shared with the listeners and the poller.
 */
package com.jaltedor.ecgtab;

import common.util.log.Logger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;
import java.util.StringTokenizer;

import it.sauronsoftware.ftp4j.FTPAbortedException;
import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferException;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;

@SuppressLint("HandlerLeak")
public class FtpDownloadThread extends Thread
{
    public static int fileCount;
    /**
     * StringTokenizer splits on either character, not on the pair, and skips empty tokens.
     */
    public static String delimiter = "@%";
    public static FTPClient ftpClient;
    public static Handler workerHandler;
    public static Handler uiHandler;
    public static String host;
    public static String port;
    public static String username;
    public static String password;
    public static String remotePath;
    public static String localPath;
    public static String downloadedCountFormat;
    public static String noReportMessage;
    public static String connectFailedMessage;
    public static String ftpRoot;
    /**
     * Read by FtpDownloadProgressRunnable and shown only while it stays below maxProgress.
     */
    public static int progress;
    /**
     * The progress poller keeps running while this is 0.
     */
    public static int stopFlag;
    /**
     * Set by DownloadDialogCancelListener; it ends the downloadFiles loop and makes the poller
     * drain pendingNames and quit the looper.
     */
    public static boolean cancelled = false;
    public static boolean showDialog;
    /**
     * Each name is offered here and to completedNames just before its download starts; after a
     * cancel the poller waits for this queue to be empty.
     */
    public static Queue<String> pendingNames;
    public static Queue<String> completedNames;
    public int startIndex;
    public int maxProgress;
    public int failCount;
    public int successCount;
    /**
     * One listener per instance, shared by every download call in downloadFiles.
     */
    FTPDataTransferListener listener = new FtpDownloadListener(this);
    String fileList;
    private Context context;

    /**
     * Overwrites the static client, UI handler, counters and queues, so a second instance replaces
     * the state a running one is using.
     */
    public FtpDownloadThread(Context ctx, Handler handler, String paths, int firstIndex, int fileTotal)
    {
        ftpClient = new FTPClient();
        context = ctx;
        uiHandler = handler;
        fileList = paths;
        startIndex = firstIndex;
        maxProgress = fileTotal;
        stopFlag = 0;
        failCount = 0;
        successCount = 0;
        fileCount = 0;
        progress = 0;
        pendingNames = new LinkedList<>();
        completedNames = new LinkedList<>();
    }

    public static void startDownload(Context context, String paths, int count, Handler handler)
    {
        // count becomes maxProgress; the FTP address, user name and password must all be
        // non-empty.
        if ((ECG_Main_Activity.isWebEnabled) && (count > 0) && (!SettingsManager.ServerConfig.ftpAddress.equalsIgnoreCase("")) && (!SettingsManager.ServerConfig.ftpName.equalsIgnoreCase("")) && (!SettingsManager.ServerConfig.ftpPassword.equalsIgnoreCase(""))) {
            new FtpDownloadThread(context, handler, paths, 0, count).start();
        }
    }

    private boolean startTransfer()
    {
        cancelled = false;
        FtpDownloadProgressRunnable updateRunnable = new FtpDownloadProgressRunnable(this);

        return ProgressDialogs.showDialog(context, workerHandler, username, updateRunnable, null,
                new DownloadDialogDismissListener(this), new DownloadDialogCancelListener(this),
                showDialog, maxProgress, 1);
    }

    final boolean downloadFiles() {
        StringTokenizer strTok = new StringTokenizer(fileList, delimiter);
        boolean transferSuccess = true;
        boolean downloadTip = true;

        // Checked only between files, so setting cancelled does not stop a download already under
        // way.
        while (strTok.hasMoreTokens() && !cancelled) {
            String downloadCurrentFilePath = strTok.nextToken();
            // The name is what follows the last backslash, e.g. \reports\a.xml gives a.xml; with
            // no backslash lastIndexOf returns -1 and the whole path is used.
            int downloadFileNameIndex = downloadCurrentFilePath.lastIndexOf("\\");
            String downloadFileName = downloadCurrentFilePath.substring(downloadFileNameIndex + 1);
            // Files are stored by bare name, so two remote paths ending in the same name write to
            // one local file.
            File downloadFile = new File(AppUtils.AppPaths.tempDir + downloadFileName);
            Logger.e("downloadFile - downloadCurrentFilePath: " + downloadCurrentFilePath + ". downloadFileName: " + downloadFileName);

            // Any exception here is logged, sets the overall result to false and lets the loop go
            // on, so true is returned only if no file threw.
            try {
                if (!downloadFile.exists()) {
                    downloadFile.createNewFile();
                }
                pendingNames.offer(downloadFileName);
                completedNames.offer(downloadFileName);

                // announce the download once when more than one file is queued
                if (downloadTip && strTok.hasMoreTokens()) {
                    downloadTip = false;
                    workerHandler.sendEmptyMessage(309);
                }
                // ftp4j's download blocks until the transfer ends and calls the listener on
                // completion, failure or abort, so each file's result message is posted before the
                // next name is read.
                ftpClient.download(downloadCurrentFilePath, downloadFile, listener);
            } catch (IllegalStateException e) {
                Logger.e("IllegalStateException");
                e.printStackTrace();
                transferSuccess = false;
            } catch (FileNotFoundException e) {
                Logger.e("FileNotFoundException");
                e.printStackTrace();
                transferSuccess = false;
            } catch (IOException e) {
                Logger.e("IOException");
                e.printStackTrace();
                transferSuccess = false;
            } catch (FTPIllegalReplyException e) {
                Logger.e("FTPIllegalReplyException");
                e.printStackTrace();
                transferSuccess = false;
            } catch (FTPException e) {
                Logger.e("FTPException - " + e.toString());
                e.printStackTrace();
                transferSuccess = false;
            } catch (FTPDataTransferException e) {
                Logger.e("FTPDataTransferException - " + e.toString());
                e.printStackTrace();
                transferSuccess = false;
            } catch (FTPAbortedException e) {
                Logger.e("FTPAbortedException");
                e.printStackTrace();
                transferSuccess = false;
            }
        }

        return transferSuccess;
    }

    public boolean disconnect() {
        // Returns true when there is nothing to close. The client is set to null only after
        // disconnect(true) returns without throwing.
        if ((ftpClient == null) || (!ftpClient.isConnected()))
            return true;
        try {
            // Passing true sends the QUIT command before the connection is closed.
            ftpClient.disconnect(true);
            ftpClient = null;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns true only after both connect and login succeed; in active mode, an empty local IP
     * returns false before connecting.
     */
    public boolean login() {
        boolean isLoginSuccess = false;
        try {
            // A nonzero ftpUploadMode selects active mode: the server connects back to this
            // device's IP on a port from 6000 to 7000 with a 5000 ms accept timeout, set as
            // JVM-wide system properties.
            if (SettingsManager.ftpUploadMode != 0) {
                String ipStr = AppUtils.getIpAddress(context);
                if (ipStr.equalsIgnoreCase("")) {
                    return false;
                }
                ftpClient.setPassive(false);
                System.setProperty("ftp4j.activeDataTransfer.hostAddress", ipStr);
                System.setProperty("ftp4j.activeDataTransfer.portRange", "6000-7000");
                System.setProperty("ftp4j.activeDataTransfer.acceptTimeout", "5000");
            }
            // A non-numeric port throws NumberFormatException, which is caught below.
            ftpClient.connect(SettingsManager.ServerConfig.ftpAddress, Integer.parseInt(SettingsManager.ServerConfig.ftpPort));
            ftpClient.login(SettingsManager.ServerConfig.ftpName, SettingsManager.ServerConfig.ftpPassword);
            isLoginSuccess = true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Logger.error(e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error(e.toString());
        } catch (FTPIllegalReplyException e) {
            e.printStackTrace();
            Logger.error(e.toString());
        } catch (FTPException e) {
            e.printStackTrace();
            Logger.error(e.toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Logger.error(e.toString());
        }

        Logger.e("isLoginSuccess == " + isLoginSuccess);
        return isLoginSuccess;
    }

    @Override
    public void run() {
        Looper.prepare();
        // Created after Looper.prepare so it binds to this thread; the listener and the poller
        // post to it through the static field.
        workerHandler = new DownloadQueueHandler(this);
        startTransfer();
        // Queued before the loop starts, so it is handled once Looper.loop runs.
        workerHandler.sendEmptyMessage(304);
        try {
            Thread.sleep(200);
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
        Looper.loop();
        // Reached only after the looper quits, as the dismiss listener or the poller on cancel
        // does.
        Logger.e("FTP_Download thread is end.");
    }
}
