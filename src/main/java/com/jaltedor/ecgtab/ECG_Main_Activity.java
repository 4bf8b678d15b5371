/*
 * Runs the main screen of an ECG recorder: it reads how the app was launched, shows the toolbar
 * buttons, creates data folders, checks registration and permissions, and sends button clicks to
 * recording, saving, export dialogs and child activities. onCreate fixes the order of setup:
 * preferences open before readLaunchIntent, views are bound before loadStrings, and the service
 * binder and state receiver are registered last, then released again in onDestroy. Most state sits
 * in public static fields that ECG_DrawView, SettingsManager, AppUtils and the listener classes
 * read and write, so this activity and the draw view share data through them. Child activities and
 * permission prompts report back by request code through onActivityResult and
 * onRequestPermissionsResult. exitActivity hands the analysis result to a calling app before
 * finishing.
 */
package com.jaltedor.ecgtab;

import common.util.log.Logger;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleCursorAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.brt.ibridge.ServiceBinder;
import com.jaltedor.dcmhl7.DcmHl7Client;
import com.jaltedor.ecgtab.activity.DatabaseActivity;
import com.jaltedor.ecgtab.activity.ReAnalysisActivity;
import com.jaltedor.ecgtab.activity.SettingActivity;
import com.jaltedor.ecgtab.dialog.ExportDialogFragment;
import com.jaltedor.ecgtab.dialog.SettingContentFragment;
import com.jaltedor.qrcode.ScanActivity;
import com.jaltedor.serialport.RootHelper;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

