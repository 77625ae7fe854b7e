/*
 * Immutable pair of float coordinates, set only in the constructor.
 */
package cn.daltara.domain;

public class Point {
	private float x;
	private float y;

	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
}
