package com.rs.autokiller;

import android.view.animation.Animation;

/**
 * When the status text has slid out, it gets the new text and slides back in.
 */
final class SlideAnimationListener implements Animation.AnimationListener {
	private final MainActivity_old activity;
	private final String text;
	private final Animation slideIn;

	SlideAnimationListener(MainActivity_old activity, String text, Animation slideIn) {
		this.activity = activity;
		this.text = text;
		this.slideIn = slideIn;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.statusText.setText(text);
		activity.statusText.startAnimation(slideIn);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
