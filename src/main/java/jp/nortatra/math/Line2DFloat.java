/*
 * Represents a 2D line as a base point plus a direction vector and offers signed distance,
 * intersection, angle, a solid-of-revolution volume and a least-squares fit. Polyline2DFloat uses
 * the two-point constructor and distance to measure how far a middle point lies from its
 * neighbours' chord.
 */
package jp.nortatra.math;

/**
 * 直線を表すクラスです。
 *
 */
public class Line2DFloat {

	/**
	 * 直線上の一点
	 */
	public double px;

	/**
	 * 直線上の一点
	 */
	public double py;

	/**
	 * 直線の方向ベクトル
	 */
	public double vx;

	/**
	 * 直線の方向ベクトル
	 */
	public double vy;

	/**
	 * 直線の定数を指定して作成するコンストラクタです。
	 * @param vx
	 * @param vy
	 */
	public Line2DFloat(double vx,
			double vy) {
		this.px = 0;
		this.py = 0;
		this.vx = vx;
		this.vy = vy;
	}

	/**
	 * 直線の定数を指定して作成するコンストラクタです。
	 * @param px
	 * @param py
	 * @param vx
	 * @param vy
	 */
	public Line2DFloat(double px, double py,
			double vx, double vy) {
		this.px = px;
		this.py = py;
		this.vx = vx;
		this.vy = vy;
	}

	public Line2DFloat(Point2DFloat start, Point2DFloat end) {
		this.px = start.x;
		this.py = start.y;
		this.vx = end.x - start.x;
		this.vy = end.y - start.y;
	}

	public double distance(Point2DFloat pt) {
		// Signed result: the cross product over the direction length, positive to the left of the
		// direction; the line from (0,0) along (1,0) gives 2 for the point (0,2).
		return (vx * (pt.y - py) - vy * (pt.x - px)) / Math.sqrt(vx * vx + vy * vy);
	}
	
	public Point2DFloat intersect(Line2DFloat l) {
		Point2DFloat v1 = new Point2DFloat(l.px - px, l.py - py);
		Point2DFloat v2 = new Point2DFloat(px + vx - l.px, py + vy - l.py);
		double t1 = (l.vx * v1.y - l.vy * v1.x);
		double t2 = (l.vx * v2.y - l.vy * v2.x);
		// t is the parameter along this line; parallel lines make t1 + t2 zero and the coordinates
		// infinite or NaN.
		double t = t1 / (t1 + t2);
		return new Point2DFloat(px + vx * t, py + vy * t);
	}

	/**
	 * ２つの直線が成す角度を取得します。
	 * @param l
	 * @return
	 */
	public double angle(Line2DFloat l) {
		double l1 = Math.sqrt(this.vx * this.vx + this.vy * this.vy);
		double l2 = Math.sqrt(l.vx * l.vx + l.vy * l.vy);
		return Math.acos((vx * l.vx + vy * l.vy) / (l1 * l2));
	}

	/**
	 * Y軸を回転軸とした時の、y=0からy=vyまでの体積を取得します。
	 * @return
	 */
	public double volumeRotationY() {
		// Integrates π(px + a·y)² over y from 0 to vy; px 1, vx 0, vy 2 give 2π, a cylinder.
		double a = vx / vy;
		return (
				(1.0 / 3.0) * a * a * vy * vy * vy
				+ a * px * vy * vy
				+ px * px * vy
				) * Math.PI;
	}

	/**
	 * 最小二乗法を使用して、直線を算出します。
	 * @param pts list of points
	 * @return
	 */
	public static Line2DFloat getInstance(Point2DFloat[] pts) {
		int n = pts.length;
		double a = 0;
		double b = 0;
		double c = 0;
		double d = 0;
		for (Point2DFloat pt : pts) {
			a += pt.x;
			b += pt.y;
			c += pt.x * pt.x;
			d += pt.y * pt.x;
		}
		double k = n * c - a * a;
		// vx receives the least-squares slope and vy the intercept of y = vx·x + vy; k is zero
		// when all x are equal.
		double vx = (n * d - a * b) / k;
		double vy = (c * b - d * a) / k;
		return new Line2DFloat(vx, vy);
	}

}
