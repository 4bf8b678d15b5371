package com.jaltedor.ecgtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The native stand-in libecg_analyse (stubs/native/ecg_analyse.c) as ECG_Analysis calls it: the load handshake, the frame decoder of
 * the payload format shared with the simulated device, the analysis of a recording, re-analysis, and the registration check.
 */
@RunWith(RobolectricTestRunner.class)
public class EcgAnalysisNativeTest {
	private static final int RATE = 500;
	private static final int BUFFER = 315000;
	/** Waves P, Q, R, S, T: centre ms from R, width ms, amplitude uV in I, II, V1..V6. */
	private static final double[][] WAVES = {
			{ -170, 22, 80, 150, 60, 80, 80, 80, 80, 70 },
			{ -35, 8, -60, -80, 0, 0, -50, -80, -100, -100 },
			{ 0, 10, 600, 1200, 250, 500, 900, 1300, 1400, 1100 },
			{ 35, 10, -100, -200, -1100, -1300, -800, -400, -200, -100 },
			{ 250, 40, 200, 300, -50, 300, 400, 400, 350, 250 } };

	@Before
	public void load() {
		assertTrue(ECG_Analysis.loadLibrary());
	}

	/** Channels I, II, V1..V6 in uV of a regular rhythm, with or without P waves. */
	private static double[][] channels(double bpm, int samples, boolean withP) {
		double rr = 60000.0 / bpm;
		double[][] x = new double[8][samples];
		for (int i = 0; i < samples; i++) {
			double t = i * 1000.0 / RATE;
			for (int c = 0; c < 8; c++) {
				for (int k = -1; k <= 1; k++) {
					double fromR = (t % rr) + k * rr - rr / 2;
					for (int w = withP ? 0 : 1; w < WAVES.length; w++) {
						double d = (fromR - WAVES[w][0]) / WAVES[w][1];
						x[c][i] += WAVES[w][2 + c] * Math.exp(-0.5 * d * d);
					}
				}
			}
		}
		return x;
	}

	/** The 12 leads I, II, III, aVR, aVL, aVF, V1..V6 of sample i. */
	private static double[] leads(double[][] x, int i) {
		double l1 = x[0][i], l2 = x[1][i];
		return new double[] { l1, l2, l2 - l1, -(l1 + l2) / 2, l1 - l2 / 2, l2 - l1 / 2, x[2][i], x[3][i], x[4][i], x[5][i], x[6][i], x[7][i] };
	}

	/** A recording laid out as ECG_DrawView.displaySamples: lead k at k * bufferLength. */
	private static short[] recording(double[][] x) {
		short[] samples = new short[12 * BUFFER];
		for (int i = 0; i < x[0].length; i++) {
			double[] l = leads(x, i);
			for (int k = 0; k < 12; k++) {
				samples[k * BUFFER + i] = (short) Math.round(l[k]);
			}
		}
		return samples;
	}

	private static int analyse(short[] samples) {
		return ECG_Analysis.AnalysisEcgDataEx(ECG_Analysis.result, ECG_Analysis.DomData, ECG_Analysis.domLine, samples, 10, 0, 45, 0, BUFFER, RATE);
	}

	@Test
	public void handshakeAcceptsOnlyTheAnswerToItsChallenge() {
		assertTrue(ECG_Analysis.isLoadLibrary);
		assertFalse(ECG_Analysis.AuthProtocol(ECG_Analysis.DecodeNumber(ECG_Analysis.GetNumber()) + 1));
		assertFalse(ECG_Analysis.AuthProtocol(ECG_Analysis.DecodeNumber(12345)));
	}

