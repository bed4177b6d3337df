/*
 * Shows sliders for speed, pitch and volume (each 0 to 200) and three checkboxes, and keeps their
 * values in static fields that the rest of the engine reads through the static getters even when
 * no screen is open. onCreate fills those fields from shared preferences before building the
 * views, so each control starts at the stored value. Slider moves, the step buttons and reset all
 * write back into the same fields, and onStop saves them to preferences. A step button changes its
 * field and then sets the slider, whose change callback stores the value again and refreshes the
 * spoken description.
 */
package com.talvaro.ttsengine.vitts.thanhbac;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

/**
 * Settings screen for the voice. Values live in static fields so the engine can read them through
 * the static getters while the screen is closed; they are persisted to the "talvaro_settings"
 * preferences on stop.
 */
public class TalvaroVoiceSettings extends Activity
        implements SeekBar.OnSeekBarChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The localized labels are cached in static strings because onProgressChanged builds the
        // accessibility text from them on every slider change, so they must be set before any
        // slider listener can fire.
        Resources res = getResources();
        talvaro_text_speed_slider = res.getString(R.string.talvaro_text_speed_slider);
        talvaro_text_pitch_slider = res.getString(R.string.talvaro_text_pitch_slider);
        talvaro_text_volume_slider = res.getString(R.string.talvaro_text_volume_slider);
        talvaro_text_percents = res.getString(R.string.talvaro_text_percents);

        // Loading has to come before the controls are set up, since the setProgress and setChecked
        // calls below read the static fields; otherwise the controls would show whatever the
        // fields held before.
        loadCurrentVoiceSettings();
        setContentView(R.layout.talvaro_voice_settings);

        SeekBar sb = findViewById(R.id.speed_slider);
        // All three sliders run from 0 to 200, so the default of 100 sits in the middle; the
        // increase buttons read this maximum back as their upper clamp.
        sb.setMax(200);
        sb.setProgress(voiceSpeed);
        // The listener is attached after setProgress, so the initial value does not reach
        // onProgressChanged and the description stays the bare label until the first change.
        sb.setOnSeekBarChangeListener(this);
        sb.setContentDescription(talvaro_text_speed_slider);

        SeekBar pb = findViewById(R.id.pitch_slider);
        pb.setMax(200);
        pb.setProgress(voicePitch);
        pb.setOnSeekBarChangeListener(this);
        pb.setContentDescription(talvaro_text_pitch_slider);
        
        CheckBox apc = findViewById(R.id.pitch_change);
        apc.setChecked(allowPitchChange);
        // Each checkbox listener writes straight into its static field, so the engine sees the
        // change at once, well before it is saved in onStop.
        apc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                allowPitchChange = isChecked;
            }
        });
        
        CheckBox adc = findViewById(R.id.abbr_dict);
        adc.setChecked(useAbbrDict);
        adc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                useAbbrDict = isChecked;
            }
        });
        
        CheckBox edc = findViewById(R.id.english_dict);
        edc.setChecked(readEnglish);
        edc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                readEnglish = isChecked;
            }
        });
        
        SeekBar vb = findViewById(R.id.volume_slider);
        vb.setMax(200);
        vb.setProgress(voiceVolume);
        vb.setOnSeekBarChangeListener(this);
        vb.setContentDescription(talvaro_text_volume_slider);
        
        Button resetButton = findViewById(R.id.reset);
        resetButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View view) {
                reset();
            }
        });
        Button pitchDecreaseButton = findViewById(R.id.talvaro_pitch_decrease);
        pitchDecreaseButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View view) {
                pitchDecrease();
            }
        });
        Button pitchIncreaseButton = findViewById(R.id.talvaro_pitch_increase);
        pitchIncreaseButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View view) {
                pitchIncrease();
            }
        });  
        Button volumeDecreaseButton = findViewById(R.id.talvaro_volume_decrease);
        volumeDecreaseButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View view) {
                volumeDecrease();
            }
        });        
        Button volumeIncreaseButton = findViewById(R.id.talvaro_volume_increase);
        volumeIncreaseButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View view) {
                volumeIncrease();
            }
        });       
        Button speedDecreaseButton = findViewById(R.id.talvaro_speed_decrease);
        speedDecreaseButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View view) {
                speedDecrease();
            }
        });    
        Button speedIncreaseButton = findViewById(R.id.talvaro_speed_increase);
        speedIncreaseButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View view) {
                speedIncrease();
            }
        });        
    }
    
    /**
     * Step buttons move by 5 and floor at 40, while the slider itself still allows 0 to 200 by
     * drag; e.g. pitch 42 minus 5 gives 37, which is raised to 40. setProgress then triggers
     * onProgressChanged, which stores the same value and updates the description.
     */
    private void pitchDecrease() {
        SeekBar sb = findViewById(R.id.pitch_slider);
        voicePitch -= 5;
        if (voicePitch < 40) {
            voicePitch = 40;
        }

        sb.setProgress(voicePitch);
    }

    /**
     * The upper clamp comes from the slider maximum rather than a constant; e.g. 198 plus 5 gives
     * 203, cut to 200.
     */
    private void pitchIncrease() {
        SeekBar sb = findViewById(R.id.pitch_slider);        
        voicePitch += 5;
        if (voicePitch > sb.getMax()) {
            voicePitch = sb.getMax();
        }

        sb.setProgress(voicePitch);
    }

    /**
     * Same 5-step, floor-of-40 rule as pitch, plus a debug log line.
     */
    private void speedDecrease() {
		clsGlobal.LogD("Decrease speed");
        SeekBar sb = findViewById(R.id.speed_slider);
        voiceSpeed -= 5;
        if (voiceSpeed < 40) {
            voiceSpeed = 40;
        }

        sb.setProgress(voiceSpeed);
    }

    private void speedIncrease() {
		clsGlobal.LogD("Increase speed");
        SeekBar sb = findViewById(R.id.speed_slider);
        voiceSpeed += 5;
        if (voiceSpeed > sb.getMax()) {
            voiceSpeed = sb.getMax();
        }
        sb.setProgress(voiceSpeed);
    }
    
    /**
     * Same 5-step, floor-of-40 rule as pitch, applied to volume.
     */
    private void volumeDecrease() {
        SeekBar sb = findViewById(R.id.volume_slider);
        voiceVolume -= 5;
        if (voiceVolume < 40) {
            voiceVolume = 40;
        }

        sb.setProgress(voiceVolume);
    }

    private void volumeIncrease() {
        SeekBar sb = findViewById(R.id.volume_slider);
        voiceVolume += 5;
        if (voiceVolume > sb.getMax()) {
            voiceVolume = sb.getMax();
        }
        sb.setProgress(voiceVolume);
    }

    /**
     * One listener serves all three sliders, dispatched on view id. Every change, whether by drag
     * or by setProgress from the buttons or reset, copies the progress into the matching field and
     * rebuilds the description as label, value and percent word; e.g. speed at 150 gives the speed
     * label, " 150 ", then the percent text. Other ids are ignored.
     */
    public void onProgressChanged (SeekBar seekBar, int progress, boolean fromUser) {
        switch(seekBar.getId()) {
            case R.id.speed_slider:
                voiceSpeed = progress;
                SeekBar sb = findViewById(R.id.speed_slider);
                sb.setContentDescription(talvaro_text_speed_slider+" "+voiceSpeed+" "+talvaro_text_percents);
                break;
            case R.id.volume_slider:
                voiceVolume = progress;
                SeekBar vb = findViewById(R.id.volume_slider);
                 vb.setContentDescription(talvaro_text_volume_slider+" "+voiceVolume+" "+talvaro_text_percents);
                break;
            case R.id.pitch_slider:
                voicePitch = progress;
                SeekBar pb = findViewById(R.id.pitch_slider);
                pb.setContentDescription(talvaro_text_pitch_slider+" "+voicePitch+" "+talvaro_text_percents);
                break;
            default:
                break;
        }
    }

    /**
     * Nothing is needed at the start or end of a drag, because onProgressChanged already stores
     * every intermediate value.
     */
    public void onStartTrackingTouch (SeekBar seekBar) {
    }

    public void onStopTrackingTouch (SeekBar seekBar) {
    }
    
    @Override
    public void onStop() {
        // Saving before super.onStop persists the values each time the screen leaves view, not
        // just when it is destroyed.
        saveCurrentVoiceSettings();
        super.onStop();
    }

    /**
     * Booleans are stored as 1 or 0 to match the reader below; commit writes synchronously, so the
     * values are written before onStop returns.
     */
    private void saveCurrentVoiceSettings() {
        SharedPreferences prefs = getSharedPreferences("talvaro_settings", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("speed", voiceSpeed);
        editor.putInt("pitch", voicePitch);
        editor.putInt("volume", voiceVolume);

        if (allowPitchChange) {
            editor.putInt("pitch_change", 1);
        }
        else {
        	editor.putInt("pitch_change", 0);
        }

        if (useAbbrDict) {
            editor.putInt("abbr_dict", 1);
        }
        else {
        	editor.putInt("abbr_dict", 0);
        }

        if (readEnglish) {
            editor.putInt("read_english", 1);
        }
        else {
        	editor.putInt("read_english", 0);
        }
        editor.commit();
    }
    
    private void loadCurrentVoiceSettings() {
    	SharedPreferences prefs = getSharedPreferences("talvaro_settings", MODE_PRIVATE);
    	// When a key is absent the defaults are 100 for the three sliders, pitch change off (0),
    	// and the abbreviation and English options on (1). Any stored value other than 1 reads as
    	// false.
    	voiceSpeed = prefs.getInt("speed", 100);
        voicePitch = prefs.getInt("pitch", 100);
        voiceVolume = prefs.getInt("volume", 100);

    	int pc = prefs.getInt("pitch_change", 0);
    	if (pc == 1) {
            allowPitchChange = true;
        }
        else {
        	allowPitchChange = false;
        }
    	
    	int ad = prefs.getInt("abbr_dict", 1);
    	if (ad == 1) {
    		useAbbrDict = true;
        }
        else {
        	useAbbrDict = false;
        }
    	
    	int ed = prefs.getInt("read_english", 1);
    	if (ed == 1) {
    		readEnglish = true;
        }
        else {
        	readEnglish = false;
        }
    }

    public static int getVoiceSpeed() {
        return voiceSpeed;
    }
    public static int getVoicePitch() {
        return voicePitch;
    }
    public static int getVoiceVolume() {
        return voiceVolume;
    }
    public static boolean getAllowPitchChange() {
        return allowPitchChange;
    }
    
    /**
     * These setters change only the static fields, not preferences; the values are written out
     * when this activity next runs saveCurrentVoiceSettings in onStop.
     */
    public static void setVoiceSettings(int s, int p, int v, boolean pc) {
    	voiceSpeed = s;
    	voicePitch = p;
    	voiceVolume = v;
    	allowPitchChange = pc;
    }
    
    public static boolean getUseAbbrDict() {
        return useAbbrDict;
    }
    
    public static boolean getReadEnglish() {
        return readEnglish;
    }
    
    public static void setCommonSettings(boolean abbr, boolean eng) {
    	useAbbrDict = abbr;
    	readEnglish = eng;
    }
    
    /**
     * The sliders and the pitch-change flag are reset directly. The abbreviation and English
     * fields change only through setChecked(true), whose listener fires only when the box state
     * actually changes. Each setProgress also passes through onProgressChanged.
     */
    private void reset() {
    	voiceSpeed = 100;
        voicePitch = 100;
        voiceVolume = 100;
        allowPitchChange = false;
        
        SeekBar sb = findViewById(R.id.speed_slider);
        sb.setProgress(voiceSpeed);
        
        SeekBar pb = findViewById(R.id.pitch_slider);
        pb.setProgress(voicePitch);
        
        SeekBar vb = findViewById(R.id.volume_slider);
        vb.setProgress(voiceVolume);
        
        CheckBox apc = findViewById(R.id.pitch_change);
        apc.setChecked(false);
        
        CheckBox adc = findViewById(R.id.abbr_dict);
        adc.setChecked(true);
        
        CheckBox edc = findViewById(R.id.english_dict);
        edc.setChecked(true);
    }
    
    /**
     * Static so the values outlive the activity and are shared with callers of the static getters;
     * these initial values hold until loadCurrentVoiceSettings runs. allowPitchChange starts true
     * here but loads as false when no key is stored.
     */
    private static boolean useAbbrDict = true;
    private static boolean readEnglish = true;
    private static int voiceSpeed = 100;
    private static int voicePitch = 100;
    private static int voiceVolume = 100;
    private static boolean allowPitchChange = true;
    
    /**
     * Set from resources in onCreate and null until then; read when building slider descriptions.
     */
    private static String talvaro_text_speed_slider;
    private static String talvaro_text_pitch_slider;
    private static String talvaro_text_volume_slider;
    private static String talvaro_text_percents;
}
