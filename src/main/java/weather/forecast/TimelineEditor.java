/*
 * Copies a timeline's entries into segments, each holding a ValueMerger built from that entry's
 * conditions. applyOverlapping merges new values into every segment that overlaps a time range.
 * toTimeline then builds a new timeline with the same start and end times from the merged values.
 */
package weather.forecast;

import java.util.ArrayList;

/*
Edits timeline entries while preserving their time slices, merging values into overlapping segments
 */
public final class TimelineEditor {
    private final ArrayList<Segment> segments = new ArrayList<>();

    /**
     * Creates and initialises with forecast entries for edition
     * @param forecast initial timeline
     */
    public TimelineEditor(ForecastTimeline forecast) {
        for(int i = 0; i < forecast.entries.size(); i++) {
            WeatherValues conditions = forecast.getConditions(i);
            ValueMerger merger = new ValueMerger();
            merger.merge(conditions, null);
            segments.add(new Segment(merger, forecast.getStart(i), forecast.getEnd(i)));
        }
    }

    public ForecastTimeline toTimeline() {
        ForecastTimeline newTimeline = new ForecastTimeline();
        for(Segment segment: segments) {
            // The new entries hold each blend's values object itself, not a copy.
            newTimeline.addEntry(segment.blend.values, segment.start, segment.end);
        }
        return newTimeline;
    }

    public void applyOverlapping(WeatherValues conditions, long start, long end, Merger merger) {
        for(Segment segment: segments) {
            // Both comparisons are strict, so a range that only touches a segment is skipped. For
            // example, a range 10-20 against a segment 0-10 fails 10 < 10.
            if(start < segment.end && end > segment.start) {
                segment.blend.merge(conditions, merger);
            }
        }
    }

    private final class Segment {
        public final long start;
        public final long end;
        public final ValueMerger blend;

        public Segment(ValueMerger blend, long start, long end) {
            this.start = start;
            this.end = end;
            this.blend = blend;
        }
    }
}
