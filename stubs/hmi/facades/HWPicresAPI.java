// Stands in for the native navigation engine's facade HWPicresAPI (the picture library read from the
// engine's resource packs); there are no resource packs here, so it finds no picture.
package hmi.facades;

import android.graphics.drawable.Drawable;

public class HWPicresAPI {
	/** A long out-parameter. */
	public static class HWLONG {
		private int data;

		public int getData() {
			return data;
		}

		public void setData(int data) {
			this.data = data;
		}
	}

	/** Describes a picture of the library by code and states. */
	public static class HWPRInfo {
		public int lCode;
		public int eCatalog;
		public int eStatus1;
		public int eStatus2;
		public int eStatus3;
		public int lAddCode3;

		public void setCode(int v) {
			lCode = v;
		}

		public void setCatalog(int v) {
			eCatalog = v;
		}

		public int getStatus1() {
			return eStatus1;
		}

		public void setStatus1(int v) {
			eStatus1 = v;
		}

		public void setStatus2(int v) {
			eStatus2 = v;
		}

		public void setStatus3(int v) {
			eStatus3 = v;
		}
	}

	/** A picture of the library. */
	public static class HWPRImage {
		public int uiWidth;
		public int uiHeight;
		public int ulDataLen;
		public Drawable data;
		public byte[] aData;

		public Drawable getData() {
			return data;
		}

		public byte[] getAData() {
			return aData;
		}

		public int getWidth() {
			return uiWidth;
		}

		public int getHeight() {
			return uiHeight;
		}
	}

	public static class HWResourceMapping {
		public int iPrivateIndex;
		public int iCommonIndex;
	}

	public int initResource(int width, int height, String file, int flags) {
		return 0;
	}

	public int addResourceFile(String file) {
		return 0;
	}

	public int switchResourceIndex(int index) {
		return 0;
	}

	public int initSymbol(String file) {
		return 0;
	}

	public int setResourceMappings(HWResourceMapping[] mappings, int count) {
		return 0;
	}

	public Drawable loadImageByUId(int uid) {
		return null;
	}

	public int loadImageByUIdEx(int uid, HWLONG id, int withData, HWPRImage image) {
		return -1;
	}

	public HWPRImage getImageInfoByUId(int uid) {
		return null;
	}

	public HWPRImage loadImageByResInfo(HWPRInfo info) {
		return null;
	}

	/** Returns -1: the picture is not in the library. */
	public int loadImageByResInfo(HWPRInfo info, HWLONG id, Object reserved, int withData, HWPRImage image) {
		return -1;
	}
}
