package com.jaltedor.ecgtab;

/**
 * The JSON a patient's QR code carries: the apply number and the '_'-separated patient data.
 */
class QrCodeResult_YST {
    private String applyNo;
    private String data;

    public String getApplyNo() {
        return applyNo;
    }

    public String getData() {
        return data;
    }
}
