/*
 * STAND-IN for the vendor native library libecg_analyse (System.loadLibrary("ecg_analyse")), which cannot be had. It implements every
 * native of com.jaltedor.ecgtab.ECG_Analysis from its inputs: the load handshake, the machine code, the live filters, the frame decoder
 * with beat detection and heart rate, and a plain analysis (beats, heart rate, median beats, intervals, axes, amplitudes and a rule-based
 * classification). It is not the vendor's interpretation engine. The registration check stays in force: GetSerialNum refuses (null).
 *
 * Frame payload, a format of the project's own shared with the simulated ECG device:
 *  - Generic frame, 34 bytes: 55 AA, then byte 2 + s*8 + ch (s = 0..3 samples, ch = 0..7 channels I, II, V1..V6) is the int8 delta of
 *    the channel's ADC count round(uV / adCoeff) against its previous sample. The decoder keeps acc[ch], reset to 0 by GetBufferPtr
 *    (SetDataBuffer) and ResetFilter, and outputs uV = acc * adCoeff for I, II, III = II - I, aVR = -(I + II) / 2, aVL = I - II / 2,
 *    aVF = II - I / 2, V1..V6 into outBuffer[s*12 + lead]. -128 (0x80) is never a change: byte 2 + i = 0x80 marks electrode i
 *    (F, R, L, C1..C6 for i = 0..8) off and counts as no change; the return value is the mask of those electrodes (bit i).
 * Decided here, beyond what the device side fixes:
 *  - The zero value given to GetBufferPtr is kept but unused: counts are signed around 0.
 *  - Each output lead is rounded once (half away from zero) from the exact values and clamped to +-32766; 32767 is the pace mark.
 *  - The filters of SetFilter work on the 8 channels before the leads are derived: the output equals the input only with all filters
 *    off (codes 19, 12, 2, 12), and the FIR low-pass delays it by (GetFilterLength() - 1) / 2 samples.
 *  - isRealData (USB, web Holter, 2 samples a frame): the payload holds 2 samples x 8 channels of int16 little-endian ADC counts,
 *    absolute (acc takes them), at byte 2 + s*16 + ch*2.
 *  - Platform frames (AA 55 A3, 35 bytes, or AA 55 A4, 43 bytes; 1000 Hz, 8 samples a frame): the payload starts at byte 3 and holds
 *    4 int8-delta samples 2 ms apart (0x80 as above); each gives two outputs, the midpoint with the previous sample, then the sample. Bytes 35..42 of an
 *    A4 frame are reserved. With isRealData the int16 layout above applies from byte 3.
 *  - The sample rate is 1000 Hz for lead model 0x90/0x91, else 500 Hz. playSoundMark[0] = 1 on a detected beat (Java clears it).
 *  - SetPacemaker(level 1..3) marks a sample whose lead I or II jumps by more than 2000 / 1000 / 500 uV as 32767 in all leads.
 *  - SetECGMode(1) (6 leads): detection and delineation use leads I and II only.
 * Analysis (AnalysisEcgData[Ex], ReAnalysis), argument roles as the callers pass them (the declared names differ): result[0..14] = heart
 * rate, P, QRS and T axis, PR, QRS, QT, QTc (ms, Bazett), RV5, SV1, RV5 + SV1 (mV, S negative), P width, P present, RV6, SV2; result[15]
 * = template length; result[20] = 9110 normal, 9130 borderline or 9140 abnormal; result[21..29] = statement codes of ECG_RESULT_TAB or -1.
 * DomData holds 12 median beats of result[15] samples (1.2 s, the steepest QRS point at 0.4 s); domLine holds P on, P off, QRS on,
 * QRS off and T end in template samples. Age is not used.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define NCH 8          /* channels in a frame: I, II, V1..V6 */
#define FIR_MAX 255
#define HIST 64         /* raw and averaged history of a channel for the slope feature */
#define WMAX 128        /* integration window at most (100 ms at 1000 Hz) */
#define PACE_MARK 32767

static const int chan_lead[NCH] = { 0, 1, 6, 7, 8, 9, 10, 11 }; /* lead index of each channel */

/* ---- live state ---- */
static jbyte *sound_mark;
static jbyte *in_buf;
static jshort *out_buf;
static double ad_coeff = 1.0;
static int zero_value;
static int sample_rate = 500;
static double acc[NCH];
static int ecg_mode;
static int pace_level;
static double pace_prev[2];
static int pace_hold;

/* ---- filters ---- */
static int filter_codes[4] = { 19, 12, 2, 12 };
static int hp_on, notch_on, fir_len;
static double hp_a, nb[3], na[3], fir[FIR_MAX];
static double hp_px[NCH], hp_py[NCH];
static double nx1[NCH], nx2[NCH], ny1[NCH], ny2[NCH];
static double fbuf[NCH][FIR_MAX];
static int fpos, seeded;

/* ---- beat detection: a 20 ms moving average, its 8 ms difference summed over the channels, integrated over 100 ms ---- */
typedef struct {
	int fs, ma, lag, win, nch;
	double xr[NCH][HIST], sum[NCH], mr[NCH][HIST], wr[WMAX], wsum, s;
	long t;
} Feature;

typedef struct {
	int fs, rising;
	long n, learn, last, cand_at;
	double cand, valley, spk, npk, last_peak;
	long rr[8];
	int nrr;
} Detector;

