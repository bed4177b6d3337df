/*
 * Works the real settings activity by clicking its buttons and setting its SeekBars, then reads
 * the result both from the views and from the static getters of TalvaroVoiceSettings, which must
 * agree. The second test runs the activity through pause and stop, checks the values written to
 * the "talvaro_settings" preferences, then clears the static values so a newly opened screen can
 * only show what it loaded from those preferences.
 */
package com.talvaro.ttsengine.vitts.thanhbac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The settings screen, through the real activity. */
@RunWith(RobolectricTestRunner.class)
public class TalvaroVoiceSettingsTest {

    /**
     * Each press goes through performClick, so the button's listener runs as on a real tap.
     */
    private static void click(TalvaroVoiceSettings screen, int id, int times) {
        for (int i = 0; i < times; i++)
            screen.findViewById(id).performClick();
    }

    @Test
    public void buttonsDragsOptionsAndReset() {
        TalvaroVoiceSettings screen = Robolectric.buildActivity(TalvaroVoiceSettings.class).setup().get();
        SeekBar speed = screen.findViewById(R.id.speed_slider);
        SeekBar pitch = screen.findViewById(R.id.pitch_slider);
        SeekBar volume = screen.findViewById(R.id.volume_slider);

        // One press moves speed from its value of 100 to 105.
        click(screen, R.id.talvaro_speed_increase, 1);
        assertEquals(105, speed.getProgress());
        // Twenty-five presses from 100 end at 200, and the static pitch matches the slider.
        click(screen, R.id.talvaro_pitch_increase, 25);
        assertEquals(200, pitch.getProgress());
        assertEquals(200, TalvaroVoiceSettings.getVoicePitch());
        // Fifteen presses down from 100 leave the volume at 40.
        click(screen, R.id.talvaro_volume_decrease, 15);
        assertEquals(40, volume.getProgress());

        // Setting the progress directly acts like a drag: the static speed and the slider's spoken
        // description follow at once.
        speed.setProgress(42);
        assertEquals(42, TalvaroVoiceSettings.getVoiceSpeed());
        assertEquals("Tốc độ 42 phần trăm", speed.getContentDescription().toString());
        // From 42, which is off the five-step grid, one press down lands on 40 and not on 37.
        click(screen, R.id.talvaro_speed_decrease, 1);
        assertEquals(40, TalvaroVoiceSettings.getVoiceSpeed());

        // Each click flips one option: pitch change starts off and turns on, while the two
        // dictionaries start on and turn off.
        click(screen, R.id.pitch_change, 1);
        click(screen, R.id.abbr_dict, 1);
        click(screen, R.id.english_dict, 1);
        assertTrue(TalvaroVoiceSettings.getAllowPitchChange());
        assertFalse(TalvaroVoiceSettings.getUseAbbrDict());
        assertFalse(TalvaroVoiceSettings.getReadEnglish());

        // Reset puts all three sliders back to 100 and the options back to off, on, on.
        click(screen, R.id.reset, 1);
        assertEquals(100, speed.getProgress());
        assertEquals(100, TalvaroVoiceSettings.getVoicePitch());
        assertEquals(100, TalvaroVoiceSettings.getVoiceVolume());
        assertFalse(TalvaroVoiceSettings.getAllowPitchChange());
        assertTrue(TalvaroVoiceSettings.getUseAbbrDict());
        assertTrue(TalvaroVoiceSettings.getReadEnglish());
    }

    @Test
    public void leavingSavesAndTheScreenOpenedAgainShowsTheValues() {
        // The controller is kept so the test can carry the activity on through pause and stop.
        ActivityController<TalvaroVoiceSettings> controller = Robolectric.buildActivity(TalvaroVoiceSettings.class).setup();
        TalvaroVoiceSettings screen = controller.get();
        ((SeekBar) screen.findViewById(R.id.volume_slider)).setProgress(150);
        click(screen, R.id.english_dict, 1);
        // Both pause and stop run before the preferences are read.
        controller.pause().stop();

        SharedPreferences prefs = screen.getSharedPreferences("talvaro_settings", Context.MODE_PRIVATE);
        assertEquals(150, prefs.getInt("volume", 0));
        // The option is stored as an int, 0 for off; the default of 1 in the read proves that a
        // value was actually written.
        assertEquals(0, prefs.getInt("read_english", 1));

        // Resetting the static values first means the 150 and the unchecked box can only come from
        // the saved preferences.
        TalvaroVoiceSettings.setVoiceSettings(100, 100, 100, false);
        TalvaroVoiceSettings.setCommonSettings(true, true);
        TalvaroVoiceSettings again = Robolectric.buildActivity(TalvaroVoiceSettings.class).setup().get();
        assertEquals(150, ((SeekBar) again.findViewById(R.id.volume_slider)).getProgress());
        assertFalse(((CheckBox) again.findViewById(R.id.english_dict)).isChecked());
    }
}
