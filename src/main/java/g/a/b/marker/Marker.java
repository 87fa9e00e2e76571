/*
 * Empty interface that declares no methods or constants.
 */
package g.a.b.marker;

public abstract interface Marker {
}
