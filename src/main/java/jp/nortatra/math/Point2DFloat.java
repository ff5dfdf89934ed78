/*
 * Holds a 2D double point and measures its length from the origin or its Euclidean distance to
 * another point.
 */
package jp.nortatra.math;

public class Point2DFloat {

	public double x;
	public double y;

	public Point2DFloat(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double distance() {
		return Math.sqrt(x * x + y * y);
	}

	public double distance(Point2DFloat p) {
		double xx = p.x - this.x;
		double yy = p.y - this.y;
		return Math.sqrt(xx * xx + yy * yy);
	}

}
