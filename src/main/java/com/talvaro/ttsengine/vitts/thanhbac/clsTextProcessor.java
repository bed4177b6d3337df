/*
 * Turns raw Vietnamese text into a string of speakable Vietnamese words for the speech engine.
 * processText lowercases the text, normalizes punctuation, splits it into lines, sentences at ". "
 * and clauses at ", ", and hands each space-separated token to processWord. processWord tries in
 * turn the word dictionary, letter spelling, dates, times, numbers with units, the user's custom
 * dictionary, native foreign-word lookups and finally a mapping from English phones to Vietnamese
 * syllables. Two static maps are shared by every instance: lstWords, loaded from an asset by the
 * constructor, and lstCustoms, read from a file on external storage, so an instance must be
 * constructed before the lookups work. Native lookups take and return Telex spellings, so words go
 * through Uni2Telex before each call and Telex2Uni after it.
 */
package com.talvaro.ttsengine.vitts.thanhbac;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class clsTextProcessor {
    /**
     * Uppercase, lowercase and Telex tables are aligned by index: entry i of each array is the
     * same letter, so UniLCase maps vnUnicodeUChars[i] to vnUnicodeLChars[i], and the Telex
     * converters map between vnUnicodeLChars[i] and vnTelexChars[i].
     */
    static String[] vnUnicodeUChars = { "Đ", "A", "À", "Ã", "Ả", "Á", "Ạ", "Â",
            "Ầ", "Ẫ", "Ẩ", "Ấ", "Ậ", "Ă", "Ằ", "Ẵ", "Ẳ", "Ắ", "Ặ", "E", "È", "Ẽ",
            "Ẻ", "É", "Ẹ", "Ê", "Ề", "Ễ", "Ể", "Ế", "Ệ", "I", "Ì", "Ĩ", "Ỉ",
            "Í", "Ị", "O", "Ò", "Õ", "Ỏ", "Ó", "Ọ", "Ô", "Ồ", "Ỗ", "Ổ", "Ố",
            "Ộ", "Ơ", "Ờ", "Ỡ", "Ở", "Ớ", "Ợ", "U", "Ù", "Ũ", "Ủ", "Ú", "Ụ",
            "Ư", "Ừ", "Ữ", "Ử", "Ứ", "Ự", "Y", "Ỳ", "Ỹ", "Ỷ", "Ý", "Ỵ" };
    static String[] vnUnicodeLChars = { "đ", "a", "à", "ã", "ả", "á", "ạ", "â",
            "ầ", "ẫ", "ẩ", "ấ", "ậ", "ă", "ằ", "ẵ", "ẳ", "ắ", "ặ", "e", "è", "ẽ",
            "ẻ", "é", "ẹ", "ê", "ề", "ễ", "ể", "ế", "ệ", "i", "ì", "ĩ", "ỉ",
            "í", "ị", "o", "ò", "õ", "ỏ", "ó", "ọ", "ô", "ồ", "ỗ", "ổ", "ố",
            "ộ", "ơ", "ờ", "ỡ", "ở", "ớ", "ợ", "u", "ù", "ũ", "ủ", "ú", "ụ",
            "ư", "ừ", "ữ", "ử", "ứ", "ự", "y", "ỳ", "ỹ", "ỷ", "ý", "ỵ" };
    /**
     * Telex spellings: a doubled vowel or "dd" adds the circumflex or stroke, a following "w" adds
     * the breve or horn, and a trailing f, x, r, s or j adds the tone mark. For example "aaf" is
     * "ầ" and "uwj" is "ự".
     */
    static String[] vnTelexChars = { "dd", "a", "af", "ax", "ar", "as", "aj",
            "aa", "aaf", "aax", "aar", "aas", "aaj", "aw", "awf", "awx", "awr",
            "aws", "awj", "e", "ef", "ex", "er", "es", "ej", "ee", "eef",
            "eex", "eer", "ees", "eej", "i", "if", "ix", "ir", "is", "ij",
            "o", "of", "ox", "or", "os", "oj", "oo", "oof", "oox", "oor",
            "oos", "ooj", "ow", "owf", "owx", "owr", "ows", "owj", "u", "uf",
            "ux", "ur", "us", "uj", "uw", "uwf", "uwx", "uwr", "uws", "uwj",
            "y", "yf", "yx", "yr", "ys", "yj" };
    /**
     * A literal double "o" with or without a tone is written in Telex with the marker "o2", so
     * that it is not read back as "oo" = "ô". For example "oó" becomes "o2s" and comes back as
     * "oó".
     */
    static String[] vnUnicodeSpecials = { "oò", "oõ", "oỏ", "oó", "oọ", "oo" };
    static String[] vnTelexSpecials = { "o2f", "o2x", "o2r", "o2s", "o2j",
            "o2" };

    /**
     * Dictionary of known Vietnamese words, each stored as both key and value; filled by initVidic
     * and set to null by disposeViDic.
     */
    private static HashMap<String, String> lstWords;
    /**
     * Word list that isVietnamese checks every token against.
     */
    public static ArrayList<String> WordList = new ArrayList<String>();

    /**
     * Loads the asset dictionary first, and any IOException from it propagates to the caller. It
     * then loads the custom dictionary, where every failure is swallowed inside initCustom.
     */
    public clsTextProcessor(Context myContext) throws IOException {
    	clsGlobal.LogD("initializing textProcessor ...");
        initVidic(myContext);
        initCustom();
    }

    /**
     * Maps punctuation onto the two separators that the paragraph splitters rely on, ". " for
     * sentences and ", " for clauses, and spells "%" and "±" as words. The order matters: ": " and
     * "- " become ", " before the tidy-up passes at the end merge the resulting runs. For example
     * "Xin chào! Bạn (A)" becomes "Xin chào.  Bạn , A, ", and " ," then collapses to ",".
     */
    String removeSpecialChars(String sText) {
        String sBuffer = sText;
        sBuffer = sBuffer.replaceAll("…", ". ");
        sBuffer = sBuffer.replaceAll("“", " ");
        sBuffer = sBuffer.replaceAll("”", " ");

        sBuffer = sBuffer.replace("!", ". ");
        sBuffer = sBuffer.replace("?", ". ");

        // Only a colon, semicolon or dash followed by a space becomes a clause break. A dash
        // inside a token such as "5-3" survives for the date and hyphen handling in processWord.
        String[] s1 = new String[] { ": ", "; ", "- ", "– " };
        for (int i = 0; i < s1.length; i++)
            sBuffer = sBuffer.replaceAll(s1[i], ", ");
        sBuffer = sBuffer.replaceAll("[\"'“”`‘’*]", "");
        sBuffer = sBuffer.replaceAll("[()]", ", ");
        sBuffer = sBuffer.replaceAll("[{}]", " ");
        sBuffer = sBuffer.replace("[", " ");
        sBuffer = sBuffer.replace("]", " ");
        sBuffer = sBuffer.replaceAll("[%]", " phần trăm ");
        sBuffer = sBuffer.replaceAll("[±]", " cộng trừ ");
        sBuffer = sBuffer.replaceAll("/\\.+/", ".");
        // Tidy-up: spaces before commas and periods are removed, a comma run followed by periods
        // becomes ".", and repeated commas or periods shrink to one. For example "a ,,. b" becomes
        // "a. b".
        sBuffer = sBuffer.replaceAll(" ,", ",");
        sBuffer = sBuffer.replaceAll(" \\.", ".");
        sBuffer = sBuffer.replaceAll(",+\\.+", ".");
        sBuffer = sBuffer.replaceAll(",+", ",");
        sBuffer = sBuffer.replaceAll("\\.+", ".");
        return sBuffer;
    }

    /**
     * Asks the native library for a foreign-word pronunciation in Telex and, on a hit, returns it
     * converted back to Unicode. On an empty answer the word is returned unchanged.
     */
    String prepareWord(String sText) {
        String sForeign = clsTalvaroJNI.getForeignPronum(Uni2Telex(sText));
        if (!sForeign.equals(""))
            sText = Telex2Uni(sForeign);
        return sText;
    }

    /**
     * Splits on single spaces, so double spaces yield empty tokens; the extra spaces they leave
     * are collapsed later by prepareParagraph.
     */
    String prepareSentence(String sText) {
        String[] s = sText.split(" ");
        String sBuffer = "";
        for (int i = 0; i < s.length; i++) {
            String ss = prepareWord(s[i]);
            sBuffer += ss + " ";
        }
        return sBuffer.trim();
    }

    /**
     * A space is appended so that a final ". " split also works at the end of the text. For
     * example "a, b. c" splits into "a, b" and "c ", is rebuilt as "a, b. c. " and comes out
     * trimmed as "a, b. c.".
     */
    String prepareParagraph(String sText) {
        String[] s = (sText + " ").split("\\. ");
        String sBuffer = "";
        for (int i = 0; i < s.length; i++) {
            if (!s[i].equals("")) {
                String[] ss = s[i].split(", ");
                for (int j = 0; j < ss.length; j++) {
                    sBuffer += prepareSentence(ss[j]) + ", ";
                }
                // Drops the last ", " added by the clause loop and closes the sentence with ". ".
                sBuffer = sBuffer.substring(0, sBuffer.length() - 2)
                        + ". ";
            }
        }
        return sBuffer.replaceAll("\\s+", " ").trim();
    }

    /**
     * Lowercases, then splits into lines with tabs turned into spaces. A line ending in ":", ";",
     * "-" or "–" gets a final "." instead, because removeSpecialChars only converted those marks
     * when a space followed them.
     */
    String prepareText(String sText) {
        String[] s = UniLCase(removeSpecialChars(sText).toLowerCase()).split(
                "\n");
        String sBuffer = "";
        for (int j = 0; j < s.length; j++) {
            s[j] = s[j].replaceAll("\t", " ").trim();
            if (!s[j].isEmpty()) {
                String chr = s[j].substring(s[j].length() - 1, s[j].length());
                String[] array = { ":", ";", "-", "–" };
                if (Arrays.asList(array).contains(chr))
                    s[j] = s[j].substring(0, s[j].length() - 1) + ".";
                if (!s[j].equals(""))
                    sBuffer += prepareParagraph(s[j]) + "\n ";
            }
        }
        // Each kept line was followed by "\n ", so removing the last two characters drops only the
        // final separator.
        return sBuffer.equals("") ? "" : sBuffer.substring(0,
                sBuffer.length() - 2);
    }

    /**
     * Maps lowercased English phone symbols, as returned by getEnPronum, to candidate Vietnamese
     * spellings separated by "|". getPossibleWords combines these candidates into whole syllables,
     * and getViPronum uses the first candidate when nothing matches.
     */
    public static final HashMap<String, String> engPhones = new HashMap<String, String>() {
        {
            put("aa", "a");
            put("ae", "e|ă");
            put("ah", "â|ô|ơ");
            put("ao", "o");
            put("aw", "ao");
            put("ax", "ơ|a");
            put("ay", "ai");
            put("eh", "e");
            put("el", "ơ");
            put("em", "âm");
            put("en", "ân");
            put("er", "ơ|ô");
            put("ey", "ây|ê");
            put("ih", "i");
            put("iy", "y|i");
            put("ow", "âu|ô");
            put("oy", "oi");
            put("uh", "ua|u");
            put("uw", "u");
            put("b", "b");
            put("ch", "ch|c");
            put("d", "đ|t");
            put("dh", "đ|t");
            put("f", "ph|p");
            put("g", "g");
            put("hh", "h");
            put("jh", "d|r");
            put("k", "k|c|ch|q");
            put("l", "l|n");
            put("m", "m");
            put("n", "n");
            put("ng", "ng|nh");
            put("p", "p|ph");
            put("r", "r");
            put("s", "x|t");
            put("sh", "s|t");
            put("t", "t|th");
            put("th", "th");
            put("v", "v|p");
            put("w", "u|o");
            put("y", "i");
            put("z", "s|d|t|th");
            put("zh", "d|t|th");
        }
    };
    
    /**
     * charKey and charValue are aligned by index: processChar returns charValue[i] for the token
     * equal to charKey[i], giving the spoken name of a letter, accented vowel or symbol. For
     * example "b" gives "bê" and "@" gives "a còng".
     */
    List<String> charKey = Arrays
            .asList("a", "b", "c", "d", "đ", "e", "f", "g", "h", "i", "j", "k",
                    "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w",
                    "x", "y", "z", "â", "ă", "ê", "ơ", "ô", "ư", ",", ".", "@",
                    "+", "-", "&", "~", "=", "℅", "$", "∆", "à", "ã", "ả", "á",
                    "ạ", "ầ", "ẫ", "ẩ", "ấ", "ậ", "ằ", "ẵ", "ẳ", "ắ", "ặ", "è",
                    "ẽ", "ẻ", "é", "ẹ", "ề", "ễ", "ể", "ế", "ệ", "ì", "ĩ", "ỉ",
                    "í", "ị", "ỳ", "ỹ", "ỷ", "ý", "ỵ", "ò", "õ", "ỏ", "ó", "ọ",
                    "ồ", "ỗ", "ổ", "ố", "ộ", "ờ", "ỡ", "ở", "ớ", "ợ", "ù", "ũ",
                    "ủ", "ú", "ụ", "ừ", "ữ", "ử", "ứ", "ự");
    List<String> charValue = Arrays
            .asList("a", "bê", "xê", "dê", "đê", "e", "ép", "gờ", "hát", "i",
                    "di", "ca", "lờ", "mờ", "nờ", "o", "pê", "quy", "rờ",
                    "sờ", "tê", "u", "vê", "vê đúp", "ích", "y", "rét",
                    "ớ", "á", "ê", "ơ", "ô", "ư", "phẩy", " chấm",
                    "a còng", "cộng", "gạch", "và", "dấu ngã", "dấu bằng",
                    "ký hiệu xê trên o", "đô la", "ký hiệu tam giác",
                    "a huyền", "a ngã", "a hỏi", "a sắc", "a nặng",
                    "ớ huyền", "ớ ngã", "ớ hỏi", "ớ sắc", "ớ nặng",
                    "á huyền", "á ngã", "á hỏi", "á sắc", "á nặng",
                    "e huyền", "e ngã", "e hỏi", "e sắc", "e nặng",
                    "ê huyền", "ê ngã", "ê hỏi", "ê sắc", "ê nặng",
                    "i ngắn huyền", "i ngắn ngã", "i ngắn hỏi", "i ngắn sắc",
                    "i ngắn nặng", "y dài huyền", "y dài ngã", "y dài hỏi",
                    "y dài sắc", "y dài nặng", "o huyền", "o ngã", "o hỏi",
                    "o sắc", "o nặng", "ô huyền", "ô ngã", "ô hỏi", "ô sắc",
                    "ô nặng", "ơ huyền", "ơ ngã", "ơ hỏi", "ơ sắc", "ơ nặng",
                    "u huyền", "u ngã", "u hỏi", "u sắc", "u nặng", "ư huyền",
                    "ư ngã", "ư hỏi", "ư sắc", "ư nặng");

    /**
     * Same native lookup as prepareWord, but a miss returns "" so that callers can fall through to
     * the next strategy.
     */
    String getForeignWord(String word) {
        String foreign = clsTalvaroJNI.getForeignPronum(Uni2Telex(word));
        return !foreign.equals("") ? Telex2Uni(foreign) : "";
    }

    /**
     * Linear search over charKey; returns "" when the token is not a listed character, including
     * any token longer than one character.
     */
    String processChar(String sText) {
        for (int i = 0; i < charKey.size(); i++) {
            if (charKey.get(i).equals(sText))
                return charValue.get(i);
        }
        return "";
    }

    /**
     * Converts one token using the first strategy that gives text, in this order: dictionary word,
     * single-character name, date (using the previous token as context), time, number with
     * optional unit, custom dictionary, foreign word, "/" split, hyphen split, dot split, and
     * finally try2Pronum. Any exception on the way makes the whole token silent ("").
     */
    String processWord(String sText, String sPrev) {
        try {
            String cw = isViWord(sText);
            
            // A single character that is not itself a dictionary word is spelled by name, e.g. "b"
            // is read "bê". If processChar does not know the character, the other strategies still
            // get a chance.
            if (sText.length() == 1 && cw.equals("")) {
                String c = processChar(sText);
                if (!c.equals(""))
                    return c;
            }

            if (!cw.equals(""))
                return cw;
            else if (isDate(sText, sPrev))
                return date2text(sText, sPrev);
            else if (isTime(sText))
                return time2text(sText);
            else {
                // The number text is fed back word by word through processWord so that every word
                // passes the dictionary step. Clause breaks ", " are kept between the groups. For
                // example "5kg" gives "năm ki lô gam" from num2text, and each of its words is then
                // processed again.
                String s = num2text(sText);
                if (!s.equals("")) {
                    String sBuff = "";
                    String[] ss = s.split(", ");
                    for (int i = 0; i < ss.length; i++) {
                        String[] sss = ss[i].split(" ");
                        for (int j = 0; j < sss.length; j++) {
                            sBuff += processWord(sss[j], "") + " ";
                        }
                        sBuff = sBuff.trim() + ", ";
                    }
                    if (!sBuff.equals(""))
                        sBuff = sBuff.substring(0, sBuff.length() - 2);
                    return sBuff;
                } else {
                    String c = getCustomText (sText);
                    if (c.equals("")) {
                        c = getForeignWord(sText);
                        if (c.equals("")) {
                            // Parts around "/" are read with "trên" between them, e.g. "a/b"
                            // becomes "<a> trên <b>". The trailing " trên " is six characters
                            // long, which the substring removes.
                            if (sText.contains("/")) {
                            	String[] ss = sText.split("/");
                                String sBuff = "";
                                for (int i = 0; i < ss.length; i++)
                                    sBuff += processWord(ss[i], "") + " trên ";
                                if (sBuff.equals(""))
                                	return "";
                                else
                                    return sBuff.substring(0, sBuff.length() - 6);
                            } else {
                                // An en dash is treated like a hyphen, and hyphen-separated parts
                                // are simply read one after another.
                                String s1 = sText.replaceAll("–", "-");
                                if (s1.contains("-")) {
                                	String[] ss = s1.split("-");
                                	String sBuff = "";
                                	for (int i = 0; i < ss.length; i++)
                                		sBuff += processWord(ss[i], "") + " ";
                                	return sBuff.trim();
                                }
                                else if (s1.contains(".")) {
                                	// Dot-separated parts, as in a domain name, are joined with
                                	// "chấm". The last part is appended without a trailing "chấm".
                                	String[] ss = s1.split("[.]");
                                	String sBuff = "";
                                	for (int i = 0; i < ss.length - 1; i++)
                                		sBuff += processWord(ss[i], "") + " chấm ";
                                	return (sBuff + processWord(ss[ss.length - 1], "")).trim();
                                }
                                else {
                                    // No separator is left in the token, so the foreign lookup is
                                    // tried once more before try2Pronum splits it into letter and
                                    // digit runs.
                                    c = getForeignWord(s1);
                                    if (c.equals(""))
                                        c = try2Pronum(s1);
                                    return c;
                                }
                            }
                        } else {
                            return c;
                        }
                    } else {
                        return c;
                    }
                }
            }
        } catch (Exception e) {
        	return "";
        }
    }

    /**
     * Passes each token together with the raw token before it, which lets isDate and date2text
     * read context. For example in "ngày 5/3" the token "5/3" sees "ngày" and is read "năm tháng
     * ba", giving "ngày năm tháng ba".
     */
    String processSentence(String sText) {
        String[] s = sText.split(" ");
        if (s.length != 0) {
            String sBuffer = processWord(s[0], "");

            for (int i = 1; i < s.length; i++) {
                String ss = processWord(s[i], s[i - 1]);
                sBuffer += " " + ss;
            }
            return sBuffer.trim();
        }
        else
        	return "";
    }

    /**
     * Same sentence and clause splitting as prepareParagraph, but each clause goes through
     * processSentence. The final whitespace collapse also removes the extra spaces that the number
     * and time converters leave.
     */
    String processParagraph(String sText) {
        String[] s = (sText + " ").split("\\. ");
        String sBuffer = "";
        for (int i = 0; i < s.length; i++) {
            if (!s[i].equals("")) {
                String[] ss = s[i].split(", ");
                for (int j = 0; j < ss.length; j++)
                    sBuffer += processSentence(ss[j]) + ", ";
                sBuffer = sBuffer.substring(0, sBuffer.length() - 2)
                        + ". ";
            }
        }
        return sBuffer.replaceAll("\\s+", " ").trim();
    }

    /**
     * Main entry point. When the custom map is empty it is reread first, so edits to the custom
     * file take effect after clearCustomList; a failed read is ignored.
     */
    String processText(String sText) {
        try {
            if (lstCustoms.size() == 0)
                readCustomFile();
            }
        catch (Exception e) {
        }

        String[] sLines = removeSpecialChars(
                UniLCase(sText.replace("\u00d0", "đ").toLowerCase())).split("\n");

        // Only exactly empty lines are skipped. Each kept line is followed by "\n ", and the last
        // one of these is cut off on return.
        String sBuffer = "";
        for (int iLine = 0; iLine < sLines.length; iLine++) {
        	if (!sLines[iLine].equals("")){
        		String s = processParagraph(sLines[iLine]);
        		sBuffer += s + "\n ";
        	}
        }    	
        return sBuffer.equals("") ? "" : sBuffer.substring(0, sBuffer.length()-2);
    }
    
    /**
     * Splits at every boundary between digits and non-digits, e.g. "mp3" gives "mp" and "3". Digit
     * runs are read by int2text ("ba") and letter runs by try2PronumSingle.
     */
    String try2Pronum(String sWord) throws IOException {
    	String[] res = sWord.split("(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)");
    	String sBuff = "";
    	for (int i = 0; i < res.length; i++) {
    		if (!res[i].equals(""))
    		{
	    		if (isNumber(res[i]))
	    			sBuff += int2text(res[i]) + " ";
	    		else 
	    			sBuff += try2PronumSingle(res[i]) + " ";
    		}
    	}
    	return sBuff.trim();
    }

	/**
	 * First tries the English-phone route through getViPronum, ignoring any error. Otherwise it
	 * segments the word greedily from the left: at each position it tries windows of at most 12
	 * characters, longest first, accepting a dictionary word or a foreign word. A character that
	 * starts no match is spelled by name. For example, if "xin" is a dictionary word and no longer
	 * prefix matches, "xin" is consumed and the scan continues after it.
	 */
	String try2PronumSingle(String sWord) throws IOException {
	    String sBuffer = "";
	    try {
	    	sBuffer = getViPronum(sWord);
	    	if (!sBuffer.equals(""))
	    		return sBuffer;
	    }
	    catch (Exception e) {
	    }
	    
	    int iStart = 0;
	    sBuffer = "";
	    
	    while (iStart < sWord.length()) {
	    	int iEnd = 12;
	    	if (iStart + iEnd > sWord.length())
	    		iEnd = sWord.length()-iStart;
	        while (iEnd > 0) {
	            String s = sWord.substring(iStart, iStart + iEnd);
	            String cw = isViWord(s);
	            if (cw.equals("")){
	            	String ss = getForeignWord(s);
	                if (!ss.equals("")) {
	                	sBuffer += ss + " ";
	                	iStart += iEnd;
	                	break;
	                }
	            }
	            else {
	                sBuffer += cw + " ";
                	iStart += iEnd;
	            	break;
	            }
	            iEnd--;
	        }
	        // iEnd is 0 only when the inner loop ended without a match, because every successful
	        // branch breaks while iEnd is still positive.
	        if (iEnd == 0) {
                // A character unknown to processChar adds only a space; the extra whitespace is
                // collapsed later by processParagraph.
                sBuffer += processChar(sWord.substring(iStart, iStart + 1)) + " ";
                iStart++;
	        }
	    }
	    // sBuffer is still empty only for an empty word, which is then returned as it is.
	    if (sBuffer.equals(""))
	    	sBuffer = sWord;
	    return sBuffer;
	}

    /**
     * Check if word is Vietnamese.
     *
     * @param sText The data to be checked
     * @return TRUE means data is Vietnamese, FALSE means something else
     */

    public static boolean isVietnamese(String sText) {
        // Empty tokens from repeated spaces are skipped; every other token must be in WordList.
        String[] s = UniLCase(sText).split(" ");
        for (int i = 0; i < s.length; i++) {
            if (!s[i].equals("")) {
                if (!WordList.contains(s[i])) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Convert uppercase Unicode to low case Unicode. Work with Vietnamese
     * Language alphabets only
     * <p/>
     * Caution : the conversions work only with Vietnamese Language
     *
     * @param sWord original word
     * @return lowercase of the original word
     */
    public static String UniLCase(String sWord) {

        // Replaces each listed uppercase Vietnamese letter with its lowercase form; all other
        // characters are left as they are. Entries are plain letters, so replaceAll treats them
        // literally.
        for (int i = 0; i < vnUnicodeLChars.length; i++) {
            sWord = sWord.replaceAll(vnUnicodeUChars[i], vnUnicodeLChars[i]);
        }
        return sWord;
    }

    /**
     * Convert from Telex to Unicode, working in low case.
     *
     * @param sWord original word
     * @return corresponding character in low case
     */
    public static String Telex2Uni(String sWord) {
        // Three-letter codes are replaced before two-letter ones so that a tone is not lost.
        // "vieejt" first has "eej" turned into "ệ", giving "việt"; doing "ee" first would leave
        // "vieêjt"-style leftovers. Single-letter entries map to themselves and are skipped.
        int i;
        for (i = 0; i < vnTelexChars.length; i++) {
            if (vnTelexChars[i].length() == 3) {
                sWord = sWord.replaceAll(vnTelexChars[i], vnUnicodeLChars[i]);
            }
        }

        for (i = 0; i < vnTelexChars.length; i++) {
            if (vnTelexChars[i].length() == 2) {
                sWord = sWord.replaceAll(vnTelexChars[i], vnUnicodeLChars[i]);
            }
        }

        // Finally restores a literal double "o" from the "o2" marker, e.g. "xo2ng" becomes
        // "xoong".
        for (i = 0; i < vnUnicodeSpecials.length; i++) {
            sWord = sWord.replace(vnTelexSpecials[i], vnUnicodeSpecials[i]);
        }
        return sWord;
    }

    /**
     * Convert from UNI to TELEX code
     *
     * @param sWord original word
     * @return corresponding character in low case
     */
    public static String Uni2Telex(String sWord) {
        // The double-"o" specials are replaced first. Otherwise "oó" would become "o" + "os" =
        // "oos", which Telex2Uni would read back as "ố". The accented letters are then replaced
        // one by one with literal String.replace.
        int i;
        for (i = 0; i < vnUnicodeSpecials.length; i++) {
            sWord = sWord.replace(vnUnicodeSpecials[i], vnTelexSpecials[i]);
        }

        for (i = 0; i < vnUnicodeLChars.length; i++) {
            sWord = sWord.replace(vnUnicodeLChars[i], vnTelexChars[i]);
        }
        return sWord;
    }

    /**
     * Accepts 1 to 31 without regard to the month. A non-numeric or out-of-int-range string gives
     * false instead of an exception.
     */
    static boolean isDay(String day) {
        try {
            int d = Integer.parseInt(day);
            return (d > 0) && (d < 32);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Accepts 1 to 12; parse failures give false.
     */
    static boolean isMonth(String month) {
        try {
            int m = Integer.parseInt(month);
            return (m > 0) && (m < 13);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Accepts 1 to 4; parse failures give false.
     */
    static boolean isQuarter(String quarter) {
        try {
            int q = Integer.parseInt(quarter);
            return (q > 0) && (q < 5);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Accepts 1 to 9999; parse failures give false.
     */
    static boolean isYear(String year) {
        try {
            int y = Integer.parseInt(year);
            return (y > 0) && (y < 10000);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Decides whether a token is a date, using the previous token as context. After a context word
     * from prevlist, "-" and "." also count as separators, e.g. "ngày 5-3". Any empty part, as in
     * "5//3", gives false.
     */
    static boolean isDate(String sText, String prev) {
    	boolean result = false;
        String s = Telex2Uni(prev);
        List<String> prevlist = Arrays.asList("quý", "quí", "ngày", "tháng",
                "đến", "từ", "tối", "chiều", "sáng", "trưa", "đêm", "nay",
                "hôm", "kia", "qua");
        String[] s1;
        if (prevlist.contains(s))
        	sText = sText.replaceAll("-", "/").replaceAll("\\.", "/");
        s1 = sText.split("/");
        for (int i = 0; i < s1.length; i++)
        	if (s1[i].equals(""))
        		return result;
        // Two parts: "ngày" means day/month, "tháng" means month/year and "quý" or "quí" means
        // quarter/year. Any other context word in the list allows either day/month or month/year,
        // and no context word gives false, so a plain "3/4" is not read as a date. Three parts
        // always mean day/month/year.
        switch (s1.length) {
            case 2:
            	if (s.equals("ngày"))
                	result = isDay(s1[0]) && isMonth(s1[1]);
            	else if (s.equals("tháng"))
                	result = isMonth(s1[0]) && isYear(s1[1]);
            	else if (s.equals("quý") || s.equals("quí"))
                	result = isQuarter(s1[0]) && isYear(s1[1]);
            	else
                    if (isDay(s1[0]) && isMonth(s1[1]) && prevlist.contains(s))
                    	result = true;
                    else if (isMonth(s1[0]) && isYear(s1[1]) && prevlist.contains(s))
                    	result = true;            		
            	break;
            case 3:
                result = isDay(s1[0]) && isMonth(s1[1]) && isYear(s1[2]);
                break;
            // One part or more than three: "-" and "." are normalized anyway, and only
            // day.month.year with a four-digit year is accepted. For example "5.3.2021" is a date
            // with no context word, while "5.3.21" is not.
            default:
                s1 = sText.replaceAll("-", "/").replaceAll("\\.", "/").split("/");
                for (int i = 0; i < s1.length; i++)
                	if (s1[i].equals(""))
                		return result;
                if (s1.length == 3)
                	result = isDay(s1[0]) && isMonth(s1[1]) && isYear(s1[2]) && (s1[2].length() == 4);
                break;
        }
        return result;
    }

    /**
     * Builds the spoken date after isDate has accepted it. Every separator becomes "/", and
     * leading zeros are stripped from each part, so "05/03/2021" is handled as "5/3/2021".
     */
    static String date2text(String sText, String prev) {
        String s = Telex2Uni(prev);
        String s1;
        if (!isDate(sText, s))
            return "";
        else {
            List<String> prevlist = Arrays.asList("quý", "quí", "ngày", "tháng",
                    "đến", "từ", "tối", "chiều", "sáng", "trưa", "đêm", "nay",
                    "hôm", "kia", "qua");
            String[] s2 = sText.replaceAll("-", "/").replaceAll("\\.", "/").replaceAll("(^|/)0+(?=\\d)", "$1").split("/");
            switch (s2.length) {
                case 2:
                    // After "ngày" or "hôm" the leading "ngày" is left out because the previous
                    // word already says it, e.g. "ngày 05/03" gives "năm tháng ba". Other context
                    // words get the full form, so "từ 5/3" gives "ngày năm tháng ba".
                    if (s.equals("ngày") || s.equals("hôm"))
                        s1 = int2text(s2[0]) + " tháng " + int2text(s2[1]);
                    else if (s.equals("tháng") || s.equals("quý") || s.equals("quí"))
                        s1 = int2text(s2[0]) + " năm " + int2text(s2[1]);
                    else
                        s1 = isDay(s2[0]) && isMonth(s2[1]) ?
                                "ngày " + int2text(s2[0]) + " tháng " + int2text(s2[1])
                                : "tháng " + int2text(s2[0]) + " năm " + int2text(s2[1]);
                    break;
                case 3:
                    // Three parts: "01/02/2003" after "ngày" gives "một tháng hai năm hai nghìn
                    // không trăm linh ba"; without that context word "ngày" is prefixed.
                    if (s.equals("ngày"))
                        s1 = int2text(s2[0]) + " tháng " + int2text(s2[1]) + " năm " + int2text(s2[2]);
                    else
                        s1 = "ngày " + int2text(s2[0]) + " tháng " + int2text(s2[1]) + " năm " + int2text(s2[2]);
                    break;
                default:
                    s1 = "";
                    break;
            }
        }
        return s1;
    }

    /**
     * Only non-empty runs of ASCII digits match; signs, commas and dots fail.
     */
    static boolean isNumber(String sText) {
        return sText.matches("\\d+");
    }

    /**
     * Hours 0 to 24; anything that is not all digits gives false.
     */
    static boolean isHour(String hour) {
    	boolean result = false;
        if (isNumber(hour)) {
        	int h = Integer.parseInt(hour);
            result = (h >= 0) && (h < 25);
        }
        return result;
    }

    /**
     * Minutes 0 to 60.
     */
    static boolean isMinute(String min) {
    	boolean result = false;
        if (isNumber(min)) {
        	int m = Integer.parseInt(min);
            result = (m >= 0) && (m < 61);
        }
        return result;
    }

    /**
     * Seconds 0 to 60.
     */
    static boolean isSecond(String sec) {
    	boolean result = false;
        if (isNumber(sec)) {
        	int s = Integer.parseInt(sec);
            result = (s >= 0) && (s < 61);
        }
        return result;
    }

    /**
     * "h" is treated like ":", so "7h30" and "7:30" are both times. "7h" splits into one part,
     * because the trailing empty part is dropped, and is rejected; hour:minute and
     * hour:minute:second are the only accepted shapes.
     */
    static boolean isTime(String sText) {
    	boolean result = false;
        String[] s = sText.replace("h", ":").split(":");
        for (int i = 0; i < s.length; i++)
        	if (s[i].equals(""))
        		return result;
        switch (s.length) {
            case 2:
                result = isHour(s[0]) && isMinute(s[1]);
                break;
            case 3:
            	result = isHour(s[0]) && isMinute(s[1]) && isSecond(s[2]);
                break;
        }
        return result;
    }

    static String time2text(String sText) {
        String s;
        if (!isTime(sText))
            return "";
        else {
            // Leading zeros are stripped from each part, so "07h05" is read as "bảy giờ năm phút".
            String[] timeParts = sText.replace("h", ":").replaceAll("(^|:)0+(?=\\d)", "$1").split(":");
            switch (timeParts.length) {
                case 2:
                    s = int2text(timeParts[0]) + " giờ " + int2text(timeParts[1]) + " phút";
                    break;
                case 3:
                	s = int2text(timeParts[0]) + " giờ " + int2text(timeParts[1]) + " phút " + int2text(timeParts[2]) + " giây";
                    break;
                default:
                    s = "";
                    break;
            }
        }
        return s;
    }

    /**
     * Returns "" for anything that is not exactly one ASCII digit; int2text relies on this when it
     * skips a leading "+".
     */
    static String digit2text(String sdigit) {
        return sdigit.equals("0") ? "không" : (sdigit.equals("1") ? "một" : (sdigit.equals("2") ? "hai" : (
                sdigit.equals("3") ? "ba" : (sdigit.equals("4") ? "bốn" : (sdigit.equals("5") ? "năm" : (sdigit.equals("6") ? "sáu" : (
                sdigit.equals("7") ? "bảy" : (sdigit.equals("8") ? "tám" : (sdigit.equals("9") ? "chín" : "")))))))));
    }

    /**
     * The second digit takes special forms: 1 becomes "mốt" after 2–9, 4 becomes "tư" after 2–9,
     * and 5 always becomes "lăm", e.g. "21" is "hai mươi mốt". A leading 0 is read as "không" plus
     * the digit.
     */
    static String twodigits2text(String sdigit) {
        String g1 = sdigit.substring(0, 1);
        String g2 = sdigit.substring(1, 2);
        String s1;
        // When the units digit is zero only the tens word is used, e.g. "40" gives "bốn mươi";
        // "00" gives "không".
        if (g2.equals("0"))
            return g1.equals("0") ? "không" : (
                    g1.equals("1") ? "mười" : (
                            g1.equals("2") ? "hai mươi" : (
                                    g1.equals("3") ? "ba mươi" : (
                                            g1.equals("4") ? "bốn mươi" : (
                                                    g1.equals("5") ? "năm mươi" : (
                                                            g1.equals("6") ? "sáu mươi" : (
                                                                    g1.equals("7") ? "bảy mươi" : (
                                                                            g1.equals("8") ? "tám mươi" : (
                                                                                    g1.equals("9") ? "chín mươi" : "")))))))));
        else {
            if (g2.equals("1"))
                s1 = g1.equals("1") || g1.equals("0") ? "một" : "mốt";
            else if (g2.equals("4")) 
            	s1 = g1.equals("1") ? "bốn" : "tư";
            else if (g2.equals("5"))
            	s1 = "lăm";
            else
            	s1 = digit2text(g2);
            // s1 is used only when the tens digit is 1 to 9. For example "34" gives "ba mươi tư",
            // "14" gives "mười bốn" and "21" gives "hai mươi mốt".
            return g1.equals("0") ? "không " + digit2text(g2) : (g1.equals("1") ? "mười " + s1 : digit2text(g1) + " mươi " + s1);
        }
    }

    /**
     * Reads up to three digits. "000" gives "" so that int2text can skip empty groups, and
     * "1000000" is read "một triệu".
     */
    static String threedigits2text(String sdigit) {
		if (sdigit.equals("000"))
			return "";
    	else if (sdigit.length() == 0)
        	return "";
        else if (sdigit.length() == 1)
            return digit2text(sdigit);
        else if (sdigit.length() == 2)
            return twodigits2text(sdigit);
        else {
            String g1 = sdigit.substring(0, 1);
            String g2 = sdigit.substring(1, 2);
            String g3 = sdigit.substring(2, 3);
            // A zero hundreds digit is still read, e.g. "045" gives "không trăm bốn mươi lăm". A
            // zero tens digit is read with "linh", e.g. "105" gives "một trăm linh năm", and "100"
            // gives "một trăm".
            return g1.equals("0") && !g2.equals("0") ? "không trăm " + twodigits2text(g2 + g3)
                    : (g2.equals("0") ? (!g3.equals("0") ? digit2text(g1) + " trăm linh " + digit2text(g3)
                    : digit2text(g1) + " trăm")
                    : (digit2text(g1) + " trăm " + twodigits2text(g2 + g3)).trim());
        }
    }

    /**
     * Maps a group index, counted in threes from the right, to its scale word. Index 0 and indexes
     * of 4 or more give "", so groups above the billions get no scale word.
     */
    static String level2text(int sl) {
    	String result;
        switch (sl) {
            case 0:
                result = "";
                break;
            case 1:
                result = "nghìn";
                break;
            case 2:
                result = "triệu";
                break;
            case 3:
                result = "tỷ";
                break;
            default:
            	result = "";
                break;
        }
        return result;
    }

    /**
     * A leading "0" reads the number digit by digit, e.g. "0912" gives "không chín một hai". A
     * leading "+" gives "cộng" followed by the digits, e.g. "+84" gives "cộng tám bốn". Otherwise
     * an optional "-" becomes "trừ" and the value is read as a whole number.
     */
    static String int2text(String sint) {
        String sText = "";
        String s;
        if (sint.length() == 0)
            return "";
        if (sint.substring(0, 1).equals("0")) {
            for (int i = 0; i < sint.length(); i++)
                sText += digit2text(sint.substring(i, i + 1)) + " ";
            return sText.trim();
        } else if (sint.substring(0, 1).equals("+")) {
			for (int i = 0; i < sint.length(); i++)
			    sText += digit2text(sint.substring(i, i + 1)) + " ";
			return "cộng " + sText.trim();
        } else {
        	String d = "";
        	if (sint.substring(0, 1).equals("-")){
        		d = "trừ";
        		sint = sint.substring(1);
        	}
        	if ((sint.length() > 0) && (sint.substring(0, 1).equals("+"))){
        		d = "cộng";
        		sint = sint.substring(1);
        	}
            // For one to three digits the result starts with the sign word and a space, even when
            // there is no sign; the leading space is collapsed later by the paragraph processing.
            switch (sint.length()) {
                case 0:
                	s = "";
                    break;
                case 1:
                	s = d + " " + digit2text(sint);
                    break;
                case 2:
                	s = d + " " + twodigits2text(sint);
                    break;
                case 3:
                	s = d + " " + threedigits2text(sint);
                    break;
                default:
                    // Groups of three are read from the right, each non-empty group followed by
                    // its scale word, and the leftover leading digits come last. For example
                    // "1234567" reads "567", then "234" with "nghìn", then "1" with "triệu",
                    // giving "một triệu hai trăm ba mươi tư nghìn năm trăm sáu mươi bảy".
                    int n = sint.length() / 3;
                    for (int i = 0; i < n; i++) {
                        String s1 = sint.substring(sint.length() - (i + 1) * 3, sint.length() - (i + 1) * 3 + 3);
                        String ss = threedigits2text(s1);
                        if (!ss.equals(""))
                            sText = ss + " " + level2text(i) + " " + sText;
                    }
                    if (n * 3 < sint.length()) {
                        String s1 = sint.substring(0, sint.length() - n * 3);
                        String ss = threedigits2text(s1);
                        if (!ss.equals(""))
                            sText = ss + " " + level2text(n) + " " + sText;
                    }
                    s = d + " " + sText;
                    s = s.replaceAll("( )+", " ").trim();
                    break;
            }
        return s;
            }
    }

    /**
     * The comma is the decimal mark (num2text has already removed the thousands dots). Fractions
     * of one to three digits are read as a number, longer ones digit by digit. For example "3,14"
     * gives "ba phẩy mười bốn" and "3,14159" gives "ba phẩy một bốn một năm chín".
     */
    static String float2text(String sf) {
        String s;
        if (!sf.contains(","))
            return int2text(sf);
        else {
            String[] s1 = sf.split(",");
            switch (s1.length) {
                // "," alone splits into no parts at all, and "3," into the single part "3".
                case 0:
                    s = "";
                    break;
                case 1:
                    s = int2text(s1[0]).trim();
                    break;
                default:
                    switch (s1[1].length()) {
                        case 0:
                            s = int2text(s1[0]);
                            break;
                        case 1:
                            s = int2text(s1[0]) + " phẩy " + digit2text(s1[1]);
                            break;
                        case 2:
                            s = int2text(s1[0]) + " phẩy " + twodigits2text(s1[1]);
                            break;
                        case 3:
                            s = int2text(s1[0]) + " phẩy " + threedigits2text(s1[1]);
                            break;
                        default:
                            String ss = "";
                            for (int i = 0; i < s1[1].length(); i++)
                                ss += " " + digit2text(s1[1].substring(i, i + 1));
                            s = (int2text(s1[0]) + " phẩy " + ss).trim();
                            break;
                    }
                    break;
            }
        }
        return s;
    }

    /**
     * Scans an optional sign followed by digits, commas and dots; everything after that is a unit
     * suffix, which is spelled out when known and otherwise kept as it is. For example "1.234,5kg"
     * gives "một nghìn hai trăm ba mươi tư phẩy năm ki lô gam", and a token that does not start
     * with a sign or a digit gives "".
     */
    static String num2text(String sn) {
        String s;
        if (sn.equals(""))
            return "";
        else {
            int i = 0;
            if (sn.substring(0, 1).matches("[+-]")) i++;
            while ((i < sn.length()) && sn.substring(i, i + 1).matches("[0123456789,.]"))
                i++;
            if (i == 0)
                return "";
            // A dot anywhere in the token requires the numeric prefix to use dots only as
            // thousands separators: every group after the first has three digits, and the last one
            // may be followed by a comma and a fraction. "1.5" therefore fails here and is later
            // read by the dot split in processWord.
            if (sn.contains(".")) {
                String[] ss = sn.substring(0, i).split("\\.");
                for (int j = 1; j < ss.length - 1; j++)
                    if (ss[j].length() != 3)
                        return "";
                if (ss[ss.length - 1].contains(",")) {
                    String[] sss = ss[ss.length - 1].split("\\,");
                    if (sss[0].length() != 3)
                        return "";
                } else if (ss[ss.length - 1].length() != 3)
                    return "";
            }
            String n = sn.substring(0, i);
            String t = sn.substring(i);
            n = float2text(n.replaceAll("\\.", ""));
            if (t.equals("g"))
                t = "gam";
            else if (t.equals("kg"))
                t = "ki lô gam";
            else if (t.equals("s"))
                t = "giây";
            else if (t.equals("l"))
                t = "lít";
            else if (t.equals("ml"))
                t = "mi li lít";
            else if (t.equals("h"))
                t = "giờ";
            else if (t.equals("m"))
                t = "mét";
            else if (t.equals("km"))
                t = "ki lô mét";
            else if (t.equals("m2"))
                t = "mét vuông";
            else if (t.equals("km2"))
                t = "ki lô mét vuông";
            else if (t.equals("m3"))
                t = "mét khối";
            else if (t.equals("km3"))
                t = "ki lô mét khối";
            return (n + " " + t).trim();
        }
    }

    /**
     * Reads the asset named by clsGlobal.wordsFile as UTF-8 with one word per line. Each line is
     * trimmed and empty lines are skipped; duplicate words collapse into one entry.
     */
    private static void initVidic(Context myContext) throws IOException {
        String sLine = "";
        lstWords = new HashMap<String, String>();

        InputStream inputStream = myContext.getAssets().open(
                clsGlobal.wordsFile);
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                inputStream, "UTF-8"));

        // read the dictionary until end of file
        while ((sLine = reader.readLine()) != null) {
            if (!sLine.equals("")) {
                String word = sLine.trim();
                lstWords.put(word, word);
            }
        }
        reader.close();
        inputStream.close();
    }

    /**
     * Returns the dictionary form of a word, or "". "z" is rewritten as "d" before the lookup. If
     * the exact form is missing, the form built by clsWord's makeWord is tried. Any exception,
     * including a null dictionary before construction or after disposeViDic, gives "".
     */
    public static String isViWord(String sWord) {
        try {
            sWord = sWord.replace("z", "d");
            if (lstWords.containsKey(sWord)) {
                return sWord;
            } else {
                clsWord w = new clsWord(sWord);
                String cw = w.makeWord();
                if (lstWords.containsKey(cw)) {
                    return cw;
                } else {
                    return "";
                }
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Afterwards isViWord returns "" for every word until a new instance reloads the dictionary.
     */
    public void disposeViDic() {
        lstWords.clear();
        lstWords = null;
    }
    
    /**
     * Custom pronunciations from the user's file: key is the exact lowercase token, value is the
     * text to speak.
     */
    private static HashMap<String, String> lstCustoms;

    /**
     * Creates the custom directory and file on external storage only when they are missing. A new
     * file gets a commented header and the sample entry "chelsea, cheo xi"; an existing file is
     * never touched.
     */
    public static void createCustomFile() throws IOException {
        File sdCard = Environment.getExternalStorageDirectory();
        File customDir = new File(sdCard.getAbsolutePath() + "/" + clsGlobal.customDir);
        if (customDir.exists() == false) {
            customDir.mkdir();
        }
        String customFilename = sdCard.getAbsolutePath() + "/" + clsGlobal.customDir + "/" + clsGlobal.customFile;
        File customFile = new File(customFilename);
        if (customFile.exists() == false){
            customFile.createNewFile();
    		String header = "# Đây là dòng chú thích\n# Các dòng bắt đầu # bị bỏ qua\n# Chỉ Sử dụng chữ thường (Lower case), không sử dụng chữ IN (UPPER CASE)!\n# Mỗi dòng của từ điển phát âm có dạng:\n# Từ_khóa, cách phát âm\n# Xem ví dụ chelsea dưới đây\n\nchelsea, cheo xi";
    		Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(customFilename), "UTF-8"));        
    		try {
    		    writer.write(header);
    		} finally {
    		   writer.close();
    		}
        }
    }

    /**
     * Starts with a fresh map. Any failure, for example no access to storage, leaves it empty, and
     * processText then retries the read on each call.
     */
    public static void initCustom() {
        lstCustoms = new HashMap<String, String>();
        try {
	        createCustomFile();
            readCustomFile();
        }
        catch (Exception e){
        	
        }
    }
    
    /**
     * Clears the map, then skips empty lines and lines starting with "#". Only lines with exactly
     * one comma are used; keys and values are not trimmed, so "chelsea, cheo xi" stores " cheo xi"
     * under "chelsea", and the leading space is collapsed later. A later duplicate key overwrites
     * an earlier one. Failing to open the file throws to the caller, while later read errors are
     * swallowed.
     */
    public static void readCustomFile() throws IOException {
    	lstCustoms.clear();
        File sdCard = Environment.getExternalStorageDirectory();
        File customDir = new File(sdCard.getAbsolutePath() + "/" + clsGlobal.customDir);
        File customFile = new File(customDir + "/" + clsGlobal.customFile);
        InputStream inputStream = new FileInputStream(customFile);
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                inputStream, "UTF-8"));
        String sLine = "";
        try {
	        // read the custom dictionary until end of file
	        while ((sLine = reader.readLine()) != null) {
	            if (!sLine.equals("") && (sLine.charAt(0) != '#')) {
	            	String[] parts = sLine.split(",");
	            	if (parts.length == 2){
		            	String key = parts[0];
		            	String value = parts[1];
		            	try {
		            		lstCustoms.put(key, value);
		            	}
		                catch (Exception e){
		                }
	            	}
	            }
	        }
	        reader.close();
	        inputStream.close();
        }
        catch (Exception e){
        	
        }
    }

    /**
     * An empty map makes the next processText call reread the file.
     */
    public static void clearCustomList() {
        lstCustoms.clear();
    }
    
    /**
     * Exact-match lookup; "" when the token has no custom entry.
     */
    public String getCustomText(String sWord) {
    	return lstCustoms.containsKey(sWord) ? lstCustoms.get(sWord) : "";
    }


    /**
     * Afterwards getCustomText throws until initCustom runs again; processWord catches that and
     * returns "" for the token.
     */
    public void disposeCustom() {
        lstCustoms.clear();
        lstCustoms = null;
    }
    
    /**
     * A phone whose first candidate is in this list may end one syllable and also begin the next
     * one in getViPronum.
     */
    public final static String[] reusablePhoneList = { "b", "ch", "đ", "ph", "g", "h", "d", "c", "l", "m", "n", "ng", "p", "x", "s", "t", "th", "v", "i" };
    
    /**
     * getViPronum only tries the phone route for words containing at least one of these letters.
     */
    public final static List<String> vowels = Arrays.asList("a", "e", "i", "o", "u", "y");
    /**
     * phoneKey and phoneValue are aligned by index and give the spoken form of a phone that is
     * left on its own. Keys mapped to "" are dropped silently, and phones not in the list are
     * returned unchanged.
     */
    public final static List<String> phoneKey = Arrays.asList("â", "ă", "p", "ph", "g", "b", "th", "v", "s", "x", "d", "c", "t", "đ", "n", "r");
    public final static List<String> phoneValue = Arrays.asList("ơ", "ơ", "pờ", "phờ", "gờ", "bờ", "thờ", "vờ", "sờ", "xờ", "dờ", "cờ", "", "", "", "");

    /**
     * Looks up each lowercased phone from getEnPronum in engPhones and joins the candidate sets
     * with spaces. For example phones "K AE T" give "k|c|ch|q e|ă t|th".
     */
    public static String convert2ViPronum(String word) throws IOException {
    	String pron = getEnPronum(word);
    	if (!pron.equals("")){
    		String[] s = pron.split(" ");
    		String sBuff = "";
    		for (int i = 0; i < s.length; i++)
    			sBuff += engPhones.get(s[i].toLowerCase()) + " ";
    		return sBuff.trim();
    	}
    	else
    		return "";
    }
    
    /**
     * Expands "_"-separated slots of "|"-separated alternatives into every combination, with the
     * first slot varying slowest. Empty alternatives are skipped, and a single slot is returned
     * unchanged. For example "k|c_e|ă" gives "ke|kă|ce|că".
     */
    public static String getPossibleWords(String w) {
    	String[] parts = w.split("_");
    	if (parts.length >= 2){
	    	String[] firstParts = parts[0].split("[|]");
	    	String remain = parts[1];
	    	for (int i = 2; i < parts.length; i++) remain += "_" + parts[i];
	    	String[] ss = getPossibleWords(remain).split("[|]");
	    	String sBuff = "";
	    	for (int i = 0; i < firstParts.length; i++)
	    		for (int j = 0; j < ss.length; j++)
	    			if (!firstParts[i].equals("") && !ss[j].equals(""))
	    				sBuff += firstParts[i] + ss[j] + "|";
	    	w = sBuff.substring(0, sBuff.length()-1);
	    	return w;
    	}
    	else
    		return w;
    }

    /**
     * Only when the word parsed by clsWord has sign "-" is the given sign set and the word
     * rebuilt; otherwise w comes back unchanged.
     */
    public static String addSign(String w, String sign) {
    	clsWord ww = new clsWord(w);
    	if (ww.sign.equals("-")){
    		ww.sign = sign;
    		w = ww.makeWord();
    	}
    	return w;
    }

    /**
     * Tries each combination in order and returns the first one that is a dictionary word. Before
     * moving to the next combination it retries the same one with the Telex tone letters s, f and
     * j added. Returns "" when nothing matches.
     */
    public static String getPossibleWord(String w) {
    	if (!w.equals("")){
	    	String[] www = getPossibleWords(w).split("[|]");
	    	for (int i = 0; i < www.length; i++){
	    		String swww = isViWord(www[i]);
	    		if (!swww.equals(""))
	    			return swww;
	    		else {
	    	    	String[] ss = { "s", "f", "j" };
	    			for (int j = 0; j < ss.length; j++){
	    	    		String word = addSign(www[i], ss[j]);
	    	    		String sword = isViWord(word);
	    	    		if (!sword.equals("")){
	    	    			return sword;
	    	    		}
	    			}
	    		}
	    	}
	    	return "";
    	}
    	else
    		return "";
    }
    
    public static String getPhoneValue(String phone){
    	for (int i = 0; i < phoneKey.size(); i++) {
    		if (phoneKey.get(i).equals(phone))
    			return phoneValue.get(i);
    	}
    	return phone;
    }

    /**
     * Looks only at the first "|"-candidate of the phone.
     */
    public static boolean reUsable(String phone){
    	try {
	    	String[] s = phone.split("[|]");
	    	return (Arrays.asList(reusablePhoneList).contains(s[0]));
    	}
    	catch (Exception e){
    		return false;
    	}
    }

    /**
     * Needs at least two characters and one plain vowel letter. The English phones are then turned
     * greedily into Vietnamese syllables, trying groups of up to four phones, longest first,
     * against the dictionary via getPossibleWord.
     */
    public static String getViPronum(String word) throws IOException {
    	if (word.length() >= 2){
	    	boolean b = false;
	    	String pron;
	    	for (int i = 0; i < word.length(); i++)
	    		if (vowels.contains(word.substring(i, i+1))){
	    			b = true;
	    			break;
	    		}
	    	if (!b) return "";
	    	pron = convert2ViPronum(word);
	    	clsGlobal.LogD("getViPronum: " + word + " > " + pron);
	    	if (pron.equals(""))
	    		return "";
	    	else {
	        	String[] phones = pron.split(" ");
	        	String sBuff = "";
	        	int i = 0;
	        	boolean lastUsed = false;
	        	while (i < phones.length){
	        		int n = 4;
	        		if (phones.length - i < 4)
	        			n = phones.length - i;
	        		boolean found = false;
	        		for (int j = n; j > 0; j--){
	            		String w = phones[i];
	            		int cnt = 1;
	            		for (int k = 1; k < j; k++){
	            			w += "_" + phones[i+k];
	            			cnt++;
	            		}
	            		String pw = getPossibleWord(w);
	            		if (pw.equals(""))
	            			continue;
	            		else {
	            			// If the group's last phone is reusable, the index moves back onto it
	            			// so it can also start the next group, and lastUsed stops it being
	            			// spelled again if it then matches nothing longer. For example, if a
	            			// syllable from "k|c|ch|q_e|ă_t|th" is found, i advances by 2 and
	            			// "t|th" is not read a second time on its own.
	            			String l = phones[i+cnt-1];
	            			if (cnt > 1){
	            				if (reUsable(l)){
	            					i += cnt-1;
	            					lastUsed = true;
	            				}
	            				else {
	                				i += cnt;
	                				lastUsed = false;
	            				}
	            				sBuff += pw + " ";
	            			}
	            			else {
	            				// A single matched phone is spoken through getPhoneValue, unless
	            				// it was already used as the end of the previous syllable.
	            				i += cnt;
	            				if (!lastUsed)
	            					sBuff += getPhoneValue(pw) + " ";
                				lastUsed = false;
	            			}
	            			found = true;
	            			break;
	            		}
	        		}
	        		// No group matched: the phone's first candidate is spoken, unless it was
	        		// already used, and the scan moves on by one phone.
	        		if (!found){
	        			String[] s = phones[i].split("[|]");
        				if (!lastUsed)
        					sBuff += getPhoneValue(s[0]) + " ";
        				lastUsed = false;
        				i++;
	        		}
	        	}
	        	clsGlobal.LogD("getViPronum: " + word + " > " + pron + " > " + sBuff);
	        	return sBuff.trim();
	    	}
    	}
    	else
    		return "";
    }

    /**
     * Lowercases before calling the native lookup and turns a null result into "".
     */
    public static String getEnPronum(String word) {
    	clsGlobal.LogD("getEnPronum: " + word);
    	String s = clsTalvaroJNI.getEnPronum(word.toLowerCase());
    	return (s == null) ? "": s;
    }
}
