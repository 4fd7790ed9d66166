// Stands in for the native navigation engine's facade HWPicresAPI (the picture library read from the
// engine's resource packs). There are no resource packs here: each picture asked for, by number or by
// code and state, is a placeholder, the one solid shape of placeholder.png beside this file scaled to
// the picture's size (a square icon of 8% of the screen's short side that initResource is given) in a
// light colour of its own: the hue tells the picture, the shade its state.
package hmi.facades;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.nio.ByteBuffer;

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

	private static Bitmap sShape;

	/** The short side of the screen the pictures are for: the layouts' 720 until initResource. */
	private int mScreen = 720;

	public int initResource(int width, int height, String file, int flags) {
		mScreen = Math.min(width, height);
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
		return uid > 0 ? image(uid, true).data : null;
	}

	public int loadImageByUIdEx(int uid, HWLONG id, int withData, HWPRImage image) {
		if (uid <= 0) {
			return -1;
		}
		if (id != null) {
			id.setData(uid);
		}
		fill(image, uid, withData != 0);
		return 0;
	}

	public HWPRImage getImageInfoByUId(int uid) {
		return uid > 0 ? image(uid, false) : null;
	}

	public HWPRImage loadImageByResInfo(HWPRInfo info) {
		return image(uid(info), true);
	}

	public int loadImageByResInfo(HWPRInfo info, HWLONG id, Object reserved, int withData, HWPRImage image) {
		if (id != null) {
			id.setData(uid(info));
		}
		fill(image, uid(info), withData != 0);
		return 0;
	}

	/**
	 * A picture by code and state is numbered as the launcher numbers one (code * 1000 + state *
	 * 100), its code made of the catalog, code and other states; it ends in 1, where a number asked
	 * for by the program ends in 00.
	 */
	private static int uid(HWPRInfo info) {
		int code = 31 * (31 * (31 * info.eCatalog + info.lCode) + info.eStatus2) + info.eStatus3 + info.lAddCode3;
		return (code & 0x1FFFFF) * 1000 + info.eStatus1 % 10 * 100 + 1;
	}

	private HWPRImage image(int uid, boolean withData) {
		HWPRImage image = new HWPRImage();
		fill(image, uid, withData);
		return image;
	}

	/**
	 * The placeholder of picture uid (code * 1000 + state * 100 + ...): the hue comes from the
	 * code, the shade from the state, light enough for dark text on it.
	 */
	private void fill(HWPRImage image, int uid, boolean withData) {
		int side = Math.max(1, mScreen * 8 / 100);
		image.uiWidth = side;
		image.uiHeight = side;
		if (!withData) {
			return;
		}
		int state = Math.min(uid / 100 % 10, 4);
		float hue = (float) (uid / 1000 * 137.508 % 360);
		int color = Color.HSVToColor(new float[] { hue, 0.3f + 0.1f * state, 0.95f - 0.07f * state });
		Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		new Canvas(bitmap).drawBitmap(shape(), null, new Rect(0, 0, side, side), paint);
		image.data = new BitmapDrawable(Resources.getSystem(), bitmap);
		ByteBuffer pixels = ByteBuffer.allocate(bitmap.getByteCount());
		bitmap.copyPixelsToBuffer(pixels);
		image.aData = pixels.array();
		image.ulDataLen = image.aData.length;
	}

	private static synchronized Bitmap shape() {
		if (sShape == null) {
			sShape = BitmapFactory.decodeStream(HWPicresAPI.class.getResourceAsStream("placeholder.png"));
		}
		return sShape;
	}
}
