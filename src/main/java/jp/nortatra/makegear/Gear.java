/*
 * Defines a gear shape from eleven parameters and turns it into both a 2D line drawing and a
 * triangle mesh. The constructor reads defaults from getParameterDefine. getParameter and
 * setParameter exchange values in the same eleven-slot order, with diameters in the table and
 * radii in the fields, and setParameter limits each value against the others. getDraw and getModel
 * both start from getCross. For each tooth, getCross pairs shaft-side points with outline points
 * sampled from four Cycloid2DFloat curves, then shifts the outline by the clearance c.
 */
package jp.nortatra.makegear;

import java.util.ArrayList;
import java.util.List;

import jp.nortatra.makething.Drawing;
import jp.nortatra.makething.Help;
import jp.nortatra.makething.Modeling;
import jp.nortatra.makething.ParameterType;
import jp.nortatra.math.Cycloid2DFloat;
import jp.nortatra.math.Line2DFloat;
import jp.nortatra.math.Point1DFloat;
import jp.nortatra.math.Point1DInt;
import jp.nortatra.math.Point2DFloat;
import jp.nortatra.math.Point3DFloat;
import jp.nortatra.math.Polyline2DFloat;
import jp.nortatra.math.Triangle3DFloat;

class Gear implements Drawing, Modeling, Help {
    private static final String TAG = "MakeGearActivity";

    /**
     * Last tooth face and flank lengths the caller actually changed. Starting at MAX_VALUE means
     * an untouched m1 or m2 settles at its upper bound on the first setParameter call, not at the
     * constructor default.
     */
    double in_m1 = Double.MAX_VALUE;
    double in_m2 = Double.MAX_VALUE;
    /**
     * Upper bound on the pitch radius m*z/2, since maxM and the z limit keep m*z at or below 400.
     * It also caps the width w.
     */
    double r0Max = 200;
    double m;            // モジュール
    double r;            // 転がり円半径
    double r1,   r2;     // 転がり円半径(out,in)
    double m1,   m2;     // 歯末・歯元の長さ(out,in)
    double c;            // あそび
    int    z;            // 歯数
    double w;            // 歯幅
    double rs;           // シャフト半径
    double dc;           // Dカット[mm]

    /**
     * Takes column 3, the default value, of each parameter row. Rows 1, 2, 3 and 9 hold diameters,
     * so they are halved into radii.
     */
    public Gear() {
        Object params[][] = getParameterDefine();
        m  = (Double )(params[0] [3]);
        r  = (Double )(params[1] [3]) / 2;
        r1 = (Double )(params[2] [3]) / 2;
        r2 = (Double )(params[3] [3]) / 2;
        m1 = (Double )(params[4] [3]);
        m2 = (Double )(params[5] [3]);
        c  = (Double )(params[6] [3]);
        z  = (Integer)(params[7] [3]);
        w  = (Double )(params[8] [3]);
        rs = (Double )(params[9] [3]) / 2;
        dc = (Double) (params[10][3]);
    }

    @Override
    public Object[][] getParameterDefine() {
        Object params[][] = new Object[11][];
        int i = 0;
        params[i++] = new Object[]{"Tooth", "module"         , "0.#"  , 8.0  , "mm", ParameterType.REAL    , 2, 0};
        params[i++] = new Object[]{null   , "rolling circle" , "0.#"  , 4.0  , "mm", ParameterType.REAL    , 2, 1};
        params[i++] = new Object[]{null   , "outside rolling circle", "0.#"  , 4.0  , "mm", ParameterType.REAL    , 2, 2};
        params[i++] = new Object[]{null   , "inside rolling circle" , "0.#"  , 4.0  , "mm", ParameterType.REAL    , 2, 2};
        params[i++] = new Object[]{null   , "tooth face"     , "0.0##", 2.0  , "mm", ParameterType.REAL    , 4, 2};
        params[i++] = new Object[]{null   , "tooth flank"    , "0.0##", 2.0  , "mm", ParameterType.REAL    , 4, 2};
        params[i++] = new Object[]{null   , "clearance"      , "0.0##", 0.01, "mm", ParameterType.SREAL   , 4, 0};
        params[i++] = new Object[]{"Gear" , "number of teeth", "0"    , 10   , ""  , ParameterType.INTEGER , 2, 0};
        params[i++] = new Object[]{null   , "width"          , "0.#"  , 3.0  , "mm", ParameterType.REAL    , 2, 0};
        params[i++] = new Object[]{"Shaft", "width"          , "0.#"  , 6.0  , "mm", ParameterType.REAL    , 2, 0};
        params[i++] = new Object[]{null   , "D cut"          , "0.#"  , 0.0  , "mm", ParameterType.REAL    , 2, 1};
        return params;
    }

