/*
 * Onboarding dialog for the ongoing widget notification. Through ToggleDialogFragment it stores
 * the user's choice in ongoingEnabled.
 */
package weather.components.onboarding;

import com.rainbreak.apps.weather.base.R;

import weather.components.preferences.NotificationPreferences;

public final class WidgetDialogFragment extends ToggleDialogFragment {
    @Override
    protected final int getLayoutId() {
        return R.layout.onboarding_content_widget;
    }

    @Override
    protected final String getPreferenceKey() {
        // This must equal WidgetPrompt.getKey(), so that showing the dialog retires that prompt.
        return "Status.Notifications.Widget";
    }

    @Override
    protected final void setEnabled(NotificationPreferences notificationPreferences, boolean enabled) {
        notificationPreferences.ongoingEnabled = enabled;
    }
}
