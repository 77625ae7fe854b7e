/*
 * Returns the direction from a to b in degrees within [0, 360), counterclockwise from the positive
 * x axis with y pointing up. Axis-aligned offsets get fixed values, including 270 for identical
 * points; all others fold atan2 of the absolute offsets into the right quadrant.
 */
package cn.daltara.domain;

public class RotateDegrees {

	public static float getDegrees(Point a, Point b) {
		float xA = a.getX();
		float yA = a.getY();
		float xB = b.getX();
		float yB = b.getY();
		float dregree = 0;

		if (xA == xB) {
			if (yB > yA) {
				dregree = 90;
			} else {
				dregree = 270;
			}
		} else {
			if (yA == yB) {
				if (xA > xB) {
					dregree = 180;
				} else {
					dregree = 0;
				}
			} else {
				if (xA > xB) {
					if (yA > yB) {
						// For example, a at (0,0) and b at (-1,-1) give 180 + 45 = 225.
						dregree = 180 + (float) (Math.atan2((yA - yB), (xA - xB))*180/Math.PI);
					} else {
						dregree = 180 - (float) (Math.atan2((yB - yA), (xA - xB))*180/Math.PI);
					}
				} else {
					if (yA > yB) {
						dregree = 360 - (float) (Math.atan2((yA - yB), (xB - xA))*180/Math.PI);
					} else {
						dregree = (float) (Math.atan2((yB - yA), (xB - xA))*180/Math.PI);
					}
				}
			}
		}

		return dregree;
	}
}
