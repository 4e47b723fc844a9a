/*
 * Keeps the onboarding state in the "Onboarding.Settings" SharedPreferences file. For each key it
 * stores a PromptState name, a usage counter with its own timestamp, and one global last-prompt
 * timestamp. Each read and write is done under one shared lock, so that read-modify-write steps
 * such as incrementCount and advanceState do not interleave within the process.
 */
package weather.components.onboarding;

import android.content.Context;
import android.content.SharedPreferences;

import elrivik.util.Formatter;

public final class OnboardingStore {
    /**
     * A single monitor for every access to the preferences file.
     */
    private static final Object lock = new Object();

    public static void markAlreadyAsked(Context context, String key) {
        advanceState(context, key, PromptState.AlreadyAsked);
    }

    public static void markRecommended(Context context, String key) {
        advanceState(context, key, PromptState.Recommend);
    }

    public static boolean isRecommended(Context context, String key) {
        return getState(context, key) == PromptState.Recommend;
    }

    // The stored state only ever moves forward: Idle -> Recommend -> AlreadyAsked.
    private static void advanceState(Context context, String key, PromptState promptState) {
        synchronized (lock) {
            PromptState state = getState(context, key);
            // A request for a lower state keeps the stored one. For example, asking for Recommend
            // when AlreadyAsked is stored leaves AlreadyAsked in place.
            if (promptState.ordinal() < state.ordinal()) {
                promptState = state;
            }
            // Nothing is written when the state would not change.
            if (state != promptState) {
                synchronized (lock) {
                    context.getSharedPreferences("Onboarding.Settings", Context.MODE_PRIVATE).edit().putString(key, promptState.name()).apply();
                }
            }
        }
    }

    // Counts at most once per 23 hours.
    public static int incrementCount(Context context, String key) {
        // The counter and its timestamp live under derived keys, such as "Status.Location.Count"
        // and "Status.Location.Timestamp". A missing timestamp reads as 0.
        String countKey = key.concat(".Count");
        String timestampKey = key.concat(".Timestamp");
        synchronized (lock) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("Onboarding.Settings", Context.MODE_PRIVATE);
            long timestamp = sharedPreferences.getLong(timestampKey, 0);
            int i = sharedPreferences.getInt(countKey, 0);
            if (Formatter.hasElapsed(timestamp, 82800000)) {
                // The counter is capped at 2147483646, one below Integer.MAX_VALUE, so that i + 1
                // cannot overflow.
                i = Math.min(2147483646, i + 1);
                sharedPreferences.edit().putLong(timestampKey, System.currentTimeMillis()).putInt(countKey, i).apply();
            }
            // Returns the stored count, even when the 23-hour window blocked the increment.
            return i;
        }
    }

    public static int getCount(Context context, String key) {
        String countKey = key.concat(".Count");
        synchronized (lock) {
            return context.getSharedPreferences("Onboarding.Settings", Context.MODE_PRIVATE).getInt(countKey, 0);
        }
    }

    /**
     * One timestamp shared by all prompts, used by hasDayPassed to space out dialogs of any kind.
     */
    static void saveLastTimestamp(Context context) {
        long currentTimeMillis = System.currentTimeMillis();
        synchronized (lock) {
            context.getSharedPreferences("Onboarding.Settings", Context.MODE_PRIVATE).edit().putLong("Onboarding.Last.Timestamp", currentTimeMillis).apply();
        }
    }

    private static long getLastTimestamp(Context context) {
        long timestamp;
        synchronized (lock) {
            timestamp = context.getSharedPreferences("Onboarding.Settings", Context.MODE_PRIVATE).getLong("Onboarding.Last.Timestamp", 0);
        }
        return timestamp;
    }

    private static PromptState getState(Context context, String key) {
        PromptState promptState;
        synchronized (lock) {
            // A missing key reads as Idle. A stored name that is not a PromptState constant makes
            // valueOf throw, and that also falls back to Idle.
            String name = context.getSharedPreferences("Onboarding.Settings", Context.MODE_PRIVATE).getString(key, PromptState.Idle.name());
            try {
                promptState = PromptState.valueOf(name);
            } catch (Exception exception) {
                exception.printStackTrace();
                promptState = PromptState.Idle;
            }
        }
        return promptState;
    }

    // True when at least 23 hours have passed since the last prompt.
    static boolean hasDayPassed(Context context) {
        return Formatter.hasElapsed(getLastTimestamp(context), 82800000);
    }
}
