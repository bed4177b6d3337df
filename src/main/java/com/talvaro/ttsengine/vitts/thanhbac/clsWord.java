/*
 * Splits a Vietnamese syllable into five parts: an initial consonant, an optional glide "o" or
 * "u", a vowel nucleus, a final consonant and a one-letter tone code. makeWord then rebuilds the
 * spelled syllable from those parts. The constructor calls getFirstPhone and getLastPhone on
 * sWord, cuts out the middle, peels off a leading glide, reads the tone from the first marked
 * vowel and strips that mark. makeWord puts the mark back through applySign. The fields are public
 * and makeWord reads them as they stand, so parts can be changed between parsing and rebuilding.
 */
package com.talvaro.ttsengine.vitts.thanhbac;

import java.util.ArrayList;
import java.util.Arrays;

public class clsWord {
	public ArrayList<String> states = new ArrayList<String>();
	/**
	 * Matching is case-sensitive against the lowercase tables, so an uppercase letter is not found
	 * as an initial, final or marked vowel.
	 */
	public String sWord, firstPhone, lastPhone, mainPhone, subPhone, sign;
	// Vowels without tone mark; the tone arrays below share the same index order
	static String[] plainVowels = { "a", "â", "ă", "e", "ê", "i", "y", "o", "ô", "ơ", "u", "ư" };
	static String[] graveVowels = { "à", "ầ", "ằ", "è", "ề", "ì", "ỳ", "ò", "ồ", "ờ", "ù", "ừ" };
	static String[] tildeVowels = { "ã", "ẫ", "ẵ", "ẽ", "ễ", "ĩ", "ỹ", "õ", "ỗ", "ỡ", "ũ", "ữ" };
	static String[] hookVowels = { "ả", "ẩ", "ẳ", "ẻ", "ể", "ỉ", "ỷ", "ỏ", "ổ", "ở", "ủ", "ử" };
	static String[] acuteVowels = { "á", "ấ", "ắ", "é", "ế", "í", "ý", "ó", "ố", "ớ", "ú", "ứ" };
	static String[] dotBelowVowels = { "ạ", "ậ", "ặ", "ẹ", "ệ", "ị", "ỵ", "ọ", "ộ", "ợ", "ụ", "ự" };
	/**
	 * Order inside this array does not matter, because getFirstPhone tries three-letter, then
	 * two-letter, then one-letter prefixes. "qu" and "gi" count as initials, so "qua" gives
	 * initial "qu" and nucleus "a".
	 */
	static String[] firstPhones = { "th", "tr", "ch", "ngh", "nh", "ng", "ph", "kh", "qu", "gi", "gh", "t", "k", "c", "b", "đ", "l", "m", "n", "x", "s", "h", "p", "q", "v", "d", "r", "g" };
	static String[] lastPhones = { "p", "t", "c", "ch", "m", "n", "ng", "nh", "l", "th", "dd"};
	// Tone codes: none, grave, tilde, hook, acute, dot below
	static String[] Signs = { "-", "f", "x", "r", "s", "j" };

	public clsWord(String word) {
		try {
			this.sWord = word;
			this.firstPhone = this.getFirstPhone();
			this.lastPhone = this.getLastPhone();
			// The nucleus is whatever follows the initial; the final is trimmed off next.
			this.mainPhone = word.substring(this.firstPhone.length());
			// When the final is longer than the remainder, the remainder is kept whole: "ng"
			// parses as initial "n", final "ng" and nucleus "g".
			if (this.mainPhone.length() - this.lastPhone.length() >= 0) {
				this.mainPhone = this.mainPhone.substring(0, this.mainPhone.length() - this.lastPhone.length());
			}
			this.subPhone = "";
			// A glide is peeled only if something else remains after it. For "toan" the nucleus
			// "oa" becomes glide "o" and nucleus "a", but "to" keeps "o" as its nucleus.
			if (this.mainPhone.length() > 1) {
				String cTest = this.mainPhone.substring(0, 1);
				if (cTest.equals("o") || cTest.equals("u")) {
					this.subPhone = cTest;
					this.mainPhone = this.mainPhone.substring(1);
				}
			}
			// Find the tone from the first marked vowel
			this.sign = "-";
			// The glide was removed before this scan, so a mark on the glide itself is not
			// detected.
			for (int i = 0; i < mainPhone.length(); i++) {
				String cTest = this.mainPhone.substring(i, i +1);
				if (Arrays.asList(graveVowels).contains(cTest)) {
					this.sign = "f";
					break;
				}
				if (Arrays.asList(tildeVowels).contains(cTest)) {
					this.sign = "x";
					break;
				}
				if (Arrays.asList(hookVowels).contains(cTest)) {
					this.sign = "r";
					break;
				}
				if (Arrays.asList(acuteVowels).contains(cTest)) {
					this.sign = "s";
					break;
				}
				if (Arrays.asList(dotBelowVowels).contains(cTest)) {
					this.sign = "j";
					break;
				}
			}

			// Strip the tone mark from the main vowel part
			if (this.sign.equals("f")) {
				// Only the table of the detected tone is used, mapping each marked vowel to its
				// plain form at the same index.
				for (int i = 0; i < graveVowels.length; i++) {
					mainPhone = mainPhone.replace(graveVowels[i], plainVowels[i]);
				}
			} else if (this.sign.equals("x")) {
				for (int i = 0; i < tildeVowels.length; i++) {
					mainPhone = mainPhone.replace(tildeVowels[i], plainVowels[i]);
				}
			} else if (this.sign.equals("r")) {
				for (int i = 0; i < hookVowels.length; i++) {
					mainPhone = mainPhone.replace(hookVowels[i], plainVowels[i]);
				}
			} else if (this.sign.equals("s")) {
				for (int i = 0; i < acuteVowels.length; i++) {
					mainPhone = mainPhone.replace(acuteVowels[i], plainVowels[i]);
				}
			} else if (this.sign.equals("j")) {
				for (int i = 0; i < dotBelowVowels.length; i++) {
					mainPhone = mainPhone.replace(dotBelowVowels[i], plainVowels[i]);
				}
			}
		}catch(Exception e){
			// For example, a null word makes getFirstPhone throw; sWord stays null and every other
			// part is emptied.
			this.firstPhone = "";
			this.lastPhone = "";
			this.mainPhone = "";
			this.subPhone = "";
			this.sign = "-";
		}
	}

