/*
 * Marker interface adding no methods; UniformSegment and PeriodsSegment implement it.
 */
package weather.components.forecast2;

public interface SimpleSegment extends Segment {
}
