/*
 * Bit flags saying whether a row appears when its group shows "-" (ON) or "+" (OP).
 */
package jp.nortatra.makething;

public class Option {
    final static public int OP = 1;
    final static public int ON = 2;
}
