/*
 * Mutable 2D float vector: set and add change this instance and return it for chaining, while the
 * static helpers return new vectors and leave their inputs unchanged.
 */
package hmi.packages;

public class HPVector2D {
	public float x, y;

	public HPVector2D() {
	}

	public HPVector2D(HPVector2D vector2d) {
		this.x = vector2d.x;
		this.y = vector2d.y;
	}

	public HPVector2D(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getLength() {
		return (float) Math.sqrt(x * x + y * y);
	}

	public HPVector2D set(HPVector2D vector2d) {
		this.x = vector2d.x;
		this.y = vector2d.y;
		return this;
	}

	public HPVector2D set(float x, float y) {
		this.x = x;
		this.y = y;
		return this;
	}

	public HPVector2D add(HPVector2D vector2d) {
		x += vector2d.x;
		y += vector2d.y;
		return this;
	}

	/**
	 * Example: (3, 4) and (0, 0) are 5 apart.
	 */
	public static float getDistance(HPVector2D vector2d, HPVector2D vector2d1) {
		return subtract(vector2d, vector2d1).getLength();
	}

	public static HPVector2D subtract(HPVector2D vector2d, HPVector2D vector2d1) {
		float x = vector2d.x - vector2d1.x;
		float y = vector2d.y - vector2d1.y;
		return new HPVector2D(x, y);
	}

	/**
	 * Radians from the first vector's atan2 angle to the second's, without wrapping: from (0, -1)
	 * at -π/2 to (-1, 0) at π gives 3π/2, not -π/2. A zero vector normalizes to (0, 0), whose
	 * angle is 0.
	 */
	public static float getSignedAngleBetween(HPVector2D vector2d,
			HPVector2D vector2d1) {
		double angleFrom = 0;
		double angleTo = 0;

		HPVector2D v1 = HPVector2D.getNormalized(vector2d);
		HPVector2D v2 = HPVector2D.getNormalized(vector2d1);

		angleTo = Math.atan2(v2.y, v2.x);
		angleFrom = Math.atan2(v1.y, v1.x);
		return (float) (angleTo - angleFrom);
	}

	public static HPVector2D getNormalized(HPVector2D vector2d) {
		float length = vector2d.getLength();
		if (length == 0) {
			return new HPVector2D();
		}

		return new HPVector2D(vector2d.x / length, vector2d.y / length);
	}

	public String toString() {
		return String.format("(%.4f, %.4f)", x, y);
	};
}
