/*
 * Holds one long and clamps a long into [lbound, ubound], checking the lower bound first.
 */
package jp.nortatra.math;

public class Point1DInt {

	public long x;

	public Point1DInt(long x) {
		this.x = x;
	}

	public static long clip(long value, long lbound, long ubound) {
		if (value <= lbound) {
			return lbound;
		}
		if (ubound <= value) {
			return ubound;
		}
		return value;
	}
}
