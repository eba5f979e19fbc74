/*
 * Draws a gauge shaped as part of a circle: a track arc, a gradient progress arc over it, and a
 * thumb with a ring marking where progress ends. Sizes and colours come from CircleBarView styled
 * attributes in the constructor. onMeasure then turns the arc's chord width and height into the
 * circle's real radius, start angle, sweep and bounds, which onDraw depends on, so a draw before
 * measuring finds an empty rectangle and zero angles. SweepAnimation moves progressSweep towards
 * sweepAngle·value/duration and invalidates on every frame, optionally pushing formatted text into
 * an attached TextView.
 */
package com.th.weather.risingsun.ui.weather.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.th.weather.risingsun.R;

public class AirQualityView extends View {

    public int startAngle;
    /**
     * Full arc span in degrees set by onMeasure; progressSweep is the animated share of it that
     * the progress arc covers.
     */
    public float sweepAngle;
    public float progressSweep;
    /**
     * Height of the arc from chord to top, not the circle's radius; onMeasure derives the real
     * radius from it.
     */
    public float radius;
    public float padding;
    public int thumbColor;
    public int dotColor;
    public float arcWidth;
    public float strokeWidth;
    public Paint guidePaint;
    public Paint progressPaint;
    public Paint thumbPaint;
    public Paint dotPaint;
    public int trackColor;
    public Paint trackPaint;
    public RectF arcBounds;
    public TextView textView;
    public int[] gradientColors;
    public SweepGradient gradient;
    public ValueFormatter formatter;
    public float thumbRadius;
    /**
     * How far the full circle's bounds are shifted left because the circle is wider than the
     * chord; subtracted from every x position.
     */
    public float thumbOffset;
    /**
     * value is read as a fraction of duration, so value equal to duration fills the whole sweep; a
     * duration of 0 makes those divisions non-finite.
     */
    public float value;
    public float duration;
    /**
     * Value the cached gradient was built for, compared in onDraw to decide whether to rebuild.
     */
    private float gradientValue;

    public AirQualityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public final void initAttributes(Context context, AttributeSet attrs) {
        // Unset gradient colours fall back to the previous one.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleBarView);
        int color0 = a.getColor(R.styleable.CircleBarView_start_color, Color.TRANSPARENT);
        int color1 = a.getColor(R.styleable.CircleBarView_middle_color, color0);
        int color2 = a.getColor(R.styleable.CircleBarView_end_color, color1);
        gradientColors = new int[4];
        gradientColors[0] = color0;
        gradientColors[1] = color0;
        gradientColors[2] = color1;
        gradientColors[3] = color2;
        // Track reads the end_color attribute too, but defaults to transparent instead of falling
        // back like color2.
        trackColor = a.getColor(R.styleable.CircleBarView_end_color, Color.TRANSPARENT);
        arcWidth = a.getDimension(R.styleable.CircleBarView_arc_width, dpToPx(context, 248));
        radius = a.getDimension(R.styleable.CircleBarView_arc_radius, dpToPx(context, 123));
        strokeWidth = a.getDimension(R.styleable.CircleBarView_stroke_width, dpToPx(context, 20));
        thumbRadius = a.getDimension(R.styleable.CircleBarView_thumb_radius, dpToPx(context, 5));
        padding = a.getDimension(R.styleable.CircleBarView_arc_padding, dpToPx(context, 8.2f));
        thumbColor = a.getColor(R.styleable.CircleBarView_thumb_color, Color.TRANSPARENT);
        dotColor = a.getColor(R.styleable.CircleBarView_dot_color, Color.WHITE);
        duration = a.getInt(R.styleable.CircleBarView_anim_duration, 500);
        a.recycle();

        guidePaint = new Paint();
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setColor(Color.RED);

        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        thumbPaint = new Paint();
        thumbPaint.setAntiAlias(true);
        thumbPaint.setColor(thumbColor);

        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        // The colour is set opaque and its alpha reapplied afterwards, giving the same net colour
        // as dotColor.
        int alpha = Color.alpha(dotColor);
        int red = Color.red(dotColor);
        int green = Color.green(dotColor);
        int blue = Color.blue(dotColor);
        dotPaint.setColor(Color.rgb(red, green, blue));
        dotPaint.setStrokeWidth(dpToPx(context, 5));
        dotPaint.setStyle(Paint.Style.STROKE);
        dotPaint.setAlpha(alpha);

        new SweepAnimation();

        trackPaint = new Paint();
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(trackColor);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setAntiAlias(true);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);

        arcBounds = new RectF();

