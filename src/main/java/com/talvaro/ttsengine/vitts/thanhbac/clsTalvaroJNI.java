package com.talvaro.ttsengine.vitts.thanhbac;

/**
 * Thin Java wrappers over the "talvaro" native library. Most native int results are treated as
 * success only when they equal 0.
 */
public class clsTalvaroJNI {
    static {
		// Runs when the class is first used. If the library is missing, this fails with
		// UnsatisfiedLinkError before any wrapper can run.
		System.loadLibrary("talvaro");
    }
  
    /**
     * Tries to load the selected voice into memory.
     * @return true if loading was performed successfully, false otherwise
     */
    public static boolean loadVoice(String voiceFilename) {        
        return (nativeLoadVoice(voiceFilename) == 0);
    }
    
    /**
     * Used by Voice to validate a file's header without loading it as the active voice.
     */
    public static boolean checkVoice(String voiceFilename) {        
        return (nativeCheckVoice(voiceFilename) == 0);
    }
    
    /**
     *     
     * @return sample rate of voice
     */
    public static int getSampleRate() { 
        return nativeGetSampleRate();
    }
    
    /**
     *     
     * @return number of channels of voice
     */
    public static int getChannelNum() { 
        return nativeGetChannelNum();
    }
    
    /**
     * 
     * @param word - needed to check
     * @return true - if is vi word otherwise false
     */
    public static boolean isViWord(String word) {
        return (nativeIsViWord(word) == 0);
    }
    
    /**
     * generate wavfile for word
     * @param word - 
     * @param wavFilename - wav file to create
     * @return true if generate wav file otherwise false
     */
    public static boolean generateWordWave(String word, String wavFilename) { 
        return (nativeGenerateWordWave(word, wavFilename) == 0);
    }

    /**
     * Generates the wave data for a word into the given buffer.
     */
    public static int generateWordWaveMem(String word, byte[] buffer, int buffer_size, int speed, int pitch, int volume, String sentence) { 
        return nativeGenerateWordWaveMem(word, buffer, buffer_size, speed, pitch, volume, sentence);        
    }

    /**
     * Returns "" without calling native code when the abbreviation dictionary is off. A null
     * native result is also mapped to "", so callers never receive null.
     */
    public static String getForeignPronum(String word) {
        String temp = "";
        if (TalvaroVoiceSettings.getUseAbbrDict()) {
            temp = nativeGetForeignPronum(word);
            if (temp == null)
                temp = "";
        }
        return temp;
    }
    
    /**
     * Same rule as above, gated on the read-English setting.
     */
    public static String getEnPronum(String word) {
        String temp = "";
        if (TalvaroVoiceSettings.getReadEnglish()) {
            temp = nativeGetEnPronum(word);
            if (temp == null)
                temp = "";
        }
        return temp;
    }

    private static native int nativeLoadVoice(String voiceFilename);
    private static native int nativeCheckVoice(String voiceFilename);
    private static native int nativeGetSampleRate();
    private static native int nativeGetChannelNum(); 
    private static native int nativeIsViWord(String word);
    private static native int nativeGenerateWordWave(String word, String wavFilename);
    private static native int nativeGenerateWordWaveMem(String word, byte[] buffer, int bufferSize, int speed, int pitch, int volume, String sentence);
    private static native String nativeGetForeignPronum(String word);
    private static native String nativeGetEnPronum(String word);
}
