/*
 * Checks how numbers are read in Chinese around the ten-thousand and hundred-million units.
 */
package com.belbetra.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Numbers are read out in Chinese for the voice prompts. */
@RunWith(RobolectricTestRunner.class)
public class CldDigit2CncharsTest {
	@Test
	public void tenThousandsDigitAfterTwoZerosIsReadOnce() {
		// 10010000 is 1001 ten-thousands: the two zeros between the ones are read as a single 零,
		// and 万 is said once.
		assertEquals("一仟零一万", CldDigit2Cnchars.numberToChinese(10010000));
		assertEquals("一仟万", CldDigit2Cnchars.numberToChinese(10000000));
	}

	@Test
	public void twoAfterTensIsReadErBeforeWanAndYi() {
		// In 120000 the 2 follows a tens digit and stays 二; a 2 standing alone before 万 is read 两.
		assertEquals("拾二万", CldDigit2Cnchars.numberToChinese(120000));
		assertEquals("两万", CldDigit2Cnchars.numberToChinese(20000));
		assertEquals("拾二亿", CldDigit2Cnchars.numberToChinese(1200000000));
	}
}
