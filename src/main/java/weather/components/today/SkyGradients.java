/*
 * Holds fixed ARGB colour tables for the today sky. There are four day and four night background
 * colours, plus three-colour sets for clear, cloudy, precipitation and freezing conditions by day
 * and by night. The last entry of each three-colour set is Color.TRANSPARENT. The arrays are
 * static and package-visible, so code in this package reads them directly by index.
 */
package weather.components.today;

import android.graphics.Color;

public final class SkyGradients
{
    static final int[] dayBackgrounds = new int[]
    {
            0xFF0288CC, 0xFF607D8B, 0xFF4477B1, 0xFF6B82B1
    };

    static final int[] nightBackgrounds = new int[]
    {
            0xFF0647A8, 0xFF1C2030, 0xFF182A4E, 0xFF3A4061
    };

    static final int[] dayClearColors = new int[]
    {
            0xFF34AA63, 0xFF00794D, Color.TRANSPARENT
    };

    static final int[] dayCloudyColors = new int[]
    {
            0xFF469867, 0xFF00796B, Color.TRANSPARENT
    };

    static final int[] dayPrecipColors = new int[]
    {
            0xFF266C86, 0xFF006064, Color.TRANSPARENT
    };

    static final int[] dayFreezingColors = new int[]
    {
            0xFF80A0D8, 0xFFD7E3F4, Color.TRANSPARENT
    };

    static final int[] nightClearColors = new int[]
    {
            0xFF22273C, 0xFF003380, Color.TRANSPARENT
    };

    static final int[] nightCloudyColors = new int[]
    {
            0xFF293461, 0xFF456896, Color.TRANSPARENT
    };

    static final int[] nightPrecipColors = new int[]
    {
            0xFF0C2553, 0xFF365784, Color.TRANSPARENT
    };

    static final int[] nightFreezingColors = new int[]
            {
                    0xFF5F8DD3, 0xFFD7D7F4, Color.TRANSPARENT
            };
}
