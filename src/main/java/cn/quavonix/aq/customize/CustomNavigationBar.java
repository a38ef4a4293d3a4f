/*
 * Draws a horizontal step bar whose width is split into sectionSize equal sections, each with a
 * centred label and a separator bitmap on every inner boundary. The constructor reads styled
 * attributes for the count, the comma-separated labels, the colours, the text size and an optional
 * background image. onMeasure takes its size from the specs, scales that image and builds the
 * arrow paths. Callers animate a step change through changing(position, currentIndex, progress),
 * which stores the indexes and redraws. onDraw colours the labels up to the reached step, then
 * clips a strip sized by progress and repaints one label inside it.
 */
package cn.quavonix.aq.customize;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import cn.quavonix.aq.R;

import java.util.ArrayList;

public class CustomNavigationBar extends View {
    private Path mSectionArrowPath;
    private Path mSectionArrowBorder;
    private Paint mBgPaint;
    private Paint mArrowPathPaint;
    private Paint mArrowBorderPaint;
    private int mHeight;
    private int mWidth;
    private Bitmap mBGImage;
    private int sectionSize;
    private String[] sectionText;
    private int mArrowChangeColor;
    private int mArrowOriginColor;
    private int mTextChangeColor;
    private int mTextOriginColor;
    private float mTextSize;
    private Paint mTextPaint;

    public enum Direction{LEFT,RIGHT};

    /**
     * Both are set together through changing(). onDraw treats currentIndex equal to position as
     * moving left and any other value as moving right.
     */
    private int position=0,currentIndex=0;


    private static final int DIRECTION_LEFT = 0;
    private static final int DIRECTION_RIGHT = 1;

    private int mDirection=DIRECTION_LEFT;

    public void setDirection(int direction) {
        this.mDirection = direction;
    }

    private Rect rect;

    private Rect mTextRect;

    private ArrayList<Path> mSectionArrowPaths;
    private ArrayList<String> mSectionNames;
    private ArrayList<Path> mSectionArrowBorders;

    private Bitmap mBGArrow;
    private int mArrowBoderColor;
    /**
     * The transition fraction, normally 0 to 1, which scales the width of the clip strips in
     * drawChangeLeft and drawChangeRight.
     */
    private float mProgress;

    public CustomNavigationBar(Context context) {
        this(context, null);
    }

