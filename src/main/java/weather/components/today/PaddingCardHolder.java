package weather.components.today;

import android.view.ViewGroup;

import com.rainbreak.apps.weather.base.R;

import weather.forecast.WeatherState;

/**
 * Padding card shown in the footer of the stream.
 */
public final class PaddingCardHolder extends TodayCardHolder {
    public PaddingCardHolder(ViewGroup parent) {
        super(parent, R.layout.footer_card_padding);
    }

    /**
     * The padding layout is static, so there is nothing to bind.
     */
    @Override
    protected final void bind(WeatherState weather, long updateTime) {
    }
}
