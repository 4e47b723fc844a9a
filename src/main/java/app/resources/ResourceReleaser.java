/*
 * Static-only holder whose release method has an empty body, so any number of calls has no effect.
 */
package app.resources;

/**
 * Called when a service ends. The app holds no process-wide resources (each radar session makes and
 * destroys its own RenderScript objects), so there is nothing to free.
 */
public final class ResourceReleaser {
    private ResourceReleaser() {
    }

    public static void release() {
    }
}
