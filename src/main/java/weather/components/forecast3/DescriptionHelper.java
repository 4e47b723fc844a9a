/*
 * Builds the text description of a forecast window from a WeatherState. addDescriptionParts turns
 * the timeline entries in the window into relative observations and groups them into segments at
 * three, six and then twelve intervals. It stops at the first grouping that gives two or fewer
 * summaries, or keeps the twelve-interval result. It then adds sky cover, precipitation, trend,
 * wind, UV and, in verbose mode, temperature parts. In concise mode each optional part must fit a
 * character budget. showDescription calls it for a window of twelve hours fifteen minutes and
 * splits the parts across two TextViews.
 */
package weather.components.forecast3;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.rainbreak.apps.weather.base.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import elrivik.util.Formatter;
import elrivik.util.Strings;
import weather.forecast.ForecastEntry;
import weather.forecast.Observation;
import weather.forecast.TemperatureExtremes;
import weather.forecast.UvLevel;
import weather.forecast.WeatherState;
import weather.components.forecast2.DayPeriod;
import weather.components.forecast2.Interval;
import weather.components.forecast2.Segment;
import weather.components.forecast2.SegmentBuilder;
import weather.components.forecast2.Segments;
import weather.components.forecast2.TemperatureSummary;
import weather.components.forecast2.TimeOfDay;
import weather.components.forecast2.Verbosity;
import weather.components.forecast2.WeatherSummaries;
import weather.components.forecast2.WeatherSummary;
import weather.components.forecast2.WindDescriber;

/** Functions for generating the text description of the forecast. */
public final class DescriptionHelper {
  /**
   * Estimates the characters a list of parts needs: each part counts the larger of detail plus
   * footer and headline, so headline 20, detail 12 and footer 5 count as 20.
   */
  private static int lengthOf(List<WeatherSummary> parts) {
    int length = 0;
    for (WeatherSummary part : parts) {
      length += Math.max(part.detail.length() + part.footer.length(), part.headline.length());
    }
    return length;
  }

  /**
   * Returns the contiguous run from the first to the last entry that overlaps the inclusive range
   * [start, end], including any non-overlapping entries in between. The result is a subList view
   * of entries. With no overlap, fromIndex stays at MAX_VALUE above toIndex, so a new empty list
   * is returned.
   */
  private static List<ForecastEntry> sliceBetween(long start, long end, List<ForecastEntry> entries) {
    int fromIndex = Integer.MAX_VALUE;
    int toIndex = Integer.MIN_VALUE;
    for (int i = 0; i < entries.size(); i++) {
      ForecastEntry entry = entries.get(i);
      // Comparisons are strict, so an entry ending exactly at start or starting exactly at end
      // still counts as overlapping.
      if (entry.end < start || entry.start > end) {
        continue;
      }
      fromIndex = Math.min(i, fromIndex);
      toIndex = Math.max(i + 1, toIndex);
    }
    return fromIndex < toIndex
        ? entries.subList(fromIndex, toIndex)
        : new ArrayList<ForecastEntry>();
  }

