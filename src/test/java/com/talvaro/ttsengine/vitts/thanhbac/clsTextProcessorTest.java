/*
 * Checks Vietnamese text normalisation: processText end to end, then the static helpers it builds
 * on for integers, decimals, numbers with units, dates, times, single words, Telex spelling and
 * the expansion of alternative spellings. Before each test both common options are turned on and a
 * new processor is made with the application context. The first option controls the abbreviation
 * dictionary and the second the reading of English words; each option test turns one of them off.
 * The custom dictionary lives in a file on external storage, which the processor writes when it is
 * missing.
 */
package com.talvaro.ttsengine.vitts.thanhbac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Text normalisation, as the service makes its text processor. */
@RunWith(RobolectricTestRunner.class)
public class clsTextProcessorTest {
    private clsTextProcessor processor;

    @Before
    public void makeProcessor() throws Exception {
        // Both options are static and outlive each test, so they are set back to on before a new
        // processor is made.
        TalvaroVoiceSettings.setCommonSettings(true, true);
        processor = new clsTextProcessor(RuntimeEnvironment.getApplication());
    }

    /** The rules leave extra spaces that the paragraph step collapses. */
    private static String spoken(String s) {
        // Collapses every run of whitespace to one space and trims the ends, so helper output can
        // be compared word for word.
        return s.replaceAll("\\s+", " ").trim();
    }

    @Test
    public void normalisesNumbersUnitsDatesTimesLettersSlashesAndCase() {
        // The output is lowercase and ends with a period: 2/9 after ngày reads as a date, 7h30 as
        // a time, the lone B is spelled, 5kg reads with its unit, 12,5 uses the comma as the
        // decimal mark and the slash between words reads as trên.
        assertEquals("ngày hai tháng chín lúc bảy giờ ba mươi phút anh bê mua năm ki lô gam gạo, "
                        + "giá mười hai phẩy năm nghìn đồng trên cân. xin chào.",
                processor.processText("Ngày 2/9 lúc 7h30 anh B mua 5kg gạo, giá 12,5 nghìn đồng/cân. XIN CHÀO"));
        // Old-style marks on the glide and capitalised names are words too.
        assertEquals("nguyễn văn phan ở thanh hóa.", processor.processText("Nguyễn Văn Phan ở Thanh Hóa"));
    }

