/*
 * Holds the Bluetooth protocol's data flag string and the integer packet type codes grouped in
 * DataPakType.
 */
package com.belbetra.cm.misc.bt;

public class Protocal {
	public final static String PROT_DATA_FLAG = "KBT";
	
	/**
	 * An inner, non-static class holding only static constants, so callers use
	 * Protocal.DataPakType.X without any instance.
	 */
	public class DataPakType{
		public final static int EHEART_BEAT = 0;
		public final static int EREQ_CONN = 100;
		public final static int ERES_CONN = 101;
		public final static int EREQ_KACC = 102;
		public final static int ERES_KACC = 103;
		public final static int ECMD_NAVI = 200;
	}
}