  /** Adds description {@link WeatherSummary} parts to the given list. */
  public static void addDescriptionParts(Context context, WeatherState state, long startTime,
      long endTime, Verbosity verbosity, List<WeatherSummary> outputParts) {
    // Concise output is held to 100 characters; Verbose uses MAX_VALUE so every budget check below
    // passes.
    int maxLength = verbosity == Verbosity.Concise ? 100 : Integer.MAX_VALUE;
    List<ForecastEntry> entries = state.timeline.entriesInRange(startTime, endTime);

    // At least one entry must fall in the range, or get(0) throws. This day start is subtracted
    // from startTime at the trend step before comparing with observation times.
    long timeShift = Formatter.startOfDay(entries.get(0).start, state.utcOffset);
    List<ForecastEntry> observations =
        Segments.toRelativeObservations(state.utcOffset, entries.toArray(new ForecastEntry[0]));

    List<WeatherSummary> segmentSummaries = new ArrayList<>();
    // renderSegments appends into segmentSummaries, so the list is cleared on each pass. If no
    // interval yields two or fewer summaries, the ByTwelve results remain.
    for (Interval tod: new Interval[]{Interval.ByThree, Interval.BySix, Interval.ByTwelve}) {
      segmentSummaries.clear();

      List<Segment> segments = SegmentBuilder.buildSegments(tod, observations);
      segments = Segments.mergeSegments(tod, segments);
      Segments.renderSegments(verbosity, tod, observations.get(0).start,
          observations.get(observations.size() - 1).end, segments, segmentSummaries);

      if (segmentSummaries.size() <= 2) {
        break;
      }
    }

    // Observations by TOD
    int length = 0;
    // The first summary is always added. Later ones are added only while the running headline
    // length plus the next headline stays under maxLength. For example, with headlines of 60 and
    // 45 under a budget of 100, 60 + 45 = 105 stops after the first. The last summary compares
    // against an empty headline.
    for (int i = 0; i < segmentSummaries.size(); i++) {
      WeatherSummary part = segmentSummaries.get(i);
      outputParts.add(part);
      length += part.headline.length();

      WeatherSummary nextPart = i < segmentSummaries.size() - 1
          ? segmentSummaries.get(i + 1)
          : new WeatherSummary("");

      if (length + nextPart.headline.length() >= maxLength) {
        break;
      }
    }

    // Add precipitation summary (if applicable)
    if (verbosity == Verbosity.Verbose && !segmentSummaries.isEmpty()) {
      // A null result means there is nothing to add.
      WeatherSummary part = WeatherSummaries.describePrecipitation(
          observations.toArray(new ForecastEntry[0]));
      if (part != null) {
        outputParts.add(part);
      }
    }

    // With no segments, cloud periods over all observations form the description.
    if (segmentSummaries.isEmpty()) {
      WeatherSummary rainPart = WeatherSummaries.describeCloudPeriods(context,
          observations.toArray(new ForecastEntry[0]));
      outputParts.add(rainPart);
    } else if (SegmentBuilder.hasPrecipitation(observations.get(0))) {
      // Describe the rest of the forecast after the last segment
      List<ForecastEntry> sliced = sliceBetween(
          segmentSummaries.get(segmentSummaries.size() - 1).endTime + 1,
          observations.get(observations.size() - 1).end, observations);
      // Describes the time after the last segment. Fewer than two entries adds nothing. Nine or
      // more entries are split into cloud periods; fewer get one sky-cover summary. The headline
      // is lowercased in the default locale behind "Then ", and detail and footer are left empty.
      if (sliced.size() > 1) {
        WeatherSummary skyCover, part;
        if (sliced.size() >= 9) {
          skyCover =
              WeatherSummaries.describeCloudPeriods(context, sliced.toArray(new ForecastEntry[0]));
        } else {
          skyCover =
              WeatherSummaries.describeSkyCover(context, sliced.toArray(new ForecastEntry[0]));
        }
        part = new WeatherSummary(skyCover.startTime, skyCover.endTime,
            "Then " + skyCover.headline.toLowerCase(Locale.getDefault()), "", "");
        outputParts.add(part);
      }
    } else {
      // Describe the start of the forecast before the first segment
      List<ForecastEntry> sliced = sliceBetween(observations.get(0).start,
          segmentSummaries.get(0).startTime - 1, observations);
      WeatherSummary skyCover;
      // Reached when the first observation has no precipitation. Cloud periods are used only for
      // nine or more entries before the first segment, and in concise mode only while the parts so
      // far are under budget. Otherwise one sky-cover summary over all observations is used.
      if (sliced.size() >= 9 && (verbosity == Verbosity.Verbose || lengthOf(outputParts) < maxLength)) {
        skyCover = WeatherSummaries.describeCloudPeriods(context, sliced.toArray(new ForecastEntry[0]));
      } else {
        skyCover = WeatherSummaries.describeSkyCover(context, observations.toArray(new ForecastEntry[0]));
      }
      // Inserted at index 0 so it becomes the first part, which showDescription puts on the first
      // line.
      outputParts.add(0, skyCover);
    }

    // Trend
    long shiftedStart = startTime - timeShift;
    // In concise mode the trend window spans 3 hours (10,800,000 ms) from the shifted start;
    // verbose mode has no upper limit.
    long endLimit = verbosity == Verbosity.Verbose ? Long.MAX_VALUE : shiftedStart + 3 * 60 * 60 * 1000;
    List<ForecastEntry> trendEntries = new ArrayList<>();
    for (ForecastEntry entry : observations) {
      // Keeps entries that overlap [shiftedStart, endLimit], with inclusive edges.
      if (entry.start > endLimit || entry.end < shiftedStart) {
        continue;
      }
      trendEntries.add(entry);
    }
    WeatherSummary trendPart = WeatherSummaries.describeTrend(shiftedStart, trendEntries.toArray(new ForecastEntry[0]));
    // The trend, wind and UV parts use the same gate: in concise mode, current length plus the new
    // headline must stay under 100. With 80 already used, a 25-character headline gives 105 and is
    // dropped.
    if (trendPart != null && (verbosity == Verbosity.Verbose ||
            lengthOf(outputParts) + trendPart.headline.length() < maxLength)) {
      outputParts.add(trendPart);
    }

    // Wind
    WeatherSummary windPart = WindDescriber.describe(observations, !outputParts.isEmpty());
    if (windPart != null && (verbosity == Verbosity.Verbose ||
            lengthOf(outputParts) + windPart.headline.length() < maxLength)) {
      outputParts.add(windPart);
    }

    // UV index; only the first observation in range is considered
    for (Observation item : state.cache.periods) {
      // Periods outside the window are skipped. The break below makes the first overlapping period
      // the only one considered, whether or not it adds a part.
      if (item.start > endTime) {
        continue;
      }
      if (item.end < startTime) {
        continue;
      }

      UvLevel uvLevel = UvLevel.fromUvIndex(item.uvIndex);
      WeatherSummary uvPart = null;
      if (item.uvIndex > 0) {
        String uvLevelText = UvLevel.fromUvIndex(item.uvIndex).label.toLowerCase(Locale.getDefault());
        uvPart = new WeatherSummary(Strings.join(" ", "UV index", String.valueOf(item.uvIndex), "or", uvLevelText));
      }
      // A UV part needs an index above 0 and a level at or above High in the enum order.
      if (uvPart != null && uvLevel.ordinal() >= UvLevel.High.ordinal()) {
        if (verbosity == Verbosity.Verbose || lengthOf(outputParts) + uvPart.headline.length() < maxLength) {
          outputParts.add(uvPart);
        }
      }
      break;
    }

    // Temperature (in verbose mode only)
    if (verbosity == Verbosity.Verbose) {
      // The first observation's twelve-interval period picks the kind: a night start describes
      // lows, anything else describes highs.
      DayPeriod tod = TimeOfDay.getTimeOfDay(Interval.ByTwelve, observations.get(0).start);
      TemperatureExtremes.TemperatureKind tempKind =
          tod == DayPeriod.Night
              ? TemperatureExtremes.TemperatureKind.Low
              : TemperatureExtremes.TemperatureKind.High;
      TemperatureSummary.addTemperatureLines(observations, tempKind, outputParts);
    }
  }

