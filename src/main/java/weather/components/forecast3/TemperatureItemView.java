/*
 * Inflates one temperature item, sets a low or high inline icon from the extremes kind, and
 * formats the temperature in the current unit system. It then appends the item to the given
 * parent.
 */
package weather.components.forecast3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rainbreak.apps.weather.base.R;

import elrivik.util.Strings;
import weather.forecast.TemperatureExtremes;
import weather.forecast.UnitFormatter;
import weather.forecast.UnitSystem;

/** Builds temperature item views. */
public final class TemperatureItemView {
  /** Adds a temperature item view to a viewgroup. */
  public static void addTemperatureItem(ViewGroup parent, TemperatureExtremes temperature) {
    // Inflating with attachToRoot false leaves the view detached, so addView at the end is the
    // single attach.
    View item = LayoutInflater.from(parent.getContext()).inflate(
        R.layout.weather_temperature_item, parent, false);
    TextView textView = item.findViewById(R.id.weather_temperature_item_text);
    int icon = temperature.kind == TemperatureExtremes.TemperatureKind.Low
        ? R.drawable.ic_inline_16_low
        : R.drawable.ic_inline_16_high;
    textView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
    String tempString = UnitFormatter.formatTemperatureSymbol(UnitSystem.getCurrent(),
        temperature.temperature, false);
    String feelsLikeString = "";
    // The feels-like text is empty, so the join adds only the temperature.
    textView.setText(Strings.join(" ", tempString, feelsLikeString));
    parent.addView(item);
  }
}