public class ECG_Main_Activity
  extends Activity
  implements GestureDetector.OnGestureListener, View.OnClickListener
{
  /**
   * prepareRecording clears this at every start, and setAnalysisResult returns it as
   * BluetoothAddress only in isSunrise builds. The local variable of the same name in onCreate
   * hides this field and does not write to it.
   */
  public static String bluetoothAddress = "";
  /**
   * Filled from ECG_Analysis.Code1 by copyAnalysisResults, set to 0 by resetAnalysisResults, and
   * returned to the caller as ClassifyCode.
   */
  public static int classifyCode;
  /**
   * Holds classification text followed by result text, built by copyAnalysisResults.
   * resetAnalysisResults sets it to the empty string, so it is never null after a launch.
   */
  public static String diagnoseResult;
  public static String ecgNetTitle;
  /**
   * Set true when the Export_Mode extra is PDF, JPEG, JPG or XML, and set false when DataFormat is
   * read instead. Any other launch leaves it unchanged.
   */
  public static boolean exportRequested;
  public static String exportSuffix;
  public static String statusText;
  /**
   * Requested with request code 2. onRequestPermissionsResult reads only the first grant result,
   * so the read permission listed first decides the outcome.
   */
  private static String[] storagePermissions = { "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE" };
  /**
   * buildVersionString uses this fixed text instead of the installed package version only when
   * useFixedVersion is set.
   */
  public static String versionName = "6.0.0.72";
  /**
   * Returned as DataFileName in both branches of setAnalysisResult. The empty default means the
   * caller always gets a non-null extra.
   */
  public String exportFilePath = "";
  public String reportFilePath = "";
  /**
   * The same instance is registered with serviceBinder in onCreate and unregistered in onDestroy,
   * so it must not be replaced in between.
   */
  private ServiceBinder.BluetoothAdapterListener bluetoothListener = new BluetoothAdapterHandler(this);
  
  
  /**
   * Builds and shows the patient entry dialog. bundle is null for a blank form, as from the
   * NEWPATIENT button or after a failed QR read, and filled after a successful QR scan. Rows are
   * shown or hidden by the edition flags. The inputs are stored in static fields so the OK
   * listener can read them after this method returns. The date picker and age field are linked so
   * that editing one updates the other.
   */
  public void showNewPatientDialog(Bundle bundle)
  {
	  // This is the dialog title. It is filled by loadStrings, so that method must have run before
	  // any patient dialog opens.
	  String visitLabel = AppUtils.visitTypeLabel;
	  View dialogView = getLayoutInflater().inflate(R.layout.dialog_new_patient, (ViewGroup)findViewById(R.id.patient_dialog));
	  // The four arrays are parallel: index i names the gap view, row, label and input of custom
	  // slot i+1. All four must keep length 8, because both loops below count to 8.
	  int[] customViewIds = { R.id.view_gap_custom1, R.id.view_gap_custom2, R.id.view_gap_custom3, R.id.view_gap_custom4, R.id.view_gap_custom5, R.id.view_gap_custom6, R.id.view_gap_custom7, R.id.view_gap_custom8 };
	  int[] customLayoutIds = { R.id.layout_custom1, R.id.layout_custom2, R.id.layout_custom3, R.id.layout_custom4, R.id.layout_custom5, R.id.layout_custom6, R.id.layout_custom7, R.id.layout_custom8 };
	  int[] customLabelIds = { R.id.tv_custom1, R.id.tv_custom2, R.id.tv_custom3, R.id.tv_custom4, R.id.tv_custom5, R.id.tv_custom6, R.id.tv_custom7, R.id.tv_custom8 };
	  int[] customInputIds = { R.id.et_custom1, R.id.et_custom2, R.id.et_custom3, R.id.et_custom4, R.id.et_custom5, R.id.et_custom6, R.id.et_custom7, R.id.et_custom8 };
	// The eight custom slots can appear only when both isEcgNet and isWebEnabled are set. In every
	// other build all eight are hidden.
	if (isEcgNet && isWebEnabled)
	{
	  // Show the configured custom fields, hide the remaining slots
	  int i = 0;
	  // LoginManager.customNameCount must not exceed 8, the array length. Each slot up to that
	  // count is shown and labelled with its configured name plus a colon.
	  while (i < LoginManager.customNameCount)
	  {
        dialogView.findViewById(customViewIds[i]).setVisibility(View.VISIBLE);
        dialogView.findViewById(customLayoutIds[i]).setVisibility(View.VISIBLE);
        ((TextView)dialogView.findViewById(customLabelIds[i])).setText(LoginManager.customNames[i] + ":");
        i++;
	  }
	  // i continues from where the first loop stopped. With customNameCount 3, slots 0 to 2 are
	  // shown and slots 3 to 7 are hidden.
	  while (i < 8)
	  {
        dialogView.findViewById(customViewIds[i]).setVisibility(View.GONE);
        dialogView.findViewById(customLayoutIds[i]).setVisibility(View.GONE);
        i++;
	  }
	}
	else
	{
	  for (int i = 0; i < 8; i++)
	  {
        dialogView.findViewById(customViewIds[i]).setVisibility(View.GONE);
        dialogView.findViewById(customLayoutIds[i]).setVisibility(View.GONE);	
	  }
	}
	  		
	  // A worklist or HL7 row is shown only when it is the sole enabled lookup among worklist, HL7
	  // and ECG-net query. For example, worklist on with HL7 off and query off shows the worklist
	  // row, but worklist and HL7 both on hides both rows.
	  if (isWebEnabled)
	  {
		if ((SettingsManager.ServerConfig.worklistEnable) && (!SettingsManager.ServerConfig.hl7Enable) && (!SettingsManager.ServerConfig.ecgNetQueryEnable))
		{
		  dialogView.findViewById(R.id.view_gap_worklist).setVisibility(View.VISIBLE);
		  dialogView.findViewById(R.id.layout_worklist).setVisibility(View.VISIBLE);
		  dialogView.findViewById(R.id.view_gap_hl7).setVisibility(View.GONE);
		  dialogView.findViewById(R.id.layout_hl7).setVisibility(View.GONE);
		}
		  else if ((SettingsManager.ServerConfig.worklistEnable == false) && (SettingsManager.ServerConfig.hl7Enable) && (!SettingsManager.ServerConfig.ecgNetQueryEnable))
		  {
          dialogView.findViewById(R.id.view_gap_worklist).setVisibility(View.GONE);
		  dialogView.findViewById(R.id.layout_worklist).setVisibility(View.GONE);
		  dialogView.findViewById(R.id.view_gap_hl7).setVisibility(View.VISIBLE);
		  dialogView.findViewById(R.id.layout_hl7).setVisibility(View.VISIBLE);
		  }
		  else
	      {
		  dialogView.findViewById(R.id.view_gap_worklist).setVisibility(View.GONE);
		  dialogView.findViewById(R.id.layout_worklist).setVisibility(View.GONE);
		  dialogView.findViewById(R.id.view_gap_hl7).setVisibility(View.GONE);
		  dialogView.findViewById(R.id.layout_hl7).setVisibility(View.GONE);
		  }
		}
     else
	 {
	  dialogView.findViewById(R.id.view_gap_worklist).setVisibility(View.GONE);
	  dialogView.findViewById(R.id.layout_worklist).setVisibility(View.GONE);
	  dialogView.findViewById(R.id.view_gap_hl7).setVisibility(View.GONE);
	  dialogView.findViewById(R.id.layout_hl7).setVisibility(View.GONE);
	  }
      // The ECG-net query, height, weight and both blood pressure rows are hidden in every build,
      // whatever the flags.
      dialogView.findViewById(R.id.view_gap_ecgnet_query).setVisibility(View.GONE);
	  dialogView.findViewById(R.id.layout_ecgnet_query).setVisibility(View.GONE);
	  dialogView.findViewById(R.id.view_gap_height).setVisibility(View.GONE);
	  dialogView.findViewById(R.id.layout_height).setVisibility(View.GONE);
	  dialogView.findViewById(R.id.view_gap_weight).setVisibility(View.GONE);
	  dialogView.findViewById(R.id.layout_weight).setVisibility(View.GONE);
	  dialogView.findViewById(R.id.view_gap_bp_sys).setVisibility(View.GONE);
	  dialogView.findViewById(R.id.layout_bp_sys).setVisibility(View.GONE);
	  dialogView.findViewById(R.id.view_gap_bp_dia).setVisibility(View.GONE);
	  dialogView.findViewById(R.id.layout_bp_dia).setVisibility(View.GONE);
	// The QR code row stays visible only in isYst builds. Its click listener asks for camera
	// permission before scanning.
	if (!isYst)
	{
	dialogView.findViewById(R.id.view_gap_qrcode).setVisibility(View.GONE);
	dialogView.findViewById(R.id.layout_qrcode).setVisibility(View.GONE);
	}
	// Builds without isEcgNet hide most order fields unless an edition flag keeps them. Builds
	// with isEcgNet keep all those fields and hide only the date of birth.
	if (!isEcgNet)
	{
	// The apply-branch row survives in non-ECG-net builds only for isYbt. The apply-hospital row
	// is always hidden there.
	if (!isYbt)
	{
	dialogView.findViewById(R.id.view_gap_apply_branch).setVisibility(View.GONE);
	dialogView.findViewById(R.id.layout_apply_branch).setVisibility(View.GONE);
	}
	dialogView.findViewById(R.id.view_gap_apply_hos).setVisibility(View.GONE);
	dialogView.findViewById(R.id.layout_apply_hos).setVisibility(View.GONE);
	// The urgent row needs isZkys. The department row needs isZkys or isGoodwill, because its hide
	// sits inside the urgent check.
	if (!isZkys)
	{
	dialogView.findViewById(R.id.view_gap_urgent).setVisibility(View.GONE);
	dialogView.findViewById(R.id.layout_urgent).setVisibility(View.GONE);
	if (!isGoodwill)
	{
	dialogView.findViewById(R.id.view_gap_department).setVisibility(View.GONE);
	dialogView.findViewById(R.id.layout_department).setVisibility(View.GONE);
	}
	}
	// The query button and check-number row need isZkys or isYbt. The hospitalization, exam and
	// apply-time rows are always hidden in this branch.
	if ((!isZkys) && (!isYbt))
	{
	dialogView.findViewById(R.id.button_query).setVisibility(View.GONE);
	dialogView.findViewById(R.id.view_gap_check_no).setVisibility(View.GONE);
	dialogView.findViewById(R.id.layout_check_no).setVisibility(View.GONE);
	}
	dialogView.findViewById(R.id.view_gap_hospitalization_no).setVisibility(View.GONE);
	dialogView.findViewById(R.id.layout_hospitalization_no).setVisibility(View.GONE);
	if (!isJinco)
	{
	dialogView.findViewById(R.id.view_gap_outpatient_no).setVisibility(View.GONE);
	dialogView.findViewById(R.id.layout_outpatient_no).setVisibility(View.GONE);
	}
	if (!isJincoK)
	{
	dialogView.findViewById(R.id.view_gap_bed_no).setVisibility(View.GONE);
	dialogView.findViewById(R.id.layout_bed_no).setVisibility(View.GONE);
	}
	dialogView.findViewById(R.id.view_gap_exam_no).setVisibility(View.GONE);
	dialogView.findViewById(R.id.layout_exam_no).setVisibility(View.GONE);
	dialogView.findViewById(R.id.view_gap_apply_time).setVisibility(View.GONE);
	dialogView.findViewById(R.id.layout_apply_time).setVisibility(View.GONE);
	}
	else
	{
	// ECG-net builds hide the birth date picker, so age is entered only as a number.
	dialogView.findViewById(R.id.view_gap_patient_dob).setVisibility(View.GONE);
	dialogView.findViewById(R.id.layout_patient_dob).setVisibility(View.GONE);
	}
	// Today's date is read once and shared by the bundle age calculation, DateChangedListener and
	// BirthAgeWatcher. The month is converted from Calendar's 0-based value to 1 to 12, because
	// calculateAge compares month numbers in that range.
	int yearNow = Calendar.getInstance().get(Calendar.YEAR);
	int monthNow = Calendar.getInstance().get(Calendar.MONTH) + 1;
	int dayNow = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	// These are static fields, so a later call to this method replaces them. The listeners created
	// below read whichever dialog opened last.
	patientIdInput = (EditText)dialogView.findViewById(R.id.patient_et_id);
	patientNameInput = (EditText)dialogView.findViewById(R.id.patient_et_name);
	ageInput = (EditText)dialogView.findViewById(R.id.patient_et_age);
	DatePicker datePicker = (DatePicker)dialogView.findViewById(R.id.dp_dialog_patient_dob);
	SettingsManager.ToggleGroup genderToggle = new SettingsManager.ToggleGroup();
	genderToggle.bindButtons(dialogView, R.id.gender_male, R.id.gender_female, R.id.gender_others);
	// Index 2 is the third bound button, gender_others, used as the default gender. Branch index 0
	// is branch_out, the first bound button.
	genderToggle.setCheckedIndex(2);
	SettingsManager.ToggleGroup branchToggle = new SettingsManager.ToggleGroup();
	branchToggle.bindButtons(dialogView, R.id.branch_out, R.id.branch_hos, R.id.branch_urgent, R.id.branch_exam);
	branchToggle.setCheckedIndex(0);
	applyHosInput = (EditText)dialogView.findViewById(R.id.patient_et_apply_hos);
	departmentInput = (EditText)dialogView.findViewById(R.id.patient_et_department_name);
	checkNoInput = (EditText)dialogView.findViewById(R.id.patient_et_check_no);
	hospitalizationInput = (EditText)dialogView.findViewById(R.id.patient_et_hospitalization_no);
	outpatientInput = (EditText)dialogView.findViewById(R.id.patient_et_outpatient_no);
	bedNoInput = (EditText)dialogView.findViewById(R.id.patient_et_bed_no);
	examNoInput = (EditText)dialogView.findViewById(R.id.patient_et_exam_no);
	applyTimeInput = (EditText)dialogView.findViewById(R.id.patient_et_apply_time);
	heightInput = (EditText)dialogView.findViewById(R.id.patient_et_height);
	weightInput = (EditText)dialogView.findViewById(R.id.patient_et_weight);
	bpSysInput = (EditText)dialogView.findViewById(R.id.patient_et_bp_sys);
	bpDiaInput = (EditText)dialogView.findViewById(R.id.patient_et_bp_dia);
	pacemakerSwitch = (Switch)dialogView.findViewById(R.id.switch_pacemaker_on);
	urgentSwitch = (Switch)dialogView.findViewById(R.id.switch_urgent_on);
	// isGoodwill builds pre-fill the department from ECG_DrawView.applyDepartment. A non-null
	// bundle overwrites it below with PatientDeptName.
	if (isGoodwill) {
	departmentInput.setText(ECG_DrawView.applyDepartment);
	}
	        // Both switches and dobChanged are reset on each opening, so state from the previous
	        // patient does not carry into a new form.
	        pacemakerSwitch.setChecked(false);
		    urgentSwitch.setChecked(false);
			dobChanged = false;
	        if (bundle != null)
	        {
		    patientIdInput.setText(bundle.getString("PatientId"));
		    patientNameInput.setText(bundle.getString("PatientName"));
		    genderToggle.setCheckedIndex(AppUtils.parseSex(bundle.getString("PatientGender")));
		    // Missing date keys read as 0, which the check below treats as no date.
		    int dobYear = bundle.getInt("PatientDobYear", 0);
		    int dobMonth = bundle.getInt("PatientDobMonth", 0);
		    int dobDay = bundle.getInt("PatientDobDay", 0);
		    boolean hasDob = false;
		    // A date is applied only when all three parts are non-zero and the date is not
		    // 1900-01-01. The bundle month runs from 1 to 12, but DatePicker.init takes a 0-based
		    // month, hence the minus 1.
		    if ((dobYear != 0) && (dobMonth != 0) && (dobDay != 0) && ((dobYear != 1900) || (dobMonth != 1) || (dobDay != 1))) 
		   {
	        datePicker.init(dobYear, dobMonth - 1, dobDay, null);
	        hasDob = true;
		   }
	  	   // -1 means no age was given. Unlike readIntExtraOrDefault, an age of 0 is kept and
	  	   // shown here.
	  	   int age = bundle.getInt("PatientAge", -1);
	  	   boolean hasAge = false;
		   if (age >= 0)
		   {
	       ageInput.setText(String.valueOf(age));
	       ageInput.setSelection(ageInput.getText().length());
	       hasAge = true;
		   }
		   	 
		   // Derive the age from the birth date only when no age was supplied
		   if (hasDob && !hasAge)
		   {
		   // Example: today is year 50, month 3, day 10, and the birth is year 20, month 5, day 1.
		   // 50 - 20 = 30, and month 3 is before month 5, so the age is 29.
		   age = calculateAge(yearNow, monthNow, dayNow, dobYear, dobMonth, dobDay);
		   // A birth date after today gives a negative age, and the field is cleared instead of
		   // showing it. The cursor is then moved to the end of whatever text remains.
		   if (age >= 0)
	       ageInput.setText(String.valueOf(age));
		   else
		   ageInput.setText("");
	       ageInput.setSelection(ageInput.getText().length());
		   }
	        
		   // AppUtils.getVisitTypeIndex turns the branch text into a toggle index. The QR path
		   // passes an empty branch.
		   branchToggle.setCheckedIndex(AppUtils.getVisitTypeIndex(bundle.getString("PatientBranch")));
		   applyHosInput.setText(bundle.getString("PatientApplyHos"));
		   departmentInput.setText(bundle.getString("PatientDeptName"));
		   checkNoInput.setText(bundle.getString("PatientCheckNumber"));
		   hospitalizationInput.setText(bundle.getString("PatientHospitalNo"));
		   outpatientInput.setText(bundle.getString("PatientOutPatientNo"));
		   bedNoInput.setText(bundle.getString("PatientBedNo"));
		   examNoInput.setText(bundle.getString("PatientExamNo"));
		   applyTimeInput.setText(bundle.getString("PatientApplyDate"));
	     }
         // The listener and the watcher get the same today values, so converting age to date and
         // date to age use the same reference day.
         DateChangedListener dateChangedListener = new DateChangedListener(this, yearNow, monthNow, dayNow);
         BirthAgeWatcher birthAgeWatcher = new BirthAgeWatcher(this, yearNow, monthNow, dayNow, datePicker, dateChangedListener);
	     // The earlier init had no listener, so pre-filling the date fired nothing. Calling init
	     // again with the picker's current date attaches the listener without moving the date.
	     datePicker.init(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), dateChangedListener);
	     this.selectedIndex = ECG_DrawView.patientAge;
	     // The watcher is added only after the age text is set, so pre-filling does not trigger an
	     // age-to-date conversion.
	     ageInput.addTextChangedListener(birthAgeWatcher);
	     dialogView.findViewById(R.id.layout_pacemaker_on).setOnClickListener(new PacemakerClickListener(this));
	     dialogView.findViewById(R.id.layout_urgent_on).setOnClickListener(new UrgentClickListener(this));
		((Button)dialogView.findViewById(R.id.button_ok)).setOnClickListener(new NewPatientOkListener(this, genderToggle, branchToggle, datePicker, dialogView, customInputIds));
	     ((Button)dialogView.findViewById(R.id.button_back)).setOnClickListener(new EnableButtonsClickListener(this));
    	((Button)dialogView.findViewById(R.id.button_query)).setOnClickListener(new SearchButtonClickListener(this));
    	dialogView.findViewById(R.id.layout_worklist).setOnClickListener(new ModeClickListener(this));
	    dialogView.findViewById(R.id.layout_hl7).setOnClickListener(new InputConfirmListener(this));
	    dialogView.findViewById(R.id.layout_ecgnet_query).setOnClickListener(new InputCheckListener(this));
	    dialogView.findViewById(R.id.layout_qrcode).setOnClickListener(new CameraPermissionListener(this));
	     // The dialog is shown through AppUtils.showDialogView with visitLabel as its title. All
	     // listeners must be attached before this call, because the view is handed over here.
	     AppUtils.showDialogView(this, dialogView, visitLabel, 450, true, false);
	}

  /**
   * Gestures go to gestureDetector only in review mode. During live drawing, touches use the
   * default Activity handling, so onScroll and onFling do not run.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
	if (this.drawView.reviewMode) {
	return gestureDetector.onTouchEvent(event);
	}
    return super.onTouchEvent(event);
  }

  /**
   * Scrolls the wave by the horizontal distance only when the draw view allows scrolling past its
   * edge and the gesture began inside the wave area. It returns false so the event is not marked
   * as handled.
   */
  @Override
  public boolean onScroll(MotionEvent firstEvent, MotionEvent secondEvent, float distanceX, float distanceY)
  {
    if ((this.drawView.overflowScroll) && (firstEvent != null) && (this.drawView.isTouchInside(firstEvent.getX(), firstEvent.getY())))
      this.drawView.scrollWave(distanceX);
    return false;
  }
  
  /**
   * Passes the end x and start x of the fling and the horizontal speed to drawView.onScroll. Both
   * events must be non-null, because a fling can arrive without its down event.
   */
  @Override
  public boolean onFling(MotionEvent firstEvent, MotionEvent secondEvent, float velocityX, float velocityY)
  {
    if ((this.drawView.overflowScroll) && (secondEvent != null) && (firstEvent != null)) 
      this.drawView.onScroll(secondEvent.getX(), firstEvent.getX(), velocityX);
    return false;
  }
  
  /**
   * -1 clears any highlighted draw-view button at the start of every gesture. The SPEED and GAIN
   * clicks clear it the same way.
   */
  @Override
  public boolean onDown(MotionEvent event)
  {
    this.drawView.pressedIndex = -1;
    return false;
  }

  @Override
  public void onShowPress(MotionEvent event) {}

  @Override
  public boolean onSingleTapUp(MotionEvent event)
  {
    return false;
  }
  

  /**
   * Opens a dialog only for a press inside the wave area once at least one second has been
   * recorded. ECG-net builds get dialog type 2. Other builds get the long-press menu (type 6) when
   * it is enabled and the system version is 26 or higher, and type 1 otherwise.
   */
  @Override
  public void onLongPress(MotionEvent event)
  {
    if ((event != null) && (this.drawView.isTouchInside(event.getX(), event.getY())) && (ECG_DrawView.recordSeconds > 0)) {
	  if (!isEcgNet) {
	  if (isLongPressEnabled)
	  {
      if (Build.VERSION.SDK_INT >= 26)
	  {
      showLongPressDialog();
      return;
	  }
	  }
	  launchCustomDialog(1);
	  }
	  else {
      launchCustomDialog(2);
	  }
	}
  }

  /**
   * Re-applies the fixed orientation after each configuration change. 6 is the sensor-landscape
   * constant and 0 is fixed landscape, matching the choice made in onCreate.
   */
  @Override
  public void onConfigurationChanged(Configuration configuration)
  {
    super.onConfigurationChanged(configuration);
    setRequestedOrientation(isLandscape ? 6 : 0);
  }


  /**
   * All toolbar buttons are looked up in bindViews, so they are null until onCreate has called it.
   */
  public ImageButton newPatientButton;
  public ImageButton startButton;
  public ImageButton stopButton;
  public ImageButton reAnalysisButton;
  public ImageButton gainButton;
  public ImageButton speedButton;
  public ImageButton saveButton;
  public ImageButton filterButton;
  public ImageButton databaseButton;
  public ImageButton settingButton;
  public ImageButton exitButton;
  public ImageButton uploadButton;
  public View imageButtonView;
  /**
   * Null until bindViews runs. stopDrawing checks for null, but most other methods assume it is
   * set.
   */
  public ECG_DrawView drawView = null;

  @SuppressLint({"HandlerLeak"})
  public Handler messageHandler = new MainMessageHandler(this);
  String regeditSuccessMsg;
  String serialWrongMsg;
  private String saveTitle;
  private String filterParamLabel;
  private String outPdfLabel;
  private String outJpegLabel;
  private String outStyleLabel;
  private String saveDataPrompt;
  private String submitPrompt;
  private String exitPrompt;
  private String exitConfirmPrompt;
  private String serialNumPrompt;
  private String exitConfirmPrompt2Snails;
  private String idRepeatMsg;
  /**
   * Created in onCreate after bindViews. onTouchEvent forwards to it only in review mode.
   */
  private GestureDetector gestureDetector;
  /**
   * Computed in onCreate from the stored identifiers, then shown in four groups by
   * showMachineDialog when registration fails.
   */
  private String machineCode;
  /**
   * Set as the first step of onCreate. The UPLOAD click opens the login dialog through it rather
   * than through this.
   */
  public static ECG_Main_Activity instance;

  
  /**
   * Taken from the display metrics in onCreate, in pixels, for use by other classes.
   */
  public static int screenHeight;
  public static int screenWidth;
  /**
   * densityDpi divided by 5.3. For example, 160 dpi gives about 30.19.
   */
  public static float screenDensity;
  /**
   * The measurement fields from here to rv5Sv1Ratio are copied from ECG_Analysis by
   * copyAnalysisResults and zeroed by resetAnalysisResults. setAnalysisResult returns them to the
   * caller.
   */
  public static int heartRate;
  public static int pWaveWidth;
  public static int prInterval;
  public static int qrsDuration;
  public static int qtcInterval;
  public static int qtInterval;
  public static int pAxis;
  public static int qrsAxis;
  public static int tAxis;
  public static float rv5Amplitude;
  public static float sv1Amplitude;
  public static float rv5Sv1Ratio;
  /**
   * Set when the logging check at the start of onCreate asks for storage access. The first granted
   * storage result then only clears this flag, and a later granted result creates the folders.
   */
  private boolean storagePermissionRequested = false;
  /**
   * The context passed to the last showEcgNetLoginDialog call, which is used to show that dialog.
   */
  public static Context dialogContext;
  /**
   * Set true by the UPLOAD click just before the upload request starts.
   */
  public static boolean uploadRequested;
  public static String hl7FindingMsg;
  public static String hl7FoundPatientMsg;
  public static String hl7NotFoundMsg;
  public static String hl7ErrorMsg;
  public static String ecgnetFoundMsg;
  public static String ecgnetErrorMsg;
  public static String ecgnetQueryingMsg;
  public static String patientIdCheckNumEmptyMsg;
  public static String qrCodeErrorMsg;
  public static String patientIdEmptyMsg;
  public static String passwordErrorTitle;
  public static String passwordErrorContent;
  public static String machineNumEmptyMsg;
  public static String versionReleaseText;
  public static String versionFullText;

  /**
   * Copied from the StartAD extra, with false as the default, only for launches of mode 1.
   */
  public static boolean autoStartAd;
  public static boolean onlyPairedDevice;
  public static boolean isFromFile;
  public static boolean hasDataFile;
  public static boolean authPassed;
  public static boolean dobChanged;
  /**
   * 0 for an icon launch, 1 for a caller passing patient or format extras, and 2 for a caller
   * passing DataFileName to view a file. bindViews, exitActivity and setAnalysisResult branch on
   * it.
   */
  public static int launchMode;
  public static int deviceType;
  public static int language;
  public static boolean isHolter;
  public static boolean isTmpBt;
  public static boolean brightScreenEnabled = true;
  public static boolean verboseLog = false;
  public static boolean isStandardMode = true;
  public static boolean isLongPressEnabled = true;
  /**
   * Chooses orientation 6 (sensor landscape) or 0 (landscape) in onCreate and
   * onConfigurationChanged. In buildVersionString it also selects the isDi tag.
   */
  public static boolean isLandscape;
  public static boolean isHuankang;
  public static boolean isSonka;
  public static boolean isGoodwill;
  public static boolean isBiochem;
  public static boolean isXiekang;
  public static boolean isVendorF;
  // Build flags read elsewhere that no edition here turns on.
  public static boolean isAlternateBoard, heartbeatEnabled, skipUsbDetection, nameInFileName, ageAsText;
  public static boolean limitRecordTime, useLanServiceUrls, useRemoteServiceUrls, emptyDefaultPassword, hideActionBarIcon;
  public static boolean isMsunsoft;
  public static boolean isHyhs;
  public static boolean isDatawe;
  public static boolean isSannuo;
  public static boolean isZc;
  public static boolean isDi;
  public static boolean isYbt;
  public static boolean isLxhl;
  public static boolean isYst;
  public static boolean isSunrise;
  public static boolean isTianwei;
  public static boolean isJinco;
  public static boolean isJincoK;
  public static boolean is2Snails;
  public static boolean isNeutral;
  public static boolean isZkys;
  public static boolean useFixedVersion;
  /**
   * As set by readLaunchIntent: 0 means none, 1 PDF and 2 JPEG.
   */
  public static int imageFormatType;
  /**
   * As set by readLaunchIntent: 0 none or off, 1 EM-XML, 2 SCP, 3 DICOM, 4 FDA-XML and 5 BKG.
   */
  public static int dataFormatType;
  /**
   * The colour fields are assigned only during a launch of mode 1, in readLaunchIntent, as one of
   * two palettes or all zeros.
   */
  public static int colorBase;
  public static int colorHighlight;
  public static int colorAccent;
  public static int colorBackground;
  public static int colorSecondary;
  public static int colorError;
  public static int colorTint;
  public static int colorDivider;
  public static int colorMedium;
  public static int colorText;
  public static   boolean isEcgNet = false;
  /**
   * When set, a normal start requires root access and exits without it. It also adds S to the
   * build tag.
   */
  public static  boolean needRoot = false;
  /**
   * Together with isEcgNet, this turns on the login dialog, web string loading, the web client
   * library and the hiding of re-analysis.
   */
  public static  boolean isWebEnabled = false;
  private final String bluetoothA2dpAction = "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED";
  /**
   * Built in onCreate with six system and Bluetooth actions, then registered with stateReceiver.
   */
  private   IntentFilter receiverFilter;
  private   ServiceBinder serviceBinder;
  /**
   * onDestroy kills the whole process while this is true. Exit paths that set it false get a
   * normal finish, and onDestroy sets it back to true.
   */
  public static   boolean killOnExit = true;
  /**
   * When true, onCreate skips the registration check and configures verbose logging, and the
   * SETTING button opens settings without a password.
   */
  public static   boolean skipAuth = true;
  public static boolean databaseEnabled = true;
  public static boolean reAnalysisEnabled = true;
  public static boolean exitConfirm = true;
  /**
   * Names joined by "&" and cleared on each launch. When the database is disabled, exitActivity
   * deletes up to the first 10 of them from dataDir.
   */
  public static String savedFileNames = "";


  public static EcgWebService.DownloadResult downloadResult;
  public static EcgWebService.BillApplyResult billApplyResult;
  /**
   * The dialog inputs are static so the listener classes can read them after showNewPatientDialog
   * returns. Each dialog opening replaces them all.
   */
  static EditText patientIdInput;
  static EditText patientNameInput;
  static EditText ageInput;
  static EditText applyHosInput;
  static EditText departmentInput;
  static EditText checkNoInput;
  static EditText hospitalizationInput;
  static EditText outpatientInput;
  static EditText bedNoInput;
  static EditText examNoInput;
  static EditText applyTimeInput;
  static EditText heightInput;
  static EditText weightInput;
  static EditText bpSysInput;
  static EditText bpDiaInput;
  static Switch pacemakerSwitch;
  static Switch urgentSwitch;
  /**
   * Created on first use by queryLoginAccounts and set back to null by each showEcgNetLoginDialog,
   * so each login dialog gets its own popup.
   */
  private PopupWindow loginPopup = null;
  /**
   * Replaced by every queryLoginHistory call, which closes the previous cursor first.
   */
  Cursor loginCursor = null;
  /**
   * Parallel to loginViewIds: the Account column fills the account text view of each history row.
   */
  String[] loginColumns = { "Account" };

  int[] loginViewIds = { R.id.tv_list_view_login_item_account };
  EcgDatabaseHelper accountDatabase;
  LoginHistoryAdapter loginAdapter;
  String accountFilter;
  EditText accountInput;
  private ListView loginListView;
  int selectedIndex = 0;
  /**
   * Passed to the PopupWindow as its width. It is not assigned in this activity, so it stays at
   * the int default of 0 unless set from outside.
   */
  int popupWidth;
  private final int modeOne = 1;
  private final int modeTwo = 2;
  private final int modeThree = 3;
  private final int modeFour = 4;
  
  /**
   * Stops the draw view and, outside demo mode, disconnects and releases the acquisition object.
   * In demo mode the acquisition object is left as it is. Called on every exit.
   */
  final void stopDrawing()
  {
	if (drawView != null)
	{
    drawView.stop();
	if (SettingsManager.demoMode == false)
	{
	drawView.acquisition.disconnect();
	drawView.acquisition.release();	
	}
	}
  }
	
  /**
   * loginPopup must be non-null. queryLoginAccounts creates it before it can reach this call.
   */
  final void dismissLoginPopup()
  {
    loginPopup.dismiss();
  }

  /**
   * Null-safe, so it can be asked before any account query has created the popup.
   */
  final boolean isLoginPopupShowing()
  {
    return (this.loginPopup != null) && (this.loginPopup.isShowing());
  }
  
  /**
   * Sets launchMode, the export formats, the patient fields, the alarm limits and the colour
   * palette from the launching intent. It must run after AppUtils.prefs is opened, because some
   * extras are saved there, and before bindViews, which hides buttons by launchMode. A
   * DataFileName extra takes priority over every other key.
   */
  private void readLaunchIntent()
  {
    // Reset first so that a null intent leaves an icon-type launch.
    launchMode = 0;
    Intent intent = getIntent();
    if (intent != null)
    {
      Bundle extras = intent.getExtras();
      if (extras != null)
      {
		// Checked first. An intent carrying both DataFileName and Patient_ID is therefore treated
		// as mode 2 and its patient extras are ignored.
		if (extras.containsKey("DataFileName"))
		{
		  Logger.info("App is launched from another activity by view type.");
		  launchMode = 2;
		}
		else if ((extras.containsKey("Patient_ID")) || (extras.containsKey("Patient_Name")) ||(extras.containsKey("Export_Mode")) || (extras.containsKey("DataFormat")) || (extras.containsKey("ImageFormat")))
		{
		  Logger.info("App is launched from another activity by oem type.");
		  launchMode = 1;
		}
        else
        {
          Logger.info("App is launched by clicking the icon.");
          launchMode = 0;
        }
      }
      else
      {
        Logger.info("App is launched by clicking the icon.");
        launchMode = 0;
      }
      // Both resets apply to every launch type, including an icon launch.
      savedFileNames = "";
      resetAnalysisResults();
      // Format, patient and colour extras are read only for caller launches. An icon launch keeps
      // the format values already in the statics.
      if (launchMode != 0)
      {
        // A non-empty Export_Mode replaces DataFormat and ImageFormat completely. PDF, for
        // example, gives data format 0 and image format 1. An unknown Export_Mode value changes
        // nothing and still skips the other two keys.
        String formatString = intent.getStringExtra("Export_Mode");
        if ((formatString != null) && (!formatString.isEmpty()))
        {
          // The upper-case conversion uses Locale.ENGLISH, so a device locale with different case
          // rules cannot change the text compared below.
          formatString = formatString.toUpperCase(Locale.ENGLISH);
          if (formatString.equalsIgnoreCase("PDF"))
          {
            exportRequested = true;
            dataFormatType = 0;
            imageFormatType = 1;
          }
          else if ((formatString.equalsIgnoreCase("JPEG")) || (formatString.equalsIgnoreCase("JPG")))
          {
            exportRequested = true;
            dataFormatType = 0;
            imageFormatType = 2;
          }
          else if (formatString.equalsIgnoreCase("XML"))
          {
            exportRequested = true;
            dataFormatType = 0;
            imageFormatType = 0;
          }
        }
        else
        {
          // DataFormat turns exportRequested off. An unrecognised value leaves dataFormatType as
          // it was, while OFF sets it to 0.
          formatString = intent.getStringExtra("DataFormat");
          if ((formatString != null) && (!formatString.isEmpty()))
          {
            formatString = formatString.toUpperCase(Locale.ENGLISH);
            exportRequested = false;
            if ((formatString.equalsIgnoreCase("EM-XML")) || (formatString.equalsIgnoreCase("EM_XML")) || (formatString.equalsIgnoreCase("XML"))) {
              dataFormatType = 1;
            } else if (formatString.equalsIgnoreCase("SCP")) {
              dataFormatType = 2;
            } else if (formatString.equalsIgnoreCase("DICOM")) {
              dataFormatType = 3;
            } else if ((formatString.equalsIgnoreCase("FDA-XML")) || (formatString.equalsIgnoreCase("FDA_XML"))) {
              dataFormatType = 4;
            } else if (formatString.equalsIgnoreCase("BKG")) {
              dataFormatType = 5;
            } else if (formatString.equalsIgnoreCase("OFF")) {
              dataFormatType = 0;
            }
          }
          // ImageFormat is read separately from DataFormat. An unrecognised value leaves
          // imageFormatType unchanged.
          formatString = intent.getStringExtra("ImageFormat");
          if ((formatString != null) && (!formatString.isEmpty()))
          {
            formatString = formatString.toUpperCase(Locale.ENGLISH);
            if (formatString.equalsIgnoreCase("PDF")) {
              imageFormatType = 1;
            } else if ((formatString.equalsIgnoreCase("JPEG")) || (formatString.equalsIgnoreCase("JPG"))) {
              imageFormatType = 2;
            } else if (formatString.equalsIgnoreCase("OFF")) {
              imageFormatType = 0;
            }
          }
        }
        // A file-view launch disables the database button, allows re-analysis and keeps the exit
        // confirmation.
        if (launchMode == 2)
        {
           databaseEnabled = false;
           reAnalysisEnabled = true;
           exitConfirm = true;
           formatString = intent.getStringExtra("DataFileName");
            if ((formatString != null) && (!formatString.isEmpty()))
            {
            	hasDataFile = true;
            	isFromFile = false;
                ECG_DrawView.xmlFileName = formatString.substring(formatString.lastIndexOf(File.separator) + 1);
                String targetPath = AppUtils.AppPaths.dataDir + ECG_DrawView.xmlFileName;
                // compareToIgnoreCase returns 0 when the paths are equal apart from letter case,
                // and then the copy is skipped.
                if ((formatString.compareToIgnoreCase(targetPath) != 0) && (!isInsideAppDataDir(formatString))) {
                	AppUtils.copyFileByPath(formatString, targetPath, true);
                }
              }
         }
        else
        {
        // Mode 1 reads the patient and doctor extras. readStringExtra turns a missing key into "",
        // so none of these fields becomes null.
        ECG_DrawView.previousApplyDoctor = readStringExtra(intent, "ExamNo");
        ECG_DrawView.previousHospitalName = readStringExtra(intent, "Doctor");
        ECG_DrawView.previousBedNumber = readStringExtra(intent, "CheckDate");
        ECG_DrawView.previousExamNumber = readStringExtra(intent, "DeviceID");
        ECG_DrawView.previousCheckNumber = readStringExtra(intent, "AuditDoctor");
        ECG_DrawView.reportFileNameBase = readStringExtra(intent, "AuditDate");
        // Name, ID and doctor fields are cut to 63 bytes by AppUtils.truncateToBytes. The ID goes
        // through sanitizeFileName before it is cut.
        ECG_DrawView.patientNameText = AppUtils.truncateToBytes(readStringExtra(intent, "Patient_Name"), 63);
        ECG_DrawView.patientIdText = AppUtils.truncateToBytes(AppUtils.removeIllegalChars(readStringExtra(intent, "Patient_ID")), 63);
        ECG_DrawView.patientGenderText = readStringExtra(intent, "Patient_Gender");
        // readIntExtraOrDefault treats 0 as missing. Patient_Age 0 therefore becomes -1, and a
        // birth year of 0 becomes 1900.
        ECG_DrawView.patientAge = readIntExtraOrDefault(intent, "Patient_Age", -1);
        ECG_DrawView.ageText = readStringExtra(intent, "Patient_AgeStr");
        ECG_DrawView.birthYear = readIntExtraOrDefault(intent, "Birth_Year", 1900);
        ECG_DrawView.birthMonth = readIntExtraOrDefault(intent, "Birth_Month", 1);
        ECG_DrawView.birthDay = readIntExtraOrDefault(intent, "Birth_Day", 1);
        ECG_DrawView.auditDoctorText = AppUtils.truncateToBytes(readStringExtra(intent, "Check_Doctor"), 63);
        ECG_DrawView.auditDoctorName = AppUtils.truncateToBytes(readStringExtra(intent, "Audit_Doctor"), 63);
        // Only a present extra is applied, and it is both kept in SettingsManager and saved. An
        // empty string counts as present.
        String hospitalInfo = intent.getStringExtra("Hospital_Info");
        if (hospitalInfo != null)
        {
          SettingsManager.hospitalInformation = hospitalInfo;
          AppUtils.prefs.edit().putString("HospitalInformation", hospitalInfo).commit();
        }
        autoStartAd = intent.getBooleanExtra("StartAD", false);
        ECG_DrawView.hrAlarmEnabled = intent.getBooleanExtra("AbnormalECG_Alarm", false);
        // The heart-rate limits default to 40 and 120, and an explicit 0 is replaced by the
        // default in the same way.
        ECG_DrawView.hrLowerLimit = readIntExtraOrDefault(intent, "AbnormalECG_MinHR", 40);
        ECG_DrawView.hrUpperLimit = readIntExtraOrDefault(intent, "AbnormalECG_MaxHR", 120);
        // -1 means the key is absent and the stored value is kept. Values 1 to 3 pass through
        // unchanged, and any other value becomes 0. The result is saved under OEM_PaceMarker.
        int extraValue = intent.getIntExtra("Pacemaker_Sensitivity", -1);
        if (extraValue != -1)
        {
          switch (extraValue)
          {
            case 1:
              SettingsManager.paceMarker = 1;
              break;
            case 2: 
              SettingsManager.paceMarker = 2;
              break;
            case 3: 
              SettingsManager.paceMarker = 3;
              break;
            default: 
              SettingsManager.paceMarker = 0;
          }
          SharedPreferences.Editor editor = AppUtils.prefs.edit();
          editor.putInt("OEM_PaceMarker", SettingsManager.paceMarker);
          editor.commit();
        }
        // A present ECG_MODE is applied to the display straight away and saved, so it carries over
        // to later icon launches.
        extraValue = intent.getIntExtra("ECG_MODE", -1);
        if (extraValue != -1)
        {
          SettingsManager.ServerConfig.ecgMode = extraValue;
          SettingsManager.applyDisplayMode(SettingsManager.ServerConfig.ecgMode);
          AppUtils.prefs.edit().putInt("EcgMode", SettingsManager.ServerConfig.ecgMode).commit();
        }
        // A non-empty address is saved and marked as a paired device for the Bluetooth layer to
        // use later.
        formatString = readStringExtra(intent, "BTAddress");
        if ((formatString != null) && (!formatString.isEmpty()))
        {
          Logger.info("getPara BTAddr: " + formatString);
          AppUtils.prefs.edit().putString("BlueTooth_Address", formatString).putBoolean("IsPairDevice", true).commit();
        }
        // Missing keys give onlyPairedDevice false, the database enabled and re-analysis enabled.
        onlyPairedDevice = intent.getBooleanExtra("OnlyPairedDevice", false);
        databaseEnabled = intent.getBooleanExtra("Database_Enable", true);
        reAnalysisEnabled = intent.getBooleanExtra("ReAnalysis_Enable", true);
        // Applied and saved only when the key is present with a Boolean value. A value of any
        // other type is ignored rather than read as the default.
        if ((intent.getExtras() != null) && (intent.getExtras().containsKey("AutoAnalysis_Enable")) && ((intent.getExtras().get("AutoAnalysis_Enable")instanceof Boolean)))
        {
          SettingsManager.analysisAuto = intent.getBooleanExtra("AutoAnalysis_Enable", true);
          SharedPreferences.Editor editor = AppUtils.prefs.edit();
          editor.putBoolean("IsAnalysisAuto", SettingsManager.analysisAuto);
          editor.commit();
        }
        // Same rule as AutoAnalysis_Enable: only a present Boolean changes and saves the
        // classification setting.
        if ((intent.getExtras() != null) && (intent.getExtras().containsKey("DiagnoseClassify_Enable")) && ((intent.getExtras().get("DiagnoseClassify_Enable")instanceof Boolean)))
        {
          SettingsManager.resultClassify = intent.getBooleanExtra("DiagnoseClassify_Enable", true);
          SharedPreferences.Editor editor = AppUtils.prefs.edit();
          editor.putBoolean("IsResultClassify", SettingsManager.resultClassify);
          editor.commit();
        }
        // Defaults to true. bindViews and the exit paths skip the confirmation dialog when this is
        // false.
        exitConfirm = intent.getBooleanExtra("Exit_Confirmation", true);
        if (isXiekang)
        {
          // ColorTheme is read without zero substitution. Absent (-1) or any non-zero value
          // selects the palette with colorBase white. Only an explicit 0 selects the one with
          // colorBase black.
          extraValue = readIntExtra(intent, "ColorTheme", -1);
          if (extraValue != 0)
          {
            // Builds without isXiekang get 0 in every colour field.
            colorBase = Color.WHITE;
            colorHighlight = Color.BLACK;
            colorAccent = Color.rgb(240, 143, 143);
            colorBackground = Color.rgb(255, 224, 223);
            colorText = Color.BLACK;
            colorMedium = Color.rgb(102, 102, 102);
            colorTint = Color.rgb(1, 191, 165);
            colorDivider = Color.rgb(1, 191, 165);
            colorSecondary = Color.rgb(255, 102, 0);
          }
          else
          {
            colorBase = Color.BLACK;
            colorHighlight = Color.GREEN;
            colorAccent = Color.rgb(45, 45, 45);
            colorBackground = Color.rgb(27, 27, 27);
            colorText = Color.WHITE;
            colorMedium = Color.rgb(180, 180, 180);
            colorTint = Color.rgb(18, 18, 18);
            colorDivider = Color.DKGRAY;
            colorSecondary = Color.GREEN;
          }
          colorError = Color.RED;
        }
        else
        {
          colorMedium = 0;
          colorText = 0;
          colorBase = 0;
          colorAccent = 0;
          colorBackground = 0;
          colorHighlight = 0;
          colorSecondary = 0;
          colorError = 0;
          colorTint = 0;
          colorDivider = 0;
        }
      }
      }
    }
  }
  
  /**
   * Runs when a start is allowed to go ahead. It clears the stored address, re-applies the display
   * mode, sets re-analysis visibility, disables START and NEWPATIENT, and hands over to
   * drawView.uiHandler with message 2. It is reached from beginMeasurement, or from
   * onRequestPermissionsResult once location access is granted.
   */
  public void prepareRecording()
  {
    bluetoothAddress = "";
    SettingsManager.applyDisplayMode(SettingsManager.ServerConfig.ecgMode);
	int visibility;
	// 8 is the value of View.GONE. ECG-net web builds always hide re-analysis. Other builds show
	// it only when it is enabled, in standard mode, with ECG mode 0. The same rule appears in
	// onCreate, bindViews and onActivityResult.
	if ((isWebEnabled) && (isEcgNet))
    visibility = 8;
	else
    visibility = ((reAnalysisEnabled) && (isStandardMode) && (SettingsManager.ServerConfig.ecgMode == 0)) ? View.VISIBLE : View.GONE;
    reAnalysisButton.setVisibility(visibility);
	this.drawView.pressedIndex = -1;
    this.startButton.setEnabled(false);
    this.newPatientButton.setEnabled(false);
    this.drawView.uiHandler.sendEmptyMessage(2);
  }
  
  /**
   * A normal start, not a device rematch. The Bluetooth location-permission step applies unless
   * demo mode is on.
   */
  public void startMeasurement()
  {
    beginMeasurement(false);
  }
  
  /**
   * Lists saved login accounts newest first, narrowed by what has been typed. For example,
   * accountFilter ab runs a LIKE query with the argument ab%. When isQuery is true, the popup
   * drops down under the account field if there are matches and is dismissed if there are none.
   * When it is false, only the list adapter is refreshed.
   */
  final void queryLoginAccounts(boolean isQuery)
  {
    Logger.info("loginAccountBeginStr: " + this.accountFilter);
    StringBuilder stringBuilder = new StringBuilder().append("select * from ").append("ECG_LOGIN_ACCOUNT_TAB");
    // The filter is passed as a bound argument rather than joined into the SQL text. A null or
    // empty filter lists every account.
    if ((this.accountFilter != null) && (!this.accountFilter.isEmpty())) {
      stringBuilder.append(" where Account like ? ");
    }
    stringBuilder.append(" order by _id desc ");
    String[] args = null;
    if ((this.accountFilter != null) && (!this.accountFilter.isEmpty())) {
      args = new String[] { this.accountFilter + "%" };
    }
    queryLoginHistory(stringBuilder.toString(), args);
    // The popup wraps loginListView, so showEcgNetLoginDialog must have created that list first.
    // An empty BitmapDrawable background is set so that outside touches can dismiss the popup on
    // older platform versions.
    if (this.loginPopup == null)
    {
      this.loginPopup = new PopupWindow(this.loginListView, popupWidth, 270, false);
      this.loginPopup.setOutsideTouchable(true);
      this.loginPopup.setBackgroundDrawable(new BitmapDrawable());
    }
    if (isQuery)
    {
      Logger.info("loginCursor.getCount(): " + this.loginCursor.getCount());
      if (this.loginCursor.getCount() > 0) {
        // Drops the popup 4 pixels right and 4 pixels up from the account input.
        loginPopup.showAsDropDown(this.accountInput, 4, -4);
      } else {
        dismissLoginPopup();
      }
    }
  }
  
  /**
   * Shows the database-init prompt through drawView.startRequest with code 5, then creates each
   * storage folder that is missing. It needs storage permission, so onCreate calls it only once
   * access is granted, and otherwise onRequestPermissionsResult calls it. The result of mkdirs is
   * not checked.
   */
  private void createDataDirectories()
  {
    Logger.info("ECG_Main_Activity - initDatabase");
    String statusMessage = getResources().getString(R.string.prompt_init_database);
    this.drawView.startRequest(statusMessage, 5, -1);
    File dataDirFile = new File(AppUtils.AppPaths.dataDir);
    if (!dataDirFile.exists()) {
      dataDirFile.mkdirs();
    }
    File exportDirFile = new File(AppUtils.AppPaths.exportDir);
    if (!exportDirFile.exists()) {
      exportDirFile.mkdirs();
    }
    File tempDirFile = new File(AppUtils.AppPaths.tempDir);
    if (!tempDirFile.exists()) {
      tempDirFile.mkdirs();
    }
    File emailDirFile = new File(AppUtils.AppPaths.emailDir);
    if (!emailDirFile.exists()) {
      emailDirFile.mkdirs();
    }
    File returnDirFile = new File(AppUtils.AppPaths.returnDir);
    if (!returnDirFile.exists()) {
      returnDirFile.mkdirs();
    }
    // isSonka builds also get separate XML, PDF and JPEG folders.
    if (isSonka)
    {
      File xmlDirFile = new File(AppUtils.AppPaths.xmlDir);
      if (!xmlDirFile.exists()) {
        xmlDirFile.mkdirs();
      }
      File pdfDirFile = new File(AppUtils.AppPaths.pdfDir);
      if (!pdfDirFile.exists()) {
        pdfDirFile.mkdirs();
      }
      File jpegDirFile = new File(AppUtils.AppPaths.jpegDir);
      if (!jpegDirFile.exists()) {
        jpegDirFile.mkdirs();
      }
    }
  }
  
  /**
   * Looks up the toolbar and draw view, makes this activity the click handler for all twelve
   * buttons, then sets visibility by edition and launch mode. It must run after readLaunchIntent,
   * because it reads launchMode and the database and re-analysis flags set there.
   */
  private void bindViews()
  {
    this.newPatientButton = ((ImageButton)findViewById(R.id.NEWPATIENT));
    this.drawView = ((ECG_DrawView)findViewById(R.id.SURFACEVIEW));
    this.startButton = ((ImageButton)findViewById(R.id.START));
    this.stopButton = ((ImageButton)findViewById(R.id.STOP));
    this.reAnalysisButton = ((ImageButton)findViewById(R.id.REANALYSIS));
    this.gainButton = ((ImageButton)findViewById(R.id.GAIN));
    this.speedButton = ((ImageButton)findViewById(R.id.SPEED));
    this.saveButton = ((ImageButton)findViewById(R.id.SAVE));
    this.filterButton = ((ImageButton)findViewById(R.id.FILTER));
    this.databaseButton = ((ImageButton)findViewById(R.id.DATABASE));
    this.settingButton = ((ImageButton)findViewById(R.id.SETTING));
    this.exitButton = ((ImageButton)findViewById(R.id.EXIT));
    this.uploadButton = ((ImageButton)findViewById(R.id.UPLOAD));
    this.imageButtonView = findViewById(R.id.image_button);
    
    this.newPatientButton.setOnClickListener(this);
    this.startButton.setOnClickListener(this);
    this.stopButton.setOnClickListener(this);
    this.reAnalysisButton.setOnClickListener(this);
    this.gainButton.setOnClickListener(this);
    this.speedButton.setOnClickListener(this);
    this.saveButton.setOnClickListener(this);
    this.filterButton.setOnClickListener(this);
    this.databaseButton.setOnClickListener(this);
    this.settingButton.setOnClickListener(this);
    this.exitButton.setOnClickListener(this);
    this.uploadButton.setOnClickListener(this);      
	if (isBiochem)
    this.newPatientButton.setVisibility(View.GONE);
	// isMsunsoft also clears databaseEnabled before the database check below, so the database
	// button is hidden.
	if (isMsunsoft)
	{
	this.newPatientButton.setVisibility(View.GONE);
	this.reAnalysisButton.setVisibility(View.GONE);
	databaseEnabled = false;
	}
   // Any caller launch hides NEWPATIENT because the patient comes from the intent. A file-view
   // launch also hides START, STOP and FILTER.
   if (launchMode != 0)
   {
	this.newPatientButton.setVisibility(View.GONE);
	if (launchMode == 2)
	{
	this.startButton.setVisibility(View.GONE);
    this.stopButton.setVisibility(View.GONE);
    this.filterButton.setVisibility(View.GONE);
	}
   }
   if (databaseEnabled) {
   this.databaseButton.setVisibility(View.VISIBLE);
   }
   else {
   this.databaseButton.setVisibility(View.GONE);
   }
   // The re-analysis rule matches prepareRecording, with isMsunsoft also allowed to show it in
   // ECG-net web builds.
   if ((isMsunsoft) || (!isWebEnabled) || (!isEcgNet))		
   this.reAnalysisButton.setVisibility((reAnalysisEnabled) && (isStandardMode)  && (SettingsManager.ServerConfig.ecgMode == 0) ? View.VISIBLE : View.GONE);
   else
   this.reAnalysisButton.setVisibility(View.GONE);
   // SAVE is always hidden here. UPLOAD is hidden without web support, or when bright screen,
   // isYbt and isEcgNet are all off. It starts disabled and is enabled when a record is reviewed
   // after returning from the database.
   this.saveButton.setVisibility(View.GONE);
   if ((!isWebEnabled) || ((!brightScreenEnabled) && (!isYbt) && (!isEcgNet)))
   this.uploadButton.setVisibility(View.GONE);
   this.uploadButton.setEnabled(false);
  }
  
  /**
   * Age in whole years at today's date, one less if this year's birthday has not come yet. For
   * example, today is year 50, month 3, day 10, and the birth is year 20, month 3, day 11: 30,
   * then 29, because day 10 is before day 11 in the same month.
   */
  public static int calculateAge(int birthYear, int birthMonth, int birthDay)
  {
    int age = Calendar.getInstance().get(Calendar.YEAR);
    int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
    int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    age -= birthYear;
    if ((currentMonth < birthMonth) || ((currentMonth == birthMonth) && (currentDay < birthDay))) {
      age--;
    }
    return age;
  }
  
  /**
   * The same rule against a supplied date with a 1-based month. showNewPatientDialog passes the
   * today values it read once.
   */
  public static int calculateAge(int year, int month, int day, int birthYear, int birthMonth, int birthDay)
  {
    int age = year - birthYear;
    if ((month < birthMonth) || ((month == birthMonth) && (day < birthDay))) {
      age--;
    }
    return age;
  }

  /**
   * The birth year of someone whose age (the first argument) is taken on year/month/day, with the
   * birthday birthMonth/birthDay; the fifth argument is not read.
   */
  public static int calculateBirthYear(int age, int year, int month, int day, int unusedYear, int birthMonth, int birthDay)
  {
    // Example: age 29 on year 50, month 3, day 10 with a birthday of month 3, day 11 gives 50 - 29
    // = 21, then 20, because the birthday has not passed yet. This reverses the calculateAge
    // example above.
    int birthYear = year - age;
    if ((month < birthMonth) || ((month == birthMonth) && (day < birthDay))) {
      birthYear--;
    }
    return birthYear;
  }
  
   /**
    * Treats an explicit 0 the same as a missing key. For example, Birth_Month 0 becomes the
    * default 1, so these keys cannot carry a real 0.
    */
   private int readIntExtraOrDefault(Intent intent, String key, int defaultValue)
  {
    int value = intent.getIntExtra(key, defaultValue);
    if (value == 0) {
      value = defaultValue;
    }
    return value;
  }
  
  /**
   * Canonical paths resolve .. and symbolic links before the prefix test. The base ends in a
   * separator, so a folder whose name merely starts with the same text does not match. Any
   * IOException answers true, which makes the caller skip the copy.
   */
  private boolean isInsideAppDataDir(String path)
  {
    try
    {
      String base = new File(getApplicationInfo().dataDir).getCanonicalPath() + File.separator;
      return new File(path).getCanonicalPath().startsWith(base);
    }
    catch (IOException e)
    {
      return true;
    }
  }
  
  /**
   * Turns a missing or null extra into "", so callers can pass the result straight into text
   * fields and string utilities.
   */
  private String readStringExtra(Intent intent, String key)
  {
    String value = intent.getStringExtra(key);
    if (value != null) {
      return value;
    }
	return "";
  }
  
  /**
   * Copies the measurements from ECG_Analysis. The text result is classification plus result, each
   * included only when its setting is on or flag is 1, and flag 1 forces both. setAnalysisResult
   * passes ECG_DrawView.reportPrintedFlag as flag.
   */
  public static void copyAnalysisResults(int flag)
  {
	  heartRate = ECG_Analysis.analysis_HR;
	  pWaveWidth = ECG_Analysis.PWidth;
	  prInterval = ECG_Analysis.PR_Interval;
	  qrsDuration = ECG_Analysis.QRS_Duration;
	  qtcInterval = ECG_Analysis.QTc_Interval;
	  qtInterval = ECG_Analysis.QT_Interval;
	  pAxis = ECG_Analysis.P_Axis;
	  qrsAxis = ECG_Analysis.QRS_Axis;
	  tAxis = ECG_Analysis.T_Axis;
	  rv5Amplitude = ECG_Analysis.RV5;
	  sv1Amplitude = ECG_Analysis.SV1;
	  rv5Sv1Ratio = ECG_Analysis.RV5SV1;
	  String diagnoseResultTmp = (SettingsManager.resultClassify || (flag == 1) ? ECG_Analysis.analysis_Classfly : "") + (SettingsManager.analysisAuto || (flag == 1) ? ECG_Analysis.analysis_Result : "");
	  // The combined text is passed through AppUtils.replaceSeparator with "&" and "\n".
	  diagnoseResult = AppUtils.replaceSeparator(diagnoseResultTmp, "&", "\n");
	  classifyCode = ECG_Analysis.Code1;
	}

  /**
   * Zeroes every returned measurement and empties the diagnosis, so a new launch cannot return
   * values from an earlier one.
   */
  public static void resetAnalysisResults()
  {
    heartRate = 0;
    pWaveWidth = 0;
    prInterval = 0;
    qrsDuration = 0;
    qtcInterval = 0;
    qtInterval = 0;
    pAxis = 0;
    qrsAxis = 0;
    tAxis = 0;
    rv5Amplitude = 0.0F;
    sv1Amplitude = 0.0F;
    rv5Sv1Ratio = 0.0F;
    diagnoseResult = "";
    classifyCode = 0;
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.ecgtab, menu);
    return true;
  }
  
   /**
    * The request code tells onActivityResult which screen returned: 1 is the database, 2 settings
    * and 3 re-analysis. The QR scan uses 4 through startQrCodeScan.
    */
   void launchActivity(Class<?> activityClass, int requestCode)
  {
    Intent intent = new Intent(this, activityClass);
    ECG_Main_Activity.this.startActivityForResult(intent, requestCode);
  }
  
  /**
   * No zero substitution, unlike readIntExtraOrDefault. This lets ColorTheme 0 select the dark
   * palette.
   */
  private int readIntExtra(Intent intent, String key, int defaultValue)
  {
    return intent.getIntExtra(key, defaultValue);
  }
  
  /**
   * Handles only RESULT_OK (-1). Whatever the result, it then enables re-analysis exactly when in
   * review mode and restarts the live wave at the saved speed when not in review mode.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    Logger.info("ECG_Main_Activity - onActivityResult");
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == -1) {
      switch (requestCode)
      {
      case 1: 
        Logger.info("Return from database activity.");
        // When the database screen sets dataLoaded, the screen returns to live mode and the flag
        // is cleared for next time. Otherwise it enters review mode with UPLOAD enabled and SAVE,
        // STOP and FILTER disabled.
        if (DatabaseActivity.dataLoaded)
        {
          this.drawView.reviewMode = false;
          this.uploadButton.setEnabled(false);
          this.drawView.dataChanged = false;
          DatabaseActivity.dataLoaded = false;
        }
        else
        {
          this.drawView.reviewMode = true;
          this.uploadButton.setEnabled(true);
          this.saveButton.setEnabled(false);
          this.stopButton.setEnabled(false);
          this.filterButton.setEnabled(false);
        }
        break;
      case 2: 
        Logger.info("Return from setting activity.");
        // Returning from settings in review mode stores whether draw indexes must be recalculated.
        // With source mode 0, it also copies the display mode and output format into the saved
        // speed and first lead. This path reads data without a null check.
        if (this.drawView.reviewMode)
        {
        this.drawView.resetFlag = data.getBooleanExtra("NeedRecalculateDrawIndex", false);
        if (SettingsManager.sourceMode == 0)
        {
          SettingsManager.savedSpeed = SettingsManager.ServerConfig.displayMode;
          SettingsManager.savedFirstLead = SettingsManager.ServerConfig.outputPrintFormat;
        }
        }
        else
        {
        // Outside review mode, the display mode is re-applied. ECG-net web builds send message 32
        // to the draw view and keep re-analysis hidden.
        SettingsManager.applyDisplayMode(SettingsManager.ServerConfig.ecgMode);
    	int visibility;
    	if ((ECG_Main_Activity.isWebEnabled) && (ECG_Main_Activity.isEcgNet))
    	{
    	visibility = 8;
    	this.drawView.uiHandler.sendEmptyMessage(32);
    	}
    	else
        visibility = ((reAnalysisEnabled) && (isStandardMode) && (SettingsManager.ServerConfig.ecgMode == 0)) ? View.VISIBLE : View.GONE;
        reAnalysisButton.setVisibility(visibility);  
        }
        // A device rematch requested in settings starts a rematch measurement, but only when
        // nothing is being acquired.
        if (data.getBooleanExtra("NeedRematchConnectDevice", false))
        {
          Logger.info("NeedRematchConnectDevice");
          if (!drawView.acquiring) {
            beginMeasurement(true);
          }
        }
        break;
      case 3: 
        Logger.info("Return from re-analysis activity.");
        this.reAnalysisButton.setEnabled(true);
        // A saved re-analysis sends the same save request, code 1, as the SAVE button.
        if (ReAnalysisActivity.saved) {
          this.drawView.startRequest(AppUtils.saveMessage, 1, -1);
        }
        break;
      case 4: 
        Logger.info("Return from QrCode scan activity.");
        // Parses the scanned text as JSON with Gson. Any parse error leaves qrResult null, which
        // sends message 4 and opens a blank patient dialog.
        if (data != null)
        {
          String qrCode = data.getStringExtra("QrCode");
          Logger.info("QrCode: " + qrCode);
          QrCodeResult_YST qrResult = null;
          Gson gson = new Gson();
          try
          {
            qrResult = gson.fromJson(qrCode, QrCodeResult_YST.class);
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
          Bundle patientBundle = null;
          if (qrResult != null)
          {
            patientBundle = new Bundle();
            String applyDate = "";
            String patientName = "";
            String patientGender = "";
            String idCardNo = "";
            String applyNo = qrResult.getApplyNo() != null ? qrResult.getApplyNo() : "";
            int age = -1;
            int year = 0;
            int month = 0;
            int day = 0;
            // QR payload fields are separated by '_'; the sixth is an 18-digit ID card number
            if (qrResult.getData() != null)
            {
              // Fields are read by position only as far as they exist. For example, a payload
              // split into four parts fills the apply date and name, and leaves gender and ID
              // empty.
              String[] qrFields = qrResult.getData().split("_");
              if (qrFields.length >= 3) {
                applyDate = qrFields[2];
              }
              if (qrFields.length >= 4) {
                patientName = qrFields[3];
              }
              if (qrFields.length >= 5) {
                patientGender = qrFields[4];
              }
              if (qrFields.length >= 6) {
                idCardNo = qrFields[5];
              }
              // In an 18-character ID, characters 6 to 9 are read as the year, 10 to 11 as the
              // month and 12 to 13 as the day, each through AppUtils.extractNumber. The age is
              // then worked out against today. Other lengths leave the date at 0 and the age at
              // -1, which the dialog treats as unknown.
              if (idCardNo.length() == 18)
              {
                year = Integer.valueOf(AppUtils.extractNumber(idCardNo.substring(6, 10))).intValue();
                month = Integer.valueOf(AppUtils.extractNumber(idCardNo.substring(10, 12))).intValue();
                day = Integer.valueOf(AppUtils.extractNumber(idCardNo.substring(12, 14))).intValue();
                age = calculateAge(year, month, day);
              }
            }
            // The application number fills the ID, hospital, outpatient, check and exam numbers.
            // The department and clinic item get fixed texts, and the bed number, hospital and
            // branch stay empty.
            patientBundle.putString("PatientId", applyNo);
            patientBundle.putString("PatientName", patientName);
            patientBundle.putString("PatientGender", patientGender);
            patientBundle.putInt("PatientDobYear", year);
            patientBundle.putInt("PatientDobMonth", month);
            patientBundle.putInt("PatientDobDay", day);
            patientBundle.putInt("PatientAge", age);
            patientBundle.putString("PatientHospitalNo", applyNo);
            patientBundle.putString("PatientOutPatientNo", applyNo);
            patientBundle.putString("PatientCheckNumber", applyNo);
            patientBundle.putString("PatientExamNo", applyNo);
            patientBundle.putString("PatientBedNo", "");
            patientBundle.putString("PatientApplyDate", applyDate);
            patientBundle.putString("PatientDeptName", "体检部门");
            patientBundle.putString("PatientClinicItemName", "心电检查");
            patientBundle.putString("PatientApplyHos", "");
            patientBundle.putString("PatientBranch", "");
          }
          else
          {
            messageHandler.sendEmptyMessage(4);
          }
          showNewPatientDialog(patientBundle);
        }
        break;
      default: 
        break;
      }
    }
    this.reAnalysisButton.setEnabled(drawView.reviewMode);
    if (!this.drawView.reviewMode) {
      this.drawView.restartWave(SettingsManager.savedSpeed);
    }
  }
  
  /**
   * Dispatches by button id. Most branches disable their own button first, so a double tap cannot
   * open the same dialog or activity twice.
   */
  @Override
  public void onClick(View view)
  {
	int requestCode;
	if (view.getId() == R.id.NEWPATIENT)
	{
	this.newPatientButton.setEnabled(false);
	this.startButton.setEnabled(false);
	ECG_DrawView.clearPatientInfo();
	ECG_Analysis.isAnalysisSucess = false;
	ECG_Analysis.isSampleDone = false;
	this.selectedIndex = 0;
    SettingsManager.applyDisplayMode(SettingsManager.ServerConfig.ecgMode);
    this.drawView.restartWave(SettingsManager.savedSpeed);
    this.drawView.postRect(this.drawView.waveRect);
    Bundle localBundle = null;
    showNewPatientDialog(localBundle);
    }
    else if (view.getId() == R.id.START)
    {
      // When not acquiring, isGoodwill builds require a patient ID before starting. When acquiring
      // at 0 recorded seconds, the pacemaker and special-mark flags are set and lastDrawnIndex is
      // zeroed before the position resets. A negative count returns without resetting.
      if (!this.drawView.acquiring)
      {
        if (isGoodwill && ((ECG_DrawView.patientIdText == null) || (ECG_DrawView.patientIdText.isEmpty())))
        {
          AppUtils.showCenteredToast(this, patientIdEmptyMsg);
        }
        else {
          startMeasurement();
        }
      }
      else
      {
        if (ECG_DrawView.recordSeconds == 0)
        {
          ECG_DrawView.pacemakerFlag = true;
          ECG_DrawView.specialMarkFlag = true;
          ECG_DrawView.lastDrawnIndex = 0;
        }
        else if (ECG_DrawView.recordSeconds < 1) {
          return;
        }
        this.drawView.resetPosition();
      }
    }
    else if (view.getId() == R.id.STOP)
    {
      // This calls the draw view's own stopDrawing with true, not this activity's stopDrawing, so
      // the acquisition object is not released here.
      drawView.stopDrawing(true);
    }
    else if (view.getId() == R.id.REANALYSIS)
    {
      // Disabled until re-analysis returns. Case 3 of onActivityResult enables it again.
      this.reAnalysisButton.setEnabled(false);
      Class<?> activityClass = ReAnalysisActivity.class;
      requestCode = 3;
	  launchActivity(activityClass, requestCode);
    }
    else if (view.getId() == R.id.SPEED)
    {
      // changeScale(false) steps the speed and changeScale(true), under GAIN, steps the gain. Both
      // first clear the pressed draw-view button.
      this.drawView.pressedIndex = -1;
      this.drawView.changeScale(false);
    }
    else if (view.getId() == R.id.GAIN)
    {
      this.drawView.pressedIndex = -1;
      this.drawView.changeScale(true);
    }
     else if (view.getId() == R.id.SAVE)
     {      
       // Save request code 1, the same code used after a saved re-analysis.
       this.saveButton.setEnabled(false);
       this.drawView.startRequest(AppUtils.saveMessage, 1, -1);
     }
	  else if (view.getId() == R.id.FILTER)
      {
       // Drawing stops before the filter dialog (type 0) opens. RefreshCallback receives the
       // dialog's outcome.
       this.filterButton.setEnabled(false);
       this.drawView.stop();
       int style = 0;
       ExportDialogFragment dialogFragment = new ExportDialogFragment();
       dialogFragment.setDialogType(style);
       dialogFragment.setCallback(new RefreshCallback(this));
       dialogFragment.show(getFragmentManager(), "CustomDialogFragment");
	  }
      else if (view.getId() == R.id.UPLOAD)
      {
    	// With ECG-net and a local account, the login dialog opens again, as a non-startup login
    	// with checkedCount 1. Otherwise UPLOAD is disabled and the upload starts: isYbt resets
    	// playback, and other builds send request code 10 with the upload-prepare text.
    	if ((isEcgNet) && (LoginManager.hasLocalAccount))
    	{
        LoginManager.isStartupLogin = false;
        LoginManager.checkedCount = 1;
        instance.showEcgNetLoginDialog(this);
    	}
        else {
         this.uploadButton.setEnabled(false);
         uploadRequested = true;
         if (isYbt)
         this.drawView.resetPlaybackState();
       	else
       	{
         String token;
         token = FtpUploadThread.uploadStartMsg;
         drawView.startRequest(token, 10, -1);
         }
    	}
      }
    else if (view.getId() == R.id.DATABASE)
    {
      this.databaseButton.setEnabled(false);
      // The database opens directly for isHuankang, when database password protection is off, or
      // when the password is empty. Otherwise the password dialog opens with flag false, meaning
      // the database.
      if (isHuankang || (!SettingsManager.ServerConfig.passwordDatabaseEnable) || (SettingsManager.ServerConfig.password.equals("")))
      {
        Class<?> activityClass = DatabaseActivity.class;
        requestCode = 1;
        launchActivity(activityClass, requestCode);
      }
      else {
        showPasswordDialog(this, false);
      }
    }
    else if (view.getId() == R.id.SETTING)
    {
      this.settingButton.setEnabled(false);
      // When skipAuth is false and a password is set, outside isHuankang, the password dialog
      // opens with flag true for settings. Otherwise settings are restored on the draw view before
      // SettingActivity starts.
      if (!skipAuth)
      {
        Logger.info(SettingsManager.ServerConfig.password == null ? "Password: null" : "Password: not null");
        if (!isHuankang && !SettingsManager.ServerConfig.password.equals(""))
        {
          showPasswordDialog(this, true);
          return;
        }
        this.drawView.restoreSettings();
      }
      Class<?> activityClass = SettingActivity.class;
      requestCode = 2;
      launchActivity(activityClass, requestCode);
    }
    else if (view.getId() == R.id.EXIT)
    {
      this.exitButton.setEnabled(false);
      // These editions, or a caller that turned exitConfirm off, exit at once without killing the
      // process. Other builds ask first, and is2Snails uses its own submit texts.
      if ((isBiochem) || (isHyhs) || (isDatawe) || (!exitConfirm))
      {
        killOnExit = false;
        exitActivity();
      }
      else
      {
        String message;
        String title;
        if (is2Snails)
        {
          message = this.submitPrompt;
          title = this.exitConfirmPrompt2Snails;
        }
        else
        {
          message = this.exitPrompt;
          title = this.exitConfirmPrompt;
        }
        showAlertDialog(this, message, title);
      }
    }
  }
               
  /**
   * Sets up the activity in a fixed order. Logging and storage permission come first, then window
   * flags and layout, native libraries and version text, display metrics and preferences, the
   * launch intent, views and strings, folders, registration, the receiver, settings and the
   * Bluetooth service. An ECG-net login may follow.
   */
  @Override
  protected void onCreate(Bundle bundle)
  {
	  super.onCreate(bundle);
	  // Set first, so that listeners and the crash handler created below can reach this activity.
	  instance = this;
	  if (skipAuth)
	  {
	  Logger.Level logLevel = Logger.Level.Verbose;
	  // Verbose logging is configured only when skipAuth is set. The second argument is null
	  // unless verboseLog is on.
	  Logger.configure(logLevel, verboseLog ? logLevel : null);
	  }
	// The empty branch covers logging off, a system version below 23, or access already granted.
	// Otherwise storage access is requested and storagePermissionRequested is set, so that the
	// first answer is used only to clear that flag.
	if ((!Logger.enabled) || (Build.VERSION.SDK_INT < 23) || (Build.VERSION.SDK_INT >= 23) && (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0))
	  {
	  }
	  else
	  {
	  storagePermissionRequested = true;
	  ActivityCompat.requestPermissions(this, storagePermissions, 2);
	  }
	  Logger.info("onCreate");	  
	  if ((brightScreenEnabled) && (!isStandardMode))
	  {
	  WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
	  // Full brightness applies only when bright screen is enabled and the build is not in
	  // standard mode.
	  layoutParams.screenBrightness = 1.0F;
	  getWindow().setAttributes(layoutParams);
	  }
	  // 1024 is FLAG_FULLSCREEN, 128 is FLAG_KEEP_SCREEN_ON and feature 1 is FEATURE_NO_TITLE.
	  // requestWindowFeature must come before setContentView.
	  getWindow().setFlags(1024, 1024);
	  getWindow().addFlags(128);
	  requestWindowFeature(1);
	if (isLandscape)
	  setRequestedOrientation(6);
	else
	  setRequestedOrientation(0);
     // The first matching edition flag picks the layout, in the order isXiekang, isBiochem,
     // isDatawe, is2Snails, then the default layout.
     setContentView((isXiekang) ? R.layout.activity_ecgtab_xiekang  : (isBiochem) ? R.layout.activity_ecgtab_high_dpi
    		       : (isDatawe) ? R.layout.activity_ecgtab_datawe  : (is2Snails) ? R.layout.activity_ecgtab_2snails : R.layout.activity_ecgtab);
	  BluetoothOperation.adapter = BluetoothAdapter.getDefaultAdapter();
	  language = AppUtils.detectLanguage();
	  // Without a Bluetooth adapter, or if the analysis library fails to load, the activity exits.
	  if (BluetoothOperation.adapter == null || !ECG_Analysis.loadLibrary())
	    exitActivity();
	  ECG_StandardFormat.loadLibrary();
	  if ((isEcgNet) && (isWebEnabled))
	    System.loadLibrary("web_client");
	  // Needs the analysis, format and web libraries loaded above, because it asks each of them
	  // for its version.
	  buildVersionString();
	  DisplayMetrics displayMetrics = new DisplayMetrics();
	  getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	  screenHeight = displayMetrics.heightPixels;
	  screenWidth = displayMetrics.widthPixels;
	  screenDensity = (float)displayMetrics.densityDpi / 5.3F;
	  // Opened before readLaunchIntent, which saves several extras through it.
	  AppUtils.prefs = getSharedPreferences("ECGTAB_CONFIG", Context.MODE_PRIVATE);
	  readLaunchIntent();
	  bindViews();	
	  this.gestureDetector = new GestureDetector(this, this);
	  this.saveButton.setEnabled(false);
	  this.stopButton.setEnabled(false);
	  this.filterButton.setEnabled(false);
	  loadStrings();
	  // Creates the folders now if storage access is held. Otherwise the request's answer creates
	  // them in onRequestPermissionsResult, or exits when access is denied.
	  if ((Build.VERSION.SDK_INT < 23) || (Build.VERSION.SDK_INT >= 23) && (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0))
	  {
	    createDataDirectories();
	  }
	  else
	  {
	  ActivityCompat.requestPermissions(this, storagePermissions, 2);
	  }
	  authPassed = false;
	  // "none" marks an identifier that was never stored. The registration branch below tests for
	  // all three being "none".
	  String wifiAddress = AppUtils.prefs.getString("LOCAL_WIFI_ADDRESS", "none");
	  String bluetoothAddress = AppUtils.prefs.getString("LOCAL_BLUETOOTH_ADDRESS", "none");
	  String cupInfo = AppUtils.prefs.getString("LOCAL_CUP_INFO", "none");
	  String existingRegCode = AppUtils.prefs.getString("Regedit_Code", "none");
	  this.machineCode = ECG_Analysis.getMachineCode(this, wifiAddress, bluetoothAddress, cupInfo);
	  // Registration check against the machine code unless authorization is skipped
	  if (skipAuth)
	  {
	  authPassed = true;
	  }
	  else {
      if ((this.machineCode == null) || (this.machineCode.isEmpty()))
      {
        exitActivity();
      }
      else
      {
        // The expected code comes from the machine code, with 1 for web builds and 0 otherwise,
        // and is compared with the stored code ignoring case. When all three stored identifiers
        // are "none" but a code exists, the new code is saved and accepted. Any other mismatch
        // opens the registration dialog.
        String generatedRegCode = ECG_Analysis.getSerialNum(this.machineCode, isWebEnabled ? 1 : 0);
        if (!existingRegCode.equalsIgnoreCase(generatedRegCode))
        {
          if ((wifiAddress.equals("none")) && (bluetoothAddress.equals("none")) && (cupInfo.equals("none")) && (!existingRegCode.equals("none")))
          {
            SharedPreferences.Editor localEditor = AppUtils.prefs.edit();
            localEditor.putString("Regedit_Code", generatedRegCode);
            localEditor.commit();
            authPassed = true;
          }
          else
          {
            showMachineDialog(this, R.layout.dialog_start_auth, R.id.start_auth_dialog, this.serialNumPrompt, this.machineCode);
          }
        }
        else {
          authPassed = true;
        }
        // The crash handler is installed only on this path, that is, with skipAuth false and a
        // non-empty machine code.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandlerApp());
      }
	  }
	  this.receiverFilter = new IntentFilter();
	  this.receiverFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
	  this.receiverFilter.addAction("android.intent.action.ACTION_SHUTDOWN");
	  this.receiverFilter.addAction("android.intent.action.SCREEN_OFF");
	  this.receiverFilter.addAction("android.intent.action.SCREEN_ON");
	  this.receiverFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
	  this.receiverFilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
	  // Registered here and unregistered in onDestroy. It must stay the same stateReceiver
	  // instance for the unregister call to match.
	  registerReceiver(stateReceiver, receiverFilter);
	  // Settings load with the app's version code before the options and display mode that depend
	  // on them.
	  SettingsManager.loadSettings(AppUtils.getVersionCode(this));
	  SettingContentFragment.initOptions(this);
	  SettingsManager.applyDisplayMode(SettingsManager.ServerConfig.ecgMode);
	  // Same visibility rule as prepareRecording. The button is enabled only for a file-view
	  // launch, where a record is already loaded.
	  reAnalysisButton.setVisibility(((isWebEnabled) && (isEcgNet)) ? View.GONE : (reAnalysisEnabled) && (isStandardMode) && (SettingsManager.ServerConfig.ecgMode == 0) ? View.VISIBLE : View.GONE);
	  if (launchMode == 2)
	  {
      this.reAnalysisButton.setEnabled(true);
	  }
	  else {
	  this.reAnalysisButton.setEnabled(false);
	  }
	  // The listener is registered before the service starts and binds, so early adapter events
	  // are not missed.
	  this.serviceBinder = new ServiceBinder(this);
	  this.serviceBinder.registerBluetoothAdapterListener(bluetoothListener);
	  this.serviceBinder.doStartService();
	  this.serviceBinder.doBindService();
	// The startup login opens only after registration passed, in ECG-net web builds, with its
	// progress and counters reset.
	if ((authPassed) && (isEcgNet) && (isWebEnabled))
	{
	LoginManager.isStartupLogin = true;
	LoginManager.loginInProgress = false;
	LoginManager.checkedCount = 0;
	showEcgNetLoginDialog(this);
	}
	}
  
  /**
   * Releases what onCreate set up: the service binding and listener, the USB and state receivers,
   * the acquisition resources and the button bitmaps. Then it either kills the process or, when
   * killOnExit was cleared, sets it back to true for the next run. Any failure while dismissing
   * the progress dialog is ignored.
   */
  @Override
  protected void onDestroy()
  {
    Logger.info("ECG_Main_Activity - onDestroy");
    super.onDestroy();
	try 
	{ 
	ProgressDialogs.dismiss();
	}
	catch (Exception e) {}
	this.serviceBinder.doUnbindService();
	this.serviceBinder.unregisterBluetoothAdapterListener(bluetoothListener);
	this.drawView.acquisition.usbTransport.unregisterReceiver();
	unregisterReceiver(stateReceiver);
	this.drawView.acquisition.release();
	this.drawView.recycleBitmaps(drawView.buttonBitmaps);
	this.drawView.acquisition.closeResources();
	this.drawView.acquisition.ibridgeReader.release();
    if (killOnExit) 
	{
	Logger.info("Kill process.");	
    android.os.Process.killProcess(android.os.Process.myPid());
	} 
	else
	{
	Logger.info("Don't kill process.");	
    killOnExit = true;
	}
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
	Logger.info("keyCode:" + keyCode);
    // Only the first press of back counts, not repeats. It follows the same confirm-or-exit choice
    // as the EXIT button, and returns without calling the superclass for that key.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
    {
     if ((!isHyhs) && (!isDatawe) && (exitConfirm))
     {
      String message;
      String title;
      if (is2Snails)
      {
        message = this.submitPrompt;
        title = this.exitConfirmPrompt2Snails;
      }
      else
      {
        message = this.exitPrompt;
        title = this.exitConfirmPrompt;
      }
      showAlertDialog(this, message, title);
     }
     else
     {
      killOnExit = false;
      exitActivity();
     }
      return false;
    }
    if (keyCode == KeyEvent.KEYCODE_HOME)
    {
      event.getRepeatCount();
    }
    return super.onKeyDown(keyCode, event);
  }
  
  @Override
  protected void onRestart()
  {
    Logger.info("ECG_Main_Activity - onRestart()");
    super.onRestart();
  }

  /**
   * Closes the current dialog, then opens the scanner with request code 4. It is reached after the
   * camera grant with request code 3.
   */
  public void startQrCodeScan()
  {
    AppUtils.dismissDialog();
    startActivityForResult(new Intent(this, ScanActivity.class), 4);
  }
  
