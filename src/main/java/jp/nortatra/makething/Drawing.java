/*
 * Polygons are given as arrays of 2D points, which the activity writes out as SVG.
 */
package jp.nortatra.makething;

import jp.nortatra.math.Point2DFloat;

public interface Drawing extends Thing {
    public Point2DFloat[][] getDraw();
}
