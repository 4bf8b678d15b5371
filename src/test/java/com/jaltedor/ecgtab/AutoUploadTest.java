/*
 * Runs one full recording under Robolectric with automatic upload set up, and checks that the
 * saved record file reaches a local FTP server and that its database row is marked. The upload
 * settings are written to the ECGTAB_CONFIG preferences before the main screen starts. The test
 * then presses START and pumps the looper until the recording has ended and been sent. The FTP
 * server is stopped in finally, so a failed assertion does not leave its port bound.
 */
package com.jaltedor.ecgtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** With automatic upload, a saved recording goes to the FTP server (127.0.0.1) and its row is marked. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AutoUploadTest
{
    @Test
    public void savedRecordingIsUploadedByFtp() throws Exception
    {
        TestFtpServer ftp = new TestFtpServer();
        try
        {
            ECG_Main_Activity.isWebEnabled = true;
            // commit() stores the values at once, before the main screen is started. The port
            // comes from the test server, so it is not fixed.
            RuntimeEnvironment.getApplication().getSharedPreferences("ECGTAB_CONFIG", Context.MODE_PRIVATE).edit()
                    .putBoolean("IsDemoMode", true).putInt("Upload_Mode", 0).putInt("Upload_Method", 0)
                    .putInt("Upload_DatFormat", 1).putInt("Upload_ImgFormat", 0)
                    .putString("FTP_Address", "127.0.0.1").putString("FTP_Port", String.valueOf(ftp.port))
                    .putString("FTP_Name", "ecg").putString("FTP_Password", "secret").commit();
            ECG_Main_Activity main = MainScreen.start();
            main.findViewById(R.id.START).performClick();
            // The pump has to outlast the recording, since the next check expects a recording of
            // 10 seconds.
            MainScreen.pump(16000);

            assertEquals(10, ECG_DrawView.recordSeconds);
            // The file must sit in the server's home directory under the same name the drawing
            // view gave it.
            assertTrue(new File(ftp.home, ECG_DrawView.xmlFileName).isFile());
            Cursor row = new EcgDatabaseHelper(main).queryRaw("select UpLoadMark from ECG_DATA_TAB where FileName = ?",
                    new String[] { ECG_DrawView.xmlFileName });
            // If moveToFirst is false, no row was saved for this file. A value of 1 shows the
            // upload marked the row.
            assertTrue(row.moveToFirst());
            assertEquals(1, row.getInt(0));
        }
        finally
        {
            // Stopped in finally, so the server is shut down even when an assertion fails.
            ftp.server.stop();
        }
    }
}
