/*
 * Parses one tab-separated voice description line into a voice record, derives where its data file
 * lives under the external storage base path, and checks whether that file is installed. The
 * constructor fills the fields, builds the path, strips underscores from the exposed name and
 * variant, and then runs checkVoiceAvailability. That check compares the file size with the
 * declared length and asks the native library to check the header. Callers read isValid and
 * isAvailable before using the getters, several of which rebuild a Locale from language, country
 * and variant.
 */
package com.talvaro.ttsengine.vitts.thanhbac;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * Get and check voice information.
 *  
 */
public class Voice {
    /**
     * Get the base path of the voice data
     * @return Base path for voice files
     */
    public static String getDataStorageBasePath() {
        return FLITE_DATA_PATH;
    }

    public static String getAltDownloadURLBasePath() {
        return ALT_VOICE_BASE_URL;
    }

    public static String getDownloadURLBasePath() {
        return VOICE_BASE_URL;
    }

    /**
     * Create a voice object from given voice information
     * @param voiceInfoLine string with the following structure: 
     *  lang-country-variant <tab> numchannels <tab> samplerate <tab> filelength <tab> speakername <tab> qual-x,qual-y,...
     * @param app Application class which the voice is used in
     */
    Voice(String voiceInfoLine, Context app) {
        // mApp must be set first, because expandVoiceQuality below reads resources through it.
        mApp = app;
        try {
            boolean parseSuccessful = false;
            // The line must have exactly six tab fields and the name must split into exactly three
            // dash parts; otherwise the voice is marked invalid and the availability check is
            // skipped. Any exception, such as a null line, also gives an invalid voice instead of
            // propagating.
            String[] voiceInfo = voiceInfoLine.split("\t");
            if (voiceInfo.length != 6) {
                clsGlobal.LogE("Voice line could not be read: "+voiceInfoLine);
            } else {
                mVoiceName = voiceInfo[0];
                mVoiceOriginName = voiceInfo[0];
                mVoiceNumChannels = voiceInfo[1];
                mVoiceSampleRate = voiceInfo[2];
                mVoiceFileLength = voiceInfo[3];
                mSpeakerName = voiceInfo[4];
                mVoiceQuality = expandVoiceQuality(voiceInfo[5]);                              
                String[] voiceParams = mVoiceName.split("-");
                if (voiceParams.length != 3) {
                    clsGlobal.LogE("Incorrect voicename:"+mVoiceName);
                } else {
                    mVoiceLanguage = voiceParams[0];
                    mVoiceCountry = voiceParams[1];
                    mVoiceVariant = voiceParams[2];
                    parseSuccessful = true;
                }
            }
            if (parseSuccessful) {
                mIsValidVoice = true;
                // The path and file name are built before the underscores are removed, so they
                // keep the raw name. For example, "xx-YY-ab_c" gives
                // base+"cg/xx/YY/ab_c.talvaro.data" and "xx-YY-ab_c.talvaro.data", while getName
                // returns "xx-YY-abc" and getVariant returns "abc". mVoiceOriginName also keeps
                // the raw form.
                mVoicePath = getDataStorageBasePath()+"cg/"+mVoiceLanguage+"/"+mVoiceCountry+"/"+mVoiceVariant+".talvaro.data";
                mVoiceFileName = mVoiceName+".talvaro.data";
                
                mVoiceVariant = mVoiceVariant.replace("_", "");
                mVoiceName = mVoiceName.replace("_", "");

                checkVoiceAvailability();
            }
            else {
                mIsValidVoice = false;
            }
        } catch (Exception e) {
            mIsValidVoice = false;
        }
    }
    private void checkVoiceAvailability() {
        // The flag starts false, so every early return leaves the voice unavailable. A length
        // field of "unavailable" skips the size test. Otherwise File.length, which is 0 for a
        // missing file, must equal the declared size, and a non-numeric size ends in the catch.
        // Only then does the native header check decide.
        mIsVoiceAvailable = false;
        File voiceFile = new File(mVoicePath);
        try {
            if (!mVoiceFileLength.equals("unavailable")) {
                if (voiceFile.length() != Long.parseLong(mVoiceFileLength)) {
                    mIsVoiceAvailable = false;
                    clsGlobal.LogD(mVoiceName+": Checking for Voice Available: Incorrect length file!");
                    return;
                }
            }
        } catch (Exception e) {
            mIsVoiceAvailable = false;
            clsGlobal.LogD(mVoiceName+": Checking for Voice Available: Exception while checking length file!");
            return;
        }
        if (clsTalvaroJNI.checkVoice(mVoicePath)) {
            mIsVoiceAvailable = true;
            clsGlobal.LogD(mVoiceName+": Checking for Voice Available: OK");
        } else {
            mIsVoiceAvailable = false;
            clsGlobal.LogD(mVoiceName+": Checking for Voice Available: Check header failed!");
        }
    }
    
    public boolean isValid() {
        return mIsValidVoice;
    }
    
    /**
     * Downloaded and installed
     * @return true/false
     */
    public boolean isAvailable() {
        return mIsVoiceAvailable;
    }
    
