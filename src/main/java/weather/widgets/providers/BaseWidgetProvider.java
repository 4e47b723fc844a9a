/*
 * Base app-widget provider that looks up the handler registered for its concrete subclass and
 * forwards widget lifecycle events to it. Updates and size changes rebuild each widget's views,
 * and deletion empties each widget's per-id preference file. Restore moves every old id's stored
 * contents to its new id. Enabling asks the scheduler for a location update, and disabling asks it
 * to resync schedules. When no handler is registered for the subclass, updates, option changes,
 * deletions and restores do nothing beyond the base class.
 */
package weather.widgets.providers;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.prefs.PreferenceBinder;
import weather.service.WeatherScheduler;
import weather.widgets.WidgetRegistry;

abstract public class BaseWidgetProvider extends AppWidgetProvider
{
    @Override
    public void onRestored(final Context context, final int[] oldIds, final int[] newIds)
    {
        // Restore pairs ids by index, so the contents stored under oldIds[i] move to newIds[i] and
        // both arrays are walked with the same index.
        final WidgetHandler widgetHandler = WidgetRegistry.getHandler(getClass());
        if (widgetHandler != null)
        {
            // A new id may equal an old one of the list, so every old file is read and cleared
            // before any new one is written.
            final WidgetConfig[] oldConfig = new WidgetConfig[oldIds.length];
            final Object[] oldData = new Object[oldIds.length];
            final Object[] oldCustom = new Object[oldIds.length];

            for (int i = 0; i < oldIds.length; i++)
            {
                final int oldId = oldIds[i];

                final SharedPreferences oldStorage = widgetHandler.getPreferences(context, oldId);
                // An id that never got a config reads back as format 0, and copying that to the
                // new id makes updateWidget show the blank layout there.
                oldConfig[i] = WidgetHandler.loadConfig(oldStorage);

                oldData[i] = widgetHandler.readData(oldStorage);
                oldCustom[i] = widgetHandler.readConfig(oldStorage);

                widgetHandler.clearPreferences(context, oldId);
            }

            for (int i = 0; i < oldIds.length; i++)
            {
                final int newId = newIds[i];

                // Spawn new storage, migrating whatever we know to restore.
                final SharedPreferences newStorage = widgetHandler.getPreferences(context, newId);
                WidgetHandler.saveConfig(newStorage, oldConfig[i]);

                // This is null when the handler has no config class, so there is nothing extra to
                // persist.
                if (oldCustom[i] != null)
                {
                    PreferenceBinder.persist(newStorage, oldCustom[i]);
                }

                PreferenceBinder.persist(newStorage, oldData[i]);
            }
        }
    }

    @Override
    public void onEnabled(final Context context)
    {
        super.onEnabled(context);
        // The first widget of this provider asks for weather, as the configuration screens do.
        WeatherScheduler.requestLocationUpdate(context);
    }

    @Override
    public void onDisabled(final Context context)
    {
        super.onDisabled(context);
        // This runs when the last widget of this provider is removed, so the schedules can be
        // recomputed without it.
        WeatherScheduler.syncSchedules(context);
    }

    @Override
    public void onDeleted(final Context context, final int[] appWidgetIds)
    {
        final WidgetHandler widgetHandler = WidgetRegistry.getHandler(getClass());
        if (widgetHandler != null)
        {
            for (final int appWidgetId : appWidgetIds)
            {
                // Each widget has its own preference file named from the provider id and the
                // widget id, and removing the widget empties that file.
                widgetHandler.clearPreferences(context, appWidgetId);
            }
        }

        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onAppWidgetOptionsChanged(
            final Context context,
            final AppWidgetManager appWidgetManager,
            final int appWidgetId,
            final Bundle newOptions)
    {
        final WidgetHandler widgetHandler = WidgetRegistry.getHandler(getClass());
        if (widgetHandler != null)
        {
            // A resize or other option change rebuilds the views for this widget only.
            widgetHandler.updateWidget(context, appWidgetId);
        }
    }

    /**
     * This is final so every subclass rebuilds widgets the same way, and each listed id is rebuilt
     * from its own stored config and data.
     */
    @Override
    final public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds)
    {
        final WidgetHandler widgetHandler = WidgetRegistry.getHandler(getClass());
        if (widgetHandler != null)
        {
            for (final int appWidgetId : appWidgetIds)
            {
                widgetHandler.updateWidget(context, appWidgetId);
            }
        }
    }
}
