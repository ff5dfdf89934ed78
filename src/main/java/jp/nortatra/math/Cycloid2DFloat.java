/*
 * Traces a roulette curve of a circle of radius r1 rolling around one of radius r0 with phase s,
 * and finds by bisection the curve point whose polar angle equals a given angle.
 */
package jp.nortatra.math;

public class Cycloid2DFloat {

	public double r0;
	public double r1;
	public double s;

	public Cycloid2DFloat(double r0, double r1) {
		this.r0 = r0;
		this.r1 = r1;
		this.s = 0;
	}

	public Cycloid2DFloat(double r0, double r1, double s) {
		this.r0 = r0;
		this.r1 = r1;
		this.s = s;
	}

	public Point2DFloat getPoint(double theta1) {
		return new Point2DFloat(
				(r0 + r1) * Math.cos(theta1) - r1 * Math.cos((r0 / r1) * (theta1 - s) + theta1),
				(r0 + r1) * Math.sin(theta1) - r1 * Math.sin(theta1 + (r0 / r1) * (theta1 - s)));
	}

	public Point2DFloat intersect(double theta1) {
		double theta0 = rotationAtIntersect(theta1);
		return getPoint(theta0);
	}

	public double rotationAtIntersect(double theta) {
		// Bracket width; example: r0 10 and r1 2 give r = 0.4π, so the search spans theta ± 0.2π.
		double r = Math.min(Math.abs(r1), r0 / 2.0) * 2.0 * Math.PI / r0;
		double theta0 = theta - r / 2.0;
		double theta2 = theta + r / 2.0;
		double delta;
		do {
			// 2分法による収束計算
			delta = theta2 - theta0;
			double theta1 = (theta0 + theta2) / 2.0;
			Point2DFloat p = getPoint(theta1);
			double t = Math.atan(p.y / p.x);
			if (p.x < 0) {
				t += Math.PI;
			}
			if (t <= theta) {
				theta0 = theta1;
			} else {
				theta2 = theta1;
			}
		} while ((theta2 - theta0) < delta);
		return theta0;
	}

}
