// Stand-in for the Chivox speech evaluation SDK (com.chivox.aiengine), an outside service that is
// not available here; not the real one. Its Engine scores a 16-bit PCM WAV recording from the
// recording's own audio, measured against the length of the reference text.
package com.chivox.aiengine;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Scores a reading. The recording is cut into 20 ms frames; a frame is speech when its level
 * (root mean square) reaches SPEECH_LEVEL, about -38 dB of full scale. From these frames:
 * <ul>
 * <li>integrity: seconds of speech against the time the reference text takes to read aloud
 * (about 3 Chinese characters or 2 other words a second); with no reference text, the share of
 * speech in the recording;</li>
 * <li>fluency: the share of the span from first to last speech that is not a pause of 0.3 s or
 * more;</li>
 * <li>tone: how much the loudness of the speech varies (a flat voice scores low);</li>
 * <li>accuracy: the share of speech frames that are clear (twice SPEECH_LEVEL or more, not
 * clipped);</li>
 * <li>overall: 0.4 integrity + 0.3 accuracy + 0.2 fluency + 0.1 tone.</li>
 * </ul>
 * A missing, unreadable or empty recording, or one with no speech, is an error.
 */
public class Engine {

    public static final int ERR_NO_RECORDING = 1;
    public static final int ERR_BAD_FORMAT = 2;
    public static final int ERR_EMPTY_RECORDING = 3;
    public static final int ERR_NO_SPEECH = 4;
    public static final int ERR_ENGINE_DESTROYED = 5;

    private static final int FRAMES_PER_SECOND = 50;
    /** Level (16-bit full scale is 32768) from which a frame counts as speech. */
    private static final double SPEECH_LEVEL = 400;
    private static final int PAUSE_FRAMES = 15;
    private static final int CLIP_LEVEL = 32000;
    /** Spread of speech loudness, in dB, that earns the full tone score. */
    private static final double FULL_TONE_DB = 8;

    private boolean destroyed;

    private Engine() {
    }

    /** The keys are not checked: there is no service to check them against. */
    public static Engine create(String appKey, String secretKey) {
        return new Engine();
    }

    public synchronized void destroy() {
        destroyed = true;
    }

