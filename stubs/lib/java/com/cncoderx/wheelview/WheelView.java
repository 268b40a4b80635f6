/*
 * Stand-in for WheelView of the outside wheel-picker library in package com.cncoderx.wheelview
 * (no registry here serves it). Written from this app's callers: a vertical picker that draws its
 * current entry in the middle with two neighbours above and below, moves its index when dragged
 * and tells its OnWheelChangedListener. It reads no XML attributes.
 *
 * setEntries(Collection) keeps a List by reference and reads it each time it draws or is asked:
 * the time dialog refills its day list in place and then only sets the index.
 */
package com.cncoderx.wheelview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class WheelView extends View {

    /**
     * Rows shown: the current one and two on each side.
     */
    private static final int VISIBLE_ROWS = 5;

    private List<? extends CharSequence> mEntries = Collections.emptyList();
    private int mCurrentIndex;
    private OnWheelChangedListener mOnWheelChangedListener;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCurrentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRowHeight;

    /**
     * How far the rows are dragged from their rest position, in pixels (positive is down).
     */
    private float mOffset;
    private float mLastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRowHeight = dp(40);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(sp(16));
        mTextPaint.setColor(Color.rgb(0x99, 0x99, 0x99));
        mCurrentPaint.setTextAlign(Paint.Align.CENTER);
        mCurrentPaint.setTextSize(sp(19));
        mCurrentPaint.setColor(Color.rgb(0x33, 0x33, 0x33));
        mLinePaint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
        mLinePaint.setStrokeWidth(dp(1));
    }

    public void setEntries(CharSequence... entries) {
        setEntries(Arrays.asList(entries));
    }

    /**
     * A List is read live, so later changes to it show; any other collection is copied.
     */
    public void setEntries(Collection<? extends CharSequence> entries) {
        mEntries = entries instanceof List ? (List<? extends CharSequence>) entries : new ArrayList<>(entries);
        requestLayout();
        invalidate();
    }

    public int getCurrentIndex() {
        return mEntries.isEmpty() ? 0 : Math.min(mCurrentIndex, mEntries.size() - 1);
    }

    /**
     * The current entry, or null when the wheel has none.
     */
    public CharSequence getCurrentItem() {
        return mEntries.isEmpty() ? null : mEntries.get(getCurrentIndex());
    }

    /**
     * Moves to the index, kept within the entries, and tells the listener when it changed.
     */
    public void setCurrentIndex(int index) {
        mOffset = 0;
        moveTo(index);
        invalidate();
    }

    public void setOnWheelChangedListener(OnWheelChangedListener listener) {
        mOnWheelChangedListener = listener;
    }

    private void moveTo(int index) {
        int oldIndex = getCurrentIndex();
        int newIndex = Math.max(0, mEntries.isEmpty() ? index : Math.min(index, mEntries.size() - 1));
        mCurrentIndex = newIndex;
        if (newIndex != oldIndex && mOnWheelChangedListener != null) {
            mOnWheelChangedListener.onChanged(this, oldIndex, newIndex);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (CharSequence entry : mEntries) {
            widest = Math.max(widest, mCurrentPaint.measureText(entry, 0, entry.length()));
        }
        int width = (int) Math.ceil(widest + dp(32)) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(mRowHeight * VISIBLE_ROWS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawLine(getPaddingLeft(), centerY - mRowHeight / 2, getWidth() - getPaddingRight(), centerY - mRowHeight / 2, mLinePaint);
        canvas.drawLine(getPaddingLeft(), centerY + mRowHeight / 2, getWidth() - getPaddingRight(), centerY + mRowHeight / 2, mLinePaint);

        int current = getCurrentIndex();
        int half = VISIBLE_ROWS / 2 + 1;
        for (int row = -half; row <= half; row++) {
            int index = current + row;
            if (index < 0 || index >= mEntries.size()) {
                continue;
            }
            float rowCenter = centerY + row * mRowHeight + mOffset;
            Paint paint = Math.abs(rowCenter - centerY) < mRowHeight / 2 ? mCurrentPaint : mTextPaint;
            // Fainter the farther a row is from the middle.
            float distance = Math.min(1f, Math.abs(rowCenter - centerY) / (mRowHeight * (half + 0.5f)));
            paint.setAlpha((int) (255 * (1f - 0.7f * distance)));
            Paint.FontMetrics metrics = paint.getFontMetrics();
            float baseline = rowCenter - (metrics.ascent + metrics.descent) / 2;
            CharSequence entry = mEntries.get(index);
            canvas.drawText(entry, 0, entry.length(), centerX, baseline, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                mOffset += event.getY() - mLastY;
                mLastY = event.getY();
                // Dragging down brings earlier entries to the middle, dragging up later ones.
                while (mOffset > mRowHeight / 2 && getCurrentIndex() > 0) {
                    mOffset -= mRowHeight;
                    moveTo(getCurrentIndex() - 1);
                }
                while (mOffset < -mRowHeight / 2 && getCurrentIndex() < mEntries.size() - 1) {
                    mOffset += mRowHeight;
                    moveTo(getCurrentIndex() + 1);
                }
                // No further than half a row past either end.
                mOffset = Math.max(-mRowHeight / 2, Math.min(mRowHeight / 2, mOffset));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Settles on the row in the middle.
                mOffset = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}
