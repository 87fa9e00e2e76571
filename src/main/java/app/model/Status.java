/*
 * Two-value outcome flag: ERROR or SUCCESS.
 */
package app.model;

public enum Status {
    ERROR,
    SUCCESS;
}