static Feature live_feat;
static Detector live_det;

/* ---- handshake ---- */
static int challenge;
static int challenge_open;

static int lead_in_use(int ch)
{
	return ecg_mode != 1 || ch < 2;
}

static void feature_init(Feature *f, int fs)
{
	memset(f, 0, sizeof(*f));
	f->fs = fs;
	f->ma = fs / 50 < HIST / 2 ? fs / 50 : HIST / 2;
	f->lag = fs * 8 / 1000 < HIST / 4 ? fs * 8 / 1000 : HIST / 4;
	f->win = fs / 10 < WMAX ? fs / 10 : WMAX;
	f->nch = ecg_mode == 1 ? 2 : NCH;
}

/* Feeds one sample of the 8 channels (uV); leaves the slope in f->s and returns it integrated. */
static double feature_step(Feature *f, const double *x)
{
	double s = 0;
	int c, p = (int) (f->t % HIST), w = (int) (f->t % f->win);
	for (c = 0; c < f->nch; c++) {
		f->sum[c] += x[c] - f->xr[c][(p - f->ma + HIST) % HIST];
		f->xr[c][p] = x[c];
		f->mr[c][p] = f->sum[c] / f->ma;
		s += fabs(f->mr[c][p] - f->mr[c][(p - f->lag + HIST) % HIST]);
	}
	f->wsum += s - f->wr[w];
	f->wr[w] = s;
	f->s = s;
	f->t++;
	return f->wsum / f->win;
}

static void detector_init(Detector *d, int fs, int learn)
{
	memset(d, 0, sizeof(*d));
	d->fs = fs;
	d->learn = learn ? 2L * fs : 0;
	d->last = -10L * fs;
	d->rising = 1;
}

/* Feeds one integrated slope value; returns the sample index of a detected beat's slope peak, or -1. */
static long detector_step(Detector *d, double m)
{
	long n = d->n++, beat = -1;
	if (n < d->learn) {
		if (m > d->spk)
			d->spk = m;
		d->npk += m / d->learn;
		return -1;
	}
	if (d->rising) {
		if (m > d->cand) {
			d->cand = m;
			d->cand_at = n;
		} else if (m < 0.5 * d->cand) {
			double p = d->cand, thr = d->npk + 0.25 * (d->spk - d->npk);
			long since = d->cand_at - d->last;
			int t_wave = since < d->fs * 36 / 100 && p < 0.5 * d->last_peak;
			if (p > thr && since > d->fs / 5 && !t_wave) {
				d->spk = d->spk == 0 ? p : 0.125 * p + 0.875 * d->spk;
				if (since < 3L * d->fs) {
					memmove(d->rr + 1, d->rr, sizeof(d->rr) - sizeof(d->rr[0]));
					d->rr[0] = since;
					if (d->nrr < 8)
						d->nrr++;
				}
				d->last = d->cand_at;
				d->last_peak = p;
				beat = d->cand_at;
			} else {
				d->npk = 0.125 * p + 0.875 * d->npk;
				/* Nothing accepted for 3 s: the beats have become smaller, lower the signal level. */
				if (n - d->last > 3L * d->fs)
					d->spk *= 0.5;
			}
			d->rising = 0;
			d->valley = m;
		}
	} else if (m < d->valley) {
		d->valley = m;
	} else if (m > d->valley) {
		d->rising = 1;
		d->cand = m;
		d->cand_at = n;
	}
	return beat;
}

static int detector_rate(const Detector *d)
{
	long sum = 0;
	int i;
	if (d->nrr == 0 || d->n - d->last > 3L * d->fs)
		return 0;
	for (i = 0; i < d->nrr; i++)
		sum += d->rr[i];
	return (int) lround(60.0 * d->fs * d->nrr / sum);
}

/* ---- filters ---- */

static double lp_cutoff(int code)
{
	static const double hz[] = { 20, 25, 30, 35, 40, 45, 75, 100, 150 };
	if (code >= 3 && code <= 11)
		return hz[code - 3];
	if (code >= 20 && code <= 22)
		return code == 20 ? 270 : code == 21 ? 300 : 350;
	return 0;
}

static void design_filters(void)
{
	static const double hp_hz[] = { 0.05, 0.16, 0.25, 0.32, 0.5, 0.67 };
	double fs = sample_rate, lp = 0, hp = 0, notch = 0;
	int i;
	for (i = 0; i < 4; i++) {
		int c = filter_codes[i];
		double f = lp_cutoff(c);
		if (f > 0 && (lp == 0 || f < lp))
			lp = f;
		if (c >= 13 && c <= 18)
			hp = hp_hz[c - 13];
		if (c == 0 || c == 1)
			notch = c == 0 ? 50 : 60;
	}
	hp_on = hp > 0;
	if (hp_on) {
		double rc = 1 / (2 * M_PI * hp);
		hp_a = rc / (rc + 1 / fs);
	}
	notch_on = notch > 0;
	if (notch_on) {
		double w0 = 2 * M_PI * notch / fs, alpha = sin(w0) / (2 * 10.0), a0 = 1 + alpha;
		nb[0] = 1 / a0;
		nb[1] = -2 * cos(w0) / a0;
		nb[2] = 1 / a0;
		na[1] = -2 * cos(w0) / a0;
		na[2] = (1 - alpha) / a0;
	}
	fir_len = 0;
	if (lp > 0 && lp < 0.45 * fs) {
		/* Hamming-windowed sinc, transition band about lp / 2 wide, unit gain at 0 Hz. */
		int n = (int) ceil(3.3 * fs / (lp / 2)) | 1, m;
		double sum = 0;
		if (n > FIR_MAX)
			n = FIR_MAX;
		m = n / 2;
		for (i = 0; i < n; i++) {
			double t = i - m, h = t == 0 ? 2 * lp / fs : sin(2 * M_PI * lp / fs * t) / (M_PI * t);
			fir[i] = h * (0.54 - 0.46 * cos(2 * M_PI * i / (n - 1)));
			sum += fir[i];
		}
		for (i = 0; i < n; i++)
			fir[i] /= sum;
		fir_len = n;
	}
}