    @Override
    public Object[] getParameter() {
        // Radii are doubled back to diameters so the values line up with the parameter table.
        return new Object[]{m, r*2, r1*2, r2*2, m1, m2, c, z, w, rs*2, dc};
    }

    @Override
    public void setParameter(Object[] params) {
        final double _m  = (Double )(params[0]);
        final double _r  = (Double )(params[1]) / 2;
        final double _r1 = (Double )(params[2]) / 2;
        final double _r2 = (Double )(params[3]) / 2;
        double _m1 = (Double )(params[4]);
        double _m2 = (Double )(params[5]);
        double _c  = (Double )(params[6]);
        int    _z  = (Integer)(params[7]);
        double _w  = (Double )(params[8]);
        double _rs = (Double )(params[9]) / 2;
        double _dc = (Double )(params[10]);
        // A difference above 0.001 counts as an edit and is remembered. Otherwise the earlier
        // request stands, so a face length clipped before can grow back once its limits widen.
        if (0.001 < Math.abs(_m1 - m1)) {
            in_m1 = _m1;
        }
        if (0.001 < Math.abs(_m2 - m2)) {
            in_m2 = _m2;
        }
        // The smaller of the new and old tooth counts sets the module limit; with z=10 it is
        // 400/10=40.
        final double maxM = r0Max * 2 / Math.min(_z, z);
        m  = Point1DFloat.clip(_m, 0.001, maxM);
        // The tooth count is then limited by the new module; with m=8 at most 400/8=50 teeth.
        z  = (int)Point1DInt.clip(_z, 0, (long)(r0Max * 2 / m));
        // Pitch radius from the limited values; m=8 and z=10 give r0=40.
        final double r0 = m * z / 2;
        // A changed overall rolling circle overrides both r1 and r2. Otherwise r1 and r2 are taken
        // one by one and r follows r1. Upper limits are a quarter of r0, e.g. 10 when r0=40.
        if (r != _r) {
            r  = Point1DFloat.clip(_r, (_m / 2)/2, (r0 / 2)/2);
            r1 = r;
            r2 = r;
        }
        else {
            r1 = Point1DFloat.clip(_r1, (_m / 2)/2, Double.MAX_VALUE);
            r2 = Point1DFloat.clip(_r2, (_m / 2)/2, (r0 / 2)/2);
            r  = r1;
        }

        // 限界干渉量を求める
        Cycloid2DFloat cycloidOut = new Cycloid2DFloat(r0, r1);
        Cycloid2DFloat cycloidIn = new Cycloid2DFloat(r0, -r2);
        // The argument is a quarter of the angular tooth pitch, pi*m/(4*r0); with m=8 and r0=40
        // that is pi/20.
        final double t1 = cycloidOut.rotationAtIntersect(Math.PI * 2 * m / (r0 * 2) / 2 / 2);
        final double t2 = cycloidIn.rotationAtIntersect(Math.PI * 2 * m / (r0 * 2) / 2 / 2);

        // Keeping m1 at or below t1*r0/pi makes m1c in getCross no larger than n1, so face
        // sampling stays within rotation t1; m2 is bounded the same way.
        m1 = Point1DFloat.clip(in_m1, 0, Math.min(r1, t1 * r0 / Math.PI));
        m2 = Point1DFloat.clip(in_m2, 0, Math.min(r2, t2 * r0 / Math.PI));

        // Clearance may be negative and is limited to plus or minus pi*m. The shaft radius may not
        // exceed r0, and the D cut depth may not exceed the shaft radius.
        c  = Point1DFloat.clip(_c, -_m * Math.PI, _m * Math.PI);
        w  = Point1DFloat.clip(_w, 0, r0Max);
        rs = Point1DFloat.clip(_rs, 0, r0);
        dc = Point1DFloat.clip(_dc, 0, rs);
    }

