/*
 * Acts as the framework side of a synthesis for the tests: request builds a SynthesisRequest with
 * a language, country, variant and normal rate and pitch, and Callback records everything the
 * engine sends back. The engine calls start once with the audio format, then audioAvailable for
 * each piece, then done or error; Callback keeps the format, appends every piece to one buffer and
 * raises flags that the tests assert on afterwards.
 */
package com.talvaro.ttsengine.vitts.thanhbac;

import android.os.Bundle;
import android.speech.tts.SynthesisCallback;
import android.speech.tts.SynthesisRequest;
import android.speech.tts.TextToSpeech;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;

/**
 * The text-to-speech framework's side, as far as the engine sees it: a request with its language,
 * rate and pitch, and a callback that takes the PCM.
 */
class TtsFramework {
    static SynthesisRequest request(String text, String language, String country, String variant) throws Exception {
        SynthesisRequest request = new SynthesisRequest(text, new Bundle());
        // The language, rate and pitch setters are not public API, so they are reached by
        // reflection and made accessible first.
        Method setLanguage = SynthesisRequest.class.getDeclaredMethod("setLanguage", String.class, String.class, String.class);
        setLanguage.setAccessible(true);
        setLanguage.invoke(request, language, country, variant);
        for (String setter : new String[] {"setSpeechRate", "setPitch"}) {
            Method m = SynthesisRequest.class.getDeclaredMethod(setter, int.class);
            m.setAccessible(true);
            // 100 is the platform's normal rate and normal pitch, so the engine's own settings are
            // the only thing that changes the speed.
            m.invoke(request, 100);
        }
        return request;
    }

    /** Keeps the PCM it is given; onAudio runs after each piece. */
    static class Callback implements SynthesisCallback {
        /**
         * Holds the bytes of every audioAvailable call in order, so its size is the total PCM
         * delivered so far.
         */
        final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        int sampleRate, audioFormat, channelCount;
        boolean started, finished, errored;
        Runnable onAudio;

        public int getMaxBufferSize() { return 8192; }

        public int start(int sampleRateInHz, int format, int channels) {
            sampleRate = sampleRateInHz;
            audioFormat = format;
            channelCount = channels;
            started = true;
            return TextToSpeech.SUCCESS;
        }

        public int audioAvailable(byte[] buffer, int offset, int length) {
            pcm.write(buffer, offset, length);
            // The hook runs after the write, so it sees a size that already includes this piece.
            if (onAudio != null) onAudio.run();
            return TextToSpeech.SUCCESS;
        }

        public int done() { finished = true; return TextToSpeech.SUCCESS; }
        /**
         * An error also counts as finished, so hasFinished is true after either done or error.
         */
        public void error() { errored = true; finished = true; }
        public void error(int errorCode) { error(); }
        public boolean hasStarted() { return started; }
        public boolean hasFinished() { return finished; }
    }
}
