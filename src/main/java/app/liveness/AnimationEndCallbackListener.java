/*
 * Adapts a Kotlin no-argument function into a dynamic-animation end listener, so the function runs
 * whenever the animation stops.
 */
package app.liveness;

import androidx.dynamicanimation.animation.DynamicAnimation;

import kotlin.jvm.functions.Function0;

public final class AnimationEndCallbackListener implements DynamicAnimation.OnAnimationEndListener {

    public final Function0 callback;

    @Override // androidx.dynamicanimation.animation.DynamicAnimation.OnAnimationEndListener
    public final void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
        // Fires on every end, whether finished or canceled; the final value and velocity are
        // ignored.
        this.callback.invoke();
    }

    public AnimationEndCallbackListener(Function0 callback) {
        this.callback = callback;
    }
}
