package com.belbetra.ols.sap.parse;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The transit plan's pass-path records are read from the reply's little-endian bytes. */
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
		assertEquals(6, passPath.getLenOfName());
		assertEquals(30, passPath.getsTime());
	}
}
