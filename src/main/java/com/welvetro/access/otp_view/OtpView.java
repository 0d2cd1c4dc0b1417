/*
 * Turns an EditText into a fixed row of code boxes: the constructors read the box count once,
 * onMeasure sizes the view from the text size, and onDraw paints each box and its character itself
 * in place of the usual text. onTextChanged fires the completion listener and redraws, while
 * onSelectionChanged pins the caret to the end so input only ever appends or deletes the last
 * character. lineColor and lineWidth are shared by measuring and drawing, so both setters trigger
 * a redraw.
 */
package com.welvetro.access.otp_view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.Arrays;

/**
 * Code entry drawn as a row of boxes, one character per box. The number of boxes is the field's
 * android:maxLength (5 when the layout sets none); once every box is filled the completion
 * listener gets the whole code.
 */
public class OtpView extends AppCompatEditText {

    private static final int DEFAULT_ITEM_COUNT = 5;
    private static final int[] ATTRS = {android.R.attr.maxLength};
    /**
     * Gap between two boxes, as a part of the box size.
     */
    private static final float SPACING_RATIO = 0.25f;

    /**
     * Fixed when the view is built; the length filter, the completion check and the number of
     * drawn boxes all use it.
     */
    private final int itemCount;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final RectF itemRect = new RectF();
    private ColorStateList lineColor = ColorStateList.valueOf(0xFFFFFFFF);
    /**
     * Stroke width in pixels; it is added once to the measured size and subtracted from the space
     * for the boxes, so half a stroke stays inside each edge.
     */
    private int lineWidth;
    private OnOtpCompletionListener otpCompletionListener;