	@Test
	public void encodedFramesDecodeBackToTheTwelveLeads() {
		ECG_Analysis.SetDataBuffer(ECG_Analysis.ZERO_VALUE_52, ECG_Analysis.AD_COEFF_52, (byte) 0x52);
		assertEquals(0, ECG_Analysis.ReSetFilterParam(ECG_StandardFormat.FILTER_HP_CLOSE, ECG_StandardFormat.FILTER_LP_CLOSE,
				ECG_StandardFormat.FILTER_NOTCH_CLOSE, ECG_StandardFormat.FILTER_LP_CLOSE));
		double[][] x = channels(75, 10 * RATE, true);
		int[] sent = new int[8];
		int beats = 0;
		for (int f = 0; f < x[0].length / 4; f++) {
			// notes/area-device.md §5.3: 55 AA, then the int8 delta of each channel's ADC count, 4 samples x 8 channels.
			byte[] frame = new byte[34];
			frame[0] = 0x55;
			frame[1] = (byte) 0xAA;
			for (int s = 0; s < 4; s++) {
				for (int c = 0; c < 8; c++) {
					int count = (int) Math.round(x[c][f * 4 + s] / ECG_Analysis.AD_COEFF_52);
					int delta = Math.max(-127, Math.min(127, count - sent[c]));
					sent[c] += delta;
					frame[2 + s * 8 + c] = (byte) delta;
				}
			}
			ECG_Analysis.inBuffer.position(0);
			ECG_Analysis.inBuffer.put(frame);
			assertEquals(0, ECG_Analysis.GetLeadEcgData(false));
			for (int s = 0; s < 4; s++) {
				double[] want = leads(x, f * 4 + s);
				for (int k = 0; k < 12; k++) {
					// One ADC step per channel; III = II - I may carry two.
					assertEquals(want[k], ECG_Analysis.outBuffer.get(s * 12 + k), 2 * ECG_Analysis.AD_COEFF_52);
				}
			}
			if (ECG_Analysis.playSoundMark.get(0) == 1) {
				beats++;
				ECG_Analysis.playSoundMark.put(0, (byte) 0);
			}
		}
		// 12.5 beats in 10 s, the first 2 s spent learning the levels.
		assertTrue("beats " + beats, beats >= 9 && beats <= 11);
		assertEquals(75, ECG_Analysis.GetHeartRate(), 1);
	}

	@Test
	public void leadOffMarksComeBackAsTheMask() {
		ECG_Analysis.SetDataBuffer(ECG_Analysis.ZERO_VALUE_52, ECG_Analysis.AD_COEFF_52, (byte) 0x52);
		ECG_Analysis.ReSetFilterParam(ECG_StandardFormat.FILTER_HP_CLOSE, ECG_StandardFormat.FILTER_LP_CLOSE,
				ECG_StandardFormat.FILTER_NOTCH_CLOSE, ECG_StandardFormat.FILTER_LP_CLOSE);
		byte[] frame = new byte[34];
		frame[0] = 0x55;
		frame[1] = (byte) 0xAA;
		frame[2 + 1] = (byte) 0x80; // R off
		frame[2 + 8] = (byte) 0x80; // C6 off (sample 1, channel I)
		frame[2 + 8 + 1] = 10;
		ECG_Analysis.inBuffer.position(0);
		ECG_Analysis.inBuffer.put(frame);
		assertEquals((1 << 1) | (1 << 8), ECG_Analysis.GetLeadEcgData(false));
		// A mark is no change: channel I stays at 0, channel II moves by 10 counts.
		assertEquals(0, ECG_Analysis.outBuffer.get(12));
		assertEquals(Math.round(10 * ECG_Analysis.AD_COEFF_52), ECG_Analysis.outBuffer.get(12 + 1));
	}

	@Test
	public void mainsFilterRemovesHum() {
		ECG_Analysis.SetDataBuffer(ECG_Analysis.ZERO_VALUE_52, ECG_Analysis.AD_COEFF_52, (byte) 0x52);
		int length = ECG_Analysis.ReSetFilterParam(ECG_StandardFormat.FILTER_HP_CLOSE, ECG_StandardFormat.FILTER_LP_CLOSE,
				ECG_StandardFormat.FILTER_NOTCH_50HZ, ECG_StandardFormat.FILTER_LP_CLOSE);
		assertEquals(0, length);
		int[] sent = new int[8];
		double worst = 0;
		for (int f = 0; f < 2 * RATE / 4; f++) {
			byte[] frame = new byte[34];
			frame[0] = 0x55;
			frame[1] = (byte) 0xAA;
			for (int s = 0; s < 4; s++) {
				int count = (int) Math.round(500 * Math.sin(2 * Math.PI * 50 * (f * 4 + s) / RATE) / ECG_Analysis.AD_COEFF_52);
				for (int c = 0; c < 8; c++) {
					frame[2 + s * 8 + c] = (byte) (count - sent[c]);
					sent[c] = count;
				}
			}
			ECG_Analysis.inBuffer.position(0);
			ECG_Analysis.inBuffer.put(frame);
			ECG_Analysis.GetLeadEcgData(false);
			for (int s = 0; f >= RATE / 4 && s < 4; s++) {
				worst = Math.max(worst, Math.abs(ECG_Analysis.outBuffer.get(s * 12 + 1)));
			}
		}
		assertTrue("50 Hz left after 1 s: " + worst, worst < 25);
	}

