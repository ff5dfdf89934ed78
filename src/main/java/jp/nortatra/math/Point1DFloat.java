/*
 * Holds one double and offers static mean, population standard deviation and clamping helpers.
 */
package jp.nortatra.math;

public class Point1DFloat {

	public double x;

	public Point1DFloat(double x) {
		this.x = x;
	}

	public static double average(double[] data) {
		int count = data.length;
		double base = 0;
		for (int i = 0; i < count; i++) {
			base += data[i];
		}
		// An empty array gives 0/0, which is NaN.
		return base / count;
	}

	public static double deviation(double[] data) {
		double avg = average(data);
		return deviation(data, avg);
	}

	public static double deviation(double[] data, double avg) {
		int count = data.length;
		double base = 0;
		for (int i = 0; i < count; i++) {
			base += (data[i] - avg) * (data[i] - avg);
		}
		// Divides by count, not count − 1.
		return Math.sqrt(base / count);
	}

	/**
	 * A value on or past a bound returns that bound; clip(5, 0, 3) is 3.
	 */
	public static double clip(double value, double lbound, double ubound) {
		if (value <= lbound) {
			return lbound;
		}
		if (ubound <= value) {
			return ubound;
		}
		return value;
	}
}