        dpToPx(context, 200);

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, trackPaint);

        // Equals the circle's real radius once onMeasure has set square bounds.
        float tempRadius = arcBounds.width() / 2;

        // Built on first draw and rebuilt when value changes; later changes to bounds do not
        // rebuild the shader.
        if (gradient == null || gradientValue != value) {
            gradientValue = value;
            float centerX = (arcBounds.left + arcBounds.right) / 2;
            float centerY = (arcBounds.top + arcBounds.bottom) / 2;

            // Rotating by startAngle - 30 lines the 30/360 colour stop up with the arc's start, so
            // the first colour runs up to the arc start and the gradient begins there.
            int rotationDegree = startAngle - 30;
            float firstColorStop = 30 * 1f / 360f;
            // The end colour lands where progress ends; with sweepAngle 178, value 250, duration
            // 500 this is (30 + 89) / 360 ≈ 0.33.
            float lastColorStop = (30 + (sweepAngle * value / duration * 1f)) / 360f;
            float[] positions = {0, firstColorStop, lastColorStop, 1};
            gradient = new SweepGradient(centerX, centerY, gradientColors, positions);

            Matrix matrix = new Matrix();
            matrix.setRotate(rotationDegree, centerX, centerY);
            gradient.setLocalMatrix(matrix);

            progressPaint.setShader(gradient);
        }
        canvas.drawArc(arcBounds, startAngle, progressSweep, false, progressPaint);

        // Subtracting 180 lets the lines below use tempRadius - cos·r, which equals centre + r·cos
        // of startAngle + progressSweep, the progress arc's end point.
        double angle = startAngle - 180 + progressSweep;
        double progressRadians = Math.toRadians(angle);
        double x = Math.cos(progressRadians);
        double y = Math.sin(progressRadians);

        // Adding padding and then subtracting thumbOffset below maps the point into the view's
        // coordinates, matching arcBounds.
        float thumbX = (float) ((tempRadius - x * tempRadius) + padding);
        float thumbY = (float) ((tempRadius - y * tempRadius) + padding);

        canvas.drawCircle(thumbX - thumbOffset, thumbY, thumbRadius, thumbPaint);

        float dotOffset = dpToPx(getContext(), 0.5f);

        // A stroked ring of radius padding around the thumb, nudged 0.5dp right.
        canvas.drawCircle(thumbX - thumbOffset + dotOffset, thumbY, padding, dotPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Radius of the circle whose arc spans arcWidth as chord with a height of radius
        float knownA = arcWidth;
        float knownB = radius;
        // This is the distance from the circle's centre to the chord; with the defaults 248 and
        // 123 it is (61504 − 60516) / 984 ≈ 1.0, giving a real radius of about 124.
        float calculationC = ((knownA * knownA) - (4 * knownB * knownB)) / (8 * knownB);
        float radiusValue = knownB + calculationC;
        float sinValue = knownA / 2 / radiusValue;
        // Half the arc's angle measured from the vertical, truncated to whole degrees; the
        // defaults give about 89.
        int angle = (int) Math.toDegrees(Math.asin(sinValue));
        // Canvas angles run clockwise from three o'clock, so 270 - angle starts the arc left of
        // the top and a sweep of 2·angle ends it symmetrically right; defaults give 181 and 178.
        startAngle = (90 - angle) + 180;
        sweepAngle = angle * 2;

        Math.sqrt(Math.pow(padding + radiusValue, 2) - Math.pow(calculationC, 2));

        // Chord width plus padding on both sides, rounded: 248 + 16.4 → 264 at density 1.
        int width = (int) (((arcWidth / 2) + padding) * 2 + .5f);

        int height = (int) (radius + padding + .5f + padding);

        // Defaults give about 124.004 − 124, so the bounds move left only slightly.
        thumbOffset = radiusValue - arcWidth / 2;

        setMeasuredDimension(width, height);
        // When the view is too small for two stroke widths, arcBounds keeps its previous value.
        if (Math.min(width, height) >= strokeWidth * 2) {
            float left = padding - strokeWidth / 2;
            // The stroke terms cancel, so the bounds are a 2·radiusValue square whose top-left is
            // padding - thumbOffset, padding.
            arcBounds.set(left + strokeWidth / 2 - thumbOffset, left + strokeWidth/2, left + strokeWidth/2 + radiusValue * 2 - thumbOffset, left + strokeWidth/2 + radiusValue * 2);
        }
    }

    public class SweepAnimation extends Animation {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // With sweepAngle 178, value 250 and duration 500, interpolatedTime 1 gives 89
            // degrees.
            progressSweep = sweepAngle * interpolatedTime * value / duration;
            // postInvalidate works from any thread, so the redraw request is safe wherever the
            // animation frame runs.
            postInvalidate();
            if (textView != null && formatter != null) {
                textView.setText(formatter.format(interpolatedTime, value, duration));
            }
        }
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds half up for positive input: 8.2dp at density 2.75 is 22.55 + 0.5 → 23.
        return (int) (dp * scale + 0.5f);
    }

    public interface ValueFormatter {
        String format(float interpolatedTime, float value, float duration);
    }
}
