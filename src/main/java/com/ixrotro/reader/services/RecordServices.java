package com.ixrotro.reader.services;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import com.chivox.aiengine.Engine;
import com.chivox.aiengine.EvalResult;
import com.ixrotro.reader.bean.ChivoxBean;
import com.ixrotro.reader.util.Consts;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Bound service of the recording screen. It records the reading from the microphone into a WAV
 * file (16 kHz, mono, 16-bit), hands the file to the Chivox engine with the lesson text, and
 * reports the evaluation through {@link RecordCallBack} on the main thread. The file is the one
 * kept in Consts: the screen deletes its folder on exit and the upload sends it.
 */
public class RecordServices extends Service {
    /**
     * Must match the WAV header: 16000 samples per second of 2 bytes each, 32000 bytes per second.
     */
    private static final int SAMPLE_RATE = 16000;
    //录音文件目录（退出录音页时整个目录会被清空）
    private static final String RECORD_DIR = "record";

    private final RecordServicesBind mBind = new RecordServicesBind();
    /**
     * Callbacks and results reach the screen through this main-thread handler; desrotyRecord
     * clears whatever is still queued.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private RecordCallBack mRecordCallBack;
    private Engine mEngine;
    private Thread mRecordThread;
    /**
     * Written on the main thread and read by the recording thread, hence volatile; turning it
     * false ends the write loop.
     */
    private volatile boolean isRecording = false;
    private File mRecordFile;
    private String mLessonText;
    private MediaPlayer mMediaPlayer;

    public class RecordServicesBind extends Binder {
        public RecordServices getService() {
            return RecordServices.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBind;
    }

    @Override
    public void onDestroy() {
        desrotyRecord();
        super.onDestroy();
    }

    /**
     * 初始化驰声评测引擎
     */
    public void initChiVox() {
        if (mEngine == null) {
            mEngine = Engine.create(ChivoxBean.appKey, ChivoxBean.secretKey);
        }
    }

    public void setRecordCallBack(RecordCallBack callBack) {
        mRecordCallBack = callBack;
    }

    public boolean getIsRecording() {
        return isRecording;
    }

    /**
     * 开始录音. The new file becomes Consts' record save file and upload path. If the
     * microphone cannot be opened, the (missing) recording is still handed to the engine, which
     * reports it as an error.
     */
    public void startRecord(Activity activity, String readId, String lessonText) {
        // A second start during a recording is ignored; the running file and thread are kept.
        if (isRecording) {
            return;
        }
        initChiVox();
        File dir = new File(activity.getCacheDir(), RECORD_DIR);
        dir.mkdirs();
        mRecordFile = new File(dir, readId + "_" + System.currentTimeMillis() + ".wav");
        mLessonText = lessonText;
        // Consts points at the new file before any audio is written, so the previous recording's
        // path is replaced even if this one fails.
        Consts.setmRecordSaveFile(mRecordFile);
        Consts.setRecordUpLoadFileUrl(mRecordFile.getAbsolutePath());

        // The floor is 16000 / 10 * 2 = 3200 bytes, 100 ms of 16-bit mono; a negative error code
        // from getMinBufferSize still ends up at 3200.
        int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // At least a tenth of a second of audio, so no sample is lost between two reads.
        int bufferSize = Math.max(minBufferSize, SAMPLE_RATE / 10 * 2);
        AudioRecord audioRecord = null;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // An AudioRecord that did not initialize is not started; the check below then finds it
            // not recording.
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                audioRecord.startRecording();
            }
        } catch (Exception e) {
            Logger.e("录音机启动失败：" + e.getMessage());
        }
        // On this path isRecording stays false and no onRecordStart is sent; the screen learns of
        // the failure through the evaluation callback.
        if (audioRecord == null || audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            Logger.e("录音机无法录音");
            if (audioRecord != null) {
                audioRecord.release();
            }
            evaluate(mRecordFile, mLessonText);
            return;
        }