    public CustomNavigationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomNavigationBar(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.CustomNavigationBar, defStyleAttr, 0);
        // getIndexCount covers only attributes that are set. An unset attribute never reaches the
        // switch, so the text size and colours get their defaults here; other fields stay 0 and
        // mDirection keeps DIRECTION_LEFT.
        mTextChangeColor = Color.parseColor("#FF8bc34a");
        mTextOriginColor = Color.WHITE;
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics());
        // Each index from getIndex identifies one attribute, and each case below copies it into
        // its field.
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                case 1:
                    // The image is decoded at its resource size here and stretched to the view
                    // size later in onMeasure.
                    mBGImage = BitmapFactory.decodeResource(getResources(),
                            a.getResourceId(attr, 0));
                    break;
                case 5:

                    // The loops in onDraw, drawLeftOrighinText and calculatePaths all run
                    // sectionSize times, and the separator loop runs one time fewer.
                    sectionSize = a.getInt(attr, 0);

                    break;
                case 6:
                    String sectionStr = a.getString(attr);
                    // sectionText[0] is measured in this constructor when the attribute is given,
                    // and drawing reads up to index sectionSize - 1.
                    sectionText = sectionStr.split(",");
                    break;
                case 3:
                    mArrowChangeColor = a.getColor(attr, Color.WHITE);
                    break;
                case 4:
                    mArrowOriginColor = a.getColor(attr, Color.parseColor("#FF8bc34a"));
                    break;
                case 2:
                    mArrowBoderColor = a.getColor(attr, Color.parseColor("#FFe0e0e0"));
                    break;
                case 7:
                    mTextChangeColor = a.getColor(attr, Color.parseColor("#FF8bc34a"));
                    break;

                case 8:
                    mTextOriginColor = a.getColor(attr, Color.WHITE);
                    break;
                case 9:
                    mTextSize = a.getDimensionPixelSize(
                            attr,
                            (int) TypedValue
                                    .applyDimension(TypedValue.COMPLEX_UNIT_SP,
                                            16, getResources()
                                                    .getDisplayMetrics()));

                    break;
                case 0:
                    mDirection = a.getInt(attr, mDirection);
                    break;
            }
        }
        // The TypedArray is returned to the pool once it has been read; nothing below reads from
        // it.
        a.recycle();

        mSectionArrowPaths = new ArrayList<Path>();
        mSectionNames = new ArrayList<String>();
        mSectionArrowBorders = new ArrayList<Path>();
        //背景画笔
        mBgPaint = new Paint();
        mBgPaint.setAntiAlias(true);
        //箭头画笔
        mArrowPathPaint = new Paint();
        mArrowPathPaint.setAntiAlias(true);
        //箭头边框
        mArrowBorderPaint = new Paint();
        mArrowBorderPaint.setAntiAlias(true);

        rect = new Rect();
        mTextRect = new Rect();

        mTextPaint = new Paint();
        mTextPaint.setColor(Color.parseColor("#FF8bc34a"));
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // The bounds of the first label give mTextRect's height, and that height sets the baseline
        // offset (mHeight / 2 + height / 3) for every label.
        if (sectionText != null) {
            mTextPaint.getTextBounds(sectionText[0], 0, sectionText[0].length(), mTextRect);
        }
        // This bitmap is drawn centred on each inner section boundary in onDraw.
        mBGArrow = BitmapFactory.decodeResource(getResources(), R.drawable.rule_step_arrow);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        mWidth = measureWidth(widthMeasureSpec);
        mHeight = measureHeight(heightMeasureSpec);
        if (mBGImage != null) {
            // The scale factors stretch the image to exactly the measured size; for example, a
            // 300x50 image in a 600x100 view gets factors 2 and 2. Since the field is replaced by
            // the scaled copy, a later measure at the same size computes factors of 1.
            mBGImage = scaleBitmap(mBGImage, mWidth * 1.0f
                    / mBGImage.getWidth(), mHeight * 1.0f
                    / mBGImage.getHeight());
        }

        // 计算下每个区域的Path
        calculatePaths(mWidth, mHeight);

        // 设置测量宽高
        setMeasuredDimension(mWidth, mHeight);
    }

    private int measureHeight(int measureSpec) {
        int val = MeasureSpec.getSize(measureSpec);
        int result = val;
        // Under EXACTLY or AT_MOST the spec size is returned as is. Under UNSPECIFIED the padding
        // is added, so a size of 0 with padding 8 and 8 yields 16.
        if (MeasureSpec.getMode(measureSpec) == MeasureSpec.UNSPECIFIED) {
            result += getPaddingTop() + getPaddingBottom();
        }
        return result;
    }

    private int measureWidth(int measureSpec) {
        int val = MeasureSpec.getSize(measureSpec);
        int result = val;
        // The width follows the same rule as measureHeight, using the left and right padding.
        if (MeasureSpec.getMode(measureSpec) == MeasureSpec.UNSPECIFIED) {
            result += getPaddingLeft() + getPaddingRight();
        }
        return result;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制背景图
        if (mBGImage != null) {
            canvas.drawBitmap(mBGImage, 0, 0, mBgPaint);
        }
        //绘制分割线
        for (int i = 0; i < sectionSize - 1; i++) {
            // The separator centres land on the integer boundaries mWidth * (i + 1) / sectionSize,
            // which are 200 and 400 for width 600 and three sections, and are vertically centred.
            canvas.drawBitmap(mBGArrow, mWidth * (i + 1) / sectionSize - mBGArrow.getWidth() / 2, mHeight / 2 - mBGArrow.getHeight() / 2, mBgPaint);
        }
        // 绘制区域

        if (position == sectionSize - 1) {
            // When the last section is reached there is no next label to reveal, so only the base
            // labels are drawn.
            drawLeftOriginBackground(canvas);
        } else {

            // The clip set inside the drawChange methods applies to everything drawn after it, so
            // the base labels are painted first.
            if (currentIndex==position) {
                drawLeftOriginBackground(canvas);
                drawChangeLeft(canvas);
            } else {
                //右移
                drawRightOriginBackground(canvas);
                drawChangeRight(canvas);
            }
        }

    }

    /**
     * 左移时的底层文字
     *
     * @param canvas
     */
    private void drawLeftOriginBackground(Canvas canvas) {
        drawLeftOrighinText(canvas);
    }

    /**
     * 右移时的底层文字
     *
     * @param canvas
     */
    private void drawRightOriginBackground(Canvas canvas) {
        drawRightOrighinText(canvas);
    }

    /**
     * 画左移时各个item的文字
     *
     * @param canvas
     */
    private void drawLeftOrighinText(Canvas canvas) {
        for (int i = 0; i < sectionSize; i++) {
            String mSection = sectionText[i];

            // Sections 0 through position take the change colour, and later sections take the
            // origin colour.
            if (i<=position) {
                mTextPaint.setColor(mTextChangeColor);
            } else {
                mTextPaint.setColor(mTextOriginColor);
            }
            // Label centres sit mid-section: with three sections, width 600 gives x = 100, 300 and 500.
            canvas.drawText(mSection, mWidth * (2 * i + 1) / (2 * sectionSize), mHeight / 2 + mTextRect.height() / 3, mTextPaint);
            canvas.save();
        }
    }
    /**
     * 画右移时各个item的文字
     *
     * @param canvas
     */
    private void drawRightOrighinText(Canvas canvas) {
        for (int i = 0; i < sectionSize; i++) {
            String mSection = sectionText[i];

            // The right-move base uses currentIndex instead of position to decide how many labels
            // are highlighted.
            if (i<=currentIndex) {
                mTextPaint.setColor(mTextChangeColor);
            } else {
                mTextPaint.setColor(mTextOriginColor);
            }
            canvas.drawText(mSection, mWidth * (2 * i + 1) / (2 * sectionSize), mHeight / 2 + mTextRect.height() / 3, mTextPaint);
            canvas.save();
        }
    }

    /**
     * 画左移改变的个数
     *
     * @param canvas
     */
    private void drawChangeLeft(Canvas canvas) {

        mArrowPathPaint.setColor(mArrowChangeColor);
        // The strip starts at the next boundary minus mHeight / 3 and widens with progress. With
        // width 600, height 90, three sections and position 0, the else branch gives a left edge
        // of 170 and a width of 0.5 * (200 + 60) = 130 at progress 0.5, so the strip ends at 300.
        // When the next section is the last one, the strip grows by only mHeight / 3 beyond the
        // section width.
        if (position == sectionSize - 2) {
            canvas.clipRect(mWidth * (position + 1) / sectionSize - mHeight / 3, 0, (int) (mProgress * (mWidth / sectionSize + mHeight / 3) + (mWidth * (position + 1) / sectionSize - mHeight / 3)), getMeasuredHeight());
        } else {
            canvas.clipRect(mWidth * (position + 1) / sectionSize - mHeight / 3, 0, (int) (mProgress * (mWidth / sectionSize + mHeight * 2 / 3) + (mWidth * (position + 1) / sectionSize - mHeight / 3)), getMeasuredHeight());
        }
        // This branch only runs when position is below sectionSize - 1, so position + 1 is a valid
        // label index. The label is drawn in the change colour, and only the part inside the clip
        // shows.
        String mSection = sectionText[position + 1];
        mTextPaint.setColor(mTextChangeColor);
        canvas.drawText(mSection, mWidth * (2 * (position + 1) + 1) / (2 * sectionSize), mHeight / 2 + mTextRect.height() / 3, mTextPaint);
    }

    /**
     * 画右移改变的个数
     *
     * @param canvas
     */
    private void drawChangeRight(Canvas canvas) {

        mArrowPathPaint.setColor(mArrowOriginColor);
        if (position == sectionSize - 2) {
            // When the next section is the last, the strip is anchored at the right edge. With
            // width 600, height 90 and three sections, progress 0.5 gives a left edge of 600 - 0.5
            // * 230 = 485.
            canvas.clipRect(mWidth - (1f-mProgress) * (mWidth / sectionSize + mHeight / 3), 0, mWidth, getMeasuredHeight());
        } else {
            // The right edge is fixed at boundary + mHeight / 3, and the left edge moves right as
            // progress rises. With width 600, height 90, three sections and currentIndex 0, the
            // right edge is 230 and progress 0.25 gives a left edge of 230 - 0.75 * 260 = 35. At
            // progress 1 the strip is empty.
            canvas.clipRect(mWidth * (currentIndex + 1) / sectionSize + mHeight / 3 - (1f-mProgress) * (mWidth / sectionSize + mHeight * 2 / 3), 0, mWidth * (currentIndex + 1) / sectionSize + mHeight / 3, getMeasuredHeight());
        }
        String mSection = sectionText[currentIndex];
        // The currentIndex label is repainted in the origin colour over its highlighted base,
        // inside the strip only, so the highlight recedes as the strip narrows.
        mTextPaint.setColor(mTextOriginColor);
        canvas.drawText(mSection, mWidth * (2 * currentIndex + 1) / (2 * sectionSize), mHeight / 2 + mTextRect.height() / 3, mTextPaint);
    }

    public float getProgress() {
        return mProgress;
    }

    public void setProgress(float progress) {
        this.mProgress = progress;
        // invalidate schedules onDraw, so each progress update repaints the strip at its new
        // width.
        invalidate();
    }

    private void drawBackText(Canvas canvas) {
        for (int i = 0; i < sectionText.length; i++) {
            String mSection = sectionText[i];

            canvas.drawText(mSection, mWidth / 6 + mWidth * i / 3, 5, mTextPaint);
            canvas.save();
    }


    }


    /**
     * createBitmap with a scale matrix and filtering on returns a new bitmap of the scaled size;
     * the source is left as it was.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, float widthSacle,
                                      float heightScale) {
        Matrix matrix = new Matrix();
        matrix.postScale(widthSacle, heightScale);// 长和宽放大缩小的比例
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        return resizeBmp;
    }


    /**
     * Both indexes are stored before setProgress invalidates, so the redraw sees a consistent
     * state.
     */
    public void changing(int position,int currentIndex,float progress){
        this.position=position;
        this.currentIndex=currentIndex;
        setProgress(progress);
    }

    /**
     * 计算所有的区域的Path数据
     *
     * @param mWidth-控件的宽度
     * @param mHeight-控件的高度
     */
    private void calculatePaths(int mWidth, int mHeight) {

        // Each call appends to the path lists. The last section gets the closing shape, while each
        // earlier section gets an arrow plus a border at its right boundary.
        for (int i = 0; i < sectionSize; i++) {
            if (i == sectionSize - 1) {
                addSectionArrowPath(-1);
            } else {
                addSectionArrowPath(i);
                addSectionArrowBorder(i);
            }

        }

    }

    /**
     * 添加区域箭头Path
     *
     * @param position-每个区域所在的位置
     */
    private void addSectionArrowPath(int position) {

        // mSectionArrowPath is rebuilt for every section, and the list keeps each built Path.
        mSectionArrowPath = new Path();
        // The first section runs from the left edge, 2 px inset, to an arrow tip at mWidth /
        // sectionSize + mHeight / 3 on the middle line.
        if (position == 0) {
            mSectionArrowPath.moveTo(2, 2);
            mSectionArrowPath.lineTo(mWidth / sectionSize - mHeight / 3, 2);
            mSectionArrowPath.lineTo(mWidth / sectionSize + mHeight / 3,
                    mHeight / 2);
            mSectionArrowPath.lineTo(mWidth / sectionSize - mHeight / 3, mHeight - 2);
            mSectionArrowPath.lineTo(2, mHeight - 2);
            mSectionArrowPath.close();
        } else if (position == -1) {
            mSectionArrowPath.moveTo(mWidth * (sectionSize - 1) / sectionSize
                    - mHeight / 3 + 5, 2);
            mSectionArrowPath.lineTo(mWidth - 2, 2);
            mSectionArrowPath.lineTo(mWidth - 2, mHeight - 2);
            mSectionArrowPath.lineTo(mWidth * (sectionSize - 1) / sectionSize
                    - mHeight / 3 + 5, mHeight - 2);
            mSectionArrowPath.lineTo(mWidth * (sectionSize - 1) / sectionSize
                    + mHeight / 3 + 5, mHeight / 2);

            mSectionArrowPath.close();
        } else {
            // A middle section is notched on the left at its own start boundary and points right,
            // to a tip at its end boundary + mHeight / 3.
            mSectionArrowPath.moveTo(mWidth * position / sectionSize - mHeight
                    / 3 + 5, 2);
            mSectionArrowPath.lineTo(mWidth * (position + 1) / sectionSize
                    - mHeight / 3, 2);
            mSectionArrowPath.lineTo(mWidth * (position + 1) / sectionSize
                    + mHeight / 3, mHeight / 2);
            mSectionArrowPath.lineTo(mWidth * (position + 1) / sectionSize
                    - mHeight / 3, mHeight - 2);
            mSectionArrowPath.lineTo(
                    mWidth * (position) / sectionSize - mHeight / 3 + 5,
                    mHeight - 2);
            mSectionArrowPath.lineTo(
                    mWidth * (position) / sectionSize + mHeight / 3 + 5,
                    mHeight / 2);

            mSectionArrowPath.close();
        }
        mSectionArrowPaths.add(mSectionArrowPath);
    }

    /**
     * 添加箭头borderPath
     *
     * @param position-每个区域所在的位置
     */
    private void addSectionArrowBorder(int position) {

        // The border is a narrow chevron just after each boundary. With width 600, height 90,
        // three sections and position 0, its points are (170,2), (175,2), (235,45), (175,88),
        // (170,88) and (230,45).
        mSectionArrowBorder = new Path();
        mSectionArrowBorder.moveTo(mWidth * (position + 1) / sectionSize
                - mHeight / 3, 2);
        mSectionArrowBorder.lineTo(mWidth * (position + 1) / sectionSize
                - mHeight / 3 + 5, 2);
        mSectionArrowBorder.lineTo(mWidth * (position + 1) / sectionSize
                + mHeight / 3 + 5, mHeight / 2);
        mSectionArrowBorder.lineTo(mWidth * (position + 1) / sectionSize
                - mHeight / 3 + 5, mHeight - 2);
        mSectionArrowBorder.lineTo(mWidth * (position + 1) / sectionSize
                - mHeight / 3, mHeight - 2);
        mSectionArrowBorder.lineTo(mWidth * (position + 1) / sectionSize
                + mHeight / 3, mHeight / 2);
        mSectionArrowBorder.close();


        mSectionArrowBorders.add(mSectionArrowBorder);
    }


}