	public void printMe() {
		System.out.print(this.sWord + ": ");
		System.out.print("[" + this.firstPhone + "]");
		System.out.print("[" + this.subPhone + "]");
		System.out.print("[" + this.mainPhone + "]");
		System.out.print("[" + this.lastPhone + "]");		
		System.out.println(" (" + this.sign + ")");
	}

	public String getWord() {
		return this.sWord;
	}

	public String getFirstPhone() {
		String cTest;
		// The two-letter check below also needs three letters and the one-letter check needs two.
		// So "th" alone yields "t", and a single-letter word yields no initial.
		if (sWord.length() >= 3) {
			cTest = sWord.substring(0, 3);
			for (int i = 0; i < firstPhones.length; i++)
				if (cTest.equals(firstPhones[i]))
					return cTest;
		}
		if (sWord.length() >= 3) {
			cTest = sWord.substring(0, 2);
			for (int i = 0; i < firstPhones.length; i++)
				if (cTest.equals(firstPhones[i]))
					return cTest;
		}
		if (sWord.length() >= 2) {
			cTest = sWord.substring(0, 1);
			for (int i = 0; i < firstPhones.length; i++)
				if (cTest.equals(firstPhones[i]))
					return cTest;

		}
		return "";
	}

	public String getLastPhone() {
		String cTest = "";
		if (sWord.length() >= 2) {
			// The two-letter suffix must come first: "ch", "ng", "nh" and "th" end in letters that
			// are not in the table on their own.
			cTest = sWord.substring(sWord.length() - 2, sWord.length());
			for (int i = 0; i < lastPhones.length; i++)
				if (cTest.equals(lastPhones[i]))
					return cTest;
		}
		if (sWord.length() >= 1) {
			cTest = sWord.substring(sWord.length() - 1, sWord.length());
			for (int i = 0; i < lastPhones.length; i++)
				if (cTest.equals(lastPhones[i]))
					return cTest;
		}

		return "";
	}
	/**
	 * Finds c in plainVowels and takes the same index in the tone table. A c that is not a plain
	 * vowel gives index -1; the resulting exception is swallowed and c comes back unchanged, as it
	 * does for tone "-".
	 */
	public String applySign(String c, String s) {
		if (!s.equals("-"))
			try {
				 if (s.equals("f"))
					c = graveVowels[Arrays.asList(plainVowels).indexOf(c)];
				 else if (s.equals("x"))
						c = tildeVowels[Arrays.asList(plainVowels).indexOf(c)];
				 else if (s.equals("r"))	
						c = hookVowels[Arrays.asList(plainVowels).indexOf(c)];
				 else if (s.equals("s"))	
					 c = acuteVowels[Arrays.asList(plainVowels).indexOf(c)];
				 else if (s.equals("j"))	
					 c = dotBelowVowels[Arrays.asList(plainVowels).indexOf(c)];
			} catch (Exception ex) {
			}
		return c;
	}
	/**
	 * The mark's position depends on nucleus length. With length 2 it goes on the second letter if
	 * there is a final (nucleus "iê", final "n", tone "s" gives "iến") and on the first otherwise.
	 * With length 3 it goes on the middle letter: "người" rebuilds from nucleus "ươi" as "ng" +
	 * "ư" + "ờ" + "i".
	 */
	public String makeWord() {
		String newWord;
		switch (mainPhone.length()) {
		case 1:
			// For "oa", "oe", "uy" and similar pairs without a coda, the mark goes on the glide, for
			// example glide "o", main "a" and tone "f" give "òa"; with a coda it goes on the vowel.
			if (lastPhone.length() == 0 && (subPhone.equals("u") || subPhone.equals("o"))
					&& (mainPhone.equals("a") || mainPhone.equals("y")
							|| mainPhone.equals("e") || mainPhone.equals("i"))) {
				newWord = firstPhone + applySign(subPhone,sign) + mainPhone
						+ lastPhone;
			} else {
				newWord = firstPhone + subPhone + applySign(mainPhone, sign)
						+ lastPhone;
			}
			break;
		case 2:
			String c1 = mainPhone.substring(0, 1);
			String c2 = mainPhone.substring(1, 2);
			if (lastPhone.length() > 0) {
				newWord = firstPhone + subPhone + c1 + applySign(c2, sign) + lastPhone;
			} else {
				newWord = firstPhone + subPhone + applySign(c1, sign) + c2 + lastPhone;
			}
			break;
		case 3:
			c1 = mainPhone.substring(0, 1);
			c2 = mainPhone.substring(1, 2);
			String c3 = mainPhone.substring(2, 3);
			newWord = firstPhone + subPhone + c1 + applySign(c2, sign) + c3 + lastPhone;
			break;
		default:
			// An empty nucleus, or one longer than three letters, is rebuilt with no tone mark.
			newWord = firstPhone + subPhone + mainPhone + lastPhone;
			break;
		}
		return newWord;
	}
}