static void reset_live(void)
{
	memset(acc, 0, sizeof(acc));
	memset(hp_py, 0, sizeof(hp_py));
	memset(nx1, 0, sizeof(nx1));
	memset(nx2, 0, sizeof(nx2));
	memset(ny1, 0, sizeof(ny1));
	memset(ny2, 0, sizeof(ny2));
	memset(fbuf, 0, sizeof(fbuf));
	fpos = 0;
	seeded = 0;
	pace_hold = 0;
	feature_init(&live_feat, sample_rate);
	detector_init(&live_det, sample_rate, 1);
}

static void filter_sample(const double *x, double *y)
{
	int ch, k;
	for (ch = 0; ch < NCH; ch++) {
		double v = x[ch], o;
		if (hp_on) {
			if (!seeded)
				hp_px[ch] = v;
			o = hp_a * (hp_py[ch] + v - hp_px[ch]);
			hp_px[ch] = v;
			hp_py[ch] = o;
			v = o;
		}
		if (notch_on) {
			o = nb[0] * v + nb[1] * nx1[ch] + nb[2] * nx2[ch] - na[1] * ny1[ch] - na[2] * ny2[ch];
			nx2[ch] = nx1[ch];
			nx1[ch] = v;
			ny2[ch] = ny1[ch];
			ny1[ch] = o;
			v = o;
		}
		if (fir_len) {
			fbuf[ch][fpos] = v;
			for (o = 0, k = 0; k < fir_len; k++)
				o += fir[k] * fbuf[ch][(fpos - k + FIR_MAX) % FIR_MAX];
			v = o;
		}
		y[ch] = v;
	}
	seeded = 1;
	fpos = (fpos + 1) % FIR_MAX;
}

static jshort clamp_uv(double v)
{
	long r = lround(v);
	return (jshort) (r > 32766 ? 32766 : r < -32766 ? -32766 : r);
}

/* Writes one output sample from acc: pace mark, beat detection on the raw values, filters, the 12 leads. */
static void emit_sample(const double *raw, int index)
{
	double y[NCH];
	jshort *out = out_buf + index * 12;
	int ch, paced = 0;
	if (pace_level > 0) {
		double limit = pace_level == 1 ? 2000 : pace_level == 2 ? 1000 : 500;
		paced = pace_hold == 0 && seeded && (fabs(raw[0] - pace_prev[0]) > limit || fabs(raw[1] - pace_prev[1]) > limit);
		pace_hold = paced ? sample_rate / 100 : pace_hold > 0 ? pace_hold - 1 : 0;
	}
	pace_prev[0] = raw[0];
	pace_prev[1] = raw[1];
	if (detector_step(&live_det, feature_step(&live_feat, raw)) >= 0 && sound_mark)
		sound_mark[0] = 1;
	filter_sample(raw, y);
	if (paced) {
		for (ch = 0; ch < 12; ch++)
			out[ch] = PACE_MARK;
		return;
	}
	out[0] = clamp_uv(y[0]);
	out[1] = clamp_uv(y[1]);
	out[2] = clamp_uv(y[1] - y[0]);
	out[3] = clamp_uv(-(y[0] + y[1]) / 2);
	out[4] = clamp_uv(y[0] - y[1] / 2);
	out[5] = clamp_uv(y[1] - y[0] / 2);
	for (ch = 2; ch < NCH; ch++)
		out[chan_lead[ch]] = clamp_uv(y[ch]);
}

/* ---- analysis helpers ---- */

static float select_median(float *v, int n)
{
	int lo = 0, hi = n - 1, k = n / 2;
	while (lo < hi) {
		float pivot = v[(lo + hi) / 2], t;
		int i = lo, j = hi;
		while (i <= j) {
			while (v[i] < pivot)
				i++;
			while (v[j] > pivot)
				j--;
			if (i <= j) {
				t = v[i];
				v[i++] = v[j];
				v[j--] = t;
			}
		}
		if (k <= j)
			hi = j;
		else if (k >= i)
			lo = i;
		else
			break;
	}
	return v[k];
}

static double min_of(const double *e, int a, int b)
{
	double lo = e[a];
	int i;
	for (i = a; i <= b; i++)
		if (e[i] < lo)
			lo = e[i];
	return lo;
}

