/*
 * Keeps one Matrix that maps the drawable onto the view and rewrites it on layout changes and
 * gestures. fitToView resets the matrix to the fitted, centred picture whenever the drawable or
 * the view size changes, and records that scale in fitScale. The pinch listener scales the matrix
 * about the fingers within the range fitScale to four times fitScale. onTouchEvent pans the matrix
 * with one finger while the picture is zoomed. Any zoom or pan is discarded at the next fitToView.
 */
package cn.quavonix.aq.customize;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its picture to the view, zooms it with two fingers (from the fitted size up
 * to four times that) and moves a zoomed picture with one finger.
 */
public class ZoomImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;

    /**
     * The single transform of the picture. It is changed in place and then passed to
     * setImageMatrix, which takes effect only under ScaleType.MATRIX, set in the constructor.
     */
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Scale at which the whole picture fits the view. It is both the lowest zoom and the level at
     * or below which panning is off.
     */
    private float fitScale = 1f;
    private float lastX, lastY;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = currentScale();
                float factor = detector.getScaleFactor();
                // Clamps each step so the result stays in range. With fitScale 0.5, a current
                // scale of 1.9 and a factor of 1.2, the upper bound 2 / 1.9 ≈ 1.053 wins, so the
                // scale ends at exactly 2.0.
                factor = Math.max(fitScale / scale, Math.min(factor, fitScale * MAX_ZOOM / scale));
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitToView();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitToView();
    }

    private void fitToView() {
        Drawable drawable = getDrawable();
        // Before layout the view measures 0 by 0, so a drawable set early is fitted later by the
        // call from onSizeChanged.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        // Scales by the tighter side. A 1000 by 500 picture in a 500 by 500 view gets min(0.5,
        // 1.0) = 0.5, and the translation (0, 125) then centres the resulting 500 by 250 picture.
        fitScale = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
        matrix.setScale(fitScale, fitScale);
        matrix.postTranslate((getWidth() - dw * fitScale) / 2, (getHeight() - dh * fitScale) / 2);
        setImageMatrix(matrix);
    }

    private float currentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // The x scale stands for the zoom, because the matrix only ever gets equal x and y scales
        // plus translations.
        return values[Matrix.MSCALE_X];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so a pinch is tracked alongside the pan handling
        // below.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // No pan happens during a pinch, with two or more fingers, or at the fitted scale.
                // lastX and lastY still update so the next pan does not jump.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1 && currentScale() > fitScale) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, the last point moves to the other of the first two pointers
                // (index 1 if index 0 lifted, otherwise index 0), so the pan carries on from the
                // finger that stays.
                lastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
                lastY = event.getY(event.getActionIndex() == 0 ? 1 : 0);
                break;
        }
        // Returning true keeps the view receiving the rest of each gesture.
        return true;
    }
}
