/*
 * Holds the prepared content of a timeline widget, with each field bound to a preference key. The
 * five item lists run in parallel: index i in every list describes the same entry. They must
 * therefore stay the same length, and the renderer takes the entry count from the precipitation
 * list.
 */
package weather.widgets.background;

import java.util.ArrayList;
import java.util.List;

import app.prefs.PreferenceField;

public final class TimelineData {

  @PreferenceField(key = "Widget.Timeline.Timestamp")
  public long timestamp;

  @PreferenceField(key = "Widget.Timeline.Show.Current")
  public boolean showCurrent = false;

  /**
   * Carries no preference key, unlike the fields around it; loadData replaces this default with a
   * computed background.
   */
  public CardBackground cardBackground = new CardBackground(false, 0 , 0 , 0);

  @PreferenceField(key = "Widget.Timeline.Alerts")
  public boolean alerts = false;

  @PreferenceField(key = "Widget.Timeline.Address")
  public String address = "";

  @PreferenceField(key = "Widget.Timeline.Description")
  public String description = "";

  /**
   * Entry 0 holds the condition text when a current entry is shown; otherwise it holds a
   * subclass-supplied label.
   */
  @PreferenceField(key = "Widget.Timeline.Item.Labels", elementType = String.class)
  public final List<String> itemLabels = new ArrayList<>();

  @PreferenceField(key = "Widget.Timeline.Item.Descs", elementType = String.class)
  public final List<String> itemDescs = new ArrayList<>();

  @PreferenceField(key = "Widget.Timeline.Item.Descs2", elementType = String.class)
  public final List<String> itemDescs2 = new ArrayList<>();

  @PreferenceField(key = "Widget.Timeline.Item.CloudId", elementType = Integer.class)
  public final List<Integer> itemCloudIds = new ArrayList<>();

  @PreferenceField(key = "Widget.Timeline.Item.PrecipId", elementType = Integer.class)
  public final List<Integer> itemPrecipIds = new ArrayList<>();
}
