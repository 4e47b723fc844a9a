/*
 * Covers the stages after grouping: shifting entry times to offsets from the first entry's day,
 * folding neighbouring segments together, and rendering each segment with its neighbours.
 * mergeSegments walks the list once, so each merge result is then compared with the segment that
 * follows it. renderSegments frames the list with BoundarySegment sentinels built from the window
 * times.
 */
package weather.components.forecast2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import elrivik.util.Formatter;
import weather.forecast.ForecastEntry;

public final class Segments {

    /**
     * Times become offsets from Formatter.startOfDay of the first entry's start, using utcOffset.
     * Empty input gives an empty list.
     */
    public static List<ForecastEntry> toRelativeObservations(float utcOffset, ForecastEntry... entries) {
        Iterable<ForecastEntry> pentries = Arrays.asList(entries);
        List<ForecastEntry> entries2 = new ArrayList<ForecastEntry>();
        if (pentries.iterator().hasNext()) {
            final long date = Formatter.startOfDay(pentries.iterator().next().start, utcOffset);
            for (ForecastEntry entry : pentries) {
                // Open ends marked by Long.MIN_VALUE or Long.MAX_VALUE are kept unshifted.
                long start = entry.start == Long.MIN_VALUE ? Long.MIN_VALUE : entry.start - date
                        , end = entry.end == Long.MAX_VALUE ? Long.MAX_VALUE : entry.end - date;
                ForecastEntry entry2 = new ForecastEntry(start, end, entry.conditions);
                entries2.add(entry2);
            }
        }
        return entries2;
    }

    public static List<Segment> mergeSegments(final Interval timeslotType, final List<Segment> segments) {
        List<Segment> segs = new ArrayList<Segment>();
        final Queue<Segment> segQue = new LinkedList<Segment>(segments);
        if (!segQue.isEmpty()) {
            Segment segment = segQue.poll();
            while (!segQue.isEmpty()) {
                Segment segmentr = segQue.poll();
                boolean mergeable = false;

                // Segments whose end and start share a slot always merge, without asking canMerge.
                if (TimeOfDay.isSameSlot(timeslotType, segment.getEnd(), segmentr.getStart())) {
                    mergeable = true;
                }

                // Wider test: the current end pushed two hours and one unit later must share the
                // next start's slot, and the current segment must accept. With ByThree, end 4h
                // gives index 9 and start 8h gives 10, so they differ. But 6h plus one gives 10,
                // so canMerge decides.
                if (!mergeable && TimeOfDay.isSameSlot(timeslotType, segment.getEnd() + 2 * 60 * 60 * 1000 + 1, segmentr.getStart())) {
                    if (segment.canMerge(segmentr)) {
                        mergeable = true;
                    }
                }

                if (mergeable) {
                    // merge may return a different object, such as a new SplitSegment, so the
                    // result replaces the current segment.
                    segment = segment.merge(segmentr);
                } else {
                    segs.add(segment);
                    segment = segmentr;
                }
            }
            // append last one
            segs.add(segment);
        }
        return segs;
    }

    public static void renderSegments(Verbosity verbosity, Interval interval, long startTime, long endTime, final List<Segment> segments, List<WeatherSummary> out) {
        // The sentinels end one before startTime and begin one after endTime, which the
        // BoundarySegment tests depend on.
        BoundarySegment segS = new BoundarySegment(Long.MIN_VALUE, startTime - 1);
        BoundarySegment segE = new BoundarySegment(endTime + 1, Long.MAX_VALUE);

        for (int i = 0; i < segments.size(); i++) {
            Segment seg = segments.get(i);
            Segment sp = i > 0 ? segments.get(i - 1) : segS;
            Segment sn = i < segments.size() - 1 ? segments.get(i + 1) : segE;
            seg.render(verbosity, interval, sp, sn, out);
        }
    }
}
