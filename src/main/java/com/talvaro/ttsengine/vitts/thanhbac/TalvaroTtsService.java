/*
 * Android text-to-speech engine that picks an installed voice matching the requested locale, loads
 * it with clsTalvaroJNI, and streams 16-bit PCM to the framework callback. Text is split into
 * paragraphs, sentences, comma clauses and words. Each word becomes a key (its telex form plus a
 * position code), and clsTalvaroJNI fills one shared byte buffer with that word's audio. Silence
 * chunks, whose length depends on speed, are inserted between the pieces. The voice list, locale
 * and audio format are static and shared across calls. onLoadLanguage runs before each request's
 * start call, and the chosen locale and settings persist in the "talvaro_settings" preferences.
 */
package com.talvaro.ttsengine.vitts.thanhbac;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.os.Build;
import android.speech.tts.SynthesisCallback;
import android.speech.tts.SynthesisRequest;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeechService;

import java.io.IOException;
import java.text.Normalizer;
import java.text.Normalizer.Form;
import java.util.ArrayList;
import java.util.Arrays;

public class TalvaroTtsService extends TextToSpeechService {
	
	/**
	 * Action whose broadcast makes the service reload its voice list.
	 */
	public static String BROADCAST_LANGUAGES_UPDATED = "com.talvaro.ttsengine.vitts.thanhbac.LANGUAGES_UPDATED";
	private static final String DEFAULT_LANGUAGE = "vie";
	private static final String DEFAULT_COUNTRY = "VNM";
	private static final String DEFAULT_VARIANT = "";
	
	/**
	 * Current locale, restored from preferences in onCreate and saved only when onLoadLanguage
	 * switches to a different voice.
	 */
	private static String mLanguage = DEFAULT_LANGUAGE;
	private static String mCountry = DEFAULT_COUNTRY;
	private static String mVariant = DEFAULT_VARIANT;
	
	/**
	 * Voice list shared by every method; it is filled in onCreate and replaced on broadcast or
	 * when a lookup finds it empty.
	 */
	private static ArrayList<Voice> mAvailableVoices = null;
	/**
	 * Format of the loaded voice, used for callback.start and to size every silence chunk.
	 */
	private static double SAMPLING_RATE_HZ = 44100.0;
	private static int CHANNEL_NUM = 1;
	/**
	 * Per-request rate, pitch and volume as percentages, with 100 meaning unchanged.
	 */
	private static int synRate = 100;
	private static int synPitch = 100;
	private static int synVolume = 100;
	/**
	 * Index into mAvailableVoices of the loaded voice, or -1 after a failed load. It starts at 0,
	 * so the first load tries voice 0 on the fast path.
	 */
	private int mCurrentVoice;
	private clsTextProcessor textProcessor;
	/**
	 * Set by onStop while synthesis runs and polled between words and chunks; cleared at the start
	 * of each request.
	 */
	private volatile boolean mStopRequested = false;
	private final int MAX_AUDIO_BUFFER_SIZE = 100000;
	/**
	 * Single buffer reused for every word; generateWordWaveMem writes up to MAX_AUDIO_BUFFER_SIZE
	 * bytes into it.
	 */
	private byte[] audio_buffer = new byte[MAX_AUDIO_BUFFER_SIZE];

	@Override
	public void onCreate() {
		super.onCreate();
		mAvailableVoices = CheckVoiceData.getVoices(getApplicationContext());
		if (mAvailableVoices == null) {
			clsGlobal.LogD("onCreate:  mAvailableVoices is null");
		} else {
			clsGlobal.LogD("onCreate:  mAvailableVoices: " + mAvailableVoices.size());
		}
		try {
			// If this fails, textProcessor stays null and prepareText ends each request in error.
			textProcessor = new clsTextProcessor(this);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		loadCurrentVoiceInfo();
		loadCurrentSettings();
		// Keeps mAvailableVoices current while the service lives; onDestroy unregisters it.
		IntentFilter filter = new IntentFilter(BROADCAST_LANGUAGES_UPDATED);
        registerReceiver(mBroadcastReceiver, filter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }
	/**
	 * Replaces only the shared list; the next onLoadLanguage checks mCurrentVoice against the new
	 * list before using it.
	 */
	private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
        	clsGlobal.LogD("BROADCAST_LANGUAGES_UPDATED");
        	mAvailableVoices = CheckVoiceData.getVoices(getApplicationContext());
        }
    };
	
