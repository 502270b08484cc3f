/*
 * Static validators. checkBankCard returns a boolean from a Luhn sum. idCardValidate returns the
 * message of the first failed check, in this order: length, digits, region code, birth date, then
 * the check character.
 */
package com.pelrira.toomao.tools;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Input checks for the bank-card form: card number (Luhn) and mainland resident ID number.
 */
public class CheckUtils {

	/**
	 * A card number is 16 to 19 digits whose last digit is the Luhn check digit of the others.
	 * Any other character (a space included) makes it invalid.
	 */
	public static boolean checkBankCard(String cardId) {
		if (cardId == null || !cardId.matches("\\d{16,19}")) {
			return false;
		}
		int sum = 0;
		boolean doubleIt = false;
		// Walks from the rightmost digit and doubles every second digit, starting with the one
		// left of the check digit. Example: for the last digits 5, 4, 3, 2, the 2 adds 2, the 3
		// adds 6, the 4 adds 4 and the 5 adds 10 − 9 = 1.
		for (int i = cardId.length() - 1; i >= 0; i--) {
			int d = cardId.charAt(i) - '0';
			if (doubleIt) {
				d *= 2;
				// Subtracting 9 equals adding the two digits of the product, e.g. 8 × 2 = 16 adds
				// 7.
				if (d > 9) {
					d -= 9;
				}
			}
			sum += d;
			doubleIt = !doubleIt;
		}
		return sum % 10 == 0;
	}

	/**
	 * The first two digits of the body must equal one of these codes.
	 */
	private static final String[] PROVINCE_CODES = { "11", "12", "13", "14", "15", "21", "22", "23",
			"31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45", "46", "50", "51",
			"52", "53", "54", "61", "62", "63", "64", "65", "71", "81", "82", "91" };
	/**
	 * One weight for each of the 17 body digits, in order, used to build the check sum.
	 */
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	/**
	 * Indexed by the weighted sum mod 11; a remainder of 2 picks 'X'.
	 */
	private static final String CHECK_CODES = "10X98765432";

	/**
	 * Checks an ID-card number: 18 characters (or the old 15 digits), a known province code, a real
	 * birth date not in the future, and for 18 characters the check character (upper-case X).
	 *
	 * @return "" when valid, otherwise the reason
	 */
	public static String idCardValidate(String idCard) {
		if (idCard == null) {
			return "身份证号码不能为空";
		}
		String body;
		if (idCard.length() == 18) {
			body = idCard.substring(0, 17);
		} else if (idCard.length() == 15) {
			// A 15-digit number gets "19" inserted after its six-digit region, so a two-digit year
			// 80 becomes 1980 and the body has 17 characters; no check character is tested for it.
			body = idCard.substring(0, 6) + "19" + idCard.substring(6, 15);
		} else {
			return "身份证号码长度应该为15位或18位";
		}
		// For 18 characters only the first 17 must be digits, which leaves the last one free to be
		// X.
		if (!body.matches("\\d{17}") || (idCard.length() == 15 && !idCard.matches("\\d{15}"))) {
			return "身份证号码除最后一位外都应为数字";
		}
		boolean knownProvince = false;
		for (String code : PROVINCE_CODES) {
			if (code.equals(body.substring(0, 2))) {
				knownProvince = true;
				break;
			}
		}
		if (!knownProvince) {
			return "身份证地区编码错误";
		}
		int year = Integer.parseInt(body.substring(6, 10));
		int month = Integer.parseInt(body.substring(10, 12));
		int day = Integer.parseInt(body.substring(12, 14));
		GregorianCalendar now = new GregorianCalendar();
		// The year must be from 1900 to the current year and the month from 1 to 12; the day is
		// checked below against that month.
		if (year < 1900 || year > now.get(Calendar.YEAR) || month < 1 || month > 12) {
			return "身份证生日无效";
		}
		GregorianCalendar birth = new GregorianCalendar(year, month - 1, 1);
		// getActualMaximum follows month lengths and leap years, so 2000-02-29 passes and
		// 1900-02-29 fails.
		if (day < 1 || day > birth.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			return "身份证生日无效";
		}
		birth.set(Calendar.DAY_OF_MONTH, day);
		// The birth time is midnight, so a birth date of today is not after now and passes.
		if (birth.after(now)) {
			return "身份证生日不在有效范围";
		}
		if (idCard.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (body.charAt(i) - '0') * WEIGHTS[i];
			}
			// An exact character comparison, so a lower-case x fails.
			if (CHECK_CODES.charAt(sum % 11) != idCard.charAt(17)) {
				return "身份证无效，不是合法的身份证号码";
			}
		}
		return "";
	}
}