/* Where the steepest rising (or falling) edge of e within [a, b], slopes taken over +-h samples, meets the level lo. */
static int edge_tangent(const double *e, int a, int b, int rise, int h, double lo)
{
	double best_slope = 0, at;
	int i, best = -1;
	for (i = a + h; i <= b - h; i++) {
		double s = (e[i + h] - e[i - h]) / (2 * h) * (rise ? 1 : -1);
		if (s > best_slope) {
			best_slope = s;
			best = i;
		}
	}
	if (best < 0)
		return rise ? a : b;
	at = rise ? best - (e[best] - lo) / best_slope : best + (e[best] - lo) / best_slope;
	return at < a ? a : at > b ? b : (int) lround(at);
}

/* The highest peak of e inside (a, b), or the highest point of [a, b] when there is none: a wave's tail at an edge is no peak. */
static int peak_of(const double *e, int a, int b)
{
	int i, best = a, inner = -1;
	for (i = a; i <= b; i++) {
		if (e[i] > e[best])
			best = i;
		if (i > a && i < b && e[i] >= e[i - 1] && e[i] >= e[i + 1] && (inner < 0 || e[i] > e[inner]))
			inner = i;
	}
	return inner >= 0 ? inner : best;
}

/* Mean of lead over [a, b] of the template, the baseline before the QRS. */
static double baseline(const jshort *t, int a, int b)
{
	double s = 0;
	int i;
	if (a < 0)
		a = 0;
	for (i = a; i <= b; i++)
		s += t[i];
	return b >= a ? s / (b - a + 1) : 0;
}

/* Frontal axis in degrees from the net areas of leads I and aVF (aVF = sqrt(3) / 2 of the vertical component). */
static double frontal_axis(const jshort *dom, int len, const double *iso, int a, int b)
{
	double area_i = 0, area_f = 0;
	int i;
	for (i = a; i <= b; i++) {
		area_i += dom[i] - iso[0];
		area_f += dom[5 * len + i] - iso[5];
	}
	if (area_i == 0 && area_f == 0)
		return 0;
	return atan2(area_f * 2 / sqrt(3), area_i) * 180 / M_PI;
}

static double peak_in(const jshort *t, double iso, int a, int b, int up)
{
	double best = 0;
	int i;
	for (i = a; i <= b; i++) {
		double v = t[i] - iso;
		if (up ? v > best : v < best)
			best = v;
	}
	return best / 1000;
}

/* Measures the templates at the five markers into result[0..14]; returns -1 when the markers do not fit the template. */
static int measure(const jshort *dom, int len, const int *mk, int p_exist, int hr, int fs, float *result)
{
	double iso[12], ms = 1000.0 / fs, rv5, sv1;
	int lead, k = fs / 100, pon = mk[0], poff = mk[1], qon = mk[2], qoff = mk[3], tend = mk[4];
	if (fs <= 0 || len <= 0 || qon < 0 || qon >= qoff || qoff > tend || tend >= len || (p_exist && (pon < 0 || pon > poff || poff > qon)))
		return -1;
	for (lead = 0; lead < 12; lead++)
		iso[lead] = baseline(dom + lead * len, qon - k, qon);
	result[0] = (float) hr;
	result[1] = p_exist ? (float) lround(frontal_axis(dom, len, iso, pon, poff)) : 0;
	result[2] = (float) lround(frontal_axis(dom, len, iso, qon, qoff));
	result[3] = (float) lround(frontal_axis(dom, len, iso, qoff, tend));
	result[4] = p_exist ? (float) lround((qon - pon) * ms) : 0;
	result[5] = (float) lround((qoff - qon) * ms);
	result[6] = (float) lround((tend - qon) * ms);
	result[7] = hr > 0 ? (float) lround((tend - qon) * ms / sqrt(60.0 / hr)) : 0;
	rv5 = peak_in(dom + 10 * len, iso[10], qon, qoff, 1);
	sv1 = peak_in(dom + 6 * len, iso[6], qon, qoff, 0);
	result[8] = (float) rv5;
	result[9] = (float) sv1;
	result[10] = (float) (rv5 - sv1);
	result[11] = p_exist ? (float) lround((poff - pon) * ms) : 0;
	result[12] = p_exist ? 1 : 0;
	result[13] = (float) peak_in(dom + 11 * len, iso[11], qon, qoff, 1);
	result[14] = (float) peak_in(dom + 7 * len, iso[7], qon, qoff, 0);
	return 0;
}

#define DEFLECTION(c, i) (dom[chan_lead[c] * len + (i)] - b0[c] - (b1[c] - b0[c]) * ((i) - p_from) / (p_to - p_from))

