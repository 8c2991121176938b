/*
 * Draws a 270-degree arc and spins the whole view with a rotation animator, so the gap in the ring
 * turns once a second at a steady speed. It starts gone; starting shows it and runs the endless
 * animation, stopping cancels it and hides it again.
 */
package com.cymevia.general.loading_progress_view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A spinning arc shown while the page loads; hidden until started.
 */
public class LoadingProgressView extends View {

    private static final int ARC_COLOR = Color.rgb(33, 150, 243);
    private static final float ARC_SWEEP = 270f;
    private static final float STROKE_TO_SIZE_RATIO = 0.1f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ObjectAnimator mAnimator;

    public LoadingProgressView(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(ARC_COLOR);
        mPaint.setStrokeWidth(8f);
        mAnimator = ObjectAnimator.ofFloat(this, View.ROTATION, 0f, 360f);
        mAnimator.setDuration(1000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        setVisibility(GONE);
    }

    public void startLoadingAnimation() {
        setVisibility(VISIBLE);
        // A second start while running doesn't restart the spin from zero.
        if (!mAnimator.isStarted()) {
            mAnimator.start();
        }
    }

    public void stopLoadingAnimation() {
        mAnimator.cancel();
        setVisibility(GONE);
    }

    public void setCircleWidthRelativeToSize(int size) {
        // The stroke is a tenth of the size, at least 1 pixel: size 100 gives 10, size 5 gives 1.
        mPaint.setStrokeWidth(Math.max(1f, size * STROKE_TO_SIZE_RATIO));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so insetting by half its width keeps the ring inside
        // the view's bounds.
        float inset = mPaint.getStrokeWidth() / 2;
        canvas.drawArc(inset, inset, getWidth() - inset, getHeight() - inset, 0f, ARC_SWEEP, false, mPaint);
    }
}