    @Test
    public void customDictionaryIsMadeOnFirstStartAndItsEntriesReplaceWords() throws Exception {
        File custom = new File(Environment.getExternalStorageDirectory(), "talvaRo/custom.txt");
        // Deleting the file makes the new processor write it again with its built-in contents.
        custom.delete();
        processor = new clsTextProcessor(RuntimeEnvironment.getApplication());
        String text = new String(Files.readAllBytes(custom.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.startsWith("# Đây là dòng chú thích\n"));
        assertTrue(text.endsWith("\nchelsea, cheo xi"));
        // Each entry is a word, a comma and its replacement, and the replacement is read in place
        // of the word.
        assertEquals("cheo xi.", processor.processText("chelsea"));

        // Opened in append mode, with the new entry starting on a new line after the last one.
        try (FileWriter writer = new FileWriter(custom, StandardCharsets.UTF_8, true)) {
            writer.write("\narsenal, a xê nan");
        }
        // Reloads the file so the appended entry is in force without making a new processor.
        clsTextProcessor.readCustomFile();
        assertEquals("a xê nan.", processor.processText("arsenal"));
    }

    @Test
    public void abbreviationsAreReadTheEngineWayOnlyWithTheOption() {
        assertEquals("thành phố hồ chí minh.", processor.processText("TP HCM"));
        // With abbreviations off, tp is read letter by letter instead of being expanded.
        TalvaroVoiceSettings.setCommonSettings(false, true);
        assertEquals("tê pê.", processor.processText("tp"));
    }

    @Test
    public void englishWordsBecomeVietnameseSyllablesOnlyWithTheOption() {
        // hello: hh ax l ow gives h, ơ|a, l|n, âu|ô: "hơn" then "lâu", the l serving both.
        assertEquals("hơn lâu.", processor.processText("hello"));
        TalvaroVoiceSettings.setCommonSettings(true, false);
        // Spelled from the longest dictionary pieces: "he", the letter l, "lo".
        assertEquals("he lờ lo.", processor.processText("hello"));
    }

    @Test
    public void integersAreReadInGroupsOfThree() {
        // Digits are read in groups of three: 3000105 drops the empty thousands group and reads
        // 105 as một trăm linh năm, while 2005 keeps không trăm before linh năm; after a tens
        // digit 1 becomes mốt, 4 becomes tư and 5 becomes lăm.
        assertEquals("một triệu hai trăm ba mươi tư nghìn năm trăm sáu mươi bảy", spoken(clsTextProcessor.int2text("1234567")));
        assertEquals("ba triệu một trăm linh năm", spoken(clsTextProcessor.int2text("3000105")));
        assertEquals("một tỷ", spoken(clsTextProcessor.int2text("1000000000")));
        assertEquals("hai nghìn không trăm linh năm", spoken(clsTextProcessor.int2text("2005")));
        assertEquals("hai mươi mốt", spoken(clsTextProcessor.int2text("21")));
        assertEquals("mười một", spoken(clsTextProcessor.int2text("11")));
        assertEquals("hai mươi tư", spoken(clsTextProcessor.int2text("24")));
        assertEquals("mười bốn", spoken(clsTextProcessor.int2text("14")));
        assertEquals("mười lăm", spoken(clsTextProcessor.int2text("15")));
        // A leading zero makes the number read digit by digit, and a leading + or - reads as cộng
        // or trừ.
        assertEquals("không chín một hai", spoken(clsTextProcessor.int2text("0912")));
        assertEquals("cộng tám bốn", spoken(clsTextProcessor.int2text("+84")));
        assertEquals("trừ bảy", spoken(clsTextProcessor.int2text("-7")));
    }

    @Test
    public void decimalsAndNumbersWithUnits() {
        // Two digits after the comma are read as a number and more are read one digit at a time,
        // as 3,14 and 1,2345 show.
        assertEquals("ba phẩy mười bốn", spoken(clsTextProcessor.float2text("3,14")));
        assertEquals("một phẩy hai ba bốn năm", spoken(clsTextProcessor.float2text("1,2345")));
        // A dot groups thousands and a comma marks decimals; a unit is spelled out, an unknown
        // suffix stays as written, and 1.5 or plain letters give an empty result.
        assertEquals("một nghìn hai trăm ba mươi tư phẩy năm ki lô gam", spoken(clsTextProcessor.num2text("1.234,5kg")));
        assertEquals("mười hai triệu ba trăm bốn mươi lăm nghìn sáu trăm bảy mươi tám",
                spoken(clsTextProcessor.num2text("12.345.678")));
        assertEquals("một nghìn ki lô mét", spoken(clsTextProcessor.num2text("1.000km")));
        assertEquals("năm xyz", spoken(clsTextProcessor.num2text("5xyz")));
        assertEquals("", clsTextProcessor.num2text("1.5"));
        assertEquals("", clsTextProcessor.num2text("abc"));
    }

    @Test
    public void datesNeedContextOrThreePartsOrAFourDigitYear() {
        // A day and month alone count as a date only after a word such as ngày, and not after mua.
        assertTrue(clsTextProcessor.isDate("2/9", "ngày"));
        assertEquals("hai tháng chín", spoken(clsTextProcessor.date2text("2/9", "ngày")));
        assertFalse(clsTextProcessor.isDate("2/9", "mua"));
        // With two parts, the word before decides how they are read: after tháng or quý the first
        // part is a month or quarter, and after another word it reads as a month.
        assertEquals("chín năm hai nghìn không trăm hai mươi", spoken(clsTextProcessor.date2text("9/2020", "tháng")));
        assertEquals("ba năm hai nghìn không trăm hai mươi", spoken(clsTextProcessor.date2text("3-2020", "quý")));
        assertEquals("tháng mười hai năm hai nghìn không trăm hai mươi", spoken(clsTextProcessor.date2text("12/2020", "từ")));
        assertEquals("ngày hai tháng chín năm hai nghìn không trăm hai mươi", spoken(clsTextProcessor.date2text("2/9/2020", "")));
        // Leading zeros in day and month are dropped, and a two-digit year without context is not
        // a date.
        assertEquals("ngày năm tháng ba năm hai nghìn không trăm hai mươi", spoken(clsTextProcessor.date2text("05/03/2020", "")));
        assertTrue(clsTextProcessor.isDate("2-9-2020", ""));
        assertFalse(clsTextProcessor.isDate("2-9-20", ""));
    }

    @Test
    public void timesWithHOrColons() {
        // Hours and minutes may be split by h or by colons; leading zeros are dropped, hour 25 is
        // rejected and 7h without minutes does not count as a time.
        assertEquals("bảy giờ ba mươi phút", spoken(clsTextProcessor.time2text("7h30")));
        assertEquals("bảy giờ năm phút", spoken(clsTextProcessor.time2text("07:05")));
        assertEquals("hai mươi ba giờ năm mươi chín phút mười giây", spoken(clsTextProcessor.time2text("23:59:10")));
        assertFalse(clsTextProcessor.isTime("25:00"));
        assertFalse(clsTextProcessor.isTime("7h"));
    }

    @Test
    public void wordsSplitOnDashAndDotAndLettersAreSpelled() {
        // A dash splits a word into two, a dot inside a word reads as chấm, and letters followed
        // by digits are spelled and then read as a number.
        assertEquals("việt nam", processor.processWord("việt–nam", ""));
        assertEquals("xin chấm chào", processor.processWord("xin.chào", ""));
        assertEquals("bê năm mươi hai", spoken(processor.processWord("b52", "")));
    }

    @Test
    public void telexRoundTrip() {
        // Telex writes đ as dd and ươ as uwow, with the tone letter f at the end; xoong marks its
        // double o with 2 so that it is not read as ô.
        assertEquals("dduwowfng", clsTextProcessor.Uni2Telex("đường"));
        assertEquals("đường", clsTextProcessor.Telex2Uni("dduwowfng"));
        assertEquals("xo2ng", clsTextProcessor.Uni2Telex("xoong"));
        assertEquals("xoong", clsTextProcessor.Telex2Uni("xo2ng"));
    }

    @Test
    public void possibleWordsExpandEveryCombination() {
        // Options within a slot are split by | and slots by _, and every combination comes out in
        // order; an empty option yields no word of its own.
        assertEquals("ac|ad|bc|bd", clsTextProcessor.getPossibleWords("a|b_c|d"));
        assertEquals("hơn|han", clsTextProcessor.getPossibleWords("h_ơ|a_n"));
        assertEquals("ac", clsTextProcessor.getPossibleWords("|a_c"));
    }
}
