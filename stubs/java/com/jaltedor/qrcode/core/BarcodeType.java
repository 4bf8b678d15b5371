/*
 * Part of the stand-in for the QR scan view library the app was built with (not served): the kinds
 * of code a scan looks for. ZXingView maps each to ZXing formats.
 */
package com.jaltedor.qrcode.core;

public enum BarcodeType
{
    ONE_DIMENSION, TWO_DIMENSION, ONLY_QR_CODE, ONLY_CODE_128, ONLY_EAN_13, HIGH_FREQUENCY, ALL, CUSTOM
}
