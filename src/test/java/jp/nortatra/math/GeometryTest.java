/*
 * Checks the 2D and 3D geometry helpers against hand-worked values: lines, least-squares fits,
 * plane normals, triangles, clipping, distances, polyline thinning and cycloids. Tests share no
 * state, and assertPoint compares both coordinates within EPS.
 */
package jp.nortatra.math;

import static org.junit.Assert.*;

import org.junit.Test;

public class GeometryTest {

    private static final double EPS = 1e-9;

    private static void assertPoint(double x, double y, Point2DFloat p) {
        assertEquals(x, p.x, EPS);
        assertEquals(y, p.y, EPS);
    }

    @Test
    public void line() {
        Line2DFloat x = new Line2DFloat(new Point2DFloat(0, 0), new Point2DFloat(2, 0));
        // Signed: positive on the left of the direction.
        assertEquals(3, x.distance(new Point2DFloat(1, 3)), EPS);
        assertEquals(-3, x.distance(new Point2DFloat(5, -3)), EPS);

        Line2DFloat up = new Line2DFloat(new Point2DFloat(0, 0), new Point2DFloat(2, 2));
        assertPoint(1, 1, up.intersect(new Line2DFloat(new Point2DFloat(0, 2), new Point2DFloat(2, 0))));
        // The expectation reads (3, 0, 0, 1) as a point and a direction: the vertical line x = 3
        // meets y = x at (3, 3).
        assertPoint(3, 3, up.intersect(new Line2DFloat(3, 0, 0, 1)));

        // Lines given by two numbers act as directions here: (0, 2) is a right angle from (2, 0),
        // and (-1, 0) is a straight angle.
        assertEquals(Math.PI / 2, x.angle(new Line2DFloat(0, 2)), EPS);
        assertEquals(Math.PI, x.angle(new Line2DFloat(-1, 0)), EPS);

        // A frustum of radii 1 and 2, 3 high: pi * 3 * (1 + 2 + 4) / 3.
        assertEquals(7 * Math.PI, new Line2DFloat(1, 0, 1, 3).volumeRotationY(), EPS);

        // Least squares: slope in vx, intercept in vy.
        Line2DFloat fit = Line2DFloat.getInstance(new Point2DFloat[]{
                new Point2DFloat(0, 0), new Point2DFloat(1, 1), new Point2DFloat(2, 0), new Point2DFloat(3, 1)});
        // The means are 1.5 and 0.5. The sum of products of deviations is 1 and of squared x
        // deviations 5, so the slope is 0.2 and the intercept 0.5 - 0.2 * 1.5 = 0.2.
        assertEquals(0.2, fit.vx, EPS);
        assertEquals(0.2, fit.vy, EPS);
    }

    @Test
    public void planeAndTriangle() {
        Point3DFloat o = new Point3DFloat(0, 0, 0);
        Point3DFloat a = new Point3DFloat(2, 0, 0);
        Point3DFloat b = new Point3DFloat(0, 3, 0);
        Plane3DFloat up = new Plane3DFloat(o, a, b);
        // (a - o) x (b - o) = (0, 0, 6), normalised to (0, 0, 1); swapping a and b flips it.
        assertArrayEquals(new double[]{0, 0, 1}, new double[]{up.vx, up.vy, up.vz}, EPS);
        assertEquals(-1, new Plane3DFloat(o, b, a).vz, EPS);
        assertEquals(Math.PI / 4, up.angle(new Plane3DFloat(0, 1, 1)), EPS);

        // z = 1 + 2x + 3y, with noise that cancels out.
        Plane3DFloat fit = Plane3DFloat.getInstance(new Point3DFloat[]{
                new Point3DFloat(0, 0, 1.1), new Point3DFloat(1, 0, 2.9), new Point3DFloat(0, 1, 3.9),
                new Point3DFloat(1, 1, 6.1), new Point3DFloat(2, 1, 8), new Point3DFloat(1, 2, 9)});
        // The residuals 0.1, -0.1, -0.1, 0.1, 0, 0 cancel against 1, x and y, so the fit is exact:
        // the point (0, 0, 1) and the unnormalised normal (-2, -3, 1) from z - 2x - 3y = 1.
        assertArrayEquals(new double[]{0, 0, 1, -2, -3, 1},
                new double[]{fit.px, fit.py, fit.pz, fit.vx, fit.vy, fit.vz}, EPS);

        // The triangle keeps the vertices' values, each with the face's unit normal.
        Triangle3DFloat t = new Triangle3DFloat(a, b, new Point3DFloat(0, 0, 6));
        // Moving a after construction must leave the triangle's copied vertex values alone.
        a.x = 9;
        for (Plane3DFloat v : new Plane3DFloat[]{t.v1, t.v2, t.v3}) {
            // (b - a) x (c - a) = (-2, 3, 0) x (-2, 0, 6) = (18, 12, 6), which normalises to (3,
            // 2, 1) over sqrt 14.
            assertArrayEquals(new double[]{3 / Math.sqrt(14), 2 / Math.sqrt(14), 1 / Math.sqrt(14)}, new double[]{v.vx, v.vy, v.vz}, 1e-7);
        }
        assertArrayEquals(new double[]{2, 0, 0, 0, 3, 0, 0, 0, 6}, new double[]{
                t.v1.px, t.v1.py, t.v1.pz, t.v2.px, t.v2.py, t.v2.pz, t.v3.px, t.v3.py, t.v3.pz}, 0);
    }

