package weather.components.today;

import android.animation.Animator;
import android.support.v7.widget.RecyclerView;
import android.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Only appearances are animated, as fades; disappearance, change and persistence finish
 * immediately.
 */
public final class CardItemAnimator extends RecyclerView.ItemAnimator {
    /**
     * Appearance animations waiting for the next run of pending animations.
     */
    private final LinkedHashSet<PendingAnimation> pendingAdds = new LinkedHashSet<>();
    private final LinkedHashSet<PendingAnimation> pendingRemovals = new LinkedHashSet<>();

    /**
     * All pending or running animations
     */
    final LinkedHashSet<PendingAnimation> activeAnimations = new LinkedHashSet<>();

    /**
     * Only reports completion once no animation is pending or running.
     */
    private void finishIfIdle() {
        if (activeAnimations.isEmpty()) dispatchAnimationsFinished();
    }

    @Override
    public final void runPendingAnimations() {
        long timeOffset = 0;
        // Removals run before adds. Each add's start delay is pushed back by the latest removal
        // end, so adds begin once removals finish. If a removal ends at 300 ms, an add with delay
        // 0 starts at 300 ms.
        for (LinkedHashSet<PendingAnimation> queue : Arrays.asList(pendingRemovals, pendingAdds)) {
            // Iterates a copy because entries are removed from the queue inside the loop.
            List<PendingAnimation> animations = new ArrayList<>(queue);
            long delay = timeOffset;
            for (PendingAnimation animation : animations) {
                queue.remove(animation);
                // Perform the actual animation
                animation.runAnimation();
                // Set start delay for view
                animation.animator.setStartDelay(animation.animator.getStartDelay() + timeOffset);
                // Find the total offset for next
                delay = Math.max(delay, animation.animator.getStartDelay() + animation.animator.getDuration());
            }
            timeOffset = delay;
        }
    }

    @Override
    public final boolean animateDisappearance(
            RecyclerView.ViewHolder viewHolder,
            RecyclerView.ItemAnimator.ItemHolderInfo preInfo,
            RecyclerView.ItemAnimator.ItemHolderInfo postInfo
    ) {
        // Disappearing items finish immediately
        dispatchAnimationFinished(viewHolder);
        return false;
    }

    @Override
    public final boolean animateChange(
            RecyclerView.ViewHolder oldHolder,
            RecyclerView.ViewHolder newHolder,
            RecyclerView.ItemAnimator.ItemHolderInfo preInfo,
            RecyclerView.ItemAnimator.ItemHolderInfo postInfo
    ) {
        // When old and new holders are the same, it is only handled once.
        if (newHolder != oldHolder) {
            dispatchAnimationFinished(oldHolder);
            dispatchAnimationFinished(newHolder);
        } else {
            dispatchAnimationFinished(oldHolder);
        }
        // Report the end of all animations if none are left
        finishIfIdle();
        return false;
    }

    @Override
    public final boolean isRunning() {
        return !activeAnimations.isEmpty();
    }

    @Override
    public final boolean animateAppearance(
            RecyclerView.ViewHolder viewHolder,
            RecyclerView.ItemAnimator.ItemHolderInfo preInfo,
            RecyclerView.ItemAnimator.ItemHolderInfo postInfo
    ) {
        // Cancels any earlier animation on this holder so two fades never run on one view.
        endAnimation(viewHolder);
        final long duration = getAddDuration();
        PendingAnimation animation = new PendingAnimation(viewHolder) {
            @Override
            protected void resetView() {
                holder.itemView.setAlpha(1f);
            }

            @Override
            protected void configure(ViewPropertyAnimator s) {
                s.setDuration(duration)
                        .setStartDelay(0)
                        .alpha(1f);
            }
        };
        // The view is hidden right away and stays invisible until its queued fade starts;
        // resetView restores full alpha if it is cancelled first.
        viewHolder.itemView.setAlpha(0f);
        // Queue until the pending animations are run
        pendingAdds.add(animation);
        // Mark as active
        activeAnimations.add(animation);
        // The holder stays in activeAnimations until its fade ends or is cancelled.
        return true;
    }

    @Override
    public final void endAnimation(RecyclerView.ViewHolder holder) {
        // Cancels any other animation, either pending or running
        for (PendingAnimation animation : new ArrayList<>(activeAnimations)) {
            // Iterates a copy because cancelling removes entries from activeAnimations.
            if (animation.holder == holder) animation.cancelAnimation();
        }
    }

    @Override
    public final boolean animatePersistence(
            RecyclerView.ViewHolder viewHolder,
            RecyclerView.ItemAnimator.ItemHolderInfo preInfo,
            RecyclerView.ItemAnimator.ItemHolderInfo postInfo
    ) {
        dispatchAnimationFinished(viewHolder);
        // Report the end of all animations if none are left
        finishIfIdle();
        return false;
    }

    @Override
    public final void endAnimations() {
        // End all pending and running animations
        for (PendingAnimation animation : new ArrayList<>(activeAnimations)) {
            // Iterates a copy because cancelling removes entries from activeAnimations.
            animation.cancelAnimation();
        }
    }

    /**
     * One animation for one holder; animator stays null until runAnimation, which separates queued
     * from running.
     */
    abstract class PendingAnimation {
        public final RecyclerView.ViewHolder holder;
        ViewPropertyAnimator animator = null;

        public PendingAnimation(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        protected abstract void resetView();

        protected abstract void configure(ViewPropertyAnimator s);

        public final ViewPropertyAnimator runAnimation() {
            animator = holder.itemView.animate();
            configure(animator);
            // Add finish listener to finish this animation
            animator.setListener(listener);
            return animator;
        }

        /**
         * A running animator's cancel also fires its end callback, where cleanup happens. A queued
         * one, or one the view animator has not started yet, gets no callback, so it is cleaned up
         * here.
         */
        public final void cancelAnimation() {
            if (animator != null) {
                // Do this way so we trigger the end event
                animator.cancel();
            }
            // Do this without relying on the event
            resetView();
            // The remove result makes cleanup run at most once, whichever path reaches it
            // first.
            if (activeAnimations.remove(this)) {
                pendingAdds.remove(this);
                pendingRemovals.remove(this);
                dispatchAnimationFinished(this.holder);
                finishIfIdle();
            }
        }

        private final Animator.AnimatorListener listener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Guarded by the remove result so a cancelled animation already cleaned up is not
                // finished twice.
                if (activeAnimations.remove(PendingAnimation.this)) {
                    pendingAdds.remove(PendingAnimation.this);
                    pendingRemovals.remove(PendingAnimation.this);
                    // Destroy it
                    dispatchAnimationFinished(holder);
                    finishIfIdle();
                }
                // View.animate() reuses one animator per view, so the listener is detached to keep
                // later animations from calling it.
                animator.setListener(null);
                animator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancel fires before end, so the view is reset while still tracked.
                if (activeAnimations.contains(PendingAnimation.this)) {
                    // Still tracked: reset the view state
                    resetView();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Ignore
            }
        };
    }
}
