/*
 * Checks the low-pass filter's first two steps, and that a stream's signal-to-noise ratio is
 * infinite after one value and near mean over noise later.
 */
package jp.nortatra.math;

import static org.junit.Assert.*;

import org.junit.Test;

public class FilterTest {

    @Test
    public void lowPassSmoothsExponentially() {
        LowPassFilter1DFloat filter = new LowPassFilter1DFloat(0, 0.25);
        filter.setValue(4);
        // 0 + 0.25 * (4 - 0) = 1, then 1 + 0.25 * (4 - 1) = 1.75.
        assertEquals(1, filter.getValue(), 1e-12);
        filter.setValue(4);
        assertEquals(1.75, filter.getValue(), 1e-12);
    }

    @Test
    public void signalToNoiseOfAStream() {
        SN1DFloat sn = new SN1DFloat(10);
        sn.setValue(10);
        assertEquals(Double.POSITIVE_INFINITY, sn.getValue(), 0);
        // A mean of 10 with a noise of 1.
        for (int i = 0; i < 500; i++) {
            sn.setValue(i % 2 == 0 ? 9 : 11);
        }
        assertEquals(10, sn.getValue(), 0.5);
    }
}