/* Finds P on/off, QRS on/off and T end in the templates; returns whether a P wave was found. */
static int delineate(const jshort *dom, int len, int fid, int fs, long rr, int *mk)
{
	double *sv = calloc(len, sizeof(double)), *e = calloc(len, sizeof(double)), iso[12], thr = 0;
	float *sorted = malloc(sizeof(float) * len);
	int i, c, k = fs / 100, h = fs / 250, run, lim, t_peak, p_from, p_to, p_peak, found = 0;
	for (i = h; i < len - h; i++)
		for (c = 0; c < NCH; c++)
			if (lead_in_use(c))
				sv[i] += abs(dom[chan_lead[c] * len + i + h] - dom[chan_lead[c] * len + i - h]) / (2.0 * h);
	for (i = 0; i < len; i++)
		sorted[i] = (float) sv[i];
	for (i = fid - fs / 25; i <= fid + fs / 25; i++)
		if (i > 0 && i < len && sv[i] > thr)
			thr = sv[i];
	/* QRS onset and offset: the nearest runs of 10 ms with the slope below 5 % of the QRS's steepest, or twice the median slope. */
	thr = 0.05 * thr > 2 * select_median(sorted, len) ? 0.05 * thr : 2 * select_median(sorted, len);
	free(sorted);
	mk[2] = fid - fs / 20;
	for (i = fid, run = 0; i > fid - fs * 15 / 100 && i > 0; i--) {
		run = sv[i] < thr ? run + 1 : 0;
		if (run == k) {
			mk[2] = i + k - 1;
			break;
		}
	}
	mk[3] = fid + fs / 20;
	for (i = fid, run = 0; i < fid + fs / 5 && i < len - 1; i++) {
		run = sv[i] < thr ? run + 1 : 0;
		if (run == k) {
			mk[3] = i - k + 1;
			break;
		}
	}
	if (mk[2] < 1)
		mk[2] = 1;
	for (c = 0; c < 12; c++)
		iso[c] = baseline(dom + c * len, mk[2] - k, mk[2]);
	for (i = 0; i < len; i++) {
		double s = 0;
		for (c = 0; c < NCH; c++)
			if (lead_in_use(c)) {
				double v = dom[chan_lead[c] * len + i] - iso[chan_lead[c]];
				s += v * v;
			}
		e[i] = sqrt(s);
	}
	/* T end: tangent of the T wave's steepest downslope, searched up to 0.65 RR after the fiducial point. */
	lim = fid + (int) (rr * 65 / 100);
	if (lim > len - 2)
		lim = len - 2;
	if (mk[3] + fs / 25 >= lim)
		lim = mk[3] + fs / 25 + 2 < len - 2 ? mk[3] + fs / 25 + 2 : len - 2;
	t_peak = peak_of(e, mk[3] + fs / 25, lim);
	mk[4] = edge_tangent(e, t_peak, lim, 0, k, min_of(e, t_peak, lim));
	/* P wave: the largest deflection in the 300 ms before the QRS, at least 25 uV and 40 ms wide. */
	p_from = mk[2] - fs * 3 / 10 > fid - rr / 2 ? mk[2] - fs * 3 / 10 : fid - (int) (rr / 2);
	if (p_from < 1)
		p_from = 1;
	p_to = mk[2] - k;
	mk[0] = mk[1] = mk[2];
	if (p_to - p_from > 2 * k + fs / 25) {
		/*
		 * Each lead's deflection from its straight line between the window's ends (so that a drifting baseline is no P wave),
		 * projected on the leads' deflections at the largest one. The P wave must stand 25 uV and three times the mean
		 * deflection outside it, and last 40 ms.
		 */
		double b0[NCH], b1[NCH], w[NCH], norm = 0, rest = 0;
		int nrest = 0;
		for (c = 0; c < NCH; c++) {
			b0[c] = baseline(dom + chan_lead[c] * len, p_from, p_from + k / 2);
			b1[c] = baseline(dom + chan_lead[c] * len, p_to - k / 2, p_to);
		}
		for (i = p_from; i <= p_to; i++) {
			double s = 0;
			for (c = 0; c < NCH; c++)
				if (lead_in_use(c)) {
					double v = DEFLECTION(c, i);
					s += v * v;
				}
			sv[i] = sqrt(s);
		}
		p_peak = peak_of(sv, p_from, p_to);
		for (c = 0; c < NCH; c++) {
			w[c] = lead_in_use(c) ? DEFLECTION(c, p_peak) : 0;
			norm += w[c] * w[c];
		}
		norm = norm > 0 ? sqrt(norm) : 1;
		for (i = p_from; i <= p_to; i++) {
			double s = 0;
			for (c = 0; c < NCH; c++)
				s += w[c] * DEFLECTION(c, i);
			sv[i] = s / norm;
		}
		if (p_peak > p_from && p_peak < p_to) {
			int on = edge_tangent(sv, p_from, p_peak, 1, k, 0), off = edge_tangent(sv, p_peak, p_to, 0, k, 0);
			for (i = p_from; i <= p_to; i++)
				if (i < on || i > off) {
					rest += fabs(sv[i]);
					nrest++;
				}
			if (sv[p_peak] >= 25 && sv[p_peak] >= 3 * rest / (nrest ? nrest : 1) && off - on >= fs / 25) {
				mk[0] = on;
				mk[1] = off;
				found = 1;
			}
		}
	}
	free(sv);
	free(e);
	return found;
}

static int severity(int code)
{
	switch (code) {
	case 1000:
		return 0;
	case 1001: case 1002: case 1100: case 1101: case 1102: case 4000: case 7201:
		return 1;
	default:
		return 2;
	}
}

