/*
 * Holds a 2D int point; distance squares the int differences before Math.sqrt widens the sum.
 */
package jp.nortatra.math;

public class Point2DInt {

	public int x;
	public int y;

	public Point2DInt(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public double distance(Point2DInt begin) {
		int xx = begin.x - this.x;
		int yy = begin.y - this.y;
		return Math.sqrt(xx * xx + yy * yy);
	}

}