        // Set before the thread starts, or the write loop would end at once.
        isRecording = true;
        final AudioRecord recorder = audioRecord;
        final File file = mRecordFile;
        // Taken right after startRecording, so the pacing in writeRecord counts from the real
        // start.
        final long startTime = SystemClock.elapsedRealtime();
        mRecordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                writeRecord(recorder, file, startTime);
            }
        }, "RecordServices");
        mRecordThread.start();
        if (mRecordCallBack != null) {
            mRecordCallBack.onRecordStart();
        }
    }

    /**
     * 停止录音. The file is completed here; the evaluation arrives later through
     * onRecordResult or onRecordError. Does nothing when no recording runs.
     */
    public void stopRecord() {
        if (!isRecording) {
            return;
        }
        // Joins the writer first, so the header sizes are written and the file closed before the
        // engine reads it.
        finishRecordThread();
        if (mRecordCallBack != null) {
            mRecordCallBack.onRecordStop();
        }
        // evaluate captures the engine and callback now; a callback set later does not receive
        // this result.
        evaluate(mRecordFile, mLessonText);
    }

    /**
     * 播放刚才的录音
     */
    public void replayRecord() {
        // Not during a recording, when the file's header still holds zero sizes.
        if (isRecording || mRecordFile == null || !mRecordFile.exists()) {
            return;
        }
        try {
            // One player at a time: the previous one is released even if it is still playing.
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(mRecordFile.getAbsolutePath());
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            Logger.e("播放录音失败：" + e.getMessage());
        }
    }

    /**
     * 销毁录音：drops a running recording (reported as cancelled), pending results, the callback,
     * the player and the engine. initChiVox and setRecordCallBack make the service usable again.
     */
    public void desrotyRecord() {
        // A cancelled recording is stopped and joined but never evaluated.
        if (isRecording) {
            finishRecordThread();
            if (mRecordCallBack != null) {
                mRecordCallBack.onRecordCancel();
            }
        }
        // Drops result posts already queued; results still being computed are dropped later by the
        // callback check in evaluate.
        mHandler.removeCallbacksAndMessages(null);
        mRecordCallBack = null;
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mEngine != null) {
            mEngine.destroy();
            mEngine = null;
        }
    }

    private void finishRecordThread() {
        // Cleared first so the write loop leaves; join then waits until the header is rewritten
        // and the recorder released.
        isRecording = false;
        if (mRecordThread != null) {
            try {
                mRecordThread.join();
            } catch (InterruptedException e) {
                // Keeps the interrupt flag; the thread reference is dropped without waiting
                // further.
                Thread.currentThread().interrupt();
            }
            mRecordThread = null;
        }
    }

    /**
     * Runs on the recording thread until isRecording turns false: reads the microphone and
     * writes the samples after a WAV header, which gets its sizes at the end. The recording never
     * gets ahead of the clock since startTime, so a source that answers at once still gives as
     * many seconds of audio as were recorded.
     */
    private void writeRecord(AudioRecord audioRecord, File file, long startTime) {
        // 16000 / 50 = 320 samples, 20 ms per read; bytes holds them as 640 bytes.
        short[] buffer = new short[SAMPLE_RATE / 50];
        byte[] bytes = new byte[buffer.length * 2];
        long samples = 0;
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // Truncates, so a reused path never keeps a tail of older bytes.
            out.setLength(0);
            // Placeholder header with zero sizes, rewritten once the sample count is known.
            out.write(wavHeader(0));
            while (isRecording) {
                // samples * 1000 / 16000 is the recorded length in ms. Example: 32000 samples
                // (2000 ms) at 1500 ms elapsed makes the loop sleep 10 ms and check again.
                if (samples * 1000 / SAMPLE_RATE > SystemClock.elapsedRealtime() - startTime) {
                    Thread.sleep(10);
                    continue;
                }
                int read = audioRecord.read(buffer, 0, buffer.length);
                // A negative read is an AudioRecord error code; the file is still closed with the
                // samples so far.
                if (read < 0) {
                    Logger.e("录音读取失败：" + read);
                    break;
                }
                for (int i = 0; i < read; i++) {
                    // Low byte first, the little-endian order WAV PCM uses.
                    bytes[i * 2] = (byte) buffer[i];
                    bytes[i * 2 + 1] = (byte) (buffer[i] >> 8);
                }
                out.write(bytes, 0, read * 2);
                samples += read;
            }
            // Header rewritten in place with the final data length, 2 bytes per sample: 16000
            // samples give 32000 bytes.
            out.seek(0);
            out.write(wavHeader(samples * 2));
        } catch (IOException e) {
            Logger.e("录音文件写入失败：" + e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            // Runs on every exit, including write errors and interrupts, so the microphone is
            // freed.
            audioRecord.stop();
            audioRecord.release();
        }
    }

    /**
     * Hands the recording to the engine on a worker thread and reports the answer on the main
     * thread, to the callback that was set when the recording ended.
     */
    private void evaluate(final File file, final String lessonText) {
        // Fields are read now on the calling thread; later changes to them do not reach this
        // evaluation.
        final Engine engine = mEngine;
        final RecordCallBack callBack = mRecordCallBack;
        final String path = file.getAbsolutePath();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final EvalResult result = engine.eval(path, lessonText);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A result of a destroyed session, or of an earlier screen, is dropped.
                        if (callBack == null || callBack != mRecordCallBack) {
                            return;
                        }
                        if (result.isError()) {
                            Logger.e("录音评测失败：" + result.text());
                            callBack.onRecordError(path, result);
                        } else {
                            callBack.onRecordResult(path, result);
                        }
                    }
                });
            }
        }, "RecordServicesEval").start();
    }

    /**
     * 44-byte header of a 16 kHz mono 16-bit PCM WAV file holding dataLength bytes of samples.
     */
    private static byte[] wavHeader(long dataLength) {
        int byteRate = SAMPLE_RATE * 2;
        // The RIFF size counts everything after the first 8 bytes: 44 - 8 = 36 header bytes plus
        // the data.
        long riffLength = dataLength + 36;
        return new byte[]{
                'R', 'I', 'F', 'F',
                (byte) riffLength, (byte) (riffLength >> 8), (byte) (riffLength >> 16), (byte) (riffLength >> 24),
                'W', 'A', 'V', 'E',
                'f', 'm', 't', ' ',
                16, 0, 0, 0,
                1, 0,
                1, 0,
                (byte) SAMPLE_RATE, (byte) (SAMPLE_RATE >> 8), (byte) (SAMPLE_RATE >> 16), (byte) (SAMPLE_RATE >> 24),
                (byte) byteRate, (byte) (byteRate >> 8), (byte) (byteRate >> 16), (byte) (byteRate >> 24),
                2, 0,
                16, 0,
                'd', 'a', 't', 'a',
                (byte) dataLength, (byte) (dataLength >> 8), (byte) (dataLength >> 16), (byte) (dataLength >> 24)
        };
    }

    public interface RecordCallBack {
        void onRecordStart();

        void onRecordResult(String file, EvalResult result);

        void onRecordCancel();

        void onRecordError(String file, EvalResult result);

        void onRecordStop();
    }
}
