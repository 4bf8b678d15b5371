package com.jaltedor.ecgtab;

import common.util.log.Logger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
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

/**
 * Uploads each file of fileList from the temp directory over FTP, from its own looper thread; the
 * upload twin of FtpDownloadThread. Entries may carry an "Upper_" or "Store_" routing prefix,
 * which is not part of the local file name. Most state is static, so a new instance resets the
 * client, queues and counters of any earlier one.
 */
@SuppressLint("HandlerLeak")
public class FtpUploadThread extends Thread
{
    public static String separator = "@%";
    public static FTPClient ftpClient;
    /** The worker handler (FtpUploadHandler) on this thread's looper. */
    public static Handler uploadHandler;
    /** The caller's UI handler, which gets 101 per file, 107 at the end and 400 on cancel. */
    public static Handler staticUploadHandler;
    public static Queue<String> prefixQueue;
    public static Queue<String> fileGuidQueue;
    public static Queue<String> fileNameQueue;
    /** 0 while running, 1 after the last file, -1 after a failure. */
    public static int uploadFinished;
    public static boolean uploadCancelled = false;
    /** Files handled so far, whether confirmed or not; drives the progress bar. */
    public static int uploadIndex;
    /** Files whose upload was confirmed. */
    public static int uploadedCount;
    /** Whether the progress dialog can be cancelled. */
    public static boolean showProgress;

    public static String uploadMessage;
    public static String uploadFailedMsg;
    public static String uploadSuccessMsg;
    public static String uploadedCountFormat;
    public static String uploadSuccessWithCaseNoPrompt;
    public static String zipFailedPrompt;
    public static String uploadYesPrompt;
    public static String uploadNoPrompt;
    public static String uploadStartMsg;
    public static String openDelimiter;
    public static String uploadHintMsg;
    public static String noFileUploadedMessage;
    public static String uploadTipMsg;
    public static String requestKey;
    public static String noFileSelectedMessage;
    public static String serverErrorMessage;
    public static String dicomTitle;
    public static String dicomMessage;

    public int totalFiles;
    public int completedFiles;
    String fileList;
    private boolean hasPrefix;
    FTPDataTransferListener listener = new FtpUploadListener(this);
    private Context context;

    public FtpUploadThread(Context context, Handler handler, String fileList, int totalFiles, boolean hasPrefix)
    {
        ftpClient = new FTPClient();
        this.context = context;
        staticUploadHandler = handler;
        this.fileList = fileList;
        this.totalFiles = totalFiles;
        this.hasPrefix = hasPrefix;
        completedFiles = 0;
        uploadFinished = 0;
        uploadIndex = 0;
        uploadedCount = 0;
        prefixQueue = new LinkedList<>();
        fileGuidQueue = new LinkedList<>();
        fileNameQueue = new LinkedList<>();
    }

    /**
     * Starts only when web access is on, the count is positive, and the FTP address, name and
     * password are all non-empty. hasPrefix tells whether entries may start with a routing prefix.
     */
    public static void startWorklistQuery(Context context, String fileList, int count, Handler handler, boolean hasPrefix)
    {
        if (ECG_Main_Activity.isWebEnabled && count > 0 && !SettingsManager.ServerConfig.ftpAddress.equalsIgnoreCase("")
                && !SettingsManager.ServerConfig.ftpName.equalsIgnoreCase("") && !SettingsManager.ServerConfig.ftpPassword.equalsIgnoreCase("")) {
            new FtpUploadThread(context, handler, fileList, count, hasPrefix).start();
        }
    }

    private boolean startTransfer()
    {
        uploadCancelled = false;
        return ProgressDialogs.showDialog(context, uploadHandler, uploadMessage, new UploadProgressRunnable(this), null,
                new UploadDismissListener(this), new UploadCancelListener(this), showProgress, totalFiles, 1);
    }