    public OtpView(Context context) {
        super(context);
        itemCount = init(context, null, 0);
    }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemCount = init(context, attrs, 0);
    }

    public OtpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        itemCount = init(context, attrs, defStyleAttr);
    }

    /**
     * Sets the field up and returns the number of boxes.
     */
    private int init(Context context, AttributeSet attrs, int defStyleAttr) {
        // ATTRS holds only maxLength, which is why index 0 reads it.
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS, defStyleAttr, 0);
        int count;
        try {
            count = a.getInt(0, DEFAULT_ITEM_COUNT);
        } finally {
            a.recycle();
        }
        // A zero or negative maxLength would leave no boxes, so the default of five is used
        // instead.
        if (count <= 0) {
            count = DEFAULT_ITEM_COUNT;
        }
        // Two density-independent pixels, e.g. 4 px on a screen of density 2.
        lineWidth = Math.round(2 * getResources().getDisplayMetrics().density);

        // Replaces every filter the layout set, so the field accepts exactly as many characters as
        // there are boxes.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(count)});
        // Only a plain text or null input type becomes a number pad; any other type set in the
        // layout is kept.
        if (getInputType() == InputType.TYPE_CLASS_TEXT || getInputType() == InputType.TYPE_NULL) {
            setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        // The boxes are the only visuals: no underline background, no cursor, no selection.
        setBackground(null);
        setCursorVisible(false);
        setLongClickable(false);
        setMaxLines(1);
        linePaint.setStyle(Paint.Style.STROKE);
        return count;
    }

    public void setOtpCompletionListener(OnOtpCompletionListener listener) {
        otpCompletionListener = listener;
    }

    /**
     * Colour of the box borders; the box of the next character to type is drawn in the
     * state_selected colour while the field has focus.
     */
    public void setLineColor(ColorStateList colors) {
        if (colors == null) {
            throw new IllegalArgumentException("Color cannot be null");
        }
        lineColor = colors;
        invalidate();
    }

    public void setLineWidth(int width) {
        // A negative width is stored as 0, which hides the borders while the characters are still
        // drawn.
        lineWidth = Math.max(0, width);
        // The width enters onMeasure, so a new layout pass is needed as well as a redraw.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Only a change that fills the last box completes the code; setText("") does not.
        if (otpCompletionListener != null && text != null && text.length() == itemCount
                && lengthAfter > 0) {
            otpCompletionListener.onOtpCompleted(text.toString());
        }
        invalidate();
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Typing always goes to the end: the caret is kept after the last character.
        if (getText() != null && (selStart != getText().length() || selEnd != getText().length())) {
            setSelection(getText().length());
        }
    }

    /**
     * Box size the text size asks for; the drawn boxes shrink to fit a smaller view.
     */
    private int preferredItemSize() {
        // Twice the text size, e.g. 80 px boxes for 40 px text.
        return Math.round(getTextSize() * 2f);
    }

    private float rowLengthInItems() {
        // Row width counted in boxes: five boxes with four gaps of 0.25 give 6.
        return itemCount + (itemCount - 1) * SPACING_RATIO;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // TextView still builds its text layout; only the size is replaced by the row of boxes.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = preferredItemSize();
        // For five 80 px boxes this asks for 480 px plus padding and one stroke width; resolveSize
        // then keeps within the parent's limits.
        int width = getPaddingLeft() + getPaddingRight() + Math.round(rowLengthInItems() * size) + lineWidth;
        int height = getPaddingTop() + getPaddingBottom() + size + lineWidth;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The text is drawn per box here instead of by TextView.
        CharSequence text = getText();
        int length = text == null ? 0 : text.length();
        // Space left for the boxes once padding and one stroke width are taken off.
        float availableWidth = getWidth() - getPaddingLeft() - getPaddingRight() - lineWidth;
        float availableHeight = getHeight() - getPaddingTop() - getPaddingBottom() - lineWidth;
        // The box is the preferred size unless the view is too narrow or too short; e.g. 300 px of
        // width for a row of 6 boxes gives 50 px boxes even if 80 px was asked for.
        float size = Math.min(preferredItemSize(), Math.min(availableWidth / rowLengthInItems(), availableHeight));
        // Nothing fits in a view laid out with no room, so nothing is drawn.
        if (size <= 0) {
            return;
        }
        float spacing = size * SPACING_RATIO;
        float half = lineWidth / 2f;
        // The canvas arrives shifted by the scroll offset, so adding it keeps the boxes in place;
        // the rest centres the row in the spare width and moves in half a stroke so the border is
        // not clipped.
        float left = getScrollX() + getPaddingLeft() + half + (availableWidth - rowLengthInItems() * size) / 2f;
        float top = getScrollY() + getPaddingTop() + half + (availableHeight - size) / 2f;

        int[] normalState = getDrawableState();
        // A copy of the view's state with state_selected added, used to pick the highlight colour
        // of the current box.
        int[] selectedState = Arrays.copyOf(normalState, normalState.length + 1);
        selectedState[normalState.length] = android.R.attr.state_selected;

        // Copied on each draw so the boxes follow the field's current size, typeface and colour.
        textPaint.set(getPaint());
        textPaint.setColor(getCurrentTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setStrokeWidth(lineWidth);

        for (int i = 0; i < itemCount; i++) {
            float itemLeft = left + i * (size + spacing);
            itemRect.set(itemLeft, top, itemLeft + size, top + size);
            // The next empty box is the current one; with every box filled the last box stays
            // highlighted.
            boolean current = isFocused() && i == Math.min(length, itemCount - 1);
            linePaint.setColor(lineColor.getColorForState(current ? selectedState : normalState,
                    lineColor.getDefaultColor()));
            if (lineWidth > 0) {
                canvas.drawRoundRect(itemRect, size / 8f, size / 8f, linePaint);
            }
            if (i < length) {
                // ascent is negative, so this baseline centres the glyph's height on the box's
                // middle.
                float baseline = itemRect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
                // Draws only the character at index i, one per box.
                canvas.drawText(text, i, i + 1, itemRect.centerX(), baseline, textPaint);
            }
        }
    }
}
