/*
 * Copies the dialog's inputs, most of them held as static fields of the main activity, into the
 * static patient fields of the draw view. It then closes the dialog, redraws the patient header
 * and enables the new-patient and start buttons. The ID is the only input checked, and only in
 * isGoodwill builds; that early return leaves the dialog open and every patient field unchanged.
 */
package com.jaltedor.ecgtab;

import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

/**
 * OK of the new-patient dialog: the dialog's inputs become the patient of the next recording, and
 * the header is redrawn with them.
 */
class NewPatientOkListener implements View.OnClickListener {
    final ECG_Main_Activity activity;
    final SettingsManager.ToggleGroup genderToggle;
    final SettingsManager.ToggleGroup branchToggle;
    final DatePicker datePicker;
    final View dialogView;
    /**
     * These ids are used in parallel with ECG_DrawView.customAnswers, which needs at least as many
     * slots, and each id must name an EditText inside dialogView.
     */
    final int[] customInputIds;

    NewPatientOkListener(ECG_Main_Activity activity, SettingsManager.ToggleGroup genderToggle, SettingsManager.ToggleGroup branchToggle,
                         DatePicker datePicker, View dialogView, int[] customInputIds) {
        this.activity = activity;
        this.genderToggle = genderToggle;
        this.branchToggle = branchToggle;
        this.datePicker = datePicker;
        this.dialogView = dialogView;
        this.customInputIds = customInputIds;
    }

    private static String text(EditText input) {
        return input.getText().toString().trim();
    }

    /**
     * A blank field gives 0, not the -1 used for a missing age. " 72 " gives 72, and non-numeric
     * text throws NumberFormatException.
     */
    private static int number(EditText input) {
        String value = text(input);
        return value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    @Override
    public void onClick(View v) {
        // Illegal characters are removed first, and only then is the result cut to 63 bytes.
        String id = AppUtils.truncateToBytes(AppUtils.removeIllegalChars(text(ECG_Main_Activity.patientIdInput)), 63);
        // isGoodwill builds record nothing without a patient ID.
        if (ECG_Main_Activity.isGoodwill && id.isEmpty()) {
            AppUtils.showCenteredToast(activity, ECG_Main_Activity.patientIdEmptyMsg);
            return;
        }
        ECG_DrawView.patientIdText = id;
        ECG_DrawView.patientNameText = AppUtils.truncateToBytes(text(ECG_Main_Activity.patientNameInput), 63);
        ECG_DrawView.patientGenderText = AppUtils.getSexLabel(genderToggle.getCheckedIndex());
        ECG_DrawView.ageText = text(ECG_Main_Activity.ageInput);
        // A blank age is stored as -1; text that is not a number makes parseInt throw before any
        // later field is set.
        ECG_DrawView.patientAge = ECG_DrawView.ageText.isEmpty() ? -1 : Integer.parseInt(ECG_DrawView.ageText);
        // Without an age the birthday stays the 1900-01-01 default.
        if (ECG_DrawView.patientAge >= 0) {
            ECG_DrawView.birthYear = datePicker.getYear();
            // DatePicker months count from 0, so 1 is added to store months 1 to 12.
            ECG_DrawView.birthMonth = datePicker.getMonth() + 1;
            ECG_DrawView.birthDay = datePicker.getDayOfMonth();
        } else {
            ECG_DrawView.birthYear = 1900;
            ECG_DrawView.birthMonth = 1;
            ECG_DrawView.birthDay = 1;
        }
        ECG_DrawView.applyBranch = AppUtils.getVisitTypeName(branchToggle.getCheckedIndex());
        ECG_DrawView.applyHospital = text(ECG_Main_Activity.applyHosInput);
        ECG_DrawView.applyDepartment = text(ECG_Main_Activity.departmentInput);
        ECG_DrawView.checkNumberText = text(ECG_Main_Activity.checkNoInput);
        ECG_DrawView.hospitalizationNumberText = text(ECG_Main_Activity.hospitalizationInput);
        ECG_DrawView.outpatientNumberText = text(ECG_Main_Activity.outpatientInput);
        ECG_DrawView.bedNumber = text(ECG_Main_Activity.bedNoInput);
        ECG_DrawView.examNumber = text(ECG_Main_Activity.examNoInput);
        ECG_DrawView.applyDateTime = text(ECG_Main_Activity.applyTimeInput);
        ECG_DrawView.patientHeight = number(ECG_Main_Activity.heightInput);
        ECG_DrawView.patientWeight = number(ECG_Main_Activity.weightInput);
        ECG_DrawView.systolicPressure = number(ECG_Main_Activity.bpSysInput);
        ECG_DrawView.diastolicPressure = number(ECG_Main_Activity.bpDiaInput);
        for (int i = 0; i < customInputIds.length; i++) {
            ECG_DrawView.customAnswers[i] = text((EditText) dialogView.findViewById(customInputIds[i]));
        }
        // In a live launch the pacemaker switch decides whether the device gets the pace command.
        ECG_Main_Activity.dobChanged = ECG_Main_Activity.pacemakerSwitch.isChecked();
        // The urgent flag is kept as 1 or 0, not as a boolean.
        ECG_DrawView.urgent = ECG_Main_Activity.urgentSwitch.isChecked() ? 1 : 0;
        // The dialog is closed before the header is redrawn with the new values.
        AppUtils.dismissDialog();
        activity.drawView.drawPatientInfo();
        activity.newPatientButton.setEnabled(true);
        activity.startButton.setEnabled(true);
    }
}
