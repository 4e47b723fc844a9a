/*
 * Marker interface adding no methods to Segment; SplitSegment implements it.
 */
package weather.components.forecast2;

public interface Splittable extends Segment {
}
