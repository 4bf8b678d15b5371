/*
 * Runs UI updates for the main activity, picked by msg.what, using results that other code leaves
 * in ECG_Main_Activity's static fields. Code 0 turns the billApplyResult lookup into a Bundle and
 * opens the new-patient dialog with it, code 1 resets the ECG drawing and the re-analysis button,
 * codes 2 to 4 show fixed message toasts, and code 5 reports a report upload and records success
 * in the database. Senders must fill billApplyResult before sending 0 and downloadResult before
 * sending 5, because the handler reads their fields directly.
 */
package com.jaltedor.ecgtab;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

class MainMessageHandler extends Handler {
    final ECG_Main_Activity activity;

    MainMessageHandler(ECG_Main_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {

        super.handleMessage(msg);

        // The set flag picks the success code: "0" for isYbt, "1" for isZkys. isYbt is tested
        // first, so it wins if both are set; with neither set the bundle stays empty and no toast
        // is shown.
        if (msg.what == 0) {
            Bundle bundle = new Bundle();
            String toastText;
            if (ECG_Main_Activity.isYbt) {
                // status: "0" = success
                if (!ECG_Main_Activity.billApplyResult.status.equals("0")) {
                    // On failure the dialog still opens, prefilled with ecgNetTitle as the ID and
                    // statusText as the name, and the server message, when present, is appended to
                    // the toast.
                    bundle.putString("PatientId", ECG_Main_Activity.ecgNetTitle);
                    bundle.putString("PatientName", ECG_Main_Activity.statusText);
                    toastText = "查询失败。" + (ECG_Main_Activity.billApplyResult.message != null ? ECG_Main_Activity.billApplyResult.message : "");
                } else {
                    bundle.putString("PatientId", ECG_Main_Activity.billApplyResult.patientId);
                    bundle.putString("PatientName", ECG_Main_Activity.billApplyResult.patientName);
                    bundle.putString("PatientBranch", ECG_Main_Activity.billApplyResult.branch);
                    bundle.putString("PatientCheckNumber", ECG_Main_Activity.billApplyResult.checkNumber);

                    // The applying doctor goes into a static field of ECG_DrawView, not into the
                    // bundle.
                    ECG_DrawView.applyDoctor = ECG_Main_Activity.billApplyResult.applyDoctor;

                    // Gender is reduced to one of three labels; any value not matched here,
                    // including an empty string, gets the third label.
                    if (ECG_Main_Activity.billApplyResult.patientGender.equals("M") || ECG_Main_Activity.billApplyResult.patientGender.equals("\u7537"))  //"M" and "男"
                        bundle.putString("PatientGender", "男");
                    else if (ECG_Main_Activity.billApplyResult.patientGender.equals("F") || ECG_Main_Activity.billApplyResult.patientGender.equals("\u5973"))  //"F" and "女"
                        bundle.putString("PatientGender", "女");
                    else
                        bundle.putString("PatientGender", "其他");
                    // Integer.parseInt reads the age in base 10, so a leading 0 is ignored ("010"
                    // gives 10). Text that is not a number throws NumberFormatException.
                    if (ECG_Main_Activity.billApplyResult.patientAge != null && !ECG_Main_Activity.billApplyResult.patientAge.isEmpty())
                        bundle.putInt("PatientAge", Integer.parseInt(ECG_Main_Activity.billApplyResult.patientAge));

                    toastText = null;
                }
            } else if (ECG_Main_Activity.isZkys) {
                // status: "1" = success
                if (!ECG_Main_Activity.billApplyResult.status.equals("1")) {
                    // In this branch the failure fallback uses exportSuffix as the check number
                    // and puts no name in the bundle.
                    bundle.putString("PatientId", ECG_Main_Activity.ecgNetTitle);
                    bundle.putString("PatientCheckNumber", ECG_Main_Activity.exportSuffix);
                    toastText = "查询失败。" + (ECG_Main_Activity.billApplyResult.message != null ? ECG_Main_Activity.billApplyResult.message : "");
                } else {
                    bundle.putString("PatientId", ECG_Main_Activity.billApplyResult.patientId);
                    bundle.putString("PatientName", ECG_Main_Activity.billApplyResult.patientName);
                    bundle.putString("PatientDeptName", ECG_Main_Activity.billApplyResult.deptName);
                    bundle.putString("PatientCheckNumber", ECG_Main_Activity.billApplyResult.checkNumber);

                    // Both the one-character and the two-character Chinese forms of each gender
                    // are accepted.
                    if (ECG_Main_Activity.billApplyResult.patientGender.equals("男") || ECG_Main_Activity.billApplyResult.patientGender.equals("男性"))
                        bundle.putString("PatientGender", "男");
                    else if (ECG_Main_Activity.billApplyResult.patientGender.equals("女") || ECG_Main_Activity.billApplyResult.patientGender.equals("女性"))
                        bundle.putString("PatientGender", "女");
                    else
                        bundle.putString("PatientGender", "其他");
                    if (ECG_Main_Activity.billApplyResult.patientAge != null && !ECG_Main_Activity.billApplyResult.patientAge.isEmpty())
                        bundle.putInt("PatientAge", Integer.parseInt(ECG_Main_Activity.billApplyResult.patientAge));
                    toastText = null;
                }
            } else {
                toastText = null;
            }

            // The toast is shown first, then the dialog opens for every code 0 message, success or
            // not.
            if (toastText != null) {
                AppUtils.showCenteredToast(activity, toastText);
            }
            activity.showNewPatientDialog(bundle);
        } else if (msg.what == 1) {
            activity.drawView.initDraw();
            // The button is hidden whenever isWebEnabled and isEcgNet are both true; otherwise it
            // shows only if re-analysis is enabled, standard mode is on and the server ecgMode is
            // 0.
            if (!ECG_Main_Activity.isWebEnabled || !ECG_Main_Activity.isEcgNet) {
                activity.reAnalysisButton.setVisibility((ECG_Main_Activity.reAnalysisEnabled && ECG_Main_Activity.isStandardMode && (SettingsManager.ServerConfig.ecgMode == 0)) ? View.VISIBLE : View.GONE);
            } else {
                activity.reAnalysisButton.setVisibility(View.GONE);
            }

        }
        else if (msg.what == 2) {
            AppUtils.showCenteredToast(activity, ECG_Main_Activity.patientIdEmptyMsg);
        } else if (msg.what == 3) {
            AppUtils.showCenteredToast(activity, ECG_Main_Activity.patientIdCheckNumEmptyMsg);
        } else if (msg.what == 4) {
            AppUtils.showCenteredToast(activity, ECG_Main_Activity.qrCodeErrorMsg);
        }
        else if (msg.what == 5){
            String tsInfo;
            // Upload status "0" counts as success; then the row whose FileName equals
            // ECG_DrawView.xmlFileName gets UpLoadMark set to 1.
            if (ECG_Main_Activity.downloadResult.status.equals("0")) {
                tsInfo = "上传报告成功";
                EcgDatabaseHelper dbHelper = new EcgDatabaseHelper(activity);
                // The file name is passed already wrapped in single quotes, so a.xml is sent as
                // 'a.xml'.
                dbHelper.updateValues("ECG_DATA_TAB", new String[]{"UpLoadMark"}, new String[]{"1"}, new String[]{"FileName"}, new String[]{"'" + ECG_DrawView.xmlFileName + "'"});
                dbHelper.closeDatabase();
            } else {
                tsInfo = "上传报告失败。" + (ECG_Main_Activity.downloadResult.message == null ? "" : ECG_Main_Activity.downloadResult.message);
            }
            AppUtils.showCenteredToast(activity, tsInfo);
            // The upload button is enabled again whether the upload succeeded or failed.
            activity.uploadButton.setEnabled(true);
        }

    }
}