    /**
     * 歯車の断面を、シャフト側の点と外形の点を結ぶ線分の配列として取得する。
     */
    private Point2DFloat[][] getCross() {
        final double r0 = m * z / 2;        // ピッチ円半径
        Cycloid2DFloat cycloidOut = new Cycloid2DFloat(r0, r1);
        Cycloid2DFloat cycloidIn = new Cycloid2DFloat(r0, -r2);
        final double t1 = cycloidOut.rotationAtIntersect(Math.PI * 2 * m / (r0 * 2) / 2 / 2);
        final double t2 = cycloidIn.rotationAtIntersect(Math.PI * 2 * m / (r0 * 2) / 2 / 2);
        // Step counts that split rotations t1 and t2 into steps of about 0.5 of arc length at the
        // pitch radius.
        final int n1 = (int)(t1 * r0 / 0.5);
        final int n2 = (int)(t2 * r0 / 0.5);
        // Number of those steps that the face and flank lengths use.
        final int m1c = (int)(m1 * Math.PI / 0.5);
        final int m2c = (int)(m2 * Math.PI / 0.5);
        // Derived from the angle at which a shaft-circle chord sits 1/16 inside the arc. With rs=3
        // the acos is about 0.2045, ts is about 30.7, and z=10 gives nd=3. If rs=0, ts is NaN and
        // nd falls back to 1.
        final double ts = Math.PI * 2 / Math.acos((rs-1/16.f)/rs);
        final int nd = Math.max(1, (int)(ts / z));

        List<Point2DFloat[]> cross = new ArrayList<>(); // 歯面の始点、終点分の線分座標配列
        for (int i = 0; i < z; i++) {
            Point2DFloat q, t;
            // Each tooth uses two curves starting at its own pitch position and two starting half
            // a pitch later; the flank curves take a negative rolling radius.
            Cycloid2DFloat flank0 = new Cycloid2DFloat(r0, -r2, i * 2 * Math.PI / z);
            Cycloid2DFloat face0 = new Cycloid2DFloat(r0,  r1, i * 2 * Math.PI / z);
            Cycloid2DFloat face1 = new Cycloid2DFloat(r0,  r1, (i + 0.5) * 2 * Math.PI / z);
            Cycloid2DFloat flank1 = new Cycloid2DFloat(r0, -r2, (i + 0.5) * 2 * Math.PI / z);

            // Shaft anchor at a quarter of this tooth's pitch, i.e. (i+0.25)*2*pi/z.
            double qs = (4 * i + 1) * Math.PI * 2 / (z * 4);
            q = new Point2DFloat(rs * Math.cos(qs), rs * Math.sin(qs));
            // Capping x at rs-dc flattens the shaft circle on the +x side into the D cut.
            if (rs - dc < q.x) {
                q.x = (rs - dc);
            }

            // 歯面ラインに最低限必要な頂点配列
            List<Point2DFloat> faces = new ArrayList<>();   // 歯面

            // 歯元側の曲線（内側の転がり円）
            for (int j = -m2c; j < 0; j++) {
                // Points run from the flank root up the face to the tip, then back down the
                // opposite face and flank, so the list follows the outline in order.
                faces.add(flank0.getPoint(i * 2 * Math.PI / z + j * t2 / n2));
            }

            // 歯末側の曲線（外側の転がり円）
            for (int j = 0; j <= m1c; j++) {
                faces.add(face0.getPoint(i * 2 * Math.PI / z + j * t1 / n1));
            }

            // 反対側の歯面の歯末側の曲線
            for (int j = -m1c; j < 0; j++) {
                faces.add(face1.getPoint((i + 0.5) * 2 * Math.PI / z + j * t1 / n1));
            }

            // 反対側の歯面の歯元側の曲線
            for (int j = 0; j <= m2c; j++) {
                faces.add(flank1.getPoint((i + 0.5) * 2 * Math.PI / z + j * t2 / n2));
            }
            Polyline2DFloat poly = new Polyline2DFloat(faces);
            poly.optimization(0.001);               // 頂点を削減する
            Point2DFloat[] portion = poly.toArray();

            // 歯面のライン分の頂点配列を取り出す
            for (int k = 0; k < portion.length; k++) {
                // Every outline vertex of this tooth pairs with the same shaft anchor q, forming a
                // fan.
                cross.add(new Point2DFloat[]{q, portion[k]});   // シャフト・軸線と歯面１頂点座標
            }

            // 歯底の外縁座標（２頂点）
            flank0.s = (i + 1) * 2 * Math.PI / z;
            Point2DFloat b0 = flank0.getPoint(flank0.s + -m2c * t2 / n2);
            Point2DFloat b1 = flank1.getPoint((i + 0.5) * 2 * Math.PI / z + m2c * t2 / n2);

            // 歯と歯の間の歯底の線分座標
            double avg_x = (b0.x + b1.x) / 2;
            double avg_y = (b0.y + b1.y) / 2;
            t = new Point2DFloat(avg_x, avg_y); // 歯底ではなく、２つの歯面座標の中点を線分の終点にする

            // nd+1 shaft points sweep from this tooth's anchor to the next one's, all paired with
            // the gap point t. The last point repeats the next tooth's q, and that duplicate is
            // later skipped by the distance checks.
            for (int k = 0; k <= nd; k++) {     // シャフト・軸線と歯底（と歯底の間の座標）
                final double _qs = (i + 0.25) * 2 * Math.PI / z
                        + Math.PI * 2 / z * k / nd;
                q = new Point2DFloat(rs * Math.cos(_qs), rs * Math.sin(_qs));
                if (rs - dc < q.x) {
                    q.x = (rs - dc);
                }
                cross.add(new Point2DFloat[]{q, new Point2DFloat(t.x, t.y)});
            }
        }

        // 遊び分を設定する（外形の頂点を法線方向にずらす。同じ位置の頂点はまとめて扱う）
        final int zc = cross.size();
        Point2DFloat[] ares = new Point2DFloat[zc];
        // i jumps to next, so a run of coincident outer points, such as the repeated gap point t,
        // is offset once and shares one result.
        int next = 1;
        for (int i = 0; i < zc; i = next) {
            Point2DFloat a0 = cross.get((i - 1 + zc) % zc)[1];
            Point2DFloat a1 = cross.get(i)[1];
            Point2DFloat a2 = a1;
            // Finds the first following outer point farther than 0.001, wrapping around the list.
            for (int j = 1; j < zc; j++) {
                next = i + j;
                a2 = cross.get(next % zc)[1];
                if (0.001 < a1.distance(a2)) {
                    break;
                }
            }
            Line2DFloat l1 = new Line2DFloat(a0, a1);
            Line2DFloat l2 = new Line2DFloat(a1, a2);
            // Each segment's direction rotated by 90 degrees, scaled to length c, shifts that
            // segment sideways by the clearance.
            double vx1 = -l1.vy, vy1 = l1.vx;
            double vx2 = -l2.vy, vy2 = l2.vx;
            double lenv = c / Math.sqrt(vx1 * vx1 + vy1 * vy1);
            vx1 *= lenv; vy1 *= lenv;
            lenv = c / Math.sqrt(vx2 * vx2 + vy2 * vy2);
            vx2 *= lenv; vy2 *= lenv;
            l1.px += vx1;
            l1.py += vy1;
            l2.px += vx2;
            l2.py += vy2;
            Point2DFloat transA1 = null;
            // For nearly parallel segments the intersection is unstable, so the shifted start of
            // l2 is used instead; a NaN intersection falls back the same way.
            if (l1.angle(l2) < 0.001) {
                transA1 = new Point2DFloat(l2.px, l2.py);
            } else {
                transA1 = l1.intersect(l2);
                if (Double.isNaN(transA1.x) || Double.isNaN(transA1.y)) {
                    transA1 = new Point2DFloat(l2.px, l2.py);
                }
            }
            // The modulo lets the final run wrap onto the start of the list.
            for (; i < next; i++) {
                ares[i % zc] = transA1;
            }
        }

        // Only the outer point of each pair is replaced; shaft points keep their positions.
        for (int i = 0; i < zc; i++) {
            cross.get(i)[1] = ares[i];
        }

        return cross.toArray(new Point2DFloat[0][]);
    }

