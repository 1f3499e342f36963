/*
 * Stand-in for the Leonids particle library, which no registry here serves. It animates no
 * particles: emit shows the drawable once at the point it emits from, for the particles' time to
 * live, and removes it. The setters only keep the calls the game makes.
 */
package com.plattysoft.leonids;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;

public class ParticleSystem {

	private final ViewGroup parent;
	private final Drawable drawable;
	private final long timeToLive;

	public ParticleSystem(ViewGroup parent, int maxParticles, Drawable drawable, long timeToLive) {
		this.parent = parent;
		this.drawable = drawable;
		this.timeToLive = timeToLive;
	}

	public ParticleSystem setScaleRange(float minScale, float maxScale) {
		return this;
	}

	public ParticleSystem setSpeedRange(float minSpeed, float maxSpeed) {
		return this;
	}

	public ParticleSystem setAcceleration(float acceleration, int angle) {
		return this;
	}

	public ParticleSystem setRotationSpeedRange(float minSpeed, float maxSpeed) {
		return this;
	}

	public ParticleSystem setFadeOut(long duration, Interpolator interpolator) {
		return this;
	}

	public void emit(int emitterX, int emitterY, int particlesPerSecond, int emittingTime) {
		final ImageView particle = new ImageView(parent.getContext());
		particle.setImageDrawable(drawable);
		parent.addView(particle, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		particle.setX(emitterX - drawable.getIntrinsicWidth() / 2f);
		particle.setY(emitterY - drawable.getIntrinsicHeight() / 2f);
		particle.postDelayed(new Runnable() {
			@Override
			public void run() {
				parent.removeView(particle);
			}
		}, timeToLive);
	}
}
