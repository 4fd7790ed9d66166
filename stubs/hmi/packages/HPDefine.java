// Stands in for the native navigation engine's Java binding (HPDefine): the engine's shared value
// types and out-parameter holders; the native engine itself is not available.
package hmi.packages;

public class HPDefine {

	/** A world (map) point in the engine's coordinate units. */
	public static class HPWPoint {
		public long x;
		public long y;

		public long getX() {
			return x;
		}

		public void setX(long x) {
			this.x = x;
		}

		public long getY() {
			return y;
		}

		public void setY(long y) {
			this.y = y;
		}
	}

	public static class HPLPoint extends HPWPoint {
	}

	/** A screen point. */
	public static class HPPoint {
		public short x;
		public short y;

		public short getX() {
			return x;
		}

		public void setX(short x) {
			this.x = x;
		}

		public short getY() {
			return y;
		}

		public void setY(short y) {
			this.y = y;
		}

		public void setXY(float x, float y) {
			this.x = (short) x;
			this.y = (short) y;
		}
	}

	public static class HPLRect {
		public long left;
		public long top;
		public long right;
		public long bottom;

		public long getLeft() {
			return left;
		}

		public void setLeft(long left) {
			this.left = left;
		}

		public long getTop() {
			return top;
		}

		public void setTop(long top) {
			this.top = top;
		}

		public long getRight() {
			return right;
		}

		public void setRight(long right) {
			this.right = right;
		}

		public long getBottom() {
			return bottom;
		}

		public void setBottom(long bottom) {
			this.bottom = bottom;
		}
	}

	public static class HPIRect {
		public int left;
		public int top;
		public int right;
		public int bottom;

		public int getLeft() {
			return left;
		}

		public void setLeft(int left) {
			this.left = left;
		}

		public int getTop() {
			return top;
		}

		public void setTop(int top) {
			this.top = top;
		}

		public int getRight() {
			return right;
		}

		public void setRight(int right) {
			this.right = right;
		}

		public int getBottom() {
			return bottom;
		}

		public void setBottom(int bottom) {
			this.bottom = bottom;
		}
	}

	public static class HPSize {
		public int width;
		public int height;

		public HPSize() {
		}

		public HPSize(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}

	public static class HPSysTime {
		public int Year;
		public int Month;
		public int Day;
		public int DayOfWeek;
		public int Hour;
		public int Minute;
		public int Second;
		public int Milliseconds;

		public int getYear() {
			return Year;
		}

		public void setYear(int year) {
			Year = year;
		}

		public int getMonth() {
			return Month;
		}

		public void setMonth(int month) {
			Month = month;
		}

		public int getDay() {
			return Day;
		}

		public void setDay(int day) {
			Day = day;
		}

		public int getDayOfWeek() {
			return DayOfWeek;
		}

		public void setDayOfWeek(int dayOfWeek) {
			DayOfWeek = dayOfWeek;
		}

		public int getHour() {
			return Hour;
		}

		public void setHour(int hour) {
			Hour = hour;
		}

		public int getMinute() {
			return Minute;
		}

		public void setMinute(int minute) {
			Minute = minute;
		}

		public int getSecond() {
			return Second;
		}

		public void setSecond(int second) {
			Second = second;
		}

		public int getMilliseconds() {
			return Milliseconds;
		}

		public void setMilliseconds(int milliseconds) {
			Milliseconds = milliseconds;
		}
	}

	public static class HPString {
		private String data;

		public String getData() {
			return data;
		}

		public void setData(String data) {
			this.data = data;
		}
	}

	public static class HPStringResult {
		private String data;

		public String getArrayList() {
			return data;
		}

		public void setArrayList(String data) {
			this.data = data;
		}

		public int getLength() {
			return data == null ? 0 : data.length();
		}
	}

	public static class HPIntResult {
		private int data;

		public HPIntResult() {
		}

		public HPIntResult(int data) {
			this.data = data;
		}

		public int getData() {
			return data;
		}

		public void setData(int data) {
			this.data = data;
		}
	}

	public static class HPLongResult {
		private int data;
		private int errorCode;

		public int getData() {
			return data;
		}

		public void setData(int data) {
			this.data = data;
		}

		public int getErrorCode() {
			return errorCode;
		}

		public void setErrorCode(int errorCode) {
			this.errorCode = errorCode;
		}
	}

	public static class HPLong {
		private int data;

		public int getData() {
			return data;
		}

		public void setData(int data) {
			this.data = data;
		}
	}

	public static class HPLong64Result {
		private long data;

		public long getData() {
			return data;
		}

		public void setData(long data) {
			this.data = data;
		}
	}

	public static class HPBooleanResult {
		private boolean data;

		public boolean getData() {
			return data;
		}

		public void setData(boolean data) {
			this.data = data;
		}
	}

	public static class HPLongArrayResult {
		private int[] data;

		public int[] getArrayList() {
			return data;
		}

		public void setArrayList(int[] data) {
			this.data = data;
		}
	}

	/** An opaque engine handle. */
	public static class HPPointer {
	}

	/** An open file of the engine's file layer. */
	public static class HPFile {
		private java.io.RandomAccessFile mFile;

		public HPFile(java.io.RandomAccessFile file) {
			mFile = file;
		}

		public java.io.RandomAccessFile getFile() {
			return mFile;
		}
	}

	/** The nearest point of the suggested route to a position. */
	public static class HPNearestSugRouteInfo {
		public int lVerticalDistance;
		public HPWPoint tVerticalPoint = new HPWPoint();
	}
}