    /**
     * Scores the WAV file at wavPath (16-bit PCM; of several channels only the first is used)
     * as a reading of refText.
     */
    public EvalResult eval(String wavPath, String refText) {
        synchronized (this) {
            if (destroyed) {
                return error(ERR_ENGINE_DESTROYED, "engine destroyed");
            }
        }
        File file = wavPath == null ? null : new File(wavPath);
        if (file == null || !file.isFile()) {
            return error(ERR_NO_RECORDING, "no recording");
        }
        byte[] wav;
        try {
            wav = readAll(file);
        } catch (IOException e) {
            return error(ERR_NO_RECORDING, "recording unreadable: " + e.getMessage());
        }

        // RIFF/WAVE chunks: "fmt " gives the layout, "data" the samples.
        if (wav.length < 12 || !tag(wav, 0, "RIFF") || !tag(wav, 8, "WAVE")) {
            return error(ERR_BAD_FORMAT, "not a WAV file");
        }
        int format = 0, channels = 0, sampleRate = 0, bits = 0;
        int dataStart = -1, dataLength = 0;
        int pos = 12;
        while (pos + 8 <= wav.length) {
            int size = le32(wav, pos + 4);
            int body = pos + 8;
            if (tag(wav, pos, "fmt ") && body + 16 <= wav.length) {
                format = le16(wav, body);
                channels = le16(wav, body + 2);
                sampleRate = le32(wav, body + 4);
                bits = le16(wav, body + 14);
            } else if (tag(wav, pos, "data")) {
                dataStart = body;
                // A recorder stopped abruptly may leave the size unset: take what is there.
                dataLength = (size <= 0 || size > wav.length - body) ? wav.length - body : size;
                break;
            }
            if (size < 0) {
                break;
            }
            pos = body + size + (size & 1);
        }
        if (format != 1 || bits != 16 || channels < 1 || sampleRate <= 0 || dataStart < 0) {
            return error(ERR_BAD_FORMAT, "not 16-bit PCM");
        }
        int sampleCount = dataLength / (2 * channels);
        int frameSize = Math.max(1, sampleRate / FRAMES_PER_SECOND);
        int frameCount = sampleCount / frameSize;
        if (frameCount == 0) {
            return error(ERR_EMPTY_RECORDING, "empty recording");
        }

        double[] level = new double[frameCount];
        boolean[] clipped = new boolean[frameCount];
        for (int f = 0; f < frameCount; f++) {
            double sum = 0;
            for (int i = 0; i < frameSize; i++) {
                int s = (short) le16(wav, dataStart + ((f * frameSize + i) * channels) * 2);
                sum += (double) s * s;
                if (Math.abs(s) >= CLIP_LEVEL) {
                    clipped[f] = true;
                }
            }
            level[f] = Math.sqrt(sum / frameSize);
        }

        int speechFrames = 0, clearFrames = 0, first = -1, last = -1;
        double dbSum = 0, dbSquareSum = 0;
        for (int f = 0; f < frameCount; f++) {
            if (level[f] >= SPEECH_LEVEL) {
                speechFrames++;
                if (first < 0) {
                    first = f;
                }
                last = f;
                if (!clipped[f] && level[f] >= SPEECH_LEVEL * 2) {
                    clearFrames++;
                }
                double db = 20 * Math.log10(level[f]);
                dbSum += db;
                dbSquareSum += db * db;
            }
        }
        if (speechFrames == 0) {
            return error(ERR_NO_SPEECH, "no speech in recording");
        }

        int pauseFrames = 0, run = 0;
        for (int f = first; f <= last; f++) {
            if (level[f] >= SPEECH_LEVEL) {
                if (run >= PAUSE_FRAMES) {
                    pauseFrames += run;
                }
                run = 0;
            } else {
                run++;
            }
        }
        int spanFrames = last - first + 1;

        double speechSeconds = (double) speechFrames / FRAMES_PER_SECOND;
        double expectedSeconds = readingSeconds(refText);
        int integrity = expectedSeconds > 0
                ? score(speechSeconds / expectedSeconds)
                : score((double) speechFrames / frameCount);
        int fluency = score((double) (spanFrames - pauseFrames) / spanFrames);
        double meanDb = dbSum / speechFrames;
        double spreadDb = Math.sqrt(Math.max(0, dbSquareSum / speechFrames - meanDb * meanDb));
        int tone = score(spreadDb / FULL_TONE_DB);
        int accuracy = score((double) clearFrames / speechFrames);
        int overall = (int) Math.round(0.4 * integrity + 0.3 * accuracy + 0.2 * fluency + 0.1 * tone);

        try {
            JSONObject result = new JSONObject();
            result.put("overall", overall);
            result.put("integrity", integrity);
            result.put("accuracy", accuracy);
            result.put("tone", tone);
            result.put("fluency", new JSONObject().put("overall", fluency));
            JSONObject json = new JSONObject();
            json.put("refText", refText == null ? "" : refText);
            json.put("result", result);
            return new EvalResult(json.toString(), false);
        } catch (JSONException e) {
            return error(ERR_BAD_FORMAT, e.getMessage());
        }
    }

    /** Seconds a child takes to read text aloud: 1/3 s per Chinese character, 1/2 s per other word. */
    private static double readingSeconds(String text) {
        if (text == null) {
            return 0;
        }
        int han = 0, words = 0;
        boolean inWord = false;
        for (int i = 0; i < text.length(); ) {
            int c = text.codePointAt(i);
            i += Character.charCount(c);
            if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                han++;
                inWord = false;
            } else if (Character.isLetterOrDigit(c)) {
                if (!inWord) {
                    words++;
                }
                inWord = true;
            } else {
                inWord = false;
            }
        }
        return han / 3.0 + words / 2.0;
    }

    private static int score(double share) {
        return (int) Math.round(100 * Math.max(0, Math.min(1, share)));
    }

    private static EvalResult error(int errId, String message) {
        try {
            return new EvalResult(new JSONObject().put("errId", errId).put("error", message).toString(), true);
        } catch (JSONException e) {
            return new EvalResult("{\"errId\":" + errId + "}", true);
        }
    }

    private static byte[] readAll(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    return Arrays.copyOf(data, off);
                }
                off += n;
            }
            return data;
        }
    }

    private static boolean tag(byte[] b, int off, String tag) {
        if (off + 4 > b.length) {
            return false;
        }
        for (int i = 0; i < 4; i++) {
            if (b[off + i] != tag.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private static int le16(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8;
    }

    private static int le32(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }
}