/**
 * Deletes temporary recordings when the database is off, and stops drawing. A file-view launch
 * then goes through draw-view request 23 with the generating text. An ECG-net login in progress
 * without a local account goes through request 23 with the logout text. Every other case sets the
 * result and finishes.
 */
public void exitActivity()
{
 if (!databaseEnabled)
 {
  // Only the first 10 names are handled. For example, a.xml&b.xml deletes dataDir + a.xml and
  // dataDir + b.xml when they exist.
  String[] fileNameArray = savedFileNames.split("&");
  for (int i = 0; i < 10; i++) {
    if (i < fileNameArray.length)
    {
      File tmpFile = new File(AppUtils.AppPaths.dataDir + fileNameArray[i]);
      if (tmpFile.exists()) {
        tmpFile.delete();
      }
    }
  }
 }
 stopDrawing();
 if (launchMode == 2)
    this.drawView.startRequest(ECG_DrawView.generatingPrompt, 23, -1);
  else
  {
  if ((isWebEnabled) && (isEcgNet) && (LoginManager.loginInProgress) && (LoginManager.hasLocalAccount == false))
  {
  this.drawView.startRequest(LoginManager.loggingOut, 23, -1);
  } 
  else
  {
  setAnalysisResult();
  finish();
  }
  }
}