	@Override
	protected String[] onGetLanguage() {
		clsGlobal.LogD("onGetLanguage");
		return new String[] {mLanguage, mCountry, mVariant};
	}

	@Override
	protected int onIsLanguageAvailable(String language, String country, String variant) {
		
		// True once the list has been reloaded in this call, so the retry pass further down is
		// skipped.
		boolean isChecked = false;
		try {
			if(mAvailableVoices == null) {
				mAvailableVoices = CheckVoiceData.getVoices(getApplicationContext());
				isChecked = true;
			} else if(mAvailableVoices.size() == 0) {
				mAvailableVoices = CheckVoiceData.getVoices(getApplicationContext());
				isChecked = true;
			}
		} catch(Exception e) {
		}
		
		boolean isOneVoiceAvailable = false;
		for(int i = 0; i < mAvailableVoices.size(); i++) {
			if(mAvailableVoices.get(i).isAvailable()) {
				isOneVoiceAvailable = true;
				break;
			}
		}
		// With no usable voice, checkDefaultVoiceDataFile runs and the list is reread before
		// matching.
		if(!isOneVoiceAvailable) {
			CheckVoiceData.checkDefaultVoiceDataFile(this);
			mAvailableVoices = CheckVoiceData.getVoices(getApplicationContext());
			isChecked = true;
		}
		
		for(int i = 0; i < mAvailableVoices.size(); i++) {
			clsGlobal.LogD("onIsLanguageAvailable: " + mAvailableVoices.get(i).getVariant() + " " + mAvailableVoices.get(i).isAvailable());
			if(mAvailableVoices.get(i).isAvailable() && 
			   language.equals(mAvailableVoices.get(i).getLanguage()) && 
			   country.equals(mAvailableVoices.get(i).getCountry()) && 
			   (variant.equals(mAvailableVoices.get(i).getVariant()) || variant.equals("is_talvaro_available"))) {
				clsGlobal.LogD("onIsLanguageAvailable: LANG_COUNTRY_VAR_AVAILABLE");
				return TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE;
			}
		}
		
		// Unless the list was just reloaded or the variant is this literal string, reread the list
		// once and retry the exact match, so voices installed since the last read are found.
		if((!isChecked) && (!variant.equals("DEFAULT_VARIANT"))) {
			mAvailableVoices = CheckVoiceData.getVoices(getApplicationContext());
			for(int i = 0; i < mAvailableVoices.size(); i++) {
				if(mAvailableVoices.get(i).isAvailable() && 
				   language.equals(mAvailableVoices.get(i).getLanguage()) && 
				   country.equals(mAvailableVoices.get(i).getCountry()) && 
				   (variant.equals(mAvailableVoices.get(i).getVariant()) || variant.equals("is_talvaro_available"))) {
					clsGlobal.LogD("onIsLanguageAvailable: LANG_COUNTRY_VAR_AVAILABLE");
					return TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE;
				}
			}
		}
		
		for(int i = 0; i < mAvailableVoices.size(); i++) {
			if(mAvailableVoices.get(i).isAvailable() && 
			   language.equals(mAvailableVoices.get(i).getLanguage()) && 
			   country.equals(mAvailableVoices.get(i).getCountry())) {
				clsGlobal.LogD("onIsLanguageAvailable: LANG_COUNTRY_AVAILABLE");
				return TextToSpeech.LANG_COUNTRY_AVAILABLE;
			}
		}
		
		for(int i = 0; i < mAvailableVoices.size(); i++) {
			if(mAvailableVoices.get(i).isAvailable() && 
			   language.equals(mAvailableVoices.get(i).getLanguage())) {
				clsGlobal.LogD("onIsLanguageAvailable: LANG_AVAILABLE");
				return TextToSpeech.LANG_AVAILABLE;
			}
		}
		
		clsGlobal.LogD("onIsLanguageAvailable: LANG_NOT_SUPPORTED");
		return TextToSpeech.LANG_NOT_SUPPORTED;
	}

