package com.belbetra.navicm.kyun;

import java.io.Serializable;

/**
 * The points carried by messages.
 */
public class CldPosition {

	/** A point in world coordinates, with its name. */
	public static class Position implements Serializable {
		private static final long serialVersionUID = 1L;
		private long x;
		private long y;
		private String name;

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

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/** A point a shared route avoids. */
	public static class AvoidPosition implements Serializable {
		private static final long serialVersionUID = 1L;
		private long x;
		private long y;

		public void setX(long x) {
			this.x = x;
		}

		public void setY(long y) {
			this.y = y;
		}
	}

	/** A one-key-call destination: longitude as x, latitude as y. */
	public static class AKeyCallPositon implements Serializable {
		private static final long serialVersionUID = 1L;
		private double x;
		private double y;
		private String name;

		public double getX() {
			return x;
		}

		public void setX(double x) {
			this.x = x;
		}

		public double getY() {
			return y;
		}

		public void setY(double y) {
			this.y = y;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
