/*
 * Custom view that paints a progress value as a ring. Callers set the value with setProgress, and
 * the view schedules its own redraw.
 */
package cn.quavonix.aq.customize;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the progress (0 to 100) and shows it as a percentage.
 */
public class RoundProgressBar extends View {
    private static final int MAX = 100;
    private int progress = 0;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setProgress(int progress) {
        // Clamps the value to 0..100, so -5 becomes 0 and 150 becomes 100.
        this.progress = Math.max(0, Math.min(progress, MAX));
        // postInvalidate queues the redraw for the UI thread, so this setter may also be called
        // from a worker thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Sizes follow the shorter side. On a 240 by 300 view the size is 240, the stroke 20 and
        // the radius 100, so the outer edge of the ring (100 + 10) stays inside the view.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12;
        float radius = size / 2 - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, paint);

        paint.setColor(Color.rgb(0x1e, 0x88, 0xe5));
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // The arc starts at -90 degrees, which is 12 o'clock, and sweeps 3.6 degrees per percent,
        // so 25 gives a 90 degree arc.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(size / 5);
        paint.setTextAlign(Paint.Align.CENTER);
        // Moving the baseline by half of (descent + ascent) centres the text vertically on cy.
        canvas.drawText(progress + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
