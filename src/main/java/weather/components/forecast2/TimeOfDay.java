/*
 * Maps times to DayPeriod slots at three-, six- or twelve-hour granularity, and compares or lists
 * them. getTimeOfDay computes a three-hour index and projects it by ordinal onto a block of
 * DayPeriod constants, so results depend on DayPeriod's declaration order. getSlots lists the
 * three-hour slots a range touches and folds adjacent pairs into wider named periods.
 */
package weather.components.forecast2;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class TimeOfDay {

    public static DayPeriod getTimeOfDay(final Interval level, final long time) {
        int hours3Index;

        {
            final long r2 = 24 * 60 * 60 * 1000;
            // Adding one day keeps times down to a day before the reference non-negative, so the
            // division counts whole three-hour steps. For example, time 7h gives 31h / 3h = 10.
            hours3Index = (int) ((time + r2) / (3 * 60 * 60 * 1000) % (24 * 60 * 60 * 1000));
        }
        switch (level) {
            case BySix: {
                // Two three-hour steps make one six-hour slot, counted from Overnight. Index 10
                // gives 5, then (5 + 4) % 4 = 1, the constant after Overnight.
                int hours123 = hours3Index / 2;
                hours123 = (hours123 + 4) % 4;
                return DayPeriod.values()[DayPeriod.Overnight.ordinal() + hours123];
            }
            case ByThree: {
                // Uses the first eight DayPeriod constants; index 10 picks constant 2.
                return DayPeriod.values()[hours3Index % 8];
            }
            case ByTwelve: {
                // Shifts back two steps and splits into halves of four. Index 10 gives (8 + 8) / 4
                // = 4, even, so Day. Index 14 gives 20 / 4 = 5, odd, so the constant after Day.
                return DayPeriod.values()[DayPeriod.Day.ordinal() + (((hours3Index - 2) + 8) / 4) % 2];
            }
            default: {
                throw new InvalidParameterException("Level must be non null");
            }
        }
    }

    private static boolean isDaySlot(final DayPeriod time) {
        return time.ordinal() >= DayPeriod.AfterMidnight.ordinal() && time.ordinal() <= DayPeriod.LateEvening.ordinal();
    }

    public static boolean isSameSlot(final Interval level, final long time1, final long time2) {
        return getTimeOfDay(level, time1) == getTimeOfDay(level, time2);
    }


    public static DayPeriod[] getSlots(final long time1, final long time2) {
        List<DayPeriod> z = new ArrayList<DayPeriod>(Arrays.asList(getSlotsInRange(Interval.ByThree, time1, time2)))
                , z2 = new ArrayList<DayPeriod>()
                ;

        // join adjacent three-hour slots into six-hour slots
        for (int i = 0; i < z.size(); i++) {
            DayPeriod tod = z.get(i);

            DayPeriod replacement = null;
            if (i < z.size() - 1) {

                DayPeriod tod2 = z.get(i+1);

                // A pair is folded only with the earlier slot first, and i++ skips the folded
                // second slot. EarlyMorning, LateMorning, EarlyAfternoon, LateAfternoon becomes
                // Morning, Afternoon here, and Day in the next pass.
                if(isDaySlot(tod) && isDaySlot(tod2)){
                    if(tod == DayPeriod.EarlyMorning && tod2 == DayPeriod.LateMorning){
                        replacement = DayPeriod.Morning;
                    }

                    if(tod == DayPeriod.EarlyAfternoon && tod2 == DayPeriod.LateAfternoon){
                        replacement = DayPeriod.Afternoon;
                    }

                    if(tod == DayPeriod.EarlyEvening && tod2 == DayPeriod.LateEvening){
                        replacement = DayPeriod.Evening;
                    }

                    if(tod == DayPeriod.AfterMidnight && tod2 == DayPeriod.BeforeMorning){
                        replacement = DayPeriod.Overnight;
                    }
                }
            }
            if(replacement != null){
                z2.add(replacement);
                i++;
            } else {
                z2.add(tod);
            }
        }
        z.clear();
        z.addAll(z2);
        z2.clear();
        // join adjacent six-hour slots into twelve-hour slots
        for (int i = 0; i < z.size(); i++) {
            DayPeriod tod = z.get(i);

            DayPeriod replacement = null;
            if (i < z.size() - 1) {

                DayPeriod tod2 = z.get(i+1);

                if(isNightSlot(tod) && isNightSlot(tod2)){
                    if(tod == DayPeriod.Evening && tod2 == DayPeriod.Overnight){
                        replacement = DayPeriod.Night;
                    }

                    if(tod == DayPeriod.Morning && tod2 == DayPeriod.Afternoon){
                        replacement = DayPeriod.Day;
                    }
                }
            }
            if(replacement != null){
                z2.add(replacement);
                i++;
            } else {
                z2.add(tod);
            }
        }
        return z2.toArray(new DayPeriod[z2.size()]);
    }

    private static boolean isNightSlot(final DayPeriod time) {
        return time.ordinal() >= DayPeriod.Overnight.ordinal() && time.ordinal() <= DayPeriod.Evening.ordinal();
    }

    private static DayPeriod[] getSlotsInRange(final Interval level, final long time1, final long time2) {
        long time = time1;
        // A LinkedHashSet keeps slots in first-seen order and drops repeats. If time1 is after
        // time2, only time2's slot is returned.
        Set<DayPeriod> slotSet = new LinkedHashSet<DayPeriod>();
        while(time <= time2){
            DayPeriod tod = getTimeOfDay(level, time);
            slotSet.add(tod);
            // Steps by the level's own width: three hours for ByThree, six for BySix, twelve for
            // ByTwelve.
            final long r1 = level == Interval.ByThree ? 3 * 60 * 60 * 1000 : level == Interval.BySix ? 6 * 60 * 60 * 1000: 12 * 60 * 60 * 1000;
            time += r1;
        }
        // The slot holding time2 is touched too, even when a step from time1 passes it.
        slotSet.add(getTimeOfDay(level, time2));
        return slotSet.toArray(new DayPeriod[slotSet.size()]);
    }
}
