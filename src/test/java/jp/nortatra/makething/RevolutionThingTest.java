package jp.nortatra.makething;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

import jp.nortatra.math.Plane3DFloat;
import jp.nortatra.math.Triangle3DFloat;

public class RevolutionThingTest {

    /** A caller's thing: a cylinder of radius 1 and height 2, closed on the axis at both ends. */
    static class Cylinder extends RevolutionThing {
        @Override
        protected double[][] getCross() {
            // (1, 1) lies on the side and is optimised away.
            return new double[][]{{0, 0}, {0, 1}, {1, 1}, {2, 1}, {2, 0}};
        }

        @Override
        public double getCenter() {
            return 0;
        }

        @Override
        public double getAngle() {
            return 0;
        }

        @Override
        public Object[] getParameter() {
            return new Object[0];
        }

        @Override
        public void setParameter(Object[] parameter) {
        }

        @Override
        public Object[][] getParameterDefine() {
            return new Object[0][];
        }
    }

    @Test
    public void sweepsTheCrossSectionAroundTheAxis() {
        Cylinder cylinder = new Cylinder();
        cylinder.divCircle = 4;
        List<Triangle3DFloat> model = cylinder.getModel();
        // Each quarter turn: one triangle per end from the axis, two for the side.
        assertEquals(16, model.size());
        double volume = 0;
        for (Triangle3DFloat t : model) {
            for (Plane3DFloat v : new Plane3DFloat[]{t.v1, t.v2, t.v3}) {
                double r = Math.hypot(v.px, v.py);
                assertTrue(r < 1e-12 || Math.abs(r - 1) < 1e-12);
                assertTrue(v.pz == 0 || v.pz == 2);
                assertEquals(1, Math.sqrt(v.vx * v.vx + v.vy * v.vy + v.vz * v.vz), 1e-6);
            }
            volume += t.v1.px * (t.v2.py * t.v3.pz - t.v2.pz * t.v3.py)
                    - t.v1.py * (t.v2.px * t.v3.pz - t.v2.pz * t.v3.px)
                    + t.v1.pz * (t.v2.px * t.v3.py - t.v2.py * t.v3.px);
        }
        // Consistently wound faces enclose the square prism inscribed in the cylinder: 2 x 2.
        assertEquals(4, Math.abs(volume / 6), 1e-9);
    }
}
