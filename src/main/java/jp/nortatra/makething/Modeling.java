/*
 * Supplies the triangle model that is drawn and exported as STL, plus the vertical offset and tilt
 * the renderer uses.
 */
package jp.nortatra.makething;

import java.util.List;

import jp.nortatra.math.Triangle3DFloat;

public interface Modeling extends Thing {
    public List<Triangle3DFloat> getModel();
    public double getCenter();
    public double getAngle();
}
