/*
 * Supplies the Lifetime; the implementations here return null before onCreate and after onDestroy.
 */
package app.lifecycle;

public interface LifetimeOwner
{
    Lifetime getLifetime();
}