	@Test
	public void analysisMeasuresASyntheticRecording() {
		assertEquals(0, analyse(recording(channels(75, 10 * RATE, true))));
		float[] r = ECG_Analysis.result;
		assertEquals(75, r[0], 1);
		assertTrue("PR " + r[4], r[4] >= 140 && r[4] <= 200);
		assertTrue("QRS " + r[5], r[5] >= 80 && r[5] <= 120);
		assertTrue("QT " + r[6], r[6] >= 340 && r[6] <= 420);
		assertTrue("QRS axis " + r[2], r[2] >= 45 && r[2] <= 75);
		assertTrue("RV5 " + r[8], r[8] >= 1.2 && r[8] <= 1.6);
		assertTrue("SV1 " + r[9], r[9] <= -0.9 && r[9] >= -1.3);
		assertEquals(1, r[12], 0);
		assertEquals(9110, r[20], 0);
		assertEquals(1000, r[21], 0);
		assertEquals(-1, r[22], 0);
		// Median beats: 12 templates of result[15] samples; lead II keeps its R wave.
		int len = (int) r[15];
		assertTrue(len > 0 && 12 * len <= ECG_Analysis.DomData.length);
		ECG_Analysis.lengthParam = len;
		ECG_Analysis.getQRSamp(12);
		assertEquals(1400, ECG_Analysis.qrs_Amplitude[1], 150);
		short[] line = ECG_Analysis.domLine;
		assertTrue(line[0] < line[1] && line[1] < line[2] && line[2] < line[3] && line[3] < line[4] && line[4] < len);
	}

	@Test
	public void analysisWithoutPWavesIsNoSinusRhythm() {
		assertEquals(0, analyse(recording(channels(75, 10 * RATE, false))));
		assertEquals(0, ECG_Analysis.result[12], 0);
		assertEquals(0, ECG_Analysis.result[11], 0);
		assertEquals(1800, ECG_Analysis.result[21], 0);
	}

	@Test
	public void analysisOfAFlatLineFails() {
		assertNotEquals(0, analyse(new short[12 * BUFFER]));
	}

	@Test
	public void reAnalysisMeasuresAtTheMovedMarkers() {
		assertEquals(0, analyse(recording(channels(75, 10 * RATE, true))));
		float qt = ECG_Analysis.result[6];
		ECG_Analysis.domLine[4] += RATE / 50; // T end 20 ms later
		assertEquals(0, ECG_Analysis.ReAnalysis(ECG_Analysis.DomData, (int) ECG_Analysis.result[15], ECG_Analysis.domLine, 1, 75, 0,
				ECG_Analysis.result, RATE));
		assertEquals(qt + 20, ECG_Analysis.result[6], 0);
		assertEquals(0, ECG_Analysis.result[12], 0);
		assertEquals(0, ECG_Analysis.result[4], 0);
		// Markers out of order are refused.
		ECG_Analysis.domLine[3] = (short) (ECG_Analysis.domLine[2] - 1);
		assertNotEquals(0, ECG_Analysis.ReAnalysis(ECG_Analysis.DomData, (int) ECG_Analysis.result[15], ECG_Analysis.domLine, 1, 75, 0,
				ECG_Analysis.result, RATE));
	}

	@Test
	public void registrationCheckRefuses() {
		String machineCode = ECG_Analysis.GetMachineCode("00:11:22:33:44:55cpu0", "AA:BB:CC:DD:EE:FF");
		assertTrue(machineCode.length() >= 16);
		assertNotEquals(machineCode, ECG_Analysis.GetMachineCode("00:11:22:33:44:56cpu0", "AA:BB:CC:DD:EE:FF"));
		assertNull(ECG_Analysis.getSerialNum(machineCode, 0));
		assertNull(ECG_Analysis.getSerialNum(machineCode, 1));
	}
}
