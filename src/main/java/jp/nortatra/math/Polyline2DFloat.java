/*
 * Holds a list of 2D points, copied on construction, and thins it in place. optimization first
 * drops each point lying within threshold of its original predecessor. It then repeats a pass that
 * removes middle points near the chord through their neighbours, until a pass leaves the count
 * unchanged.
 */
package jp.nortatra.math;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 多角線を表します。
 *
 */
public class Polyline2DFloat {

	public List<Point2DFloat> points;

	public Polyline2DFloat(Collection<Point2DFloat> data) {
		this.points = new ArrayList<Point2DFloat>();
		for (Point2DFloat point2d : data) {
			points.add(new Point2DFloat(point2d.x, point2d.y));
		}
	}

	public Polyline2DFloat(Point2DFloat[] data) {
		this.points = new ArrayList<Point2DFloat>();
		for (Point2DFloat point2d : data) {
			points.add(new Point2DFloat(point2d.x, point2d.y));
		}
	}

	public Polyline2DFloat(double[][] data) {
		this.points = new ArrayList<Point2DFloat>();
		for (double[] point : data) {
			points.add(new Point2DFloat(point[0], point[1]));
		}
	}

	public Point2DFloat[] toArray() {
		return this.points.toArray(new Point2DFloat[0]);
	}

	/**
	 * 閾値に対し精度の範囲内で湾曲部のみ多角線を補正します。<br>
	 * @param threshold
	 */
	public void optimization(double threshold) {
		List<Point2DFloat> optimized_points = new ArrayList<Point2DFloat>();
		// An empty list throws here, since get(0) has no element.
		optimized_points.add(this.points.get(0));
		for (int index = 1; index < this.points.size(); index++) {
			Point2DFloat p1 = this.points.get(index - 1);
			Point2DFloat p2 = this.points.get(index);
			if (threshold < p1.distance(p2)) {
				optimized_points.add(p2);
			}
		}
		List<Point2DFloat> old_opt_points = new ArrayList<Point2DFloat>();
		// The first check compares against an empty list, so at least one pass always runs.
		while (old_opt_points.size() != optimized_points.size()) {
			old_opt_points = optimized_points;
			optimized_points = new ArrayList<Point2DFloat>();

			optimized_points.add(old_opt_points.get(0));
			int index = 2;
			while (index < old_opt_points.size()) {
				Point2DFloat p0 = old_opt_points.get(index - 2);
				Point2DFloat p1 = old_opt_points.get(index - 1);
				Point2DFloat p2 = old_opt_points.get(index);
				double dist = Math.abs(new Line2DFloat(p0, p2).distance(p1));
				if (threshold < dist) {
					// p1を重要なポイントとみなして採択
					optimized_points.add(p1);
				} else {
					// Skipping p1 advances two places, so p2 becomes the next p0.
					index++;
					if (index < old_opt_points.size()) {
						// 不要なポイントと判断してp1を破棄
						optimized_points.add(p2);
					}
				}
				index++;
			}
			// The last point is kept whenever there is more than one.
			if (old_opt_points.size() > 1)
				optimized_points.add(old_opt_points.get(old_opt_points.size() - 1));
		}
		this.points = optimized_points;
	}

}