/* A plain rule set over the measurements: rhythm, conduction, axis, QT, voltage. Fills result[20..29]. */
static void classify(float *result, int p_exist, int irregular, int female, int limb_low, int chest_low)
{
	int codes[9], n = 0, i, worst = 0, hr = (int) result[0], axis = (int) result[2], qtc = (int) result[7], pr = (int) result[4];
	if (p_exist)
		codes[n++] = irregular ? (hr > 100 ? 1101 : hr < 60 ? 1102 : 1100) : (hr < 40 ? 1012 : hr < 60 ? 1002 : hr > 100 ? 1001 : 1000);
	else
		codes[n++] = irregular ? (hr > 100 ? 1701 : hr < 60 ? 1702 : 1700) : (hr > 100 ? 1801 : hr < 60 ? 1802 : 1800);
	if (p_exist && pr > 210)
		codes[n++] = 4300;
	if (p_exist && pr < 120)
		codes[n++] = 4000;
	if (result[5] >= 120)
		codes[n++] = 4700;
	if (axis < -90)
		codes[n++] = 7203;
	else if (axis < -30)
		codes[n++] = 7101;
	else if (axis > 120)
		codes[n++] = 7202;
	else if (axis > 90)
		codes[n++] = 7201;
	if (qtc > (female ? 460 : 450))
		codes[n++] = 8301;
	else if (qtc > 0 && qtc < 340)
		codes[n++] = 8302;
	if (ecg_mode != 1 && result[10] > (female ? 3.5f : 4.0f))
		codes[n++] = 5203;
	if (limb_low || chest_low)
		codes[n++] = limb_low && chest_low ? 8203 : limb_low ? 8201 : 8202;
	for (i = 0; i < 9; i++) {
		result[21 + i] = i < n ? (float) codes[i] : -1;
		if (i < n && severity(codes[i]) > worst)
			worst = severity(codes[i]);
	}
	result[20] = worst == 0 ? 9110 : worst == 1 ? 9130 : 9140;
}

/*
 * The first analysis of a recording. Arguments as the callers pass them: result, DomData (out), domLine (out), the recorded samples
 * (lead k at k * bufferLength), recorded seconds, sex (0 male, 1 female), age, 0, bufferLength, sample rate.
 */
static jint analyse(JNIEnv *env, jfloatArray j_result, jshortArray j_dom, jshortArray j_line, jshortArray j_samples, jint seconds,
		jint sex, jint fs, jint buffer_len)
{
	jfloat result[50];
	jshort *src, *x, *dom, line[5];
	float *vals, *slope, *integ;
	double raw[NCH];
	long *beats, n, nbeats = 0, rr_sum = 0, rr_min = 0, rr_max = 0, i;
	int len = fs * 6 / 5, pre = fs * 2 / 5, used = 0, lead, j, b, mk[5], p_exist, limb_low = 1, chest_low = 1, hr, ret = 0;
	Feature feat;
	Detector det;
	if (!j_result || !j_dom || !j_line || !j_samples || fs < 100 || fs > 1000 || seconds < 2 || buffer_len <= 0 || (*env)->GetArrayLength(env, j_result) < 30
			|| (*env)->GetArrayLength(env, j_line) < 5 || (*env)->GetArrayLength(env, j_samples) < 12L * buffer_len)
		return -1;
	n = (long) seconds * fs;
	if (n > buffer_len)
		n = buffer_len;
	if (12 * len > (*env)->GetArrayLength(env, j_dom))
		len = (*env)->GetArrayLength(env, j_dom) / 12;
	x = malloc(sizeof(jshort) * 12 * n);
	slope = malloc(sizeof(float) * n);
	integ = malloc(sizeof(float) * n);
	beats = malloc(sizeof(long) * (n / (fs / 5) + 2));
	src = (*env)->GetShortArrayElements(env, j_samples, NULL);
	/* Copy the record, each 0x7fff gap or pace mark replaced by the sample before it. */
	for (lead = 0; lead < 12; lead++)
		for (i = 0; i < n; i++) {
			jshort v = src[lead * (long) buffer_len + i];
			x[lead * n + i] = v != PACE_MARK ? v : i > 0 ? x[lead * n + i - 1] : 0;
		}
	(*env)->ReleaseShortArrayElements(env, j_samples, src, JNI_ABORT);
	/* Beats: learn the levels on the first 2 s, then detect from the start. */
	feature_init(&feat, fs);
	detector_init(&det, fs, 1);
	for (i = 0; i < n; i++) {
		for (j = 0; j < NCH; j++)
			raw[j] = x[chan_lead[j] * n + i];
		integ[i] = (float) feature_step(&feat, raw);
		slope[i] = (float) feat.s;
		if (i < 2L * fs)
			detector_step(&det, integ[i]);
	}
	det.learn = 0;
	det.n = 0;
	for (i = 0; i < n; i++) {
		long at = detector_step(&det, integ[i]), k, best;
		if (at < 0)
			continue;
		/* The fiducial point: the steepest slope within the integration window, moved back by the slope's own delay. */
		for (best = at, k = at - feat.win; k <= at; k++)
			if (k >= 0 && slope[k] > slope[best])
				best = k;
		best -= (feat.ma - 1) / 2 + feat.lag / 2;
		if (nbeats > 0) {
			long rr = best - beats[nbeats - 1];
			rr_sum += rr;
			rr_min = nbeats == 1 || rr < rr_min ? rr : rr_min;
			rr_max = rr > rr_max ? rr : rr_max;
		}
		beats[nbeats++] = best;
	}
	if (nbeats < 2) {
		ret = -2;
		goto done;
	}
	/* Median beats of the beats whose window lies inside the record. */
	vals = malloc(sizeof(float) * nbeats);
	dom = calloc(12 * (size_t) len, sizeof(jshort));
	for (b = 0; b < nbeats; b++)
		if (beats[b] - pre >= 0 && beats[b] - pre + len <= n)
			used++;
	if (used == 0) {
		free(vals);
		free(dom);
		ret = -2;
		goto done;
	}
	for (lead = 0; lead < 12; lead++)
		for (j = 0; j < len; j++) {
			int m = 0;
			for (b = 0; b < nbeats; b++)
				if (beats[b] - pre >= 0 && beats[b] - pre + len <= n)
					vals[m++] = x[lead * n + beats[b] - pre + j];
			dom[lead * len + j] = (jshort) lround(select_median(vals, m));
		}
	free(vals);
	hr = (int) lround(60.0 * fs * (nbeats - 1) / rr_sum);
	p_exist = delineate(dom, len, pre, fs, rr_sum / (nbeats - 1), mk);
	(*env)->GetFloatArrayRegion(env, j_result, 0, 50 < (*env)->GetArrayLength(env, j_result) ? 50 : (*env)->GetArrayLength(env, j_result), result);
	measure(dom, len, mk, p_exist, hr, fs, result);
	for (lead = 0; lead < 12; lead++) {
		double lo = 0, hi = 0, iso = baseline(dom + lead * len, mk[2] - fs / 100, mk[2]);
		for (j = mk[2]; j <= mk[3]; j++) {
			double v = dom[lead * len + j] - iso;
			lo = v < lo ? v : lo;
			hi = v > hi ? v : hi;
		}
		if (lead < 6 && hi - lo >= 500)
			limb_low = 0;
		if (lead >= 6 && hi - lo >= 1000)
			chest_low = 0;
	}
	result[15] = (float) len;
	for (j = 16; j < 20; j++)
		result[j] = 0;
	classify(result, p_exist, (rr_max - rr_min) * 1000 / fs > 160, sex == 1, limb_low, ecg_mode != 1 && chest_low);
	for (j = 0; j < 5; j++)
		line[j] = (jshort) mk[j];
	(*env)->SetFloatArrayRegion(env, j_result, 0, 30, result);
	(*env)->SetShortArrayRegion(env, j_dom, 0, 12 * len, dom);
	(*env)->SetShortArrayRegion(env, j_line, 0, 5, line);
	free(dom);
done:
	free(x);
	free(slope);
	free(integ);
	free(beats);
	return ret;
}