	@Override
	protected synchronized int onLoadLanguage(String lang, String country, String variant) {
		clsGlobal.LogD("onLoadLanguage " + lang + ":" + country + ":" + variant);
		int result = onIsLanguageAvailable(lang, country, variant);
		
		if(result == TextToSpeech.LANG_NOT_SUPPORTED) {
			return TextToSpeech.LANG_NOT_SUPPORTED;
		}
		
		String loadCountry = country;
		if(result == TextToSpeech.LANG_AVAILABLE) loadCountry = DEFAULT_COUNTRY;
		
		String loadVariant = variant;
		if(result == TextToSpeech.LANG_COUNTRY_AVAILABLE) loadVariant = "";
		
		// Fast path: if the current index still fits, reload that voice's path and refresh the
		// format without touching saved preferences.
		if((mCurrentVoice >= 0) && (mCurrentVoice < mAvailableVoices.size()) && 
		   mAvailableVoices.get(mCurrentVoice).isAvailable() &&
		   lang.equals(mAvailableVoices.get(mCurrentVoice).getLanguage()) && 
		   loadCountry.equals(mAvailableVoices.get(mCurrentVoice).getCountry()) && 
		   (loadVariant.equals(mAvailableVoices.get(mCurrentVoice).getVariant()) || loadVariant.equals(""))) {
			
			String path = mAvailableVoices.get(mCurrentVoice).getPath();
			clsGlobal.LogD("Loading " + path);
			if(clsTalvaroJNI.loadVoice(path)) {
				SAMPLING_RATE_HZ = mAvailableVoices.get(mCurrentVoice).getSampleRate();
				CHANNEL_NUM = mAvailableVoices.get(mCurrentVoice).getNumChannels();
				return result;
			}
		}
		
		// Otherwise the first matching voice that loads becomes current, and the widened locale is
		// saved.
		mCurrentVoice = -1;
		for(int i = 0; i < mAvailableVoices.size(); i++) {
			if(lang.equals(mAvailableVoices.get(i).getLanguage()) && 
			   loadCountry.equals(mAvailableVoices.get(i).getCountry()) &&
			   mAvailableVoices.get(i).isAvailable() &&
			   (loadVariant.equals(mAvailableVoices.get(i).getVariant()) || loadVariant.equals(""))) {
				
				String path = mAvailableVoices.get(i).getPath();
				clsGlobal.LogD("Loading " + path);
				if(clsTalvaroJNI.loadVoice(path)) {
					mLanguage = lang;
					mCountry = loadCountry;
					mVariant = loadVariant;
					SAMPLING_RATE_HZ = mAvailableVoices.get(i).getSampleRate();
					CHANNEL_NUM = mAvailableVoices.get(i).getNumChannels();
					mCurrentVoice = i;
					saveCurrentVoiceInfo();
					return result;
				}
			}
		}
		
		return result;
	}

	@Override
	protected void onStop() {
		// Only raises the flag; the synthesis thread notices it at its next check and ends the
		// request.
		mStopRequested = true;
	}

