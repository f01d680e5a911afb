/*
 * Supplies an Animation.AnimationListener whose three callbacks all do nothing, for places that
 * need a listener but no reaction.
 */
package com.valsaro.services.nameid.ui.animation

import android.view.animation.Animation

class AnimationListenerAdapter : Animation.AnimationListener {
    override fun onAnimationEnd(animation: Animation) {}
    override fun onAnimationStart(animation: Animation) {}
    override fun onAnimationRepeat(animation: Animation) {}
}