  public static void showDescription(View parent, WeatherState state, long startMs) {
    TextView line1View = parent.findViewById(R.id.weather_today_description_line_1);
    TextView line2View = parent.findViewById(R.id.weather_today_description_line_2);
    String line1 = "";
    String line2 = "";
    String subDescription = "";

    Context context = parent.getContext();

    List<WeatherSummary> descriptionParts = new ArrayList<>();
    // The end is 12 h 15 min after the start, that is 44,100,000 ms.
    long endMs = startMs + 12 * 60 * 60 * 1000 + 15 * 60 * 1000;
    addDescriptionParts(context, state, startMs, endMs, Verbosity.Concise, descriptionParts);
    if (!descriptionParts.isEmpty()) {
      WeatherSummary summary = descriptionParts.get(0);
      // The first part prefers its detail over its headline for line one, and its footer starts
      // line two.
      line1 = summary.detail.isEmpty() ? summary.headline : summary.detail;
      subDescription = descriptionParts.get(0).footer;
    }
    // The headlines of every later part are appended to line two with ". " as the separator.
    for (int i = 1; i < descriptionParts.size(); i++) {
      subDescription = Strings.join(". ", subDescription, descriptionParts.get(i).headline);
    }
    if (!subDescription.isEmpty()) {
      subDescription += ".";
    }
    line2 = subDescription;

    line1View.setText(line1);
    // Line two is hidden with GONE rather than shown empty.
    if (!line2.isEmpty()) {
      line2View.setText(line2);
      line2View.setVisibility(View.VISIBLE);
    } else {
      line2View.setVisibility(View.GONE);
    }
  }
}
