package com.jaltedor.ecgtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules the jobs rest on: names made fit for the record file, diagnosis texts, sex codes, ages. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsRulesTest
{
    @Test
    public void patientNamesAreCutToTheRecordsByteLimitAndIdsMadeFileSafe()
    {
        // 63 bytes: Chinese characters take three bytes each, so no character is split.
        String name = AppUtils.truncateToBytes("张三李四王五赵六钱七孙八周九吴十郑一王二冯三陈四褚五卫六蒋七沈八韩九杨十", 63);
        assertEquals(21, name.length());
        assertTrue(name.getBytes().length <= 63);
        assertEquals("P12ab", AppUtils.removeIllegalChars("P/1:2*a?b"));
    }

    @Test
    public void diagnosisTextsJoinedByAmpersandBecomeLines()
    {
        assertEquals("Sinus rhythm\nNormal ECG", AppUtils.replaceSeparator("Sinus rhythm&&Normal ECG&", "&", "\n"));
        assertEquals("", AppUtils.replaceSeparator("", "&", "\n"));
        assertEquals("", AppUtils.replaceSeparator("&&", "&", "\n"));
        // Text that fits keeps its last character, a closing '&' too.
        assertEquals("AB", AppUtils.ellipsizeLines("AB", new Paint(), 1000, 2));
        assertEquals("A&", AppUtils.ellipsizeLines("A&", new Paint(), 1000, 2));
    }

    @Test
    public void sexTextsGiveTheirCodes()
    {
        assertEquals(0, AppUtils.parseSex("Male"));
        assertEquals(1, AppUtils.parseSex("女"));
        assertEquals(2, AppUtils.parseSex(null));
        assertEquals(2, AppUtils.parseSex("X"));
    }

    @Test
    public void birthYearAndAgeAgree()
    {
        // Someone 40 on 2024-03-10 whose birthday is in May was born in 1983.
        assertEquals(1983, ECG_Main_Activity.calculateBirthYear(40, 2024, 3, 10, 0, 5, 1));
        assertEquals(40, ECG_Main_Activity.calculateAge(2024, 3, 10, 1983, 5, 1));
        assertEquals(41, ECG_Main_Activity.calculateAge(2024, 5, 1, 1983, 5, 1));
    }
}
