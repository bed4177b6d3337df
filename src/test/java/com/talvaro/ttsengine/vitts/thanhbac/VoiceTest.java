/*
 * Builds Voice objects from voice list lines and checks which lines count as valid and when a
 * valid voice counts as available, using the default voice's file installed by CheckVoiceData.
 */
package com.talvaro.ttsengine.vitts.thanhbac;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A line of the voice list: its checks and the voice's availability. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    @Test
    public void aBadLineIsInvalidAndAWrongFileLengthIsUnavailable() {
        Context context = RuntimeEnvironment.getApplication();
        // Set against the valid line below, the first lacks its last field and the second has an
        // id without the variant part.
        assertFalse(new Voice("vie-VNM-north\t1\t16000\t16\tThanh Bắc", context).isValid());
        assertFalse(new Voice("vie-VNM\t1\t16000\t16\tThanh Bắc\tnorth", context).isValid());

        // Installs the default voice so its data file exists.
        CheckVoiceData.checkDefaultVoiceDataFile(context);
        assertTrue(new Voice("vie-VNM-north\t1\t16000\t16\tThanh Bắc\tnorth", context).isAvailable());
        // Only the fourth field differs from the line above, so the line stays valid while the
        // voice is unavailable.
        Voice wrongLength = new Voice("vie-VNM-north\t1\t16000\t17\tThanh Bắc\tnorth", context);
        assertTrue(wrongLength.isValid());
        assertFalse(wrongLength.isAvailable());
    }
}