    /**
     * @return name of voice
     */
    public String getName() {        
        return mVoiceName;
    }
    
    /**
     * @return quality of voice Element
     */
    public String getVoiceQuality() {        
        return mVoiceQuality;
    }
    
    /**
     * @return Speaker name of voice
     */
    public String getSpeakerName() {        
        return mSpeakerName;
    }
    
    /**
     * @return file length of voice data
     */
    public long getFileLength() {
        // Returns 0 when the length field is not a number, including the value "unavailable".
        long l = 0;
        try {
            l = Long.parseLong(mVoiceFileLength);
        } catch (Exception e) {}
        return l;
    }
    
    /**
     * @return name of voice data file
     */
    public String getFileName() {
        return mVoiceFileName;
    }

    /**
     * @return name for GUI for voice 
     */
    public String getDisplayName() {
        // Uses the underscore-stripped variant as is, after the localized language name and the
        // country name in parentheses.
        Locale loc = new Locale(mVoiceLanguage, mVoiceCountry, mVoiceVariant);
        String displayName = loc.getDisplayLanguage()+"("+loc.getDisplayCountry()+","+loc.getVariant()+")"; 
        return displayName;
    }
    
    public String getLanguage() {          
         return mVoiceLanguage;            
    }
    
    public String getCountry() {          
         return mVoiceCountry;            
    }
    
    public String getVariant() {          
         return mVoiceVariant;            
    }
    
    /**
     * @return name for GUI for voice 
     */
    public String getDisplayLanguage() {
        Locale loc = new Locale(mVoiceLanguage, mVoiceCountry, mVoiceVariant); 
        String displayLanguage = loc.getDisplayLanguage()+" ("+loc.getDisplayCountry()+")"; 
        clsGlobal.LogD("getDisplayLanguage: "+displayLanguage);
        return displayLanguage;
    }

    /**
     * @return Full path to the voice data file
     */
    public String getPath() {
        return mVoicePath;
    }
    
    /**
     * @return Locale for the voice
     */
    public Locale getLocale() {
        return new Locale(mVoiceLanguage, mVoiceCountry, mVoiceVariant);
    }
    
    /**
     * @return number of audio channels of the voice
     */
    public int getNumChannels() {
        // Integer.parseInt throws NumberFormatException for a non-numeric field, and this getter
        // and getSampleRate have no fallback.
        return Integer.parseInt(mVoiceNumChannels);
    }
    
    public int getSampleRate() {
        return Integer.parseInt(mVoiceSampleRate);
    }
    
    /**
     * @return all voice quality
     */
    private String expandVoiceQuality(String q) {
        // Each comma-separated token is trimmed and lowercased, and the six known tokens are
        // swapped for localized strings; other tokens stay as lowercased text. The tokens are then
        // joined with ", ", so "North, Mono,Extra" becomes the north text, the mono text and
        // "extra". An empty result comes only from a null input or a split that yields no tokens,
        // such as a string of commas.
        String buffer;
        if (q == null) {
            buffer = "";
        } else {
            String[] s = q.split(",");
            if (s.length == 0) {
                buffer = "";
            } else {
                Resources res = mApp.getResources();
                for (int i=0; i < s.length; i++) {
                    s[i] = s[i].trim().toLowerCase();
                    if (s[i].equals("north")) {
                        s[i] = res.getString(R.string.talvaro_voice_north);
                    } else if (s[i].equals("south")) {
                        s[i] = res.getString(R.string.talvaro_voice_south);
                    } else if (s[i].equals("central")) {
                        s[i] = res.getString(R.string.talvaro_voice_central);
                    } else if (s[i].equals("mono")) {
                        s[i] = res.getString(R.string.talvaro_voice_mono);
                    } else if (s[i].equals("stereo")) {
                        s[i] = res.getString(R.string.talvaro_voice_stereo);
                    } else if (s[i].equals("low quality")) {
                        s[i] = res.getString(R.string.talvaro_voice_low_quality);
                    }
                }
                buffer = s[0];
                for (int i=1; i < s.length; i++) {
                    buffer += ", "+s[i];
                }
            }
        }
        return buffer;
    }
    
    // Variables
    private String mVoicePath;
    private String mVoiceName;
    private String mVoiceOriginName;
    private String mVoiceFileLength;
    private String mVoiceFileName;
    private String mVoiceNumChannels;
    private String mVoiceSampleRate;
    private String mVoiceQuality;
    private String mSpeakerName;
    private String mVoiceDropboxCode;
    private Context mApp;
    private boolean mIsValidVoice;
    private boolean mIsVoiceAvailable;
    private String mVoiceLanguage;
    private String mVoiceCountry;
    private String mVoiceVariant;

    private static final String ALT_VOICE_BASE_URL = "https://storage.googleapis.com/voicepack/";
    private static final String VOICE_BASE_URL = "https://www.voices.example/voices/v2.5.0/";
    /**
     * Ends with a slash so the constructor can append "cg/" directly.
     */
    private static final String FLITE_DATA_PATH = Environment.getExternalStorageDirectory()+"/talvaRo/";
}
