package jp.nortatra.makegear;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

import jp.nortatra.math.Plane3DFloat;
import jp.nortatra.math.Point2DFloat;
import jp.nortatra.math.Point3DFloat;
import jp.nortatra.math.Triangle3DFloat;

public class GearTest {

    private static final double EPS = 1e-9;

    /** Sets one parameter, by its index in getParameterDefine, and echoes the others. */
    private static Object[] set(Gear gear, int index, Object value) {
        Object[] params = gear.getParameter();
        params[index] = value;
        gear.setParameter(params);
        return gear.getParameter();
    }

    @Test
    public void moduleAndTeethKeepThePitchDiameter() {
        Gear gear = new Gear();
        assertEquals(40.0, set(gear, 0, 100.0)[0]);
        assertEquals(0.001, set(gear, 0, -1.0)[0]);
        gear = new Gear();
        // With module 8, at most 400 / 8 = 50 teeth.
        assertEquals(50, set(gear, 7, 100)[7]);
    }

    @Test
    public void rollingCirclesAreClipped() {
        Gear gear = new Gear();
        // A new shared circle resets both, within a quarter of module and of pitch radius (diameters 4 to 20).
        Object[] params = set(gear, 1, 100.0);
        assertArrayEquals(new Object[]{20.0, 20.0, 20.0}, new Object[]{params[1], params[2], params[3]});
        params = set(gear, 1, 1.0);
        assertArrayEquals(new Object[]{4.0, 4.0, 4.0}, new Object[]{params[1], params[2], params[3]});
        // Otherwise each is set alone: only the inside one has an upper bound, and the shared one follows the outside one.
        params = gear.getParameter();
        params[2] = 60.0;
        params[3] = 60.0;
        gear.setParameter(params);
        params = gear.getParameter();
        assertArrayEquals(new Object[]{60.0, 60.0, 20.0}, new Object[]{params[1], params[2], params[3]});
        assertEquals(4.0, set(gear, 3, 1.0)[3]);
    }

    @Test
    public void faceAndFlankRequestsAreClippedAgainstEachGeometry() {
        Gear gear = new Gear();
        double face = (Double) set(gear, 4, 100.0)[4];
        double flank = (Double) set(gear, 5, 100.0)[5];
        // Capped by the rolling circle radius (2).
        assertEquals(2.0, face, 1e-6);
        assertEquals(2.0, flank, 1e-6);
        assertEquals(0.0, (Double) set(new Gear(), 4, -1.0)[4], 0);

        // The clipped value echoed back keeps the request of 100, which a larger outside circle lets through further.
        double larger = (Double) set(gear, 2, 12.0)[4];
        assertTrue(larger > face + 1);
        assertTrue(larger < 6);
        assertEquals(flank, (Double) gear.getParameter()[5], EPS);

        // A request below the cap stays as it is.
        gear = new Gear();
        set(gear, 4, 1.0);
        assertEquals(1.0, (Double) set(gear, 2, 12.0)[4], EPS);
    }

    @Test
    public void clearanceAndShaftAreClipped() {
        Gear gear = new Gear();
        assertEquals(-8 * Math.PI, (Double) set(gear, 6, -100.0)[6], EPS);
        assertEquals(8 * Math.PI, (Double) set(gear, 6, 100.0)[6], EPS);
        // The shaft radius stays within the pitch radius, and the D cut within the shaft radius.
        assertEquals(80.0, set(gear, 9, 100.0)[9]);
        assertEquals(40.0, set(gear, 10, 100.0)[10]);
        assertEquals(1.0, set(gear, 9, 2.0)[10]);
        assertEquals(200.0, set(gear, 8, 1000.0)[8]);
    }

    private static double area(Point2DFloat[] polygon) {
        double sum = 0;
        for (int i = 0; i < polygon.length; i++) {
            Point2DFloat a = polygon[i];
            Point2DFloat b = polygon[(i + 1) % polygon.length];
            assertTrue(a.distance(b) > 0.001);
            sum += a.x * b.y - b.x * a.y;
        }
        return sum / 2;
    }

    @Test
    public void drawIsTheShaftAndTheToothOutline() {
        Gear gear = new Gear();
        gear.setParameter(gear.getParameter());
        Point2DFloat[][] draw = gear.getDraw();
        assertEquals(2, draw.length);
        for (Point2DFloat p : draw[0]) {
            assertEquals(3.0, p.distance(), 1e-9);
        }
        // Counter-clockwise closed outlines: a shaft circle of radius 3 and teeth about the pitch circle of radius 40.
        assertEquals(Math.PI * 9, area(draw[0]), 0.3);
        double outer = area(draw[1]);
        assertTrue(outer > Math.PI * 36 * 36 && outer < Math.PI * 44 * 44);
        double max = 0;
        for (Point2DFloat p : draw[1]) {
            max = Math.max(max, p.distance());
        }
        assertEquals(44.0, max, 0.1);

        // A D cut of 1 flattens the shaft at x = 2.
        set(gear, 10, 1.0);
        for (Point2DFloat p : gear.getDraw()[0]) {
            assertTrue(p.x <= 2.0 + EPS);
            assertTrue(p.x > 2.0 - EPS || Math.abs(p.distance() - 3.0) < EPS);
        }
    }

    @Test
    public void modelIsTheClosedOutlineExtruded() {
        Gear gear = new Gear();
        set(gear, 8, 5.0);
        List<Triangle3DFloat> model = gear.getModel();
        Point2DFloat[][] draw = gear.getDraw();
        double volume = 0;
        for (Triangle3DFloat t : model) {
            Plane3DFloat[] v = {t.v1, t.v2, t.v3};
            Plane3DFloat face = new Plane3DFloat(
                    new Point3DFloat(v[0].px, v[0].py, v[0].pz),
                    new Point3DFloat(v[1].px, v[1].py, v[1].pz),
                    new Point3DFloat(v[2].px, v[2].py, v[2].pz));
            for (Plane3DFloat p : v) {
                assertTrue(p.pz == 0 || p.pz == 5.0);
                assertEquals(face.vx, p.vx, 0);
                assertEquals(face.vy, p.vy, 0);
                assertEquals(face.vz, p.vz, 0);
            }
            volume += v[0].px * (v[1].py * v[2].pz - v[1].pz * v[2].py)
                    - v[0].py * (v[1].px * v[2].pz - v[1].pz * v[2].px)
                    + v[0].pz * (v[1].px * v[2].py - v[1].py * v[2].px);
        }
        // Outward faces enclose the ring between the two outlines, 5 high.
        assertEquals(5 * (area(draw[1]) - area(draw[0])), volume / 6, 1e-6);
    }
}
