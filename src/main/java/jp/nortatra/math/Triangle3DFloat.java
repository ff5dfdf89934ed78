package jp.nortatra.math;

/**
 * 三角形を表します。
 * Each vertex is a Plane3DFloat through that vertex that carries the unit normal of the face,
 * taken in the order p1, p2, p3. The values are copied, so callers may reuse their points.
 */
public class Triangle3DFloat {

	public Plane3DFloat v1;
	public Plane3DFloat v2;
	public Plane3DFloat v3;

	public Triangle3DFloat(Point3DFloat p1, Point3DFloat p2, Point3DFloat p3) {
		Plane3DFloat face = new Plane3DFloat(p1, p2, p3);
		this.v1 = new Plane3DFloat(p1.x, p1.y, p1.z, face.vx, face.vy, face.vz);
		this.v2 = new Plane3DFloat(p2.x, p2.y, p2.z, face.vx, face.vy, face.vz);
		this.v3 = new Plane3DFloat(p3.x, p3.y, p3.z, face.vx, face.vy, face.vz);
	}

}