    /** Returns the routing prefix of an entry, or "" when it has none. */
    private String prefixOf(String entry)
    {
        if (hasPrefix && entry.length() > 6) {
            String prefix = entry.substring(0, 6);
            if (prefix.equalsIgnoreCase("Upper_") || prefix.equalsIgnoreCase("Store_")) {
                return prefix;
            }
        }
        return "";
    }

    private static String guidOf(String fileName)
    {
        int dot = fileName.lastIndexOf(".");
        return dot < 0 ? fileName : fileName.substring(0, dot);
    }

    /**
     * Uploads the files in list order (the name follows FtpDownloadThread, whose loop this is);
     * cancelled is seen only between files. A thrown error makes the result false, but the loop
     * goes on to the next file.
     */
    final boolean downloadFiles()
    {
        StringTokenizer names = new StringTokenizer(fileList, separator);
        while (names.hasMoreTokens()) {
            String entry = names.nextToken();
            fileNameQueue.offer(guidOf(entry.substring(prefixOf(entry).length())));
        }
        // The dialog title shows the first file; FtpUploadHandler 101 asks for each next one.
        uploadHandler.sendEmptyMessage(109);

        StringTokenizer strTok = new StringTokenizer(fileList, separator);
        boolean transferSuccess = true;
        while (strTok.hasMoreTokens() && !uploadCancelled) {
            String entry = strTok.nextToken();
            String prefix = prefixOf(entry);
            String fileName = entry.substring(prefix.length());
            File uploadFile = new File(AppUtils.AppPaths.tempDir + fileName);
            Logger.e("uploadFile - entry: " + entry + ". fileName: " + fileName);
            // Both queues get the file before the transfer starts, so FtpUploadHandler always has
            // a head to remove, whatever the outcome.
            prefixQueue.offer(prefix);
            fileGuidQueue.offer(guidOf(fileName));
            try {
                // Blocks until this file finishes; completion, failure and abort reach
                // uploadHandler through listener.
                ftpClient.upload(uploadFile, listener);
            } catch (IllegalStateException | IOException | FTPIllegalReplyException | FTPException
                    | FTPDataTransferException | FTPAbortedException e) {
                Logger.e(e.getClass().getSimpleName() + " - " + e.toString());
                e.printStackTrace();
                transferSuccess = false;
            }
        }
        return transferSuccess;
    }

    public boolean disconnect()
    {
        if ((ftpClient == null) || (!ftpClient.isConnected()))
            return true;
        try {
            ftpClient.disconnect(true);
            ftpClient = null;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean login()
    {
        boolean isLoginSuccess = false;
        try {
            // Active mode uses the JVM-wide ftp4j properties, as FtpDownloadThread does.
            if (SettingsManager.ftpUploadMode != 0) {
                String ip = AppUtils.getIpAddress(context);
                if (ip.equalsIgnoreCase("")) {
                    return false;
                }
                ftpClient.setPassive(false);
                System.setProperty("ftp4j.activeDataTransfer.hostAddress", ip);
                System.setProperty("ftp4j.activeDataTransfer.portRange", "6000-7000");
                System.setProperty("ftp4j.activeDataTransfer.acceptTimeout", "5000");
            }
            ftpClient.connect(SettingsManager.ServerConfig.ftpAddress, Integer.parseInt(SettingsManager.ServerConfig.ftpPort));
            ftpClient.login(SettingsManager.ServerConfig.ftpName, SettingsManager.ServerConfig.ftpPassword);
            isLoginSuccess = true;
        } catch (IllegalStateException | NumberFormatException | IOException | FTPIllegalReplyException | FTPException e) {
            e.printStackTrace();
            Logger.error(e.toString());
        }
        Logger.e("isLoginSuccess == " + isLoginSuccess);
        return isLoginSuccess;
    }

    @Override
    public void run()
    {
        Looper.prepare();
        uploadHandler = new FtpUploadHandler(this);
        // The dialog is set up before 104 is queued; both wait until Looper.loop() runs.
        startTransfer();
        uploadHandler.sendEmptyMessage(104);
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Looper.loop();
        Logger.e("FTP_Upload thread is end.");
    }
}
