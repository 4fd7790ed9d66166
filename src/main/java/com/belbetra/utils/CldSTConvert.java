/*
 * Each call looks up an ICU transliterator by its id and runs it over the whole string. The
 * android.icu package needs API level 24 or later.
 */
package com.belbetra.utils;

import android.icu.text.Transliterator;

/** Converts Chinese text between traditional and simplified characters. */
public class CldSTConvert {

	public static String traditionalToSimplified(String str) {
		return Transliterator.getInstance("Traditional-Simplified").transliterate(str);
	}

	public static String simplifiedToTraditional(String str) {
		return Transliterator.getInstance("Simplified-Traditional").transliterate(str);
	}
}
