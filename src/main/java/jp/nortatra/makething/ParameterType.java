/*
 * Chooses a field's keyboard and parsing: integer, real, either of them with a sign allowed, or
 * plain text.
 */
package jp.nortatra.makething;

public enum ParameterType {
    INTEGER,
    SINTEGER,
    REAL,
    SREAL,
    TEXT,
}
