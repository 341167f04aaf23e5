/*
 * Animation listener that hides the SlidingPanel when its closing slide has finished.
 */
package com.mivorio.dev86290.app246320;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the SlidingPanel once its closing slide has run.
 */
final class HideAnimationListener implements Animation.AnimationListener
{
	final SlidingPanel panel;

	HideAnimationListener(SlidingPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public final void onAnimationStart(Animation animation)
	{
	}

	@Override
	public final void onAnimationEnd(Animation animation)
	{
		// GONE rather than INVISIBLE, so the closed panel takes no space in the layout.
		panel.setVisibility(View.GONE);
	}

	@Override
	public final void onAnimationRepeat(Animation animation)
	{
	}
}