	@Override
	protected synchronized void onSynthesizeText(SynthesisRequest request, SynthesisCallback callback) {
		// Example: request rate 100 and voice speed 100 give (int)(100*1.05*100/100) = 105. Pitch
		// uses integer math, so 100*120/100 = 120.
		synRate = (int)((request.getSpeechRate() * 1.05) * (TalvaroVoiceSettings.getVoiceSpeed()) / 100);
		if(TalvaroVoiceSettings.getAllowPitchChange()) {
			synPitch = (request.getPitch() * (TalvaroVoiceSettings.getVoicePitch()) / 100);
		} else {
			synPitch = 100;
		}
		synVolume = TalvaroVoiceSettings.getVoiceVolume();
		clsGlobal.LogD("RATE: " + synRate);
		clsGlobal.LogD("PITCH: " + synPitch);
		clsGlobal.LogD("VOLUME: " + synVolume);
		// The voice is loaded again on every request, so the format passed to start matches the
		// voice actually in use.
		int result = onLoadLanguage(request.getLanguage(), request.getCountry(), request.getVariant());
		if(result == TextToSpeech.LANG_NOT_SUPPORTED) {
			callback.error();
			return;
		}
		
		if((mCurrentVoice == -1) || (mCurrentVoice >= mAvailableVoices.size())) {
			callback.error();
			return;
		}
		
		// Cleared before start so that a stop aimed at an earlier request does not cancel this
		// one.
		mStopRequested = false;
		
		if (callback.start((int)SAMPLING_RATE_HZ, AudioFormat.ENCODING_PCM_16BIT, CHANNEL_NUM) != TextToSpeech.SUCCESS) {
			callback.error();
			return;
		}

    	try {
			String sText;
			
			if(Build.VERSION.SDK_INT<21)
				sText = request.getText();
			else
			{
				sText = request.getCharSequenceText().toString();
			}

			// Paragraphs split on newlines and end with 8 pause units. Sentences split on ". " and
			// end with 3 units. Clauses split on ", ".
			String[] p = sText.split("\n");
			for(int pi = 0; pi < p.length; pi++) {
				if(mStopRequested) {
					callback.error();
					return;
				}

				// The appended space lets a final period split too; split drops trailing empty
				// strings, so "a. b." gives ["a", "b"].
				String[] s = (p[pi] + " ").split("\\. ");
				for(int si = 0; si < s.length; si++) {
					if(mStopRequested) {
						callback.error();
						return;
					}

					String[] ss = s[si].split(", ");
					for(int ssi = 0; ssi < ss.length; ssi++) {
						if(mStopRequested) {
							callback.error();
							return;
						}
						
						String tmpText = prepareText(ss[ssi]);
						if(!synthesisSentence(tmpText, callback)) {
							callback.error();
							return;
						}
					}
					if(!pauseSynthesis(3, callback)) {
						callback.error();
						return;
					}
				}
				if(!pauseSynthesis(8, callback)) {
					callback.error();
					return;
				}
			}
		} catch (IOException e) {
			callback.error();
			return;
		}
    	callback.done();
	}
	
