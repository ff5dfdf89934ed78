/*
 * Exponentially smooths a stream: each setValue moves the stored value a fraction f toward the
 * input, with setF keeping r = 1 − f in step.
 */
package jp.nortatra.math;

public class LowPassFilter1DFloat {

	protected double v;
	protected double f;
	protected double r;
	
	public LowPassFilter1DFloat(double initv, double f) {
		this.v = initv;
		setF(f);
	}
	
	public double getF() {
		return f;
	}

	public void setF(double f) {
		this.f = f;
		this.r = 1 - f;
	}

	public double getValue() {
		return this.v;
	}

	public void setValue(double v) {
		this.v = r * this.v + f * v;
	}
	
}
