package weather.widgets.background;

import app.prefs.Preference2;

/**
 * Card background settings; BackgroundRenderer ignores color and icon ids when visible is false.
 */
public final class CardBackground {

  @Preference2(key = "CardBg.Visible")
  public boolean visible;

  @Preference2(key = "CardBg.Color")
  public int color;

  @Preference2(key = "CardBg.CloudId")
  public int cloudId;

  @Preference2(key = "CardBg.PrecipId")
  public int precipId;

  public CardBackground(boolean visible, int color, int cloudId, int precipId) {
    this.visible = visible;
    this.color = color;
    this.cloudId = cloudId;
    this.precipId = precipId;
  }
}
