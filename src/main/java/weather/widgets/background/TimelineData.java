package weather.widgets.background;

import java.util.ArrayList;
import java.util.List;

import app.prefs.Preference2;

/**
 * Render data for one timeline widget; the five item lists are parallel, with one index per entry,
 * and must stay equal in length.
 */
public final class TimelineData {

  @Preference2(key = "Widget.Timeline.Timestamp")
  public long timestamp;

  @Preference2(key = "Widget.Timeline.Show.Current")
  public boolean showCurrent = false;

  public CardBackground cardBackground = new CardBackground(false, 0 , 0 , 0);

  @Preference2(key = "Widget.Timeline.Alerts")
  public boolean alerts = false;

  @Preference2(key = "Widget.Timeline.Address")
  public String address = "";

  @Preference2(key = "Widget.Timeline.Description")
  public String description = "";

  @Preference2(key = "Widget.Timeline.Item.Labels", elementType = String.class)
  public final List<String> itemLabels = new ArrayList<>();

  @Preference2(key = "Widget.Timeline.Item.Descs", elementType = String.class)
  public final List<String> itemDescs = new ArrayList<>();

  @Preference2(key = "Widget.Timeline.Item.Descs2", elementType = String.class)
  public final List<String> itemDescs2 = new ArrayList<>();

  @Preference2(key = "Widget.Timeline.Item.CloudId", elementType = Integer.class)
  public final List<Integer> itemCloudIds = new ArrayList<>();

  @Preference2(key = "Widget.Timeline.Item.PrecipId", elementType = Integer.class)
  public final List<Integer> itemPrecipIds = new ArrayList<>();
}