	/**
	 * Strips trailing periods and commas after trimming, so "chào.," becomes "chào", then
	 * re-splits the processed text. Words get position codes: "0" for a lone word, then "2", "1"
	 * and "3" for first, middle and last. A stop returns true here, leaving the caller's own
	 * checks to end the request with an error.
	 */
	private boolean synthesisSentence(String sText, SynthesisCallback cb) throws IOException {
		while(!sText.equals("")) {
			sText = sText.trim();
			if(sText.length() > 0 && 
			   (sText.charAt(sText.length()-1) == '.' || sText.charAt(sText.length()-1) == ',')) {
				sText = sText.substring(0, sText.length()-1);
			} else {
				break;
			}
		}
		
		if(!sText.equals("")) {
			clsGlobal.LogD("SynSen: " + sText);
			String[] s = sText.split("\\. ");
			for(int si = 0; si < s.length; si++) {
				String[] ss = s[si].split(", ");
				for(int ssi = 0; ssi < ss.length; ssi++) {
					if(mStopRequested) return true;
					
					String[] w = ss[ssi].split(" ");
			        switch (w.length) {
			        	case 0:
			        		break;
			        	case 1:
			        		if(!synthesisWordMem(w[0], "0", cb, sText)) return false;
			        		break;
			        	default:
			        		if(!synthesisWordMem(w[0], "2", cb, sText)) return false;
			        		for(int wi = 1; wi < w.length - 1; wi++) {
			        			if(!synthesisWordMem(w[wi], "1", cb, sText)) return false;
			        			if(mStopRequested) return true;
			        		}
			        		if(!synthesisWordMem(w[w.length - 1], "3", cb, sText)) return false;
			        		break;
			        }
			        // Three pause units after each clause and three more after each sentence.
			        if(!pauseSynthesis(3, cb)) return false;
				}
				if(!pauseSynthesis(3, cb)) return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Example format: 44100 Hz mono gives 44100*0.05*2*1 = 4410 bytes, which is 50 ms of 16-bit
	 * silence; cbOutput sends 4408 of them.
	 */
	private boolean synthesisWordMem(String sWord, String sPosition, SynthesisCallback cb, String sText) throws IOException {
		final int PAUSE_UNIT_LENGTH = (int) (SAMPLING_RATE_HZ * 0.05 * 2 * CHANNEL_NUM);
		byte[] pauseBuffer = new byte[PAUSE_UNIT_LENGTH];
		Arrays.fill(pauseBuffer, (byte) 0);
		
		String telex = clsTextProcessor.Uni2Telex(sWord);
		if(sWord.equals("")) {
			return true;
		}
		// Leading and trailing consonants that get a short silence next to the word
		String[] pausedFirstPhones = {"th", "t", "tr", "ch", "q", "qu", "k", "c", "ph", "x", "s", "kh", "h"};
		String[] pausedLastPhones = {"t", "ch", "c", "p"};
		clsWord w = new clsWord(sWord);
		if(Arrays.asList(pausedFirstPhones).contains(w.firstPhone)) {
			if(!cbOutput(pauseBuffer, PAUSE_UNIT_LENGTH, cb)) return false;
		}
		
		// Audio is looked up by telex form and position code, for example "<telex>.2" for the
		// first word of a clause.
		String key = telex + "." + sPosition;
		int num = clsTalvaroJNI.generateWordWaveMem(key, audio_buffer, MAX_AUDIO_BUFFER_SIZE, synRate, synPitch, synVolume, sText);
		// A zero count is logged and treated as success, so that word is skipped without ending
		// the request.
		if(num != 0) {
			int max = cb.getMaxBufferSize();
			int filelen = num;
		
			while (filelen > 0) {
				if (mStopRequested) {
					return true;
				}
				
				// Streams from offset num - filelen in pieces no larger than the callback allows.
				// Example: num 10000 and max 4096 send 4096@0, 4096@4096 and 1808@8192.
				int n = max;
				if (n > filelen) {
					n = filelen;
				}
				if (cb.audioAvailable(audio_buffer, num - filelen, n)
						!= TextToSpeech.SUCCESS) {
					mStopRequested = true;
					return false;
				}
				filelen -= n;
			}
			
			if(Arrays.asList(pausedLastPhones).contains(w.lastPhone)) {
				if(!cbOutput(pauseBuffer, PAUSE_UNIT_LENGTH, cb)) return false;
			}
			return true;
		} else {
			clsGlobal.LogD("SynWordMem: " + sWord + " extracting failed - " + num);
		}
		
		return true;
	}
	
	/**
	 * NFC normalization makes precomposed and combining-mark forms of the same letter reach the
	 * processor alike. A missing processor raises IOException, which onSynthesizeText reports with
	 * callback.error.
	 */
	private String prepareText(String sText) throws IOException {
		clsGlobal.LogD("orgText: " + sText);
		String s = Normalizer.normalize(sText, Form.NFC);
		if (textProcessor == null) throw new IOException("Text processor not loaded");
		String s1 = textProcessor.processText(s);
		clsGlobal.LogD("afterText: " + s1);
		return s1;
	}
	
	/**
	 * Sends m silence units, each scaled by rate. Example: synRate 105 gives pauseTime 1 -
	 * 1.05*0.1 = 0.895, so 4410*0.895 = 3946, rounded down to 3944 bytes. synRate 50 gives 1.05,
	 * so 4630, rounded to 4628. The 0.1 floor applies from synRate 900 upward.
	 */
	private boolean pauseSynthesis(int m, SynthesisCallback cb) throws IOException {
		int PAUSE_UNIT_LENGTH = (int) (SAMPLING_RATE_HZ * 0.05 * 2 * CHANNEL_NUM);
		double pauseTime = 1.0;
		if(synRate > 100) {
			pauseTime = pauseTime - (1.0 * synRate / 100) * 0.1;
		} else if(synRate < 100) {
			pauseTime = pauseTime + (1.0 - 1.0 * synRate / 100) * 0.1;
		}
		if(pauseTime < 0.1) pauseTime = 0.1;
		
		int len = (int)(PAUSE_UNIT_LENGTH * pauseTime);
		len = (len / 4) * 4;
		
		byte[] sBuffer = new byte[len];
		Arrays.fill(sBuffer, (byte) 0);
		for(int i = 0; i < m; i++) {
			if(!cbOutput(sBuffer, len, cb)) return false;
		}
		return true;
	}
	
	/**
	 * Rounds the length down to a multiple of 4 so no 16-bit sample or stereo frame is split, then
	 * sends pieces no larger than getMaxBufferSize. A failed send sets mStopRequested so the rest
	 * of the request stops.
	 */
	private boolean cbOutput(byte[] sBuffer, int len, SynthesisCallback cb) {
		int max = cb.getMaxBufferSize();
		int sbuffcount = 0;
		len = (len / 4) * 4;
		
		while(sbuffcount < len) {
			if(len - sbuffcount > max) {
				if (cb.audioAvailable(sBuffer, sbuffcount, max) != TextToSpeech.SUCCESS) {
					mStopRequested = true;
					return false;
				}
				sbuffcount += max;
			} else {
				if (cb.audioAvailable(sBuffer, sbuffcount, len - sbuffcount) != TextToSpeech.SUCCESS) {
					mStopRequested = true;
					return false;
				}
				break;
			}
		}
		
		return true;
	}
	
	private void saveCurrentVoiceInfo() {
		SharedPreferences prefs = getSharedPreferences("talvaro_settings", MODE_PRIVATE);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString("language", mLanguage);
	    editor.putString("country", mCountry);
	    // Underscores are removed from the stored variant; loadCurrentVoiceInfo removes them again
	    // on read.
	    editor.putString("variant", mVariant.replace("_", ""));
	    editor.commit();
	    clsGlobal.LogD("Save current voice: " + mLanguage + ":" +
				   mCountry + ":" +
				   mVariant);
	}
	
	/**
	 * Without saved values, the locale falls back to vie/VNM with an empty variant.
	 */
	private void loadCurrentVoiceInfo() {
		SharedPreferences prefs = getSharedPreferences("talvaro_settings", MODE_PRIVATE);
		mLanguage = prefs.getString("language", DEFAULT_LANGUAGE);
		mCountry = prefs.getString("country", DEFAULT_COUNTRY);
		mVariant = prefs.getString("variant", DEFAULT_VARIANT);
		mVariant = mVariant.replace("_", "");
		clsGlobal.LogD("Load current voice: " + mLanguage + ":" +
						   mCountry + ":" +
						   mVariant);
	}
	
	private void loadCurrentSettings() {
		SharedPreferences prefs = getSharedPreferences("talvaro_settings", MODE_PRIVATE);
		int s = prefs.getInt("speed", 100);
		int p = prefs.getInt("pitch", 100);
		int v = prefs.getInt("volume", 100);
		// These values are stored as ints where 1 means enabled; pitch change defaults to off and
		// the other two default to on.
		int apc = prefs.getInt("pitch_change", 0);
		int abbr = prefs.getInt("abbr_dict", 1);
		int eng = prefs.getInt("read_english", 1);
		TalvaroVoiceSettings.setVoiceSettings(s, p, v, apc == 1);
		TalvaroVoiceSettings.setCommonSettings(abbr == 1, eng == 1);
	}
}
