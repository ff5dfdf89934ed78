/*
 * Represents a plane by a point and a normal vector. It can be built from explicit values, from
 * two points, from three points via a cross product, or by a least-squares fit of z = c0 + c1·x +
 * c2·y to many points. The fit forms the 3×3 normal equations, factors them by LU decomposition,
 * then solves by forward and back substitution.
 */
package jp.nortatra.math;

/**
 * 平面を表します。
 *
 */
public class Plane3DFloat {

	/**
	 * 平面上の一点
	 */
	public double px;

	/**
	 * 平面上の一点
	 */
	public double py;

	/**
	 * 平面上の一点
	 */
	public double pz;

	/**
	 * 平面の法線方向ベクトル
	 */
	public double vx;

	/**
	 * 平面の法線方向ベクトル
	 */
	public double vy;

	/**
	 * 平面の法線方向ベクトル
	 */
	public double vz;

	/**
	 * 平面の定数を指定して作成するコンストラクタです。
	 * @param vx
	 * @param vy
	 * @param vz
	 */
	public Plane3DFloat(double vx, double vy, double vz) {
		this.px = 0;
		this.py = 0;
		this.pz = 0;
		this.vx = vx;
		this.vy = vy;
		this.vz = vz;
	}

	/**
	 * 平面の定数を指定して作成するコンストラクタです。
	 * @param px
	 * @param py
	 * @param pz
	 * @param vx
	 * @param vy
	 * @param vz
	 */
	public Plane3DFloat(double px, double py, double pz,
			double vx, double vy, double vz) {
		this.px = px;
		this.py = py;
		this.pz = pz;
		this.vx = vx;
		this.vy = vy;
		this.vz = vz;
	}

	/**
	 * The normal is the vector from start to end, with start as the point on the plane.
	 */
	public Plane3DFloat(Point3DFloat start, Point3DFloat end) {
		this.px = start.x;
		this.py = start.y;
		this.pz = start.z;
		this.vx = end.x - start.x;
		this.vy = end.y - start.y;
		this.vz = end.z - start.z;
	}

	public Plane3DFloat(Point3DFloat p1, Point3DFloat p2, Point3DFloat p3) {
		double ux = p2.x - p1.x;
		double uy = p2.y - p1.y;
		double uz = p2.z - p1.z;
		double wx = p3.x - p1.x;
		double wy = p3.y - p1.y;
		double wz = p3.z - p1.z;
		// Cross product of p1→p2 and p1→p3, normalised and rounded to float precision; collinear
		// points make tn zero and the normal NaN.
		double tx = uy * wz - uz * wy;
		double ty = uz * wx - ux * wz;
		double tz = ux * wy - uy * wx;
		double tn = Math.sqrt(tx * tx + ty * ty + tz * tz);
		this.px = p1.x;
		this.py = p1.y;
		this.pz = p1.z;
		this.vx = (float) (tx / tn);
		this.vy = (float) (ty / tn);
		this.vz = (float) (tz / tn);
	}

	/**
	 * ２つの平面が成す角度を取得します。
	 * @param p
	 * @return 　ラジアンを返します（0-π）。
	 */
	public double angle(Plane3DFloat p) {
		double l1 = Math.sqrt(this.vx * this.vx + this.vy * this.vy + this.vz * this.vz);
		double l2 = Math.sqrt(p.vx * p.vx + p.vy * p.vy + p.vz * p.vz);
		return Math.acos((vx * p.vx + vy * p.vy + vz * p.vz) / (l1 * l2));
	}

	/**
	 * 最小二乗法を使用して、平面を算出します。
	 * @param pts list of points
	 * @return
	 */
	public static Plane3DFloat getInstance(Point3DFloat[] pts) {
		int n = pts.length;
		double s1 = 0;
		double s2 = 0;
		double s3 = 0;
		double s4 = 0;
		double s5 = 0;
		double s6 = 0;
		double s7 = 0;
		double s8 = 0;
		for (Point3DFloat pt : pts) {
			double x = pt.x;
			double y = pt.y;
			double z = pt.z;
			s1 += x;
			s2 += y;
			s3 += z;
			s4 += x * x;
			s5 += x * y;
			s6 += x * z;
			s7 += y * y;
			s8 += y * z;
		}
		// Normal equations for z = c0 + c1·x + c2·y, with unknowns ordered c0, c1, c2.
		double[][] a = {
				{n, s1, s2},
				{s1, s4, s5},
				{s2, s5, s7}
		};
		double[] b = {s3, s6, s8};
		int size = a.length;

		// 以下LU分解 //

		double[][] product = new double[size][size];
		double[][] l = new double[size][size];
		double[][] u = new double[size][size];

		// u を単位行列で初期化
		for (int i = 0; i < size; i++) {
			u[i][i] = 1;
		}

		// Each pass takes the top-left entry as pivot. Its column below goes into L, and its row
		// to the right, divided by the pivot, goes into U with a unit diagonal. The Schur
		// complement then becomes the next, smaller a. A zero pivot divides by zero.
		for (int i = 0; i < size; i++) {
			double v = a[0][0];
			int l2i = size - i - 1;
			l[i][i] = v;
			double[] ll = new double[l2i];
			for (int m = 0; m < l2i; m++) {
				ll[m] = a[m + 1][0];
				l[i + m + 1][i] = ll[m];
			}
			double[] uu = new double[l2i];
			for (int m = 0; m < l2i; m++) {
				uu[m] = a[0][m + 1] / v;
				u[i][i + m + 1] = uu[m];
			}

			for (int m = 0; m < l2i; m++) {
				for (int j = 0; j < l2i; j++) {
					product[m][j] = ll[m] * uu[j];
				}
			}

			double[][] schur = new double[l2i][l2i];
			for (int m = 0; m < l2i; m++) {
				for (int x = 0; x < l2i; x++) {
					schur[m][x] = a[m + 1][x + 1] - product[m][x];
				}
			}
			a = schur;
		}

		// 以下 Ly=b //

		double[] y = new double[size];

		for (int i = 0; i < size; i++) {
			double sum = 0;
			for (int j = 0; j < i; j++) {
				sum += l[i][j] * y[j];
			}
			y[i] = (b[i] - sum) / l[i][i];
		}

		double[] x = new double[size];
		for (int i = size - 1; i >= 0; i--) {
			double sum = 0;
			for (int j = i + 1; j < size; j++) {
				sum += u[i][j] * x[j];
			}
			// No division is needed here because U has a unit diagonal.
			x[i] = y[i] - sum;
		}
		// Example: points (0,0,1), (1,0,3), (0,1,1) give c0 1, c1 2, c2 0, so the plane passes
		// through (0,0,1) with normal (−2, 0, 1).
		return new Plane3DFloat(0, 0, x[0], -x[1], -x[2], 1);
	}

}