/**
 * Copies the localized resource strings into static fields of AppUtils, ECG_DrawView, the
 * Bluetooth, upload and download helpers, the dialogs and this class. It must run after bindViews,
 * because some targets are fields of the draw view. Upload and download texts load only in web
 * builds, and login texts only in ECG-net web builds.
 */
public void loadStrings()
{

  AppUtils.machineLabel = getResources().getString(R.string.st_title_ok);
  AppUtils.printerLabel = getResources().getString(R.string.st_title_cancel);
  AppUtils.emailLabel = getResources().getString(R.string.db_query);
  AppUtils.maleLabel = getResources().getString(R.string.prompt_man);
  AppUtils.femaleLabel = getResources().getString(R.string.prompt_women);
  AppUtils.timeFormat = getResources().getString(R.string.prompt_checkTime);
  AppUtils.unitMm = getResources().getString(R.string.prompt_input_age);
  AppUtils.patientIdLabel = getResources().getString(R.string.prompt_connect_failed);
  AppUtils.hospitalName = getResources().getString(R.string.prompt_initdata);
  AppUtils.heightLabel = getResources().getString(R.string.prompt_xml_parse_failed);
  AppUtils.saveMessage = getResources().getString(R.string.prompt_saving);
  AppUtils.departmentLabel = getResources().getString(R.string.prompt_analysising);
  AppUtils.phoneLabel = getResources().getString(R.string.pd_tv_id);
  AppUtils.addressLabel = getResources().getString(R.string.pd_tv_apply_no);
  AppUtils.reportTitle = getResources().getString(R.string.pd_tv_outname);
  AppUtils.ageLabel = getResources().getString(R.string.pd_tv_age);
  AppUtils.hospitalAddress = getResources().getString(R.string.pd_tv_birthday);
  AppUtils.doctorName = getResources().getString(R.string.pd_tv_gender);
  AppUtils.deviceNumber = getResources().getString(R.string.speed);
  AppUtils.operatorName = getResources().getString(R.string.gain);
  // The four filter labels get a trailing colon appended.
  AppUtils.acFilterLabel = getResources().getString(R.string.st_tv_filter_ac) + ":";
  AppUtils.remarkText = getResources().getString(R.string.st_tv_filter_bl) + ":";
  AppUtils.conclusionText = getResources().getString(R.string.st_tv_filter_emg) + ":";
  AppUtils.summaryText = getResources().getString(R.string.st_tv_filter_lp) + ":";
  AppUtils.heartRateLabel = getResources().getString(R.string.prompt_record_time);
  AppUtils.rhythmLabel = getResources().getString(R.string.prompt_record_second);
  AppUtils.visitTypeLabel = getResources().getString(R.string.prompt_patient_info);
  AppUtils.reviewerLabel = getResources().getString(R.string.prompt_patient_confirm_info);
  AppUtils.dateFormat = getResources().getString(R.string.prompt_minnesotacode);
  ECG_DrawView.saveSuccessMsg = getResources().getString(R.string.prompt_save_success);
  this.drawView.disconnectedText = getResources().getString(R.string.prompt_bluetooth_close);
  this.drawView.infoTextB = getResources().getString(R.string.prompt_connecting);
  this.drawView.infoTextC = getResources().getString(R.string.prompt_loading_data);
  this.drawView.resultTitleA = getResources().getString(R.string.prompt_making_pdf);
  this.drawView.resultTitleB = getResources().getString(R.string.prompt_making_jpge);
  this.drawView.measureTitle = getResources().getString(R.string.prompt_analysis);
  this.drawView.diagnosisTitle = getResources().getString(R.string.prompt_analysis_result);
  this.drawView.resultTitleE = getResources().getString(R.string.prompt_scanning_device);
  this.drawView.resultTitleF = getResources().getString(R.string.prompt_rescanning);
  this.drawView.saveFailText = getResources().getString(R.string.prompt_save_failed);
  this.drawView.resultTitleH = getResources().getString(R.string.prompt_openpdf_failed);
  this.exitPrompt = getResources().getString(R.string.prompt_exit);
  this.submitPrompt = getResources().getString(R.string.prompt_submit_2snails);
  this.exitConfirmPrompt = getResources().getString(R.string.prompt_is_exit);
  this.exitConfirmPrompt2Snails = getResources().getString(R.string.prompt_is_exit_2snails);
  this.regeditSuccessMsg = getResources().getString(R.string.prompt_regedit_success);
  this.serialWrongMsg = getResources().getString(R.string.prompt_serial_wrong);
  this.outPdfLabel = getResources().getString(R.string.prompt_out_PDF);
  this.outJpegLabel = getResources().getString(R.string.prompt_out_JPEG);
  this.outStyleLabel = getResources().getString(R.string.prompt_out_style);
  this.saveDataPrompt = getResources().getString(R.string.prompt_save_data);
  this.saveTitle = getResources().getString(R.string.prompt_save_title);
  this.filterParamLabel = getResources().getString(R.string.filter_param);
  this.serialNumPrompt = getResources().getString(R.string.prompt_input_serialnum);
  this.idRepeatMsg = getResources().getString(R.string.prompt_id_repeat);
  patientIdEmptyMsg = getResources().getString(R.string.prompt_patient_id_empty);
  machineNumEmptyMsg = getResources().getString(R.string.prompt_machine_num_empty);
  hl7FindingMsg = getResources().getString(R.string.prompt_hl7_finding);
  hl7FoundPatientMsg = getResources().getString(R.string.prompt_hl7_found_patient);
  hl7NotFoundMsg = getResources().getString(R.string.prompt_hl7_not_found_patient);
  hl7ErrorMsg = getResources().getString(R.string.prompt_hl7_error);
  ecgnetFoundMsg = getResources().getString(R.string.prompt_ecgnet_found);
  ecgnetErrorMsg = getResources().getString(R.string.prompt_ecgnet_error);
  ecgnetQueryingMsg = getResources().getString(R.string.prompt_ecgnet_querying);
  patientIdCheckNumEmptyMsg = getResources().getString(R.string.prompt_patient_id_checknum_empty);
  qrCodeErrorMsg = getResources().getString(R.string.prompt_qr_code_error);
  versionReleaseText = getResources().getString(R.string.selection_about_version_release);
  versionFullText = getResources().getString(R.string.selection_about_version_full);
  
  BluetoothOperation.secondaryName = getResources().getString(R.string.prompt_leadoff);
  BluetoothOperation.tertiaryName = getResources().getString(R.string.prompt_openning);
  BluetoothOperation.quaternaryName = getResources().getString(R.string.prompt_confirm);
  BluetoothOperation.primaryName = getResources().getString(R.string.prompt_open_failed);
  BluetoothOperation.targetAddress = getResources().getString(R.string.prompt_pairing);
  BluetoothOperation.quinaryName = getResources().getString(R.string.prompt_open_title);
  BluetoothOperation.senderKeyByte = getResources().getString(R.string.prompt_starting);
  AppUtils.axisLabel = getResources().getString(R.string.prompt_demo);
  AppUtils.noDataMessage = getResources().getString(R.string.prompt_pre_sampling);
  if (isWebEnabled)
  {
  FtpUploadThread.uploadMessage = getResources().getString(R.string.prompt_uploading);
  FtpUploadThread.uploadTipMsg = getResources().getString(R.string.prompt_upload_urgent_case);
  FtpUploadThread.requestKey = getResources().getString(R.string.prompt_upload_report_sending);
  DatabaseActivity.unusedPromptText = getResources().getString(R.string.database_prompt_case_status_failed);
  FtpUploadThread.uploadFailedMsg = getResources().getString(R.string.prompt_upload_failed);
  FtpUploadThread.uploadSuccessMsg = getResources().getString(R.string.prompt_upload_success_auto);
  FtpUploadThread.uploadedCountFormat = getResources().getString(R.string.prompt_upload_success);
  FtpUploadThread.uploadSuccessWithCaseNoPrompt = getResources().getString(R.string.prompt_upload_suc_with_case_no);
  FtpUploadThread.zipFailedPrompt = getResources().getString(R.string.prompt_zip_failed);
  FtpUploadThread.uploadYesPrompt = getResources().getString(R.string.prompt_upload_yes);
  FtpUploadThread.uploadNoPrompt = getResources().getString(R.string.prompt_upload_no);
  FtpUploadThread.uploadStartMsg = getResources().getString(R.string.prompt_upload_prepare);
  FtpUploadThread.openDelimiter = getResources().getString(R.string.prompt_upload);
  DatabaseActivity.uploadingFilePrompt = getResources().getString(R.string.prompt_upload_record);
  // ECG-net builds use their own no-case upload text and also load the text for an upload aborted
  // because a report exists.
  if (isEcgNet) 
  {
  FtpUploadThread.uploadHintMsg = getResources().getString(R.string.prompt_upload_abort_by_has_report);
  FtpUploadThread.noFileUploadedMessage = getResources().getString(R.string.prompt_upload_no_case_ecgnet);
  }
  else
  FtpUploadThread.noFileUploadedMessage = getResources().getString(R.string.prompt_upload_no_case);
  FtpDownloadThread.username = getResources().getString(R.string.prompt_downloading);
  FtpDownloadThread.remotePath = getResources().getString(R.string.prompt_download);
  DatabaseActivity.downloadingFilePrompt = getResources().getString(R.string.prompt_download_record);
  FtpDownloadThread.password = getResources().getString(R.string.prompt_download_prepare);
  FtpDownloadThread.connectFailedMessage = getResources().getString(R.string.prompt_download_failed);
  FtpDownloadThread.downloadedCountFormat = getResources().getString(R.string.prompt_download_suc_with_report_no);
  FtpDownloadThread.noReportMessage = getResources().getString(R.string.prompt_download_no_report);
  }
  SettingsManager.colorSettingPrompt = getResources().getString(R.string.prompt_colorsetting);
  SettingsManager.colorDefaultPrompt = getResources().getString(R.string.prompt_colordefault);
  SettingsManager.serverAddress = getResources().getString(R.string.prompt_enter_password);
  SettingsManager.localPath = getResources().getString(R.string.prompt_password_error);
  ECG_DrawView.generatingPrompt = getResources().getString(R.string.prompt_generating);
  ECG_DrawView.exportingPrompt = getResources().getString(R.string.prompt_exporting);
  ECG_DrawView.preparingPrompt = getResources().getString(R.string.prompt_prepareing);
  ECG_DrawView.exportSuccessPrompt = getResources().getString(R.string.prompt_export_success);
  ECG_DrawView.exportFailedPrompt = getResources().getString(R.string.prompt_export_failed);
  ECG_DrawView.reportGettingPrompt = getResources().getString(R.string.prompt_get_report_getting);
  ECG_DrawView.reportFailNetworkPrompt = getResources().getString(R.string.prompt_get_report_get_fail_network);
  ECG_DrawView.reportFailErrCodePrompt = getResources().getString(R.string.prompt_get_report_get_fail_errcode);
  ECG_DrawView.reportFailUrlPrompt = getResources().getString(R.string.prompt_get_report_get_fail_url);
  ECG_DrawView.reportDownloadingPrompt = getResources().getString(R.string.prompt_get_report_downloading);
  ECG_DrawView.reportDownloadFailPrompt = getResources().getString(R.string.prompt_get_report_download_fail);
  ECG_DrawView.reportExistTitle = getResources().getString(R.string.prompt_get_report_exist_title);
  ECG_DrawView.reportExistContent = getResources().getString(R.string.prompt_get_report_exist_content);
  ECG_DrawView.previousAgeText = getResources().getString(R.string.prompt_deleting);
  ECG_DrawView.statusFormat = getResources().getString(R.string.prompt_login_status);
  ECG_DrawView.statusOnline = getResources().getString(R.string.prompt_login_status_online);
  ECG_DrawView.statusOffline = getResources().getString(R.string.prompt_login_status_offline);
  SettingContentFragment.clearWorklistTitle = getResources().getString(R.string.worklist_clear_title);
  SettingContentFragment.clearWorklistMessage = getResources().getString(R.string.worklist_clear_content);
  SettingContentFragment.alertTitleUnused = getResources().getString(R.string.worklist_clear_successful);
  SettingContentFragment.rematchTitle = getResources().getString(R.string.rematch_device_confirm_title);
  SettingContentFragment.rematchMessage = getResources().getString(R.string.rematch_device_confirm_content);
  SettingContentFragment.deviceNameUnused = getResources().getString(R.string.rematch_device_successful);
  SettingContentFragment.alertMessageUnused = getResources().getString(R.string.password_modify_successful);
  SettingContentFragment.alertButtonUnused = getResources().getString(R.string.password_modify_origin_error);
  SettingContentFragment.wideGridColorName = getResources().getString(R.string.password_modify_different);
  SettingContentFragment.passwordModifyTitle = getResources().getString(R.string.password_modify_title);
  SettingContentFragment.passwordModifyMessage = getResources().getString(R.string.password_modify_content);
  DatabaseActivity.checkAllText = getResources().getString(R.string.database_select_select_all);
  DatabaseActivity.uncheckAllText = getResources().getString(R.string.database_select_deselect_all);
  DatabaseActivity.uploadedText = getResources().getString(R.string.database_search_upper_judge);
  DatabaseActivity.uploadJudgedText = getResources().getString(R.string.database_search_end_judge);
  DatabaseActivity.uploadFailedStatus = getResources().getString(R.string.database_search_net_store);
  DatabaseActivity.uploadedStatusSimple = getResources().getString(R.string.database_search_upload_uploaded);
  DatabaseActivity.notUploadedText = getResources().getString(R.string.database_search_upload_not_uploaded);
  DatabaseActivity.downloadedText = getResources().getString(R.string.database_search_download_downloaded);
  DatabaseActivity.notDownloadedText = getResources().getString(R.string.database_search_download_not_downloaded);
  DatabaseActivity.exportedText = getResources().getString(R.string.database_search_export_exported);
  DatabaseActivity.notExportedText = getResources().getString(R.string.database_search_export_not_exported);
  DatabaseActivity.emptyText = getResources().getString(R.string.database_search_time_unspecified);
  DatabaseActivity.leadMode12Text = getResources().getString(R.string.database_search_lead_mode_12);
  DatabaseActivity.leadMode6Text = getResources().getString(R.string.database_search_lead_mode_6);
  DatabaseActivity.networkDisconnectedText = getResources().getString(R.string.prompt_network_disconnected);
  ExportDialogFragment.reportButtonText = getResources().getString(R.string.dialog_title_update);
  ExportDialogFragment.worklistButtonText = getResources().getString(R.string.dialog_title_update_s);
  ExportDialogFragment.defaultButtonText = getResources().getString(R.string.dialog_title_delete);
  ExportDialogFragment.titleSettings = getResources().getString(R.string.dialog_title_filter);
  ExportDialogFragment.titleExport = getResources().getString(R.string.dialog_title_export);
  ExportDialogFragment.titleReport = getResources().getString(R.string.dialog_title_exam_date);
  ExportDialogFragment.titleResult = getResources().getString(R.string.dialog_title_template);
  ExportDialogFragment.titleIndex = getResources().getString(R.string.dialog_title_select);
  ExportDialogFragment.titleImgFormat = getResources().getString(R.string.dialog_title_print);
  ExportDialogFragment.alertTitle = getResources().getString(R.string.worklist_update_title);
  ExportDialogFragment.alertMessage = getResources().getString(R.string.worklist_update_content);
  ExportDialogFragment.titlePatient = getResources().getString(R.string.worklist_updating);
  ExportDialogFragment.titleDisplay = getResources().getString(R.string.worklist_update_successful);
  ExportDialogFragment.titleFormat = getResources().getString(R.string.worklist_update_failed);
  ECG_Main_Activity.passwordErrorTitle = getResources().getString(R.string.password_error_title);
  ECG_Main_Activity.passwordErrorContent = getResources().getString(R.string.password_error_content);
 if ((isWebEnabled) && (isEcgNet))
 {
 LoginManager.loginTitle = getResources().getString(R.string.ecgnet_login_title);
 LoginManager.loggingIn = getResources().getString(R.string.ecgnet_logging_in);
 LoginManager.loginStatFailed = getResources().getString(R.string.ecgnet_login_stat_failed);
 LoginManager.loginStatPasswordError = getResources().getString(R.string.ecgnet_login_stat_password_error);
 LoginManager.loginStatSuccess = getResources().getString(R.string.ecgnet_login_stat_success);
 LoginManager.loginStatAbnormal = getResources().getString(R.string.ecgnet_login_stat_abnormal);
 // loggingOut is the text exitActivity hands to the draw view while logging out.
 LoginManager.loggingOut = getResources().getString(R.string.ecgnet_logging_out);
 LoginManager.loginStatOfflineSuccess = getResources().getString(R.string.ecgnet_login_stat_offline_success);
 LoginManager.loginStatOfflineIdError = getResources().getString(R.string.ecgnet_login_stat_offline_id_error);
 LoginManager.loginStatOfflinePasswordError = getResources().getString(R.string.ecgnet_login_stat_offline_password_error);
 LoginManager.loginStatOfflineServerError = getResources().getString(R.string.ecgnet_login_stat_offline_server_error);
 LoginManager.loginStatOfflinePortError = getResources().getString(R.string.ecgnet_login_stat_offline_port_error);
 LoginManager.promptAccountEmpty = getResources().getString(R.string.ecgnet_prompt_account_empty);
 LoginManager.promptPasswordEmpty = getResources().getString(R.string.ecgnet_prompt_password_empty);
 LoginManager.promptIpEmpty = getResources().getString(R.string.ecgnet_prompt_ip_empty);
 LoginManager.portEmptyPrompt = getResources().getString(R.string.ecgnet_prompt_port_empty);
}
}

