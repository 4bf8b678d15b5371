/*
 * Hands an existing file to the Android print framework unchanged. onLayout reports one
 * document-type item with no page count, and onWrite copies the file's bytes into the descriptor
 * the framework supplies. The path is fixed at construction and opened again on every write, so
 * the file must still exist when the framework asks for the write.
 */
package com.jaltedor.ecgtab;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FilePrintAdapter extends PrintDocumentAdapter {
    private String filePath;

    public FilePrintAdapter( String filePath) {

        this.filePath = filePath;
    }
    @Override
    public void onLayout(PrintAttributes oldAttributes,
                         PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal,
                         LayoutResultCallback callback,
                         Bundle metadata) {
        // A layout that is already cancelled is reported as cancelled and nothing else is done.
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        PrintDocumentInfo info = new PrintDocumentInfo
                .Builder("name")
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .build();
        // Passing true reports that the layout changed, so the framework goes on to request a
        // write.
        callback.onLayoutFinished(info, true);
    }

    @Override
    public void onWrite(PageRange[] pageRanges,
                        ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal,
                        WriteResultCallback callback) {

        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            input = new FileInputStream(this.filePath);
            output = new FileOutputStream(destination.getFileDescriptor());

            // Copies in 1024-byte chunks; read returns -1 at end of file, which ends the loop.
            byte[] buf = new byte[1024];
            int bytesRead;
            while ((bytesRead = input.read(buf)) > 0) {
                output.write(buf, 0, bytesRead);
            }
            // 写成功后必须调用以下语句，系统才会去调用打印机服务程序
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});

        } catch (FileNotFoundException ee) {
            ee.printStackTrace();
            // A missing file and any other failure are both reported through onWriteFailed with
            // the exception message.
            callback.onWriteFailed(ee.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            callback.onWriteFailed(e.getMessage());
        } finally {
            // Both streams are closed on every path, output first; a failure while closing is only
            // logged.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
