/*
 * Per-provider widget logic that stores each widget's header config and typed data in one
 * preference file, keyed by provider id and widget id, and turns them into RemoteViews. saveConfig
 * and loadConfig handle the fixed header keys. readData and readConfig fill new instances of the
 * subclass's data and config classes from the same file through PreferenceBinder. updateWidget
 * loads the header and, only when it matches the current format and version, builds views through
 * the subclass and attaches a tap intent; otherwise it shows a blank or broken layout.
 */
package weather.widgets.providers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import com.rainbreak.apps.weather.base.R;

import java.util.Locale;

import app.prefs.PreferenceBinder;
import elrivik.geo.GeoPoint;
import weather.components.ActivityHome;
import weather.forecast.WeatherState;

public abstract class WidgetHandler<ConfigType, DataType>
{
    public static WidgetConfig createConfig(final boolean fixedAddress, final GeoPoint coordinates, final String address)
    {
        return new WidgetConfig(fixedAddress, coordinates, address);
    }

    /**
     * Doubles are stored as their raw long bits, and a missing key reads back as NaN.
     */
    private static double readDouble(final SharedPreferences prefs, final String key)
    {
        return Double.longBitsToDouble(prefs.getLong(key, Double.doubleToRawLongBits(Double.NaN)));
    }

    private static void putDouble(final SharedPreferences.Editor editor, final String key, final double value)
    {
        editor.putLong(key, Double.doubleToRawLongBits(value));
    }

    public static void saveConfig(final SharedPreferences prefs, final WidgetConfig widgetConfig)
    {
        final SharedPreferences.Editor editor = prefs
                .edit()
                .putInt("header_key_format", widgetConfig.format)
                .putInt("header_key_version", widgetConfig.version)
                .putBoolean("header_key_fixed_address", widgetConfig.fixedAddress)
                .putString("header_key_address", widgetConfig.address);

        // A missing or invalid location is stored as NaN, so loadConfig turns it back into a null
        // location.
        if (widgetConfig.location != null && widgetConfig.location.isValid())
        {
            putDouble(editor, "header_key_latitude", widgetConfig.location.latitude);
            putDouble(editor, "header_key_longitude", widgetConfig.location.longitude);
            putDouble(editor, "header_key_altitude", widgetConfig.location.altitude);
        }
        else
        {
            putDouble(editor, "header_key_latitude", Double.NaN);
            putDouble(editor, "header_key_longitude", Double.NaN);
            putDouble(editor, "header_key_altitude", Double.NaN);
        }

        editor.apply();
    }

    public static WidgetConfig loadConfig(final SharedPreferences prefs)
    {
        // The value is 0 when the key is missing, as in a file never written or one emptied by
        // clearPreferences.
        final int format = prefs.getInt("header_key_format", 0);
        final int version = prefs.getInt("header_key_version", 0);

        if (format == 2)
        {
            final boolean fixedAddress = prefs.getBoolean("header_key_fixed_address", false);
            final String address = prefs.getString("header_key_address", "");

            final double latitude = readDouble(prefs, "header_key_latitude");
            final double longitude = readDouble(prefs, "header_key_longitude");
            final double altitude = readDouble(prefs, "header_key_altitude");
            final GeoPoint coordinates = new GeoPoint(latitude, longitude, altitude);

            // When the rebuilt point reports that it is not valid, the config's location is null.
            return new WidgetConfig(
                    format,
                    version,
                    fixedAddress,
                    !coordinates.isValid() ? null : coordinates,
                    address);
        }

        // Any format other than 2 keeps only format and version, and updateWidget then shows blank
        // for format 0 and broken for the rest.
        return new WidgetConfig(format, version, false, null, "Unknown");
    }

    final private int providerId;
    final private Class<ConfigType> configClass;
    final private Class<DataType> dataClass;

    protected WidgetHandler(final int providerId, final Class<ConfigType> configClass, final Class<DataType> dataClass)
    {
        this.providerId = providerId;
        this.configClass = configClass;
        this.dataClass = dataClass;
    }

    public final SharedPreferences getPreferences(final Context context, final int appWidgetId)
    {
        // Example: provider 4 and widget 17 use the file storage_widget_data_4_17, and
        // Locale.ENGLISH keeps the digits ASCII.
        return context.getSharedPreferences(String.format(Locale.ENGLISH, "storage_widget_data_%d_%d", providerId, appWidgetId), Context.MODE_PRIVATE);
    }

    public abstract DataType loadData(Context context, ConfigType config, WeatherState weatherData);

    protected abstract RemoteViews buildViews(Context context, ConfigType config, DataType state);

    final DataType readData(final SharedPreferences prefs)
    {
        try
        {
            // The data class needs an accessible no-arg constructor, and any failure here is
            // rethrown unchecked.
            return PreferenceBinder.load(prefs, dataClass.newInstance());
        }
        catch (final Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    final void clearPreferences(final Context context, final int appWidgetId)
    {
        getPreferences(context, appWidgetId)
                .edit()
                .clear()
                .apply();
    }

    public final ConfigType readConfig(final SharedPreferences prefs)
    {
        try
        {
            // This returns null when the handler has no config class.
            return configClass != null ? PreferenceBinder.load(prefs, configClass.newInstance()) : null;
        }
        catch (final Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public final void updateWidget(final Context context, final int appWidgetId)
    {
        final AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.getAppWidgetOptions(appWidgetId);

        final SharedPreferences prefs = getPreferences(context, appWidgetId);
        final WidgetConfig widgetConfig = loadConfig(prefs);

        final RemoteViews views;
        // Format 2 and version 134 are the values WidgetConfig's short constructor writes, so only
        // configs saved through createConfig reach the subclass.
        if (widgetConfig.format == 2 && widgetConfig.version == 134)
        {
            final DataType state = readData(prefs);

            final ConfigType config = readConfig(prefs);
            views = buildViews(context, config, state);

            // Only a fixed-address widget passes its coordinates; otherwise the home activity gets
            // just the address.
            final Intent intent = ActivityHome.createIntentForQuery(
                    context,
                    widgetConfig.fixedAddress ? widgetConfig.location : null,
                    widgetConfig.address);
            // The widget id as request code keeps each widget's pending intent separate, and
            // FLAG_CANCEL_CURRENT replaces any older one with this intent.
            views.setOnClickPendingIntent(R.id.widget_root, PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        }
        else
        {
            // Unknown or previous version of widget config
            if (widgetConfig.format == 0)
            {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_blank);
            }
            else
            {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_broken);
            }
        }

        manager.updateAppWidget(appWidgetId, views);
    }
}