    @Test
    public void pointsClipAverageAndDistance() {
        double[] data = {1, 2, 3, 6};
        assertEquals(3, Point1DFloat.average(data), EPS);
        // Population deviation: sqrt((4 + 1 + 0 + 9) / 4).
        assertEquals(Math.sqrt(3.5), Point1DFloat.deviation(data), EPS);

        assertEquals(1, Point1DFloat.clip(-5, 1, 2), 0);
        assertEquals(2, Point1DFloat.clip(5, 1, 2), 0);
        assertEquals(1.5, Point1DFloat.clip(1.5, 1, 2), 0);
        assertEquals(2, Point1DFloat.clip(1.5, 2, 1), 0);
        assertEquals(1, Point1DInt.clip(-5, 1, 2));
        assertEquals(2, Point1DInt.clip(5, 1, 2));
        assertEquals(4, Point1DInt.clip(4, 1, 9));

        assertEquals(5, new Point2DFloat(3, 4).distance(), EPS);
        assertEquals(5, new Point2DFloat(1, 1).distance(new Point2DFloat(4, -3)), EPS);
        assertEquals(5, new Point2DInt(1, 1).distance(new Point2DInt(4, -3)), EPS);
        assertEquals(7, new Point3DFloat(1, 2, 3).distance(new Point3DFloat(3, 5, 9)), EPS);
    }

    @Test
    public void polylineDropsDuplicateAndStraightPoints() {
        Polyline2DFloat line = new Polyline2DFloat(new double[][]{
                {0, 0}, {0, 0.0005}, {1, 0}, {2, 0}, {3, 0}, {3, 1}, {3, 2}});
        // (0, 0.0005) lies within 0.001 of (0, 0) and is dropped; (1, 0), (2, 0) and (3, 1) sit on
        // straight runs and are dropped too.
        line.optimization(0.001);
        Point2DFloat[] points = line.toArray();
        assertEquals(3, points.length);
        assertPoint(0, 0, points[0]);
        assertPoint(3, 0, points[1]);
        assertPoint(3, 2, points[2]);
    }

    @Test
    public void cycloid() {
        Cycloid2DFloat out = new Cycloid2DFloat(40, 4, 0.3);
        // Starts on the base circle, and half a turn of the rolling circle later is 2 * r1 off it.
        assertPoint(40 * Math.cos(0.3), 40 * Math.sin(0.3), out.getPoint(0.3));
        // Half a turn of the rolling circle rolls an arc of 4 * pi, an angle of 4 * pi / 40 on the
        // base: outside, that puts the point at 40 + 8, while a negative radius rolls inside to 40
        // - 8.
        assertEquals(48, out.getPoint(0.3 + Math.PI * 4 / 40).distance(), EPS);
        assertEquals(32, new Cycloid2DFloat(40, -4).getPoint(Math.PI * 4 / 40).distance(), EPS);

        // The point of the curve at a given polar angle, on either side of the y axis.
        Cycloid2DFloat gear = new Cycloid2DFloat(40, 4);
        // rotationAtIntersect returns the roll parameter at which getPoint reaches the point that
        // intersect found.
        for (double theta : new double[]{Math.PI / 20, 2.0}) {
            Point2DFloat p = gear.intersect(theta);
            assertEquals(theta, Math.atan2(p.y, p.x), 1e-9);
            Point2DFloat q = gear.getPoint(gear.rotationAtIntersect(theta));
            assertPoint(p.x, p.y, q);
        }
    }
}
