/*
 * Drives TalvaroTtsService the way the platform does, through a SynthesisRequest and a recording
 * callback from TtsFramework, and checks the audio, the language answers and the voice data file
 * on disk. A fresh service is created before each test, and some tests create another to see what
 * it reads at start. setVoiceSettings changes static values that a later synthesis in the same
 * test picks up. The first entry of the voice list is taken as the default voice, whose file some
 * tests delete to see it installed again.
 */
package com.talvaro.ttsengine.vitts.thanhbac;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;

/** The engine as Android's text-to-speech framework drives it. */
@RunWith(RobolectricTestRunner.class)
public class TalvaroTtsServiceTest {
    /**
     * Two sentences, so synthesis produces well over half a second of audio and passes through a
     * pause between them.
     */
    private static final String TEXT = "Xin chào các bạn. Hôm nay trời đẹp.";
    private TalvaroTtsService service;

    @Before
    public void startService() {
        service = Robolectric.setupService(TalvaroTtsService.class);
    }

    /**
     * The country is always VNM and the variant empty, so only the language decides whether the
     * request is supported.
     */
    private TtsFramework.Callback speak(String text, String language) throws Exception {
        TtsFramework.Callback callback = new TtsFramework.Callback();
        service.onSynthesizeText(TtsFramework.request(text, language, "VNM", ""), callback);
        return callback;
    }

    private File defaultVoiceFile() {
        return new File(CheckVoiceData.getVoices(service).get(0).getPath());
    }

    @Test
    public void speaksInTheVoiceFormatAndLessAudioAtHigherSpeed() throws Exception {
        TtsFramework.Callback normal = speak(TEXT, "vie");
        assertFalse(normal.errored);
        assertTrue(normal.finished);
        assertEquals(16000, normal.sampleRate);
        assertEquals(AudioFormat.ENCODING_PCM_16BIT, normal.audioFormat);
        assertEquals(1, normal.channelCount);
        // At 16000 Hz, 16-bit mono is 32000 bytes a second, so more than 16000 bytes means more
        // than half a second of speech.
        assertTrue(normal.pcm.size() > 16000);

        // The first value is the speed, doubled from 100 to 200; the shorter PCM of the second run
        // is the evidence that it took effect.
        TalvaroVoiceSettings.setVoiceSettings(200, 100, 100, false);
        TtsFramework.Callback fast = speak(TEXT, "vie");
        assertFalse(fast.errored);
        assertTrue(fast.pcm.size() < normal.pcm.size());
    }

    @Test
    public void unsupportedLanguageEndsInErrorWithoutAudio() throws Exception {
        // An unsupported language must fail before start(), so no format is announced and no bytes
        // arrive.
        TtsFramework.Callback callback = speak(TEXT, "eng");
        assertTrue(callback.errored);
        assertFalse(callback.started);
        assertEquals(0, callback.pcm.size());
    }

    @Test
    public void stopWhileAudioArrivesEndsInErrorWithNoMoreAudio() throws Exception {
        final TtsFramework.Callback callback = new TtsFramework.Callback();
        // A one-element array lets the anonymous Runnable write the size; -1 means the stop has
        // not happened yet.
        final int[] sizeAtStop = {-1};
        callback.onAudio = new Runnable() {
            public void run() {
                // onAudio runs after the bytes are appended, so the recorded size already includes
                // the first piece and only the first piece triggers onStop.
                if (sizeAtStop[0] < 0) {
                    sizeAtStop[0] = callback.pcm.size();
                    // onStop is called from inside audioAvailable, while onSynthesizeText is still
                    // running on this same thread.
                    service.onStop();
                }
            }
        };
        service.onSynthesizeText(TtsFramework.request(TEXT, "vie", "VNM", ""), callback);
        assertTrue(callback.errored);
        // Only the silence of the pause under way may follow the stop, no word's sound.
        byte[] pcm = callback.pcm.toByteArray();
        for (int i = sizeAtStop[0]; i < pcm.length; i++)
            assertEquals(0, pcm[i]);
        // Under 16000 bytes is under half a second, far less than the full text gives in the first
        // test.
        assertTrue(pcm.length < 16000);
    }

    @Test
    public void languageAvailabilityFallsBackFromVariantToCountryToLanguage() {
        // The variant north matches the voice exactly, the unknown variant south falls back to the
        // country, the unknown country USA falls back to the language, and eng matches nothing.
        assertEquals(TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE, service.onIsLanguageAvailable("vie", "VNM", "north"));
        assertEquals(TextToSpeech.LANG_COUNTRY_AVAILABLE, service.onIsLanguageAvailable("vie", "VNM", "south"));
        assertEquals(TextToSpeech.LANG_AVAILABLE, service.onIsLanguageAvailable("vie", "USA", ""));
        assertEquals(TextToSpeech.LANG_NOT_SUPPORTED, service.onIsLanguageAvailable("eng", "USA", ""));
    }

    @Test
    public void reportsTheStoredVoiceOrTheDefault() {
        // With nothing stored, the default is Vietnamese, Vietnam and an empty variant.
        assertArrayEquals(new String[] {"vie", "VNM", ""}, service.onGetLanguage());
        // commit() writes synchronously, so the values are on disk before the next service is
        // created.
        service.getSharedPreferences("talvaro_settings", Context.MODE_PRIVATE).edit()
                .putString("language", "vie").putString("country", "VNM").putString("variant", "north").commit();
        // A new service is needed because the stored voice is read when the service starts.
        TalvaroTtsService restarted = Robolectric.setupService(TalvaroTtsService.class);
        assertArrayEquals(new String[] {"vie", "VNM", "north"}, restarted.onGetLanguage());
    }

    @Test
    public void firstLanguageQueryInstallsTheDefaultVoice() {
        // Deleting the default voice's file and restarting shows that starting the service alone
        // does not install it; the first language query does.
        defaultVoiceFile().delete();
        service = Robolectric.setupService(TalvaroTtsService.class);
        assertFalse(CheckVoiceData.getVoices(service).get(0).isAvailable());

        assertEquals(TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE, service.onIsLanguageAvailable("vie", "VNM", "north"));
        Voice installed = CheckVoiceData.getVoices(service).get(0);
        assertTrue(installed.isAvailable());
        // The quality and speaker name come from the voice list line, checked once the file is in
        // place.
        assertEquals("giọng miền Bắc, đơn kênh", installed.getVoiceQuality());
        assertEquals("Thanh Bắc", installed.getSpeakerName());
    }

    @Test
    public void languagesUpdatedMakesTheEngineReadTheVoiceListAgain() {
        // The first query installs the file, so the delete below must succeed, as its assertion
        // requires.
        service.onIsLanguageAvailable("vie", "VNM", "north");
        File voiceFile = defaultVoiceFile();
        assertTrue(voiceFile.delete());

        // The broadcast is queued on the main looper; idling it delivers the broadcast to the
        // service before the next query.
        service.sendBroadcast(new Intent(TalvaroTtsService.BROADCAST_LANGUAGES_UPDATED));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The service reads the list again, finds the default voice missing and installs it once
        // more on this query.
        assertEquals(TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE, service.onIsLanguageAvailable("vie", "VNM", "north"));
        assertTrue(voiceFile.exists());
    }
}