/**
 * Fills the AppPaths version fields from the app and each loaded library, then builds a build tag
 * in accountName. For example, no root requirement, web on, ECG-net on, standard mode and no
 * edition flags give -BU0E-GEN.
 */
public void buildVersionString()
{
  AppUtils.AppPaths.accountId = (!useFixedVersion) ? AppUtils.getVersionName(this) : versionName;
  AppUtils.AppPaths.hospitalCode = ("" + ECG_Analysis.GetLibVersion());
  AppUtils.AppPaths.deviceCode = ("" + ECG_StandardFormat.GetFileFormatLibVersion());
  AppUtils.AppPaths.appSecret = DcmHl7Client.VersionCode();
  if ((isEcgNet) && (isWebEnabled)) {
	AppUtils.AppPaths.cachedToken = ("" + WEB_ClientInterface.GetWebLibVersion());
  }
  // Build tag: feature flags followed by the vendor variant
  AppUtils.AppPaths.accountName = "-";
  // The tag is "-BU", then S or 0 for needRoot, then E, N or 0 for the web and ECG-net flags, then
  // "-".
  AppUtils.AppPaths.accountName += "BU";
  AppUtils.AppPaths.accountName += needRoot ? "S" : "0";
  AppUtils.AppPaths.accountName += (isWebEnabled) ? (isEcgNet) ? "E" : "N" : "0";
  AppUtils.AppPaths.accountName += "-";
// The first true flag in this chain wins, so non-standard mode gives R whatever edition flags are
// set. isLandscape picks its suffix by isDi.
if (!isStandardMode)
  AppUtils.AppPaths.accountName += "R";
else if (isHolter)
  AppUtils.AppPaths.accountName += "HOLTER";
else if (isSonka)
  AppUtils.AppPaths.accountName += "SONKA";
else if (isGoodwill)
  AppUtils.AppPaths.accountName += "GOODWILL";
else if (isBiochem)
  AppUtils.AppPaths.accountName += "BIOCHEM";
else if ((isXiekang) || (isVendorF))
  AppUtils.AppPaths.accountName += "XIEKANG";
else if (isMsunsoft)
  AppUtils.AppPaths.accountName += "MSUNSOFT";
else if (isHyhs)
  AppUtils.AppPaths.accountName += "HYHS";
else if (isDatawe)
  AppUtils.AppPaths.accountName += "DATAWE";
else if (isSannuo)
  AppUtils.AppPaths.accountName += "SANNUO";
else if (isZc)
  AppUtils.AppPaths.accountName += "ZC";
else if (isLandscape)
  AppUtils.AppPaths.accountName += (isDi) ? "DI" : "ZTE";
else if (isSunrise)
  AppUtils.AppPaths.accountName += "SUNRISE";
else if (isTianwei)
  AppUtils.AppPaths.accountName += "TIANWEI";
else if (isJinco)
  AppUtils.AppPaths.accountName += ((isJincoK) ? "JINCO-K" : "JINCO");
else if (is2Snails)
  AppUtils.AppPaths.accountName += "2SNAILS";
else if (isZkys)
  AppUtils.AppPaths.accountName += "ZKYS";
else if (isHuankang)
  AppUtils.AppPaths.accountName += "HUANKANG";
else if (isLxhl)
  AppUtils.AppPaths.accountName += "LXHL";
else if (isYst)
  AppUtils.AppPaths.accountName += "YST";
else if (isNeutral)
  AppUtils.AppPaths.accountName += "NEUTRAL";
else if (isTmpBt)
  AppUtils.AppPaths.accountName += "TMP_BT";
else if (isYbt)
  AppUtils.AppPaths.accountName += "YBT";
  else if (useFixedVersion)
  AppUtils.AppPaths.accountName += "AAR-GEN";
  else
  AppUtils.AppPaths.accountName += "GEN";
}
  
  /**
   * Sets a result only when sampling finished or a file was viewed. Otherwise the caller gets no
   * result from this method. RV5, SV1 and RV5SV1 are added only for 12-lead recordings. File paths
   * are returned whether or not the analysis succeeded.
   */
  public void setAnalysisResult()
  {
    if ((ECG_Analysis.isSampleDone) || (launchMode == 2))
    {
      Intent resultIntent = new Intent();
	if (ECG_Analysis.isAnalysisSucess)
	{
	copyAnalysisResults(ECG_DrawView.reportPrintedFlag);
	resultIntent.putExtra("HeartRate", heartRate);
	resultIntent.putExtra("PWidth", pWaveWidth);
	resultIntent.putExtra("PR_Interval", prInterval);
	resultIntent.putExtra("QRS_Duration", qrsDuration);
	resultIntent.putExtra("QTc_Interval", qtcInterval);
	resultIntent.putExtra("QT_Interval", qtInterval);
	resultIntent.putExtra("P_Axis", pAxis);
	resultIntent.putExtra("QRS_Axis", qrsAxis);
	resultIntent.putExtra("T_Axis", tAxis);
	if (ECG_DrawView.leadCount == 12)
	{
	resultIntent.putExtra("RV5", rv5Amplitude);
	resultIntent.putExtra("SV1", sv1Amplitude);
	resultIntent.putExtra("RV5SV1", rv5Sv1Ratio);
	}
	  resultIntent.putExtra("DataFileName", this.exportFilePath);
	  resultIntent.putExtra("ImageName", this.reportFilePath);
	  resultIntent.putExtra("DiagnoseResult", diagnoseResult);
	  resultIntent.putExtra("ClassifyCode", classifyCode);
	  resultIntent.putExtra("AnalysisSuccess", true);
	}
	else
	{
	resultIntent.putExtra("AnalysisSuccess", false);
	resultIntent.putExtra("DataFileName", this.exportFilePath);
	resultIntent.putExtra("ImageName", this.reportFilePath);
	}
	  if (isSunrise) 
	  {
	  resultIntent.putExtra("BluetoothAddress", bluetoothAddress);
	  }
      // -1 is RESULT_OK, which a calling app receives together with resultIntent.
      setResult(-1, resultIntent);
    }
  }
  
  /**
   * Inflates the two-button alert, or the is2Snails submit variant, and attaches the left and
   * right button listeners. AppUtils.showTitledDialog receives the second and third arguments in
   * that order.
   */
  public void showAlertDialog(Context context, String title, String message)
  {
    LayoutInflater layoutInflater;
	if (is2Snails)
    layoutInflater = getLayoutInflater();
	else
    layoutInflater = getLayoutInflater();
    View dialogView = (is2Snails) ? layoutInflater.inflate(R.layout.dialog_alert_submit_2snails, (ViewGroup)findViewById(R.id.alerdlg)) :
	 layoutInflater.inflate(R.layout.dialog_alert, (ViewGroup)findViewById(R.id.alerdlg));
    ((Button)dialogView.findViewById(R.id.left_button)).setOnClickListener(new ResetClickListener(this));
    ((Button)dialogView.findViewById(R.id.right_button)).setOnClickListener(new ButtonEnableClickListener(this));
    AppUtils.showTitledDialog(context, dialogView, title, message);
  }

  /**
   * Type 1 comes from a long press in non-ECG-net builds and type 2 in ECG-net builds. The dialog
   * is told whether the recording has 12 leads.
   */
  public void launchCustomDialog(int dialogType)
  {
    ExportDialogFragment dialogFragment = new ExportDialogFragment();
    dialogFragment.setDialogType(dialogType);
    dialogFragment.setTwelveLead(ECG_DrawView.leadCount == 12);
    dialogFragment.setCallback(new PreviewOptionsCallback(this));
    dialogFragment.show(getFragmentManager(), "CustomDialogFragment");
  }
  
  /**
   * Dialog type 7, given the 12-lead state, reports its choice through PrintOptionsCallback.
   */
  public void showDeviceDialog()
  {
    ExportDialogFragment dialogFragment = new ExportDialogFragment();
    dialogFragment.setDialogType(7);
	dialogFragment.setTwelveLead(ECG_DrawView.leadCount == 12);
	dialogFragment.setCallback(new PrintOptionsCallback(this));
    dialogFragment.show(getFragmentManager(), "CustomDialogFragment");
  }
  
  /**
   * Shows the ECG-net login form pre-filled from LoginManager's stored values. Each call creates a
   * new database helper and account list and resets the popup, so the next account query builds a
   * popup bound to the new list.
   */
  public void showEcgNetLoginDialog(Context context)
  {
    dialogContext = context;
    Logger.info("showEcgNetLoginDialog");
    View dialogView = getLayoutInflater().inflate(R.layout.dialog_ecgnet_login, (ViewGroup)findViewById(R.id.dialog_ecgnet_login));
    LoginManager.loadLoginPrefs();
    LoginManager.initDeviceAddress();
    EditText accountEdit = (EditText)dialogView.findViewById(R.id.et_ecg_net_account);
    EditText passwordEdit = (EditText)dialogView.findViewById(R.id.et_ecg_net_password);
    EditText serverEdit = (EditText)dialogView.findViewById(R.id.et_ecg_net_ip);
    EditText portEdit = (EditText)dialogView.findViewById(R.id.et_ecg_net_port);
    Switch rememberSwitch = (Switch)dialogView.findViewById(R.id.switch_ecg_net_remember);
    SearchTextWatcher textWatcher = new SearchTextWatcher(this, passwordEdit, rememberSwitch, accountEdit, dialogView);
    accountDatabase = new EcgDatabaseHelper(this);
    loginListView = new ListView(this);
    loginPopup = null;
    loginListView.setOnItemClickListener(new AccountItemClickListener(this, accountEdit, textWatcher, passwordEdit, rememberSwitch, serverEdit, portEdit));
    accountEdit.setText(LoginManager.account);
    passwordEdit.setText(LoginManager.password);
    serverEdit.setText(LoginManager.server);
    portEdit.setText(LoginManager.port);
    rememberSwitch.setChecked(LoginManager.rememberPassword);
    accountEdit.addTextChangedListener(textWatcher);
    dialogView.findViewById(R.id.button_ok).setOnClickListener(new ProfileSaveListener(this, accountEdit, passwordEdit, serverEdit, portEdit, rememberSwitch));
    dialogView.findViewById(R.id.button_cancel).setOnClickListener(new EcgNetLoginCancelListener(this));
    dialogView.findViewById(R.id.layout_ecg_net_remember).setOnClickListener(new RememberClickListener(this, rememberSwitch));
    dialogView.findViewById(R.id.button_ecg_net_list).setOnClickListener(new EcgNetListClickListener(this, accountEdit, dialogView));
    // Shown 500 wide, with LoginManager.loginTitle as its title, on the context stored just above.
    AppUtils.showTitledDialogSized(dialogContext, dialogView, LoginManager.loginTitle, null, 500, -1);
  }
  
  /**
   * Dialog type 6, reached from onLongPress on system version 26 and higher, reports the chosen
   * index through MenuIndexCallback.
   */
  public void showLongPressDialog()
  {
    ExportDialogFragment dialogFragment = new ExportDialogFragment();
    dialogFragment.setDialogType(6);
    dialogFragment.setCallback(new MenuIndexCallback(this));
    dialogFragment.show(getFragmentManager(), "CustomDialogFragment");
  }
  
  /**
   * Shows the registration form. machineCode must be at least 16 characters and is shown in four
   * groups of 4, so 0123456789ABCDEF appears as 0123, 4567, 89AB and CDEF. MachineRegisterListener
   * reads the four code inputs.
   */
  public void showMachineDialog(Context context, int layoutId, int rootId, String title, String machineCode)
  {
    View service = getLayoutInflater().inflate(layoutId, (ViewGroup)findViewById(rootId));
    EditText inputA = (EditText)service.findViewById(R.id.machine_one_et);
    EditText inputB = (EditText)service.findViewById(R.id.machine_two_et);
    EditText inputC = (EditText)service.findViewById(R.id.machine_three_et);
    EditText inputD = (EditText)service.findViewById(R.id.machine_four_et);
    EditText inputE = (EditText)service.findViewById(R.id.regedit_one_et);
    EditText inputF = (EditText)service.findViewById(R.id.regedit_two_et);
    EditText inputG = (EditText)service.findViewById(R.id.regedit_three_et);
    EditText inputH = (EditText)service.findViewById(R.id.regedit_four_et);
    inputA.setText(machineCode.substring(0, 4));
    inputB.setText(machineCode.substring(4, 8));
    inputC.setText(machineCode.substring(8, 12));
    inputD.setText(machineCode.substring(12, 16));
    ((Button)service.findViewById(R.id.left_button)).setOnClickListener(new MachineRegisterListener(this, inputE, inputF, inputG, inputH, machineCode));
    ((Button)service.findViewById(R.id.right_button)).setOnClickListener(new MainButtonClickListener(this));
    AppUtils.showTitledDialog(context, service, title, null);
  }
  
  /**
   * flag true means the dialog guards settings, false the database. The title is
   * SettingsManager.serverAddress, which loadStrings fills with the enter-password text.
   */
  public void showPasswordDialog(Context context, boolean flag)
  {
    Logger.info("showPasswordDialog - isSetting: " + flag);
    View dialogView = getLayoutInflater().inflate(R.layout.dialog_password, (ViewGroup)findViewById(R.id.alerdlg));
    ((Button)dialogView.findViewById(R.id.left_button)).setOnClickListener(new PasswordCheckListener(this, dialogView, flag, context));
    ((Button)dialogView.findViewById(R.id.right_button)).setOnClickListener(new ButtonEnableListener(this, flag));
    AppUtils.showTitledDialog(context, dialogView, SettingsManager.serverAddress, null);
  }
	
  /**
   * Closes the old cursor before running the new query, then rebuilds the adapter around the new
   * cursor. accountDatabase and loginListView must already exist from showEcgNetLoginDialog.
   */
  public void queryLoginHistory(String queryText, String[] queryArgs)
  {
    if (loginCursor != null) {
      loginCursor.close();
    }
    loginCursor = accountDatabase.queryRaw(queryText, queryArgs);
    loginAdapter = new LoginHistoryAdapter(this, R.layout.listview_login_history_item, loginCursor, loginColumns, loginViewIds);
    loginListView.setAdapter(loginAdapter);
  }
  
  /**
   * Dialog type 4 reports a yes or no answer through BooleanCallback.
   */
  public void showSaveDialog()
  {
    ExportDialogFragment dialogFragment = new ExportDialogFragment();
    dialogFragment.setDialogType(4);
    dialogFragment.setCallback(new BooleanCallback(this));
    dialogFragment.show(getFragmentManager(), "CustomDialogFragment");
  }
  
  /**
   * A one-button alert: the right button is hidden and the left one runs MainClickListener.
   */
  public void showSingleButtonDialog(Context context, String title, String message)
  {
    View dialogView = getLayoutInflater().inflate(R.layout.dialog_alert, (ViewGroup)findViewById(R.id.alerdlg));
    ((Button)dialogView.findViewById(R.id.left_button)).setOnClickListener(new MainClickListener(this));
    ((Button)dialogView.findViewById(R.id.right_button)).setVisibility(View.GONE);
    AppUtils.showTitledDialog(context, dialogView, title, message);
  }
  
  /**
   * Dialog type 3. autoClose is set on the fragment before it is shown, and the result returns
   * through BundleCallback.
   */
  public void showUpdateDialog(boolean isAutoClose)
  {
    ExportDialogFragment dialogFragment = new ExportDialogFragment();
    dialogFragment.setDialogType(3);
    dialogFragment.autoClose = isAutoClose;
    dialogFragment.setCallback(new BundleCallback(this));
    dialogFragment.show(getFragmentManager(), "CustomDialogFragment");
  }
  
  /**
   * Checks what a start needs before handing over to prepareRecording. isZkys needs a machine
   * number, a normal start may need root access, and both paths need location access on system
   * version 23 and higher (a normal start skips the location check in demo mode). A missing
   * location grant requests it with code 1, and onRequestPermissionsResult continues from there.
   */
  public void beginMeasurement(boolean rematch)
  {
    if ((isZkys) && (SettingsManager.machineNum.isEmpty()))
    {
      AppUtils.showCenteredToast(this, machineNumEmptyMsg);
      this.newPatientButton.setEnabled(true);
      this.startButton.setEnabled(true);
      return;
    }
	// Set before the checks, so the rematch choice survives a round trip through the permission
	// prompt.
	this.drawView.connectingFlag = rematch;
    if (rematch)
    {
      if ((android.os.Build.VERSION.SDK_INT >= 23) && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != 0))
      {
        String[] locationPermissions = { Manifest.permission.ACCESS_COARSE_LOCATION };
        ActivityCompat.requestPermissions(this, locationPermissions, 1);
        return;
      }
    }
    else
    {
	// Without root access where needRoot requires it, a fixed toast appears and the activity
	// exits.
	if ((needRoot) && (!new RootHelper().hasRootPermission()))
	{
	AppUtils.showCenteredToast(this, "需要Root权限！");
	this.exitActivity();
	return;
	}
	if ((android.os.Build.VERSION.SDK_INT >= 23) && (!SettingsManager.demoMode) && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != 0))
	{
	String[] locationPermissions = { Manifest.permission.ACCESS_COARSE_LOCATION };
	ActivityCompat.requestPermissions(this, locationPermissions, 1);
	return;
	}
    }
	prepareRecording();
  }
  
  /**
   * Registered in onCreate with receiverFilter and unregistered in onDestroy.
   */
  private BroadcastReceiver stateReceiver = new StateReceiver(this);
  
  /**
   * Only the first grant result is read, where 0 means granted. Code 1 (location) continues a
   * start, code 3 (camera) opens the scanner, and code 2 (storage) creates the folders or exits
   * when denied. The first storage grant after the logging request only clears
   * storagePermissionRequested.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if ((requestCode == 1) && (grantResults[0] == 0)) {
      prepareRecording();
    }
    if (requestCode == 2)
    {
      if (grantResults[0] == 0)
      {
        if (storagePermissionRequested) {
          storagePermissionRequested = false;
        } else {
          createDataDirectories();
        }
      }
      else {
        exitActivity();
      }
    }
    if ((requestCode == 3) && (grantResults[0] == 0)) {
      startQrCodeScan();
    }
  }
   
	/**
	 * Cursor adapter for the saved-account list. The flag value 1 passed to the superclass is
	 * FLAG_AUTO_REQUERY.
	 */
	class LoginHistoryAdapter
  extends SimpleCursorAdapter
{
  final ECG_Main_Activity activity = ECG_Main_Activity.this;

  public LoginHistoryAdapter(Context context, int layoutResourceId, Cursor cursor, String[] from, int[] to)
  {
    super(context, layoutResourceId, cursor, from, to, 1);
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    // Row views are recycled, so each call attaches a fresh delete listener holding the current
    // position.
    View view = super.getView(position, convertView, parent);
    view.findViewById(R.id.button_list_view_login_item_delete).setOnClickListener(new AccountDeleteClickListener(this, position));
    return view;
  }
}
		
  /**
   * Installed as the default uncaught-exception handler when registration runs. It logs the
   * throwable's text and calls exitActivity on the owning activity, without passing the exception
   * to another handler.
   */
  private class CrashHandlerApp
    extends Application
    implements Thread.UncaughtExceptionHandler
  {
    @Override
    public void onCreate()
    {
      super.onCreate();
    }
    
    @Override
    public void uncaughtException(Thread thread, Throwable throwable)
    {
      Logger.error(throwable.toString());
      ECG_Main_Activity.this.exitActivity();
    }
  }

}
