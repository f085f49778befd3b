/*
 * What the tests share: a fresh app state on mounted storage, a recorder fed with samples that
 * the test makes, waiting for the recording thread, and reading a WAV file back.
 */
package com.my.leo.audiorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

class TestSupport {

    /** Feeds 16-bit samples that all hold level, and keeps every byte it handed out. */
    static class FeedSource implements ShadowAudioRecord.AudioRecordSource {
        volatile short level = 1000;
        private final ByteArrayOutputStream fed = new ByteArrayOutputStream();

        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
            for (int i = offset; i + 1 < offset + size; i += 2) {
                data[i] = (byte) level;
                data[i + 1] = (byte) (level >> 8);
            }
            synchronized (fed) {
                fed.write(data, offset, size);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return size;
        }

        int fedLength() {
            synchronized (fed) {
                return fed.size();
            }
        }

        byte[] fed() {
            synchronized (fed) {
                return fed.toByteArray();
            }
        }

        /** Waits until more than the given count of bytes has been handed out. */
        void awaitMoreThan(int bytes) throws InterruptedException {
            for (int i = 0; i < 500 && fedLength() <= bytes; i++)
                Thread.sleep(10);
        }
    }

    /** Ends any recording left over, mounts storage and feeds the recorder a new source. */
    static FeedSource freshState() throws InterruptedException {
        ForegroundService.isRecording = false;
        awaitRecordThreads();
        ForegroundService.isRecordPause = false;
        ForegroundService.rtc_hh = ForegroundService.rtc_mm = ForegroundService.rtc_ss = 0;
        ForegroundService.Time_Hex_To_Str();
        RecordMain.DialogSaveNameOK = false;
        AudioSettings.Read_Set_XML(RuntimeEnvironment.getApplication());
        SimpleFileM.file_view_position = 0;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File[] left = folder().listFiles();
        for (int i = 0; left != null && i < left.length; i++)
            left[i].delete();
        FeedSource source = new FeedSource();
        ShadowAudioRecord.setSource(source);
        return source;
    }

    static File folder() {
        return new File(Environment.getExternalStorageDirectory(), "MyAudioFiles");
    }

    static File recording(String name) throws IOException {
        folder().mkdirs();
        File file = new File(folder(), name);
        Files.write(file.toPath(), new byte[100]);
        return file;
    }

    /** Waits until every recording thread has closed its file and ended. */
    static void awaitRecordThreads() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread instanceof RecordMain.RecordThread)
                thread.join(5000);
    }

    /** The screen's own button, and the back key, each start the record screen and end this one. */
    static void assertReturnsToRecordScreen(Class<? extends Activity> screenClass, int button) {
        for (int way = 0; way < 2; way++) {
            Activity screen = Robolectric.buildActivity(screenClass).setup().get();
            if (way == 0)
                screen.findViewById(button).performClick();
            else
                screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(RecordMain.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            assertTrue(screen.isFinishing());
        }
    }

    /** Runs what the main thread has due within the given time. */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The header fields and the data of a 44-byte-header PCM WAV file. */
    static class Wav {
        final String riff, wave, fmt, dataTag;
        final int riffSize, format, channels, rate, byteRate, blockAlign, bits, dataSize;
        final byte[] data;

        Wav(File file) throws IOException {
            byte[] all = Files.readAllBytes(file.toPath());
            ByteBuffer b = ByteBuffer.wrap(all).order(ByteOrder.LITTLE_ENDIAN);
            riff = new String(all, 0, 4);
            riffSize = b.getInt(4);
            wave = new String(all, 8, 4);
            fmt = new String(all, 12, 4);
            format = b.getShort(20);
            channels = b.getShort(22);
            rate = b.getInt(24);
            byteRate = b.getInt(28);
            blockAlign = b.getShort(32);
            bits = b.getShort(34);
            dataTag = new String(all, 36, 4);
            dataSize = b.getInt(40);
            data = Arrays.copyOfRange(all, 44, all.length);
        }
    }
}
