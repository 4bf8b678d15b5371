/*
 * Landscape scanning screen built on ZXingView. The camera runs between onStart and onStop, with
 * decoding and the scan frame started on each start. The first successful decode vibrates, returns
 * the text as extra "QrCode" with RESULT_OK and finishes. onClick maps button ids to camera,
 * decoding, frame, flashlight and barcode-type controls.
 */
package com.jaltedor.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;

import com.jaltedor.ecgtab.R;
import com.jaltedor.qrcode.core.BarcodeType;
import com.jaltedor.qrcode.core.QRCodeView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ScanActivity extends Activity implements QRCodeView.Delegate {
    private static final String TAG = ScanActivity.class.getSimpleName();
    private ZXingView mZXingView;

    private static final int REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY = 666;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.qrcode_activity_scan);
        // Locks the screen to landscape regardless of device rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        mZXingView = findViewById(R.id.zxingview);

        // Registers this activity so decode results, camera errors and brightness changes arrive
        // at the callbacks below.
        mZXingView.setDelegate(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The camera must be started before decoding can run, so the order of these two calls
        // matters.
        mZXingView.startCamera();
        mZXingView.startSpotAndShowRect(); // 显示扫描框，并开始识别
    }

    @Override
    protected void onStop() {
        // The preview stops while the activity is hidden and is restarted by the next onStart.
        mZXingView.stopCamera(); // 关闭摄像头预览
        super.onStop();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 200 milliseconds, which needs the vibrate permission.
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        vibrate();
        Intent intent = new Intent();
    	// Callers read the decoded text from the "QrCode" extra.
    	intent.putExtra("QrCode", result);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // Only logs the error, so the screen stays open without a working camera.
        Log.e(TAG, "打开相机出错");
    }

    @Override
    protected void onDestroy() {
        mZXingView.onDestroy(); // 销毁二维码扫描控件
        super.onDestroy();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Decoding restarts after any returned result, whatever the request code or result code.
		mZXingView.startSpotAndShowRect();
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.start_preview) {
			mZXingView.startCamera();
		} else if (id == R.id.stop_preview) {
			mZXingView.stopCamera();
		} else if (id == R.id.start_spot) {
			mZXingView.startSpot();
		} else if (id == R.id.stop_spot) {
			mZXingView.stopSpot();
		} else if (id == R.id.start_spot_showrect) {
			mZXingView.startSpotAndShowRect();
		} else if (id == R.id.stop_spot_hiddenrect) {
			mZXingView.stopSpotAndHiddenRect();
		} else if (id == R.id.show_scan_rect) {
			mZXingView.showScanRect();
		} else if (id == R.id.hidden_scan_rect) {
			mZXingView.hiddenScanRect();
		} else if (id == R.id.decode_scan_box_area) {
			// true restricts decoding to the scan box; false in the next branch decodes the whole
			// preview.
			mZXingView.getScanBoxView().setOnlyDecodeScanBoxArea(true);
		} else if (id == R.id.decode_full_screen_area) {
			mZXingView.getScanBoxView().setOnlyDecodeScanBoxArea(false);
		} else if (id == R.id.open_flashlight) {
			mZXingView.openFlashlight(); // 打开闪光灯
		} else if (id == R.id.close_flashlight) {
			mZXingView.closeFlashlight(); // 关闭闪光灯
		} else if (id == R.id.scan_one_dimension) {
			// Each format choice switches the frame style, sets the type and restarts decoding so
			// the new type is used.
			mZXingView.changeToScanBarcodeStyle(); // 切换成扫描条码样式
			mZXingView.setType(BarcodeType.ONE_DIMENSION, null); // 只识别一维条码
			mZXingView.startSpotAndShowRect();
		} else if (id == R.id.scan_two_dimension) {
			mZXingView.changeToScanQRCodeStyle(); // 切换成扫描二维码样式
			mZXingView.setType(BarcodeType.TWO_DIMENSION, null); // 只识别二维条码
			mZXingView.startSpotAndShowRect();
		} else if (id == R.id.scan_qr_code) {
			mZXingView.changeToScanQRCodeStyle(); // 切换成扫描二维码样式
			mZXingView.setType(BarcodeType.ONLY_QR_CODE, null); // 只识别 QR_CODE
			mZXingView.startSpotAndShowRect();
		} else if (id == R.id.scan_code128) {
			mZXingView.changeToScanBarcodeStyle(); // 切换成扫描条码样式
			mZXingView.setType(BarcodeType.ONLY_CODE_128, null);// 只识别 CODE_128
			mZXingView.startSpotAndShowRect();
		} else if (id == R.id.scan_ean13) {
			mZXingView.changeToScanBarcodeStyle(); // 切换成扫描条码样式
			mZXingView.setType(BarcodeType.ONLY_EAN_13, null);// 只识别EAN_13
			mZXingView.startSpotAndShowRect();
		} else if (id == R.id.scan_high_frequency) {
			mZXingView.changeToScanQRCodeStyle(); // 切换成扫描二维码样式
			mZXingView.setType(BarcodeType.HIGH_FREQUENCY, null); // 只识别高频格式
			mZXingView.startSpotAndShowRect();
		} else if (id == R.id.scan_all) {
			mZXingView.changeToScanQRCodeStyle(); // 切换成扫描二维码样式
			mZXingView.setType(BarcodeType.ALL, null); // 识别所有类型的码
			mZXingView.startSpotAndShowRect();
		} else if (id == R.id.scan_custom) {
			mZXingView.changeToScanQRCodeStyle();
			// Custom hints limit decoding to the four listed formats, ask ZXing to try harder and
			// decode text as UTF-8. They are passed with BarcodeType.CUSTOM.
			Map<DecodeHintType, Object> hintMap = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
			List<BarcodeFormat> formatList = new ArrayList<BarcodeFormat>();
			formatList.add(BarcodeFormat.QR_CODE);
			formatList.add(BarcodeFormat.UPC_A);
			formatList.add(BarcodeFormat.EAN_13);
			formatList.add(BarcodeFormat.CODE_128);
			hintMap.put(DecodeHintType.POSSIBLE_FORMATS, formatList); // 可能的编码格式
			hintMap.put(DecodeHintType.TRY_HARDER, Boolean.TRUE); // 花更多的时间用于寻找图上的编码，优化准确性
			hintMap.put(DecodeHintType.CHARACTER_SET, "utf-8"); //编码
			mZXingView.setType(BarcodeType.CUSTOM, hintMap);
			mZXingView.startSpotAndShowRect();
		}
	}
}
