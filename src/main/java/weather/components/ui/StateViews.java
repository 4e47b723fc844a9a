/*
 * Static helpers for screen state and scroll position. showState switches three views so that one
 * matches the given state, and only changes a visibility when it actually differs.
 * resetScrollExcept scrolls the direct children of a group back to the top, leaving one chosen
 * child alone.
 */
package weather.components.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * A helper for managing application state in views
 */
public final class StateViews {

    /**
     * Skips setVisibility when the value is already current, avoiding needless work.
     */
    private static void setVisibilityIfChanged(final View view, final int visibility) {
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Ready shows readyView and Error shows errorView; both fall through to hide inProgressView.
     * InProgress hides the other two and returns early so that its own view stays visible.
     */
    public static void showState(final View readyView, final View errorView, final View inProgressView, final ViewState state) {

        switch (state) {
            case Ready:
                setVisibilityIfChanged(readyView, View.VISIBLE);
                setVisibilityIfChanged(errorView, View.GONE);
                break;
            case Error:
                setVisibilityIfChanged(readyView, View.GONE);
                setVisibilityIfChanged(errorView, View.VISIBLE);
                break;
            case InProgress:
                setVisibilityIfChanged(readyView, View.GONE);
                setVisibilityIfChanged(errorView, View.GONE);
                setVisibilityIfChanged(inProgressView, View.VISIBLE);
                return;
            default:
                // Any other value leaves all three views as they are.
                return;
        }

        setVisibilityIfChanged(inProgressView, View.GONE);
    }


    /**
     * Reset the scroll position of the children of @p viewGroup, except
     * the exemptView
     *
     * @param viewGroup A view to reset the children scroll offset for
     */
    public static void resetScrollExcept(final ViewGroup viewGroup, final View exemptView) {
        // Only direct children are visited; nested descendants keep their scroll position.
        final int numChildren = viewGroup.getChildCount();

        for (int i = 0; i < numChildren; ++i) {
            final View childView = viewGroup.getChildAt(i);

            // The exempt view is matched by identity; passing null resets every child.
            if (childView != exemptView) {
                // A RecyclerView is reset by scrolling to its first item, while other views have
                // their scrollY set to 0.
                if (childView instanceof RecyclerView) {
                    ((RecyclerView) childView).scrollToPosition(0);
                } else {
                    childView.setScrollY(0);
                }
            }
        }

    }

    public enum ViewState {
        InProgress,
        Ready,
        Error
    }
}