/* ---- JNI entry points ---- */

#define JNI(ret, name) JNIEXPORT ret JNICALL Java_com_jaltedor_ecgtab_ECG_1Analysis_##name

JNI(jint, GetLibVersion)(JNIEnv *env, jclass cls)
{
	return 100;
}

/* The handshake between the library's own calls: GetNumber gives a challenge, DecodeNumber answers it, AuthProtocol checks the answer. */
static jint answer_of(jint number)
{
	uint32_t h = (uint32_t) number ^ 0x5a17c0deu;
	h ^= h >> 16;
	h *= 0x85ebca6bu;
	h ^= h >> 13;
	h *= 0xc2b2ae35u;
	h ^= h >> 16;
	return (jint) (h & 0x7fffffff);
}

JNI(jint, GetNumber)(JNIEnv *env, jclass cls)
{
	static uint32_t counter;
	challenge = answer_of((jint) ((uint32_t) time(NULL) ^ (++counter * 0x9e3779b9u) ^ (uint32_t) clock())) | 1;
	challenge_open = 1;
	return challenge;
}

JNI(jint, DecodeNumber)(JNIEnv *env, jclass cls, jint number)
{
	return answer_of(number);
}

JNI(jboolean, AuthProtocol)(JNIEnv *env, jclass cls, jint answer)
{
	int ok = challenge_open && answer == answer_of(challenge);
	challenge_open = 0;
	return ok ? JNI_TRUE : JNI_FALSE;
}

/* A 16-character machine code: FNV-1a 64 of "serial|addr" in upper-case hex. */
JNI(jstring, GetMachineCode)(JNIEnv *env, jclass cls, jstring j_serial, jstring j_addr)
{
	uint64_t h = 0xcbf29ce484222325ull;
	char code[17];
	jstring parts[2] = { j_serial, j_addr };
	int p;
	for (p = 0; p < 2; p++) {
		const char *s = parts[p] ? (*env)->GetStringUTFChars(env, parts[p], NULL) : "";
		const char *c;
		for (c = s; *c; c++)
			h = (h ^ (unsigned char) *c) * 0x100000001b3ull;
		if (p == 0)
			h = (h ^ '|') * 0x100000001b3ull;
		if (parts[p])
			(*env)->ReleaseStringUTFChars(env, parts[p], s);
	}
	for (p = 15; p >= 0; p--, h >>= 4)
		code[p] = "0123456789ABCDEF"[h & 15];
	code[16] = 0;
	return (*env)->NewStringUTF(env, code);
}

/* The registration (licence) check stays in force: the stand-in makes no registration code and refuses with null. */
JNI(jstring, GetSerialNum)(JNIEnv *env, jclass cls, jstring str, jint sep_index)
{
	return NULL;
}

JNI(void, SetFilter)(JNIEnv *env, jclass cls, jint a, jint b, jint c, jint d)
{
	/* The callers shuffle the parameter names; the FILTER_* codes are told apart by their values. */
	filter_codes[0] = a;
	filter_codes[1] = b;
	filter_codes[2] = c;
	filter_codes[3] = d;
	design_filters();
}

