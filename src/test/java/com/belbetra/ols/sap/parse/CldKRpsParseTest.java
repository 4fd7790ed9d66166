/*
 * Builds byte records by hand and checks that the pass-path and metro-stop parsers read each field
 * from its own offset.
 */
package com.belbetra.ols.sap.parse;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The transit plan's pass-path records and the metro's stop records are read from their bytes. */
@RunWith(RobolectricTestRunner.class)
public class CldKRpsParseTest {
	@Test
	public void passPathNameLengthIsItsOwnTwoBytes() {
		byte[] record = new byte[24];
		record[0] = 24 + 6;
		record[4] = 7;
		record[10] = 1; // name offset 65536
		record[12] = 6; // name length
		record[14] = 30;
		CldKRpsParse.ProtPtsPassPath passPath = new CldKRpsParse.ProtPtsPassPath();
		passPath.setData(record, 0);
		assertEquals(65536, passPath.getPathNameOffset());
		// The length sits in its own two bytes at 12, so the 1 written into byte 10 for the offset
		// does not leak into it.
		assertEquals(6, passPath.getLenOfName());
		assertEquals(30, passPath.getsTime());
	}

	@Test
	public void stopNameAndLinesFollowTheSecondOrderField() {
		// The record is one class length of zeros except three strings, at 64, 84 and 116: the
		// second order number takes 20 bytes, the name follows right after it, and the line data
		// starts at 116.
		byte[] record = new byte[CldKRpsParse.ProtSwStop.lenOfClass];
		System.arraycopy("01234567890123456789".getBytes(), 0, record, 64, 20);
		System.arraycopy("Xizhimen".getBytes(), 0, record, 84, 8);
		System.arraycopy("1234".getBytes(), 0, record, 116, 4);
		CldKRpsParse.ProtSwStop stop = new CldKRpsParse.ProtSwStop();
		stop.setData(record, 0, 0);
		assertEquals("01234567890123456789", stop.getStrSeekpno2());
		assertEquals("Xizhimen", stop.getStrCname());
		assertEquals("1234", stop.getStrmdata());
	}
}
