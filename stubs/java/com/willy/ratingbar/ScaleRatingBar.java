// Stand-in for the ScaleRatingBar view (com.willy.ratingbar), which no registry serves; not the
// real one. Draws 5 stars, filled up to the rating given to setRating.
package com.willy.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class ScaleRatingBar extends View {

    private static final int NUM_STARS = 5;
    private static final float STAR_SIZE_DP = 30;
    private static final float STAR_SPACING_DP = 6;

    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint filledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    private final float density;
    private float rating;

    public ScaleRatingBar(Context context) {
        this(context, null);
    }

    /**
     * The attrs reach only View here: star count, size, spacing, colours and drawables are fixed,
     * while the library's ScaleRatingBar reads them from its srb_ attributes.
     */
    public ScaleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        emptyPaint.setColor(0xFFDDDDDD);
        filledPaint.setColor(0xFFFFC107);
    }

    /** Fills the stars up to rating (0 to 5, fractions fill part of a star) and redraws. */
    public void setRating(float rating) {
        // Here the rating changes only through this call, because the stub handles no touch input;
        // the library's bar also follows taps and drags unless it is set as an indicator.
        this.rating = Math.max(0, Math.min(NUM_STARS, rating));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int starSize = Math.round(STAR_SIZE_DP * density);
        int spacing = Math.round(STAR_SPACING_DP * density);
        int width = NUM_STARS * starSize + (NUM_STARS - 1) * spacing + getPaddingLeft() + getPaddingRight();
        int height = starSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float spacing = STAR_SPACING_DP * density;
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(contentHeight, (contentWidth - (NUM_STARS - 1) * spacing) / NUM_STARS);
        if (size <= 0) {
            return;
        }
        // The row of stars is centred in the content area.
        float rowWidth = NUM_STARS * size + (NUM_STARS - 1) * spacing;
        float left = getPaddingLeft() + (contentWidth - rowWidth) / 2;
        float top = getPaddingTop() + (contentHeight - size) / 2;
        for (int i = 0; i < NUM_STARS; i++) {
            float starLeft = left + i * (size + spacing);
            setStarPath(starLeft, top, size);
            canvas.drawPath(starPath, emptyPaint);
            float fill = Math.max(0, Math.min(1, rating - i));
            if (fill > 0) {
                canvas.save();
                canvas.clipRect(starLeft, top, starLeft + size * fill, top + size);
                canvas.drawPath(starPath, filledPaint);
                canvas.restore();
            }
        }
    }

    /** Five-pointed star with its top point up, inside the size x size square at (left, top). */
    private void setStarPath(float left, float top, float size) {
        float cx = left + size / 2;
        float cy = top + size / 2;
        float outer = size / 2;
        float inner = outer * 0.4f;
        starPath.reset();
        for (int k = 0; k < 10; k++) {
            double angle = Math.PI / 5 * k - Math.PI / 2;
            float radius = k % 2 == 0 ? outer : inner;
            float x = cx + (float) (radius * Math.cos(angle));
            float y = cy + (float) (radius * Math.sin(angle));
            if (k == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }
}
