/*
 * Tracks a signal-to-noise ratio: the smoothed input's magnitude over the RMS of the input's
 * deviation from it, with both filters using f 0.0625.
 */
package jp.nortatra.math;

public class SN1DFloat {

	protected double v;
	protected double s;
	protected double n;
	protected double f = 0.0625;
	protected LowPassFilter1DFloat lpfS;
	protected LowPassFilter1DFloat lpfN;
	
	public SN1DFloat(double initv) {
		this.lpfS = new LowPassFilter1DFloat(initv, this.f);
		this.lpfN = new LowPassFilter1DFloat(0, this.f);
	}
	
	public double getValue() {
		return this.v;
	}

	public void setValue(double v) {
		this.lpfS.setValue(v);
		v -= lpfS.getValue();
		this.lpfN.setValue(v * v);
		this.s = Math.abs(this.lpfS.getValue());
		this.n = Math.sqrt(this.lpfN.getValue());
		// If the first input equals initv, n is zero and v becomes infinite or NaN.
		this.v = this.s / this.n;
	}
	
}
