// Stands in for the native navigation engine's Java binding (HPGraphicAPI, the map renderer's
// drawing calls); nothing is drawn, so every call only reports success.
package hmi.packages;

public class HPGraphicAPI {
	public interface HPCopyScreenToTargetInterface {
		int OnCopyScreenToTarget(int srcType, int srcBGRA, byte[] srcAddress, HPDefine.HPIRect srcRotateRect,
				int targetType, int targetBGRA, HPDefine.HPIRect targetRotateRect);
	}

	public interface HPScaleJpegToRgb565Interface {
		void OnScaleJpegToRgb565(Object src, int srcSize, Object dst, int dstSize, int direction, Object dstWidth,
				Object dstHeight, boolean night);
	}

	public interface HPScaleRgb565Interface {
		void OnScaleRgb565(Object src, int adjustment, int srcHeight, Object dst, int dstWidth, int dstHeight,
				int colorMode, boolean night);
	}

	public interface HPDrawArrowInterface {
		int OnDrawArrow(int centerX, int centerY, int width, int height, int sina, int cosa, int vsn);
	}

	/** The renderer's callbacks. */
	public static class HPGraphicListener {
		private HPCopyScreenToTargetInterface mOnCopyScreenToTarget;
		private HPScaleJpegToRgb565Interface mOnScaleJpegToRgb565;
		private HPScaleRgb565Interface mOnScaleRgb565;

		public void setOnCopyScreenToTargetListener(HPCopyScreenToTargetInterface listener) {
			mOnCopyScreenToTarget = listener;
		}

		public void setOnScaleJpegToRgb565Listener(HPScaleJpegToRgb565Interface listener) {
			mOnScaleJpegToRgb565 = listener;
		}

		public void setOnScaleRgb565Listener(HPScaleRgb565Interface listener) {
			mOnScaleRgb565 = listener;
		}
	}

	private HPGraphicListener mGraphicListener;

	public int setGraphicListener(HPGraphicListener listener) {
		mGraphicListener = listener;
		return 0;
	}

	public int copyScreen(int srcType, Object src, int dstType, Object dst) {
		return 0;
	}

	public int setClipRegion(HPDefine.HPLRect[] rects, int count) {
		return 0;
	}

	/** Widens RGB565 pixels to ARGB8888. */
	public int copy16To32(byte[] src, int width, int height, int[] dst) {
		int n = Math.min(width * height, Math.min(src.length / 2, dst.length));
		for (int i = 0; i < n; i++) {
			int c = (src[2 * i] & 0xff) | (src[2 * i + 1] & 0xff) << 8;
			int r = (c >> 11 & 0x1f) * 255 / 31;
			int g = (c >> 5 & 0x3f) * 255 / 63;
			int b = (c & 0x1f) * 255 / 31;
			dst[i] = 0xff000000 | r << 16 | g << 8 | b;
		}
		return 0;
	}

	public int drawLine(HPDefine.HPWPoint from, HPDefine.HPWPoint to, int color, int borderColor, int width,
			int borderWidth, int vsn) {
		return 0;
	}

	public int drawPolyLine(HPDefine.HPLPoint[] points, int count, int color, int borderColor, int width,
			int borderWidth, int vsn) {
		return 0;
	}

	public int drawPolygon(HPDefine.HPLPoint[] points, int count, int fillMode, int fillColor, int borderColor,
			int borderWidth, int a, int b, byte[] pattern, int vsn) {
		return 0;
	}

	public int drawRectangle(HPDefine.HPLRect rect, int leftTop, int color, int fillStyle, int vsn) {
		return 0;
	}

	public int drawTextW(int font, String text, HPDefine.HPIRect rect, int color, int bkColor, int flags, int vsn) {
		return 0;
	}

	public int drawRotationTextW(int font, String text, HPDefine.HPIRect rect, int color, int bkColor, int flags,
			int vsn, HPDefine.HPPoint point, short angle, short hc) {
		return 0;
	}

	public int drawPolyLineOfTexture(HPDefine.HPLPoint[] points, int count, int[] argb, int width, int height,
			int type, int vsn) {
		return 0;
	}

	public int getPicCacheByUID(int uid, int vsn) {
		return 0;
	}

	public int releasePicCache(int cache, int vsn) {
		return 0;
	}

	public int drawPicInCache(long x, long y, int width, int height, int cache, int vsn) {
		return 0;
	}

	public int drawPicInCacheEx(short x, short y, int width, int height, int cache, int a, int b, int vsn) {
		return 0;
	}

	public int drawPng(short x, short y, int uid, int vsn) {
		return 0;
	}

	public int drawPng(short x, short y, byte[] png, int length, int vsn) {
		return 0;
	}

	public int drawPngeEx(short x, short y, int uid, int vsn, int a, int b) {
		return 0;
	}

	public int drawRgbMatrix(short x, short y, int width, int height, int[] pixels, int vsn, int type) {
		return 0;
	}

	public int drawPolyLineInCache(HPDefine.HPLPoint[] points, int count, int cache, short width, short height,
			int type, int vsn) {
		return 0;
	}

	public int drawPolyLineOfPngEx(HPDefine.HPLPoint[] points, int count, int uid, int type, int vsn) {
		return 0;
	}

	public int drawWorldPolyLineInCache(HPDefine.HPWPoint[] points, int count, int cache, short width,
			short height, byte a, byte b, byte c, short vsn) {
		return 0;
	}

	public int drawWorldPolyLineOfPngHp(HPDefine.HPWPoint[] points, int count, int uid, byte a, byte b, byte c,
			short vsn) {
		return 0;
	}

	public int drawWorldRectangle(HPDefine.HPLRect rect, byte[] data, int dataSize, int width, int height, int vsn) {
		return 0;
	}

	public int drawArrow(HPDefine.HPLPoint[] points, int count, int width, int height, int gap, int startCap,
			HPDrawArrowInterface callback, int vsn) {
		return 0;
	}
}
