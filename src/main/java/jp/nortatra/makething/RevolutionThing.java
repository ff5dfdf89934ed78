/*
 * Builds a triangle mesh by sweeping a subclass's profile around the z axis in divCircle steps.
 * Each profile point's x becomes the height and its y the radius. The profile is thinned first.
 * Then each pair of neighbouring points is joined between two successive angles, giving one
 * triangle when an end lies on the axis and two otherwise.
 */
package jp.nortatra.makething;

import java.util.ArrayList;
import java.util.List;

import jp.nortatra.math.Point2DFloat;
import jp.nortatra.math.Point3DFloat;
import jp.nortatra.math.Polyline2DFloat;
import jp.nortatra.math.Triangle3DFloat;

public abstract class RevolutionThing implements Modeling {

	/**
	 * Number of angular steps in a full turn; 360 gives one degree per step.
	 */
	public int divCircle = 360;

	protected abstract double[][] getCross();

	@Override
	public List<Triangle3DFloat> getModel() {
		Polyline2DFloat cross = new Polyline2DFloat(getCross());
		cross.optimization(0.001);
		Point2DFloat[] crossArray = cross.toArray();
		List<Triangle3DFloat> result = new ArrayList<Triangle3DFloat>();
		for (int angleId = 0; angleId < divCircle; angleId++) {
			// Example: divCircle 360 and angleId 0 give theta1 0 and theta2 about 0.01745, so
			// radius 10 maps to (10, 0, z) and about (9.9985, 0.1745, z).
			double theta1 = 2 * Math.PI * angleId / divCircle;
			double theta2 = 2 * Math.PI * (angleId + 1) / divCircle;
			double ct1 = Math.cos(theta1);
			double ct2 = Math.cos(theta2);
			double st1 = Math.sin(theta1);
			double st2 = Math.sin(theta2);
			Point3DFloat p1 = new Point3DFloat(0, 0, 0);
			Point3DFloat p2 = new Point3DFloat(0, 0, 0);
			Point3DFloat p3 = new Point3DFloat(0, 0, 0);
			Point3DFloat p4 = new Point3DFloat(0, 0, 0);
			for (int index = 0; index < crossArray.length - 1; index++) {
				Point2DFloat c1 = crossArray[index];
				Point2DFloat c2 = crossArray[index + 1];
				// Only an exact zero radius counts as on the axis; the quad then collapses to one
				// triangle with its apex on the axis.
				if (0 == c1.y) {
					p1.x = 0;
					p1.y = 0;
					p1.z = c1.x;
					p2.x = c2.y * ct2;
					p2.y = c2.y * st2;
					p2.z = c2.x;
					p3.x = c2.y * ct1;
					p3.y = c2.y * st1;
					p3.z = c2.x;
					// A triangle with any edge of 0.001 or less is dropped, which skips the
					// degenerate case where both ends of the segment lie on the axis.
					if (0.001 < p1.distance(p2)
							&& 0.001 < p2.distance(p3)
							&& 0.001 < p3.distance(p1)) {
						result.add(new Triangle3DFloat(p1, p2, p3));
					}
				} else if (0 == c2.y) {
					p1.x = c1.y * ct1;
					p1.y = c1.y * st1;
					p1.z = c1.x;
					p2.x = c1.y * ct2;
					p2.y = c1.y * st2;
					p2.z = c1.x;
					p3.x = 0;
					p3.y = 0;
					p3.z = c2.x;
					if (0.001 < p1.distance(p2)
							&& 0.001 < p2.distance(p3)
							&& 0.001 < p3.distance(p1)) {
						result.add(new Triangle3DFloat(p1, p2, p3));
					}
				} else {
					p1.x = c1.y * ct1;
					p1.y = c1.y * st1;
					p1.z = c1.x;
					p2.x = c1.y * ct2;
					p2.y = c1.y * st2;
					p2.z = c1.x;
					p3.x = c2.y * ct2;
					p3.y = c2.y * st2;
					p3.z = c2.x;
					p4.x = c2.y * ct1;
					p4.y = c2.y * st1;
					p4.z = c2.x;
					if (0.001 < p1.distance(p2)
							&& 0.001 < p2.distance(p3)
							&& 0.001 < p3.distance(p1)) {
						result.add(new Triangle3DFloat(p1, p2, p3));
					}
					if (0.001 < p3.distance(p4)
							&& 0.001 < p4.distance(p1)
							&& 0.001 < p1.distance(p3)) {
						result.add(new Triangle3DFloat(p3, p4, p1));
					}
				}
			}
		}
		return result;
	}
}
