/*
 * Holds the card background values a widget renders: whether the background shows, its tint color,
 * and the resource ids of the cloud and precipitation images. Each value is bound to a preference
 * key.
 */
package weather.widgets.background;

import app.prefs.PreferenceField;

public final class CardBackground {

  @PreferenceField(key = "CardBg.Visible")
  public boolean visible;

  @PreferenceField(key = "CardBg.Color")
  public int color;

  @PreferenceField(key = "CardBg.CloudId")
  public int cloudId;

  @PreferenceField(key = "CardBg.PrecipId")
  public int precipId;

  public CardBackground(boolean visible, int color, int cloudId, int precipId) {
    this.visible = visible;
    this.color = color;
    this.cloudId = cloudId;
    this.precipId = precipId;
  }
}
