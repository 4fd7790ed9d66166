/*
 * Response model for limit-info queries: a list of entries plus an error code. Each entry's
 * protparse copies its location ids and coordinates into a CldLimitInfo and decodes the limit text
 * from Base64 bytes read as byte-swapped UTF-16 pairs.
 */
package com.belbetra.ols.module.pub.parse;

import android.util.Base64;

import com.belbetra.ols.module.pub.bean.CldLimitInfo;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class ProtGetLimitInfo {

	public List<ProtData> data;
	public int errorcode;

	public class ProtData {

		public int	districtid;
		public int	cellid;
		public int	linkid;
		public long	x;
		public long	y;
		public String	limitinfo;

		public void protparse(CldLimitInfo cldLimitInfo) {

			if (cldLimitInfo != null) {
				cldLimitInfo.setDistrictid(districtid);
				cldLimitInfo.setCellid(cellid);
				cldLimitInfo.setLimitinfo(decryptBASE64(limitinfo));
				cldLimitInfo.setLinkid(linkid);
				cldLimitInfo.setX(x);
				cldLimitInfo.setY(y);
			}

		}
		
		private String decryptBASE64(String limitinfo2) {

			String str = "";
			byte[] b = Base64.decode(limitinfo2, Base64.DEFAULT);
			
			// Empty or odd-length byte arrays yield an empty string.
			if (b == null || b.length <= 0 || b.length%2 != 0) {
				
				return str;
			}
			
			byte[] bintmp = new byte[2];
			for(int i=0;i<b.length;i++){
				// Swaps each byte pair so little-endian input decodes as big-endian UTF-16; the
				// bytes 0x41 0x00 give "A".
				bintmp[0] = b[i+1];
				bintmp[1] = b[i];
				try {
					str += new String(bintmp,"UTF-16");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				i++;
				if(i+1>=b.length){
					break;
				}
			}
			return str;
		}
	}
}
