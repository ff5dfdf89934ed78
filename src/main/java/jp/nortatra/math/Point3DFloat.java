/*
 * Holds a 3D point as three public doubles and gives its Euclidean distance to another point.
 */
package jp.nortatra.math;

public class Point3DFloat {

	public double x;
	public double y;
	public double z;

	public Point3DFloat(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public double distance(Point3DFloat p) {
		double xx = p.x - this.x;
		double yy = p.y - this.y;
		double zz = p.z - this.z;
		return Math.sqrt(xx * xx + yy * yy + zz * zz);
	}

}
