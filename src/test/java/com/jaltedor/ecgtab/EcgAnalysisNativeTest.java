package com.jaltedor.ecgtab;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The registration check of libecg_analyse (stubs/native/ecg_analyse.c) as ECG_Analysis calls it: it stays in force, so no
 * registration code is ever given out.
 */
@RunWith(RobolectricTestRunner.class)
public class EcgAnalysisNativeTest {
	@Test
	public void registrationCheckRefuses() {
		assertTrue(ECG_Analysis.loadLibrary());
		String machineCode = ECG_Analysis.GetMachineCode("00:11:22:33:44:55cpu0", "AA:BB:CC:DD:EE:FF");
		assertNull(ECG_Analysis.getSerialNum(machineCode, 0));
		assertNull(ECG_Analysis.getSerialNum(machineCode, 1));
	}
}
