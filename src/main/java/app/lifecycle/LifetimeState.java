/*
 * Ordered stages compared by ordinal, so the declaration order is the lifecycle order.
 */
package app.lifecycle;

public enum LifetimeState
{
    PRECREATE,
    CREATED,
    STARTED,
    RESUMED;

    public static boolean isAtLeast(LifetimeState target, LifetimeState state)
    {
        return (target == null) ? false : ((state == null) ? true : (target.ordinal() >= state.ordinal()));
    }
}
