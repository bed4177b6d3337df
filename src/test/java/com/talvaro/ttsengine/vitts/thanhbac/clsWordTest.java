package com.talvaro.ttsengine.vitts.thanhbac;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** One syllable split into its parts and rebuilt with a tone mark. */
public class clsWordTest {

    /**
     * The result is onset|glide|main vowel|coda|tone. The tone is a Telex letter (f, s, j, x), or
     * - for none.
     */
    private static String parts(clsWord w) {
        return w.firstPhone + "|" + w.subPhone + "|" + w.mainPhone + "|" + w.lastPhone + "|" + w.sign;
    }

    @Test
    public void findsOnsetGlideVowelsCodaAndTone() {
        assertEquals("ngh||iê|ng|-", parts(new clsWord("nghiêng")));
        assertEquals("ng||ươi||f", parts(new clsWord("người")));
        // The o of hoá is the glide, kept apart from the main vowel a.
        assertEquals("h|o|a||s", parts(new clsWord("hoá")));
        assertEquals("đ||e|p|j", parts(new clsWord("đẹp")));
    }

    @Test
    public void makeWordPutsTheMarkOnTheRightVowel() {
        String[][] cases = {
                {"tiên", "f", "tiền"},  // two vowels and a coda: the second
                {"hai", "s", "hái"},    // two vowels, no coda: the first
                {"hoa", "f", "hòa"},    // glide before a: the glide
                {"hoang", "f", "hoàng"}, // glide before a, with a coda: the a
                {"ngươi", "f", "người"}, // three vowels: the middle one
                {"ban", "x", "bãn"},
        };
        // The tone letter is set by hand; makeWord then puts the mark on the right vowel.
        for (String[] c : cases) {
            clsWord w = new clsWord(c[0]);
            w.sign = c[1];
            assertEquals(c[2], w.makeWord());
        }
    }
}
