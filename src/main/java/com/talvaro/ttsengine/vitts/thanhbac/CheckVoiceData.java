package com.talvaro.ttsengine.vitts.thanhbac;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Reads the voice list from the assets and installs the bundled default voice.
 */
public class CheckVoiceData {
    /**
     * Also serves as the asset name that getVoices opens.
     */
    private static final String VOICE_LIST_FILE = "voices.list";

    /**
     * One Voice per non-empty line of the voice list; invalid lines are left out. An unreadable
     * list gives an empty list, never null.
     */
    public static ArrayList<Voice> getVoices(Context context) {
        ArrayList<Voice> voices = new ArrayList<Voice>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open(VOICE_LIST_FILE), "UTF-8"));
            try {
                String sLine;
                while ((sLine = reader.readLine()) != null) {
                    // Blank lines are skipped and invalid lines dropped, so index 0 is the first
                    // valid voice, not always the file's first line.
                    if (!sLine.trim().equals("")) {
                        Voice voice = new Voice(sLine, context);
                        if (voice.isValid())
                            voices.add(voice);
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            // Any read failure, a missing asset included, stops reading; voices already read are
            // still returned.
            clsGlobal.LogE("Voice list could not be read: " + e);
        }
        return voices;
    }

    /**
     * The default voice is the first line of the voice list. When it is not available, its data
     * file is copied from the assets to its path.
     */
    public static void checkDefaultVoiceDataFile(Context context) {
        ArrayList<Voice> voices = getVoices(context);
        // Nothing to copy when no voice is listed or the default voice already has its data.
        if (voices.size() == 0 || voices.get(0).isAvailable())
            return;
        Voice voice = voices.get(0);
        try {
            File voiceFile = new File(voice.getPath());
            // FileOutputStream cannot create a file whose directory does not exist yet.
            voiceFile.getParentFile().mkdirs();
            InputStream in = context.getAssets().open(voice.getFileName());
            OutputStream out = new FileOutputStream(voiceFile);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at end of stream; with a non-empty buffer it never returns 0.
                while ((n = in.read(buffer)) > 0)
                    out.write(buffer, 0, n);
            } finally {
                out.close();
                in.close();
            }
        } catch (IOException e) {
            clsGlobal.LogE("Default voice could not be installed: " + e);
        }
    }
}
