package weather.components.cards;

import android.content.Context;

/**
 * Allows creating summary descriptions.
 */
public interface Summarizable {

    /**
     * Return a human-friendly description of this item.
     * @param context A Context, from which helper data will be fetched.
     * @return A description.
     */
    String describe(Context context);
}