    /**
     * Collects the shaft-side points (index 0) into out and the outline points (index 1) into in.
     * A point within 0.001 of the next one is dropped, so fan repeats collapse.
     */
    @Override
    public Point2DFloat[][] getDraw() {
        Point2DFloat[][] cross = getCross();    // 歯面の始点、終点分の線分座標配列
        List<Point2DFloat[]> draw = new ArrayList<>();
        
        // 線画向けのデータを作成する
        List<Point2DFloat> out = new ArrayList<>();
        List<Point2DFloat> in  = new ArrayList<>();
        Point2DFloat out0 = new Point2DFloat(0, 0);
        Point2DFloat out1 = new Point2DFloat(0, 0);
        Point2DFloat in0 = new Point2DFloat(0, 0);
        Point2DFloat in1 = new Point2DFloat(0, 0);
        for (int i = 0; i < cross.length; i++) {
            final int ii = (i + 1) % cross.length;
            out0.x = cross[i][0].x;
            out0.y = cross[i][0].y;
            out1.x = cross[ii][0].x;
            out1.y = cross[ii][0].y;
            in0.x = cross[i][1].x;
            in0.y = cross[i][1].y;
            in1.x = cross[ii][1].x;
            in1.y = cross[ii][1].y;
            if (0.001 < out0.distance(out1)) {
                out.add(new Point2DFloat(out0.x, out0.y));
            }
            if (0.001 < in0.distance(in1)) {
                in.add(new Point2DFloat(in0.x, in0.y));
            }
        }
        draw.add(out.toArray(new Point2DFloat[0]));
        draw.add(in.toArray(new Point2DFloat[0]));

        return draw.toArray(new Point2DFloat[0][]);
    }

