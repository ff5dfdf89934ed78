/*
 * Holds one definition row: header, label, pattern, default text, unit, input type, width and
 * option bits.
 */
package jp.nortatra.makething;

public class ParameterDefine {
    String group;
    String name;
    String format;
    String init;
    String unit;
    ParameterType type;
    int length;
    int option;
}
