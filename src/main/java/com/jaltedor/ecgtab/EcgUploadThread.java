/*
 * Uploads a list of files to a DICOM server on its own looper thread and reports to the UI through
 * the caller's Handler. startUpload checks settings and starts the thread. run prepares a looper,
 * installs a TransferHandler as workerHandler, shows the progress dialog and posts 204 before
 * looping. uploadFiles uploads each listed file from the temp directory, posting 201 or 202 to
 * workerHandler for each file and 208 with the name to uiHandler on success. The static cancelled
 * flag, set by the dialog's cancel listener, is checked before each file.
 */
package com.jaltedor.ecgtab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jaltedor.dcmhl7.DcmHl7Client;

import java.util.StringTokenizer;

@SuppressLint("HandlerLeak")
public class EcgUploadThread extends Thread {
    public static boolean cancelled = false;
    public static int uploadIndex;
    public static String currentFileName = "";
    public static boolean showDialog;
    /**
     * StringTokenizer treats each character as its own delimiter, so '@' or '%' splits names and
     * empty tokens are skipped, e.g. "a.dcm@%b.dcm" yields two names.
     */
    public static String delimiter = "@%";
    String fileList;
    private int startIndex;
    int timeoutSeconds;
    Handler uiHandler;
    Handler workerHandler;
    private Context context;
    private int retryCount;
    int completedCount;

    public EcgUploadThread(Context mContext, Handler uiHandler, String fileList, int startIndex, int timeoutSeconds) {
        this.context = mContext;
        this.uiHandler = uiHandler;
        this.fileList = fileList;
        this.startIndex = startIndex;
        this.timeoutSeconds = timeoutSeconds;
        uploadIndex = 0;
        completedCount = 0;
        retryCount = 0;
    }

    public static void startUpload(Context context, String fileList, int timeoutSeconds, Handler handler) {
        // Starts nothing when web access is off, the timeout is zero or negative, or no DICOM
        // address is set.
        if (!ECG_Main_Activity.isWebEnabled || timeoutSeconds <= 0 || SettingsManager.ServerConfig.dicomAddress.equalsIgnoreCase(""))
            return;

        EcgUploadThread myThread = new EcgUploadThread(context, handler, fileList, 0, timeoutSeconds);
        myThread.start();
    }

    private boolean initTransfer() {
        cancelled = false;
        ProgressUpdater updater = new ProgressUpdater(this);
        return ProgressDialogs.showDialog(context, workerHandler, FtpUploadThread.uploadMessage, updater, null,
                new UploadDialogDismissListener(this), new UploadDialogCancelListener(this), showDialog, timeoutSeconds, 1);
    }

    final boolean uploadFiles() {
        StringTokenizer strTok = new StringTokenizer(fileList, delimiter);
        boolean transferSuccess = true;

        while (strTok.hasMoreTokens()) {
            if(cancelled)
                break;

            currentFileName = strTok.nextToken();
            // A non-numeric port makes Integer.parseInt throw NumberFormatException, which this
            // method does not catch.
            boolean success = DcmHl7Client.DicomUpload(SettingsManager.ServerConfig.dicomAddress,
                    Integer.parseInt(SettingsManager.ServerConfig.dicomPort),
                    AppUtils.AppPaths.tempDir + currentFileName,SettingsManager.ServerConfig.dicomRemoteAe,
                    SettingsManager.ServerConfig.dicomLocalAe);

            if (success) {
                if (!currentFileName.isEmpty()) {
                    Message msg = new Message();
                    msg.what = 208;
                    Bundle bundle = new Bundle();
                    bundle.putString("UploadedFileName", currentFileName);
                    msg.setData(bundle);
                    uiHandler.sendMessage(msg);
                }
                workerHandler.sendEmptyMessage(201);
            } else {
                transferSuccess = false;
                workerHandler.sendEmptyMessage(202);
            }
        }

        return transferSuccess;
    }

    @Override
    public void run() {
        // The looper must exist before the handler is created so it binds to this thread;
        // Looper.loop then blocks until the looper is quit, as the upload dialog's dismiss
        // listener does.
        Looper.prepare();
        workerHandler = new TransferHandler(this);

        initTransfer();
        workerHandler.sendEmptyMessage(204);

        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Looper.loop();
    }
}
