/*
 * Part of the stand-in for the QR scan view library the app was built with (not served): the scan
 * view that decodes camera frames with ZXing core, looking for the kinds of code set by setType
 * (HIGH_FREQUENCY at first).
 */
package com.jaltedor.qrcode;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.jaltedor.qrcode.core.BarcodeType;
import com.jaltedor.qrcode.core.QRCodeView;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Decodes the scan area of each preview frame with one ZXing MultiFormatReader whose format hints
 * setType replaces; both methods lock the reader because decoding runs off the main thread.
 */
public class ZXingView extends QRCodeView
{
    private final MultiFormatReader reader = new MultiFormatReader();

    public ZXingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setType(BarcodeType.HIGH_FREQUENCY, null);
    }

    /** The kinds of code to look for; CUSTOM takes the given hints, the other types need none. */
    public void setType(BarcodeType type, Map<DecodeHintType, Object> hints)
    {
        Map<DecodeHintType, Object> typeHints = new EnumMap<>(DecodeHintType.class);
        if (type == BarcodeType.CUSTOM)
        {
            if (hints != null)
                typeHints.putAll(hints);
        }
        else if (type != BarcodeType.ALL)
        {
            typeHints.put(DecodeHintType.POSSIBLE_FORMATS, formatsOf(type));
        }
        synchronized (reader)
        {
            reader.setHints(typeHints);
        }
    }

    private static List<BarcodeFormat> formatsOf(BarcodeType type)
    {
        switch (type)
        {
            case ONE_DIMENSION:
                return Arrays.asList(BarcodeFormat.CODABAR, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
                                     BarcodeFormat.EAN_8, BarcodeFormat.EAN_13, BarcodeFormat.ITF, BarcodeFormat.RSS_14,
                                     BarcodeFormat.RSS_EXPANDED, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.UPC_EAN_EXTENSION);
            case TWO_DIMENSION:
                return Arrays.asList(BarcodeFormat.AZTEC, BarcodeFormat.DATA_MATRIX, BarcodeFormat.MAXICODE, BarcodeFormat.PDF_417,
                                     BarcodeFormat.QR_CODE);
            case ONLY_QR_CODE:
                return Arrays.asList(BarcodeFormat.QR_CODE);
            case ONLY_CODE_128:
                return Arrays.asList(BarcodeFormat.CODE_128);
            case ONLY_EAN_13:
                return Arrays.asList(BarcodeFormat.EAN_13);
            default: // HIGH_FREQUENCY
                return Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.EAN_13, BarcodeFormat.CODE_128);
        }
    }

    @Override
    protected String processData(byte[] data, int width, int height, Rect area)
    {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, area.left, area.top,
                                                                       area.width(), area.height(), false);
        synchronized (reader)
        {
            try
            {
                return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
            }
            catch (ReaderException e)
            {
                return null;
            }
            finally
            {
                reader.reset();
            }
        }
    }
}
