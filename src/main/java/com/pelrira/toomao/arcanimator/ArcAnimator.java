/*
 * Animates a view along a circular arc from its own centre to another view's centre. The
 * constructor works out the geometry once from the window positions of the two centres: the centre
 * of the circle, its radius, the start angle and a signed sweep. A ValueAnimator running from 0 to
 * 1 drives moveTo, which places the view at that fraction of the sweep by changing its
 * translation. The public Animator methods pass through to that ValueAnimator, and its lifecycle
 * events are re-sent to this animator's listeners.
 */
package com.pelrira.toomao.arcanimator;

import android.view.View;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;

/**
 * Moves a view (by its translation) along a circular arc from where it is to the centre of another
 * view. The arc spans the given angle (180 is a half circle) and bows out to the given side.
 * Listeners added here hear the run with this animator as the animation.
 */
public class ArcAnimator extends Animator {

	private final View mTarget;
	/**
	 * The animated value is the fraction of the arc covered, from 0 to 1.
	 */
	private final ValueAnimator mAnimator = ValueAnimator.ofFloat(0f, 1f);
	private final float mBaseTranslationX;
	private final float mBaseTranslationY;
	private final float mStartX;
	private final float mStartY;
	private final float mCenterX;
	private final float mCenterY;
	private final float mRadius;
	private final double mStartAngle;
	private final double mSweep;

	private ArcAnimator(View target, float startX, float startY, float endX, float endY,
			float degree, Side side) {
		mTarget = target;
		// The translation at construction is the base, and moveTo adds the arc's offset to it. A
		// view already moved by translation therefore keeps that shift.
		mBaseTranslationX = target.getTranslationX();
		mBaseTranslationY = target.getTranslationY();
		mStartX = startX;
		mStartY = startY;

		double sweep = Math.toRadians(degree);
		double chord = Math.hypot(endX - startX, endY - startY);
		// When the two centres coincide the direction is zero, and the radius works out to 0.
		double ux = chord == 0 ? 0 : (endX - startX) / chord;
		double uy = chord == 0 ? 0 : (endY - startY) / chord;
		// Normal pointing to the bowing side: on screen (y down) (-uy, ux) is the right-hand side.
		double nx = side == Side.RIGHT ? -uy : uy;
		double ny = side == Side.RIGHT ? ux : -ux;
		// For example, with a chord of 200 and 180 degrees, sin 90° is 1, so the radius is 100 and
		// the offset below is 0: the centre is the chord's midpoint. With 90 degrees the radius is
		// about 141.4 and the offset is 100. A degree of 0 gives an infinite radius, or NaN when
		// the chord is also 0.
		double radius = chord / (2 * Math.sin(sweep / 2));
		double midX = (startX + endX) / 2.0;
		double midY = (startY + endY) / 2.0;
		// The centre lies on the other side of the chord, so the arc bows out to the given side.
		double offset = radius * Math.cos(sweep / 2);
		mCenterX = (float) (midX - nx * offset);
		mCenterY = (float) (midY - ny * offset);
		mRadius = (float) radius;
		mStartAngle = Math.atan2(startY - mCenterY, startX - mCenterX);
		// Of the two directions round the centre, take the one whose midpoint is on the bowing side.
		double mid = mStartAngle + sweep / 2;
		double midPointX = mCenterX + radius * Math.cos(mid) - midX;
		double midPointY = mCenterY + radius * Math.sin(mid) - midY;
		// A positive dot product means the arc's midpoint lies toward the normal, on the requested
		// side. Otherwise the sweep runs the other way round.
		mSweep = midPointX * nx + midPointY * ny >= 0 ? sweep : -sweep;

		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				moveTo((Float) animation.getAnimatedValue());
			}
		});
		// Events from the inner animator are re-sent with this ArcAnimator as the source, so
		// listeners never see the inner ValueAnimator.
		mAnimator.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				for (AnimatorListener listener : listeners()) {
					listener.onAnimationStart(ArcAnimator.this);
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				for (AnimatorListener listener : listeners()) {
					listener.onAnimationEnd(ArcAnimator.this);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				for (AnimatorListener listener : listeners()) {
					listener.onAnimationCancel(ArcAnimator.this);
				}
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				for (AnimatorListener listener : listeners()) {
					listener.onAnimationRepeat(ArcAnimator.this);
				}
			}
		});
	}

	/**
	 * An animator moving clipView's centre along an arc of degree degrees to nestView's centre,
	 * bowing out to side.
	 */
	public static ArcAnimator createArcAnimator(View clipView, View nestView, float degree, Side side) {
		int[] from = new int[2];
		int[] to = new int[2];
		clipView.getLocationInWindow(from);
		nestView.getLocationInWindow(to);
		// The centres are in window coordinates; only their difference changes the view's
		// translation.
		return new ArcAnimator(clipView, from[0] + clipView.getWidth() / 2f,
				from[1] + clipView.getHeight() / 2f, to[0] + nestView.getWidth() / 2f,
				to[1] + nestView.getHeight() / 2f, degree, side);
	}

	/** A copy, so listeners may be added or removed while being called. */
	private ArrayList<AnimatorListener> listeners() {
		ArrayList<AnimatorListener> listeners = getListeners();
		return listeners == null ? new ArrayList<AnimatorListener>()
				: new ArrayList<AnimatorListener>(listeners);
	}

	/** Puts the view at the point a fraction of the way along the arc. */
	private void moveTo(float fraction) {
		// For degenerate geometry (zero chord or zero degrees) the view is left where it is for
		// the whole run.
		if (mRadius == 0 || Float.isInfinite(mRadius) || Float.isNaN(mRadius)) {
			return;
		}
		double angle = mStartAngle + mSweep * fraction;
		float x = (float) (mCenterX + mRadius * Math.cos(angle));
		float y = (float) (mCenterY + mRadius * Math.sin(angle));
		// The point minus the start centre is the distance moved so far, so fraction 0 leaves the
		// view exactly where it started.
		mTarget.setTranslationX(mBaseTranslationX + x - mStartX);
		mTarget.setTranslationY(mBaseTranslationY + y - mStartY);
	}

	@Override
	public void start() {
		mAnimator.start();
	}

	@Override
	public void cancel() {
		mAnimator.cancel();
	}

	@Override
	public void end() {
		mAnimator.end();
	}

	@Override
	public long getStartDelay() {
		return mAnimator.getStartDelay();
	}

	@Override
	public void setStartDelay(long startDelay) {
		mAnimator.setStartDelay(startDelay);
	}

	/**
	 * Returns this so the calls can be chained.
	 */
	@Override
	public ArcAnimator setDuration(long duration) {
		mAnimator.setDuration(duration);
		return this;
	}

	@Override
	public long getDuration() {
		return mAnimator.getDuration();
	}

	@Override
	public void setInterpolator(Interpolator interpolator) {
		mAnimator.setInterpolator(interpolator);
	}

	@Override
	public boolean isRunning() {
		return mAnimator.isRunning();
	}
}
