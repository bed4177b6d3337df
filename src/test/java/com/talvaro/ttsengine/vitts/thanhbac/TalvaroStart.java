/*
 * Runs the settings screen and the speech service inside Robolectric and writes what they produce
 * to files under target, printing a summary to standard output. settings shows each slider's value
 * and spoken description and each option's state, then draws the whole window into a PNG. speak
 * asks the service to synthesise the "text" system property and wraps the collected PCM in a WAV
 * header. The two methods share no state, and each builds its own activity or service.
 */
package com.talvaro.ttsengine.vitts.thanhbac;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Starts the parts in their host, Robolectric (not a test: surefire's patterns leave it out).
 *   mvn -B -q test -Dtest=TalvaroStart#settings
 *   mvn -B -q test -Dtest=TalvaroStart#speak -Dtext="Xin chào. Hôm nay trời đẹp."
 */
@RunWith(RobolectricTestRunner.class)
public class TalvaroStart {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void settings() throws Exception {
        // setup() carries the activity through create, start and resume, so its views exist, hold
        // their loaded values and have been laid out before they are read or drawn.
        TalvaroVoiceSettings activity = Robolectric.buildActivity(TalvaroVoiceSettings.class).setup().get();
        for (int id : new int[] {R.id.speed_slider, R.id.pitch_slider, R.id.volume_slider}) {
            SeekBar bar = activity.findViewById(id);
            System.out.println(activity.getResources().getResourceEntryName(id) + ": " + bar.getProgress()
                    + " (" + bar.getContentDescription() + ")");
        }
        for (int id : new int[] {R.id.pitch_change, R.id.abbr_dict, R.id.english_dict}) {
            CheckBox box = activity.findViewById(id);
            System.out.println(box.getText() + ": " + (box.isChecked() ? "on" : "off"));
        }
        // The decor view has its size only after layout, and the NATIVE graphics mode on this
        // method is what lets draw put real pixels into the bitmap.
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the file lands in target only when the
        // run starts from the project root.
        try (OutputStream out = new FileOutputStream("target/settings.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("target/settings.png");
    }

    @Test
    public void speak() throws Exception {
        TalvaroTtsService service = Robolectric.setupService(TalvaroTtsService.class);
        System.out.println("onIsLanguageAvailable(vie, VNM, \"\"): " + service.onIsLanguageAvailable("vie", "VNM", ""));
        TtsFramework.Callback callback = new TtsFramework.Callback();
        // Falls back to "Xin chào." when no -Dtext is given; the request carries rate and pitch
        // 100 and an empty variant.
        service.onSynthesizeText(TtsFramework.request(System.getProperty("text", "Xin chào."), "vie", "VNM", ""), callback);

        byte[] pcm = callback.pcm.toByteArray();
        // The header always declares 16-bit samples, so a frame is two bytes per channel: mono
        // gives 2, and at 16000 Hz the byte rate becomes 32000.
        int blockAlign = 2 * callback.channelCount;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // Little-endian as WAV needs; the RIFF size is the whole file less its first 8 bytes, that
        // is 44 - 8 + data = 36 + data, followed by a 16-byte fmt chunk with format 1 for plain
        // PCM.
        header.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) callback.channelCount).putInt(callback.sampleRate)
                .putInt(callback.sampleRate * blockAlign).putShort((short) blockAlign).putShort((short) 16)
                .put("data".getBytes()).putInt(pcm.length);
        try (OutputStream out = new FileOutputStream("target/speech.wav")) {
            out.write(header.array());
            out.write(pcm);
        }
        // Reports the file size, header included, and whether the callback saw error(), since the
        // audio alone does not show a failed synthesis.
        System.out.println("target/speech.wav: " + (44 + pcm.length) + " bytes, error() " + (callback.errored ? "called" : "not called"));
    }
}
