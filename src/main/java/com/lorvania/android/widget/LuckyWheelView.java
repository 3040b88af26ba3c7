package com.lorvania.android.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.lorvania.android.model.RewardItem;

import org.simple.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The lucky wheel: one segment per reward with its name, and a pointer at the top.
 * setItems posts "DrawDone" on the EventBus once the new wheel is drawn. luckyStart(-1) spins
 * with no end; luckyStart(index) then brings segment index under the pointer and luckyEnd stops
 * wherever the wheel is. Both stops post "End" on the EventBus when the wheel stands still.
 */
public class LuckyWheelView extends View {

    private static final int[] SEGMENT_COLORS = {0xFFFFC107, 0xFFE53935};
    private static final long TURN_MILLIS = 600;
    private static final long STOP_MILLIS = 3000;
    private static final long QUICK_STOP_MILLIS = 1000;

    private final List<RewardItem> items = new ArrayList<>();
    private final Paint segmentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF wheelRect = new RectF();
    private final Path pointer = new Path();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Clockwise rotation of the wheel in degrees; at 0 segment 0 starts at the pointer.
     */
    private float rotation;
    private ValueAnimator animator;
    private boolean start;
    private boolean shouldEnd;

    public LuckyWheelView(Context context) {
        this(context, null);
    }

    public LuckyWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        pointerPaint.setColor(Color.DKGRAY);
    }

    /**
     * Shows these rewards as the wheel's segments, in list order.
     */
    public void setItems(List<RewardItem> rewardItems) {
        items.clear();
        if (rewardItems != null) {
            items.addAll(rewardItems);
        }
        rotation = 0;
        invalidate();
        // Runs after the redraw asked for above, on the UI thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post("", "DrawDone");
            }
        });
    }

    /**
     * With -1 the wheel starts turning with no end; with an item index a turning wheel slows
     * down and stops with that item under the pointer (a still wheel first starts).
     */
    public void luckyStart(int index) {
        if (index < 0 || items.isEmpty()) {
            if (start) return;
            start = true;
            shouldEnd = false;
            spinFreely();
            return;
        }
        start = true;
        shouldEnd = true;
        float sweep = 360f / items.size();
        // Segment index is centred under the pointer when rotation = -(index + 0.5) * sweep.
        float target = mod(-(index + 0.5f) * sweep);
        float distance = mod(target - mod(rotation)) + 2 * 360f;
        stopAfter(distance, STOP_MILLIS);
    }

    /**
     * Stops a turning wheel where it is, after a short slow-down.
     */
    public void luckyEnd() {
        shouldEnd = true;
        if (!start) return;
        stopAfter(180f, QUICK_STOP_MILLIS);
    }

    public boolean isStart() {
        return start;
    }

    /**
     * True once a stop has been asked for since the last start.
     */
    public boolean isShouldEnd() {
        return shouldEnd;
    }

    /**
     * Stops all animation without posting anything; called when the screen goes away.
     */
    public void destroySurface() {
        handler.removeCallbacksAndMessages(null);
        cancelAnimator();
        start = false;
    }

    private void spinFreely() {
        cancelAnimator();
        final float from = rotation;
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(TURN_MILLIS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = mod(from + (float) animation.getAnimatedValue());
                invalidate();
            }
        });
        animator.start();
    }

    private void stopAfter(float distance, long duration) {
        cancelAnimator();
        final float from = rotation;
        animator = ValueAnimator.ofFloat(0f, distance);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = mod(from + (float) animation.getAnimatedValue());
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                start = false;
                EventBus.getDefault().post("", "End");
            }
        });
        animator.start();
    }

    private void cancelAnimator() {
        if (animator != null) {
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
    }

    private static float mod(float degrees) {
        float d = degrees % 360f;
        return d < 0 ? d + 360f : d;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = Math.min(getWidth(), getHeight());
        if (size == 0 || items.isEmpty()) return;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = size / 2f - size / 20f;
        wheelRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float sweep = 360f / items.size();

        canvas.save();
        canvas.rotate(rotation, cx, cy);
        for (int i = 0; i < items.size(); i++) {
            // Canvas angles start at 3 o'clock; -90 puts segment 0 at the top.
            segmentPaint.setColor(SEGMENT_COLORS[i % SEGMENT_COLORS.length]);
            canvas.drawArc(wheelRect, -90f + i * sweep, sweep, true, segmentPaint);
            canvas.save();
            canvas.rotate((i + 0.5f) * sweep, cx, cy);
            String name = items.get(i).getName();
            canvas.drawText(name == null ? "" : name, cx, cy - radius * 0.65f, textPaint);
            canvas.restore();
        }
        canvas.restore();

        // The pointer: a small triangle at the top edge pointing into the wheel.
        float half = size / 30f;
        pointer.reset();
        pointer.moveTo(cx - half, cy - radius - half);
        pointer.lineTo(cx + half, cy - radius - half);
        pointer.lineTo(cx, cy - radius + half);
        pointer.close();
        canvas.drawPath(pointer, pointerPaint);
    }
}