JNI(void, ResetFilter)(JNIEnv *env, jclass cls)
{
	reset_live();
}

JNI(jint, GetFilterLength)(JNIEnv *env, jclass cls)
{
	return fir_len;
}

JNI(void, SetECGMode)(JNIEnv *env, jclass cls, jint mode)
{
	ecg_mode = mode;
	live_feat.nch = mode == 1 ? 2 : NCH;
}

JNI(void, SetPacemaker)(JNIEnv *env, jclass cls, jint level)
{
	pace_level = level < 0 ? 0 : level > 3 ? 3 : level;
}

JNI(jboolean, GetBufferPtr)(JNIEnv *env, jclass cls, jobject j_sound, jobject j_in, jobject j_out, jint zero, jdouble coeff, jbyte model)
{
	sound_mark = j_sound ? (*env)->GetDirectBufferAddress(env, j_sound) : NULL;
	in_buf = j_in && (*env)->GetDirectBufferCapacity(env, j_in) >= 43 ? (*env)->GetDirectBufferAddress(env, j_in) : NULL;
	out_buf = j_out && (*env)->GetDirectBufferCapacity(env, j_out) >= 96 ? (*env)->GetDirectBufferAddress(env, j_out) : NULL;
	zero_value = zero;
	ad_coeff = coeff;
	sample_rate = ((unsigned char) model & 0xfe) == 0x90 ? 1000 : 500;
	design_filters();
	reset_live();
	return sound_mark && in_buf && out_buf ? JNI_TRUE : JNI_FALSE;
}

JNI(jint, GetLeadEcgData)(JNIEnv *env, jclass cls, jboolean is_real_data)
{
	const unsigned char *in = (const unsigned char *) in_buf;
	double raw[NCH], prev[NCH];
	int off, s, ch, out = 0, lead_off = 0;
	if (!in_buf || !out_buf)
		return 0;
	off = in[0] == 0xAA && in[1] == 0x55 ? 3 : 2;
	if (is_real_data) {
		for (s = 0; s < 2; s++) {
			for (ch = 0; ch < NCH; ch++) {
				const unsigned char *p = in + off + s * 16 + ch * 2;
				acc[ch] = (int16_t) (p[0] | p[1] << 8);
				raw[ch] = acc[ch] * ad_coeff;
			}
			emit_sample(raw, out++);
		}
		return 0;
	}
	for (s = 0; s < 4; s++) {
		for (ch = 0; ch < NCH; ch++) {
			int8_t change = (int8_t) in[off + s * 8 + ch];
			if (change == -128) {
				lead_off |= s * 8 + ch < 9 ? 1 << (s * 8 + ch) : 0;
				change = 0;
			}
			prev[ch] = acc[ch] * ad_coeff;
			acc[ch] += change;
			raw[ch] = acc[ch] * ad_coeff;
		}
		if (off == 3) {
			double mid[NCH];
			for (ch = 0; ch < NCH; ch++)
				mid[ch] = (prev[ch] + raw[ch]) / 2;
			emit_sample(mid, out++);
		}
		emit_sample(raw, out++);
	}
	return lead_off;
}

JNI(jint, GetHeartRate)(JNIEnv *env, jclass cls)
{
	return detector_rate(&live_det);
}

JNI(jint, AnalysisEcgData)(JNIEnv *env, jclass cls, jfloatArray result, jshortArray dom, jshortArray line, jshortArray samples,
		jint seconds, jint sex, jint age, jint unused, jint buffer_len, jint fs)
{
	return analyse(env, result, dom, line, samples, seconds, sex, fs, buffer_len);
}

JNI(jint, AnalysisEcgDataEx)(JNIEnv *env, jclass cls, jfloatArray result, jshortArray dom, jshortArray line, jshortArray samples,
		jint seconds, jint sex, jint age, jint unused, jint buffer_len, jint fs)
{
	return analyse(env, result, dom, line, samples, seconds, sex, fs, buffer_len);
}

/* Re-measures the templates at the user's five markers. Arguments as ReAnalysisActivity passes them. */
JNI(jint, ReAnalysis)(JNIEnv *env, jclass cls, jshortArray j_dom, jint len, jshortArray j_line, jint n_point, jint hr, jint p_exist,
		jfloatArray j_result, jint fs)
{
	jshort line[5], *dom;
	jfloat result[15];
	int mk[5], i, ret;
	if (!j_dom || !j_line || !j_result || len <= 0 || (*env)->GetArrayLength(env, j_dom) < 12 * len || (*env)->GetArrayLength(env, j_line) < 5
			|| (*env)->GetArrayLength(env, j_result) < 15)
		return -1;
	(*env)->GetShortArrayRegion(env, j_line, 0, 5, line);
	for (i = 0; i < 5; i++)
		mk[i] = line[i];
	dom = (*env)->GetShortArrayElements(env, j_dom, NULL);
	(*env)->GetFloatArrayRegion(env, j_result, 0, 15, result);
	ret = measure(dom, len, mk, p_exist != 0, hr, fs, result);
	(*env)->ReleaseShortArrayElements(env, j_dom, dom, JNI_ABORT);
	if (ret == 0)
		(*env)->SetFloatArrayRegion(env, j_result, 0, 15, result);
	return ret;
}
