/*
 * Shows weather alerts in a ViewFlipper that cycles one text view per alert. updateAlerts compares
 * the incoming warnings with the last shown list by text and detail, and rebuilds the views only
 * on a change. The panel is shown only while alerts exist. setAlerts picks the background colour
 * from the alert levels and makes the panel open details when any alert carries detail text.
 */
package weather.components;

import android.content.res.Resources;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.rainbreak.apps.weather.base.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import weather.components.dialogs.AlertDetailsDialog;
import weather.forecast.Alert;
import weather.forecast.WeatherState;

public final class WeatherAlertsPanel {

    final ViewFlipper flipper;

    private final View root;
    private final View background;

    private boolean hasAlerts = false;
    /**
     * A copy of the last list shown, used as the base for comparison.
     */
    private List<Alert> alerts = new ArrayList<>();

    public WeatherAlertsPanel(final View root) {
        this.root = root;
        this.root.setVisibility(View.GONE);

        this.flipper = (ViewFlipper) root.findViewById(R.id.alerts_flipper);
        this.background = root.findViewById(R.id.weather_alerts_bg);
    }

    public void updateAlerts(final WeatherState weather) {
        final List<Alert> incomingAlerts = weather.cache.warnings;
        // Sizes are compared first and then texts and details position by position, so a reordered
        // list counts as changed. Held alerts need non-null text and detail, because equals is
        // called on them.
        boolean sameAlerts = alerts.size() == incomingAlerts.size();
        if (sameAlerts) {
            for(int i = 0; i < this.alerts.size(); ++i) {
                final Alert alert1 = this.alerts.get(i);
                final Alert alert2 = incomingAlerts.get(i);

                if(!alert1.detail.equals(alert2.detail) || !alert1.text.equals(alert2.text)) {
                    sameAlerts = false;
                    break;
                }
            }
        }
        if (!sameAlerts) {
            setAlerts(this.root, this.flipper, this.background, weather.cache.warnings);
            // Copying keeps the comparison base unchanged if the cache list is modified later.
            this.alerts = weather.cache.warnings.isEmpty() ? new ArrayList<Alert>() : new ArrayList<>(weather.cache.warnings);
            updateFlipper();
        }
        // hasAlerts comes from the stored copy, and flipping is then recomputed with the new
        // value.
        this.hasAlerts = !this.alerts.isEmpty();
        updateFlipper();
        this.root.setVisibility(this.hasAlerts ? View.VISIBLE : View.GONE);
    }

    final void updateFlipper() {
        // Flipping needs at least two children, so a single alert stays still.
        if (this.hasAlerts && (this.flipper.getChildCount() >= 2)) {
            if(!this.flipper.isFlipping()) this.flipper.startFlipping();
        } else {
            this.flipper.stopFlipping();
        }
    }

    private static void setAlerts(final View root, final ViewFlipper flipper, final View background, final List<Alert> alerts) {
        flipper.removeAllViews();

        String detailText = "";
        // With an empty list the flipper is only cleared, and click handling and colour keep their
        // earlier state. updateAlerts hides the panel in that case.
        if(!alerts.isEmpty()) {
            boolean hasWarning = false;
            for (int i = 0, n = alerts.size(); i < n; ++i) {
                final Alert alert = alerts.get(i);
                String text = alert.text;
                // Numbers are added only when there are several alerts, for example the third of
                // four becomes "text (3/4)".
                if (n > 1) {
                    text = String.format(Locale.getDefault(), "%s (%d/%d)", text, i + 1, n);
                }

                final TextView textView = (TextView) LayoutInflater.from(flipper.getContext()).inflate(R.layout.alerts_item, flipper, false);
                textView.setText(text);
                flipper.addView(textView);

                // The first non-empty detail is kept, and details of later alerts aren't reachable
                // from the panel.
                if(!TextUtils.isEmpty(alert.detail) && TextUtils.isEmpty(detailText)) {
                    detailText = alert.detail;
                }
                // Any Warning-level alert switches the whole panel to the alert colour.
                hasWarning |= (alert.level == Alert.AlertLevel.Warning);
            }

            if(TextUtils.isEmpty(detailText)) {
                root.setOnClickListener(null);
                root.setClickable(false);
            } else {
                root.setClickable(true);
                root.setOnClickListener(new AlertDetailsDialog.Content(detailText, root));
            }
            int bgColor;
            if (!hasWarning) {
                bgColor = background.getContext().getResources().getColor(R.color.infoBackground);
            } else {
                bgColor = background.getContext().getResources().getColor(R.color.alertBackground);
            }
            // A CardView draws its rounded background itself, so its colour goes through
            // setCardBackgroundColor instead of replacing the background.
            if(background instanceof CardView) {
                ((CardView)background).setCardBackgroundColor(bgColor);
            } else {
                background.setBackgroundColor(bgColor);
            }
        }
    }

}
