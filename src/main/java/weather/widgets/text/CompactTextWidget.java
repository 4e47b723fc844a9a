/*
 * Compact text widget with type code 105. It reuses TextWidget's final loadData and renders
 * widget_text with the same six fields that TextWidget sets.
 */
package weather.widgets.text;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.rainbreak.apps.weather.base.R;

public final class CompactTextWidget extends TextWidget {

    public CompactTextWidget() {
        super(105);
    }

    @Override
    final protected RemoteViews buildViews(Context appContext, Object config, Object data) {
        // Casts the stored data to WidgetData and passes it to this class's toRemoteViews.
        return toRemoteViews(appContext, (WidgetData) data);
    }

    @Override
    final protected RemoteViews toRemoteViews(Context appContext, WidgetData widget) {
        RemoteViews rv = new RemoteViews(appContext.getPackageName(), R.layout.widget_text);
        rv.setImageViewResource(R.id.widget_ic_cloud, widget.cloudIconId);
        rv.setImageViewResource(R.id.widget_ic_precip, widget.precipIconId);
        rv.setTextViewText(R.id.widget_title, widget.title);
        rv.setTextViewText(R.id.widget_description, widget.description);
        rv.setTextViewText(R.id.widget_temperature, widget.temperature);
        // With no alerts, the warning view is removed from the layout (GONE), not just hidden.
        rv.setViewVisibility(R.id.widget_warning, widget.hasAlerts ? View.VISIBLE : View.GONE);
        return rv;
    }
}