    /**
     * Extrudes the cross-section from z=0 to z=w. Each pair of consecutive entries gives a bottom,
     * top, shaft-wall and outer-wall quad, each split into two triangles. A triangle is skipped
     * when any edge is 0.001 or shorter.
     */
    @Override
    public List<Triangle3DFloat> getModel() {
        Point2DFloat[][] cross = getCross();    // 歯面の始点、終点分の線分座標配列
        List<Triangle3DFloat> model = new ArrayList<>();
        
        Point3DFloat q0   = new Point3DFloat(0,0,0);
        Point3DFloat t0   = new Point3DFloat(0,0,0);
        Point3DFloat q0a  = new Point3DFloat(0,0,0);
        Point3DFloat t0a  = new Point3DFloat(0,0,0);
        Point3DFloat q1   = new Point3DFloat(0,0,0);
        Point3DFloat t1   = new Point3DFloat(0,0,0);
        Point3DFloat q1a  = new Point3DFloat(0,0,0);
        Point3DFloat t1a  = new Point3DFloat(0,0,0);

        for (int i = 0; i < cross.length; i++) {
            final int ii = (i + 1) % cross.length;
            q0.x = cross[i][0].x;
            q0.y = cross[i][0].y;
            q0.z = 0;
            t0.x = cross[i][1].x;
            t0.y = cross[i][1].y;
            t0.z = 0;
            q1.x = cross[ii][0].x;
            q1.y = cross[ii][0].y;
            q1.z = 0;
            t1.x = cross[ii][1].x;
            t1.y = cross[ii][1].y;
            t1.z = 0;

            q0a.x = cross[i][0].x;
            q0a.y = cross[i][0].y;
            q0a.z = w;
            t0a.x = cross[i][1].x;
            t0a.y = cross[i][1].y;
            t0a.z = w;
            q1a.x = cross[ii][0].x;
            q1a.y = cross[ii][0].y;
            q1a.z = w;
            t1a.x = cross[ii][1].x;
            t1a.y = cross[ii][1].y;
            t1a.z = w;

            // 底板を作る
            if (0.001 < q0.distance(q1) && 0.001 < q0.distance(t1) && 0.001 < q1.distance(t1)) {
                model.add(new Triangle3DFloat(q0, q1, t1));
            }
            if (0.001 < t1.distance(t0) && 0.001 < t1.distance(q0) && 0.001 < t0.distance(q0)) {
                model.add(new Triangle3DFloat(t1, t0, q0));
            }

            // シャフト側の面を作る
            if (0.001 < q0.distance(q0a) && 0.001 < q0.distance(q1a) && 0.001 < q0a.distance(q1a)) {
                model.add(new Triangle3DFloat(q0, q0a, q1a));
            }
            if (0.001 < q1a.distance(q1) && 0.001 < q1a.distance(q0) && 0.001 < q1.distance(q0)) {
                model.add(new Triangle3DFloat(q1a, q1, q0));
            }

            // 天板を作る
            if (0.001 < q0a.distance(t0a) && 0.001 < q0a.distance(t1a) && 0.001 < t0a.distance(t1a)) {
                // Vertices are taken in the reverse order of the bottom face, so the two faces
                // wind in opposite directions.
                model.add(new Triangle3DFloat(q0a, t0a, t1a));
            }
            if (0.001 < t1a.distance(q1a) && 0.001 < t1a.distance(q0a) && 0.001 < q1a.distance(q0a)) {
                model.add(new Triangle3DFloat(t1a, q1a, q0a));
            }

            // 歯面を作る
            if (0.001 < t0.distance(t1) && 0.001 < t0.distance(t1a) && 0.001 < t1.distance(t1a)) {
                model.add(new Triangle3DFloat(t0, t1, t1a));
            }
            if (0.001 < t1a.distance(t0a) && 0.001 < t1a.distance(t0) && 0.001 < t0a.distance(t0)) {
                model.add(new Triangle3DFloat(t1a, t0a, t0));
            }
        }

        return model;
    }

    @Override
    public double getAngle() {
        return 40;
    }

    @Override
    public double getCenter() {
        return 0;
    }

    @Override
    public String getHelpUri() {
        return "https://help.example/gear/";
    }
}
