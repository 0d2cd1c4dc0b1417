/*
 * Builds a vertical, focusable control from three child views created in code: an icon, a label
 * and a press counter. The constructor reads android:src and android:text, then wires the children
 * so they mirror the parent's pressed and focused state. Focus changes scale the icon, enable and
 * disable only fade the children, and the counter methods drive the small badge. Callers reach the
 * icon and the label through the public fields.
 */
package com.welvetro.access.comman;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One control of the player's own controller: an icon with a label under it and a small counter
 * of repeated presses. The whole control takes focus and clicks; the icon and the label only
 * follow its state. Declared in layouts with the framework attributes android:src (icon) and
 * android:text (label), so no layout file or custom attribute is needed.
 */
public class ToggleButtonBase extends LinearLayout {

    /**
     * Attributes read from the layout; obtainStyledAttributes needs them in ascending id order.
     */
    private static final int[] ATTRS = {android.R.attr.src, android.R.attr.text};

    /**
     * Alpha given to the icon, the label and the counter together while disabled.
     */
    private static final float DISABLED_ALPHA = 0.4f;
    /**
     * Icon scale while the control has focus; it goes back to 1 when focus leaves.
     */
    private static final float FOCUSED_SCALE = 1.2f;

    /**
     * Public so screens can change the icon or the label after creation. A new label text also
     * switches the label's visibility through its watcher.
     */
    public ImageButton mImageButton;
    public TextView mDescView;
    private TextView mCounterView;

    private boolean disabled = false;
    /**
     * Presses counted since the last reset; the badge shows only from 2 on.
     */
    private int clickCounter = 0;

    public ToggleButtonBase(Context context) {
        this(context, null);
    }

    public ToggleButtonBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleButtonBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setFocusable(true);
        setClickable(true);

        Drawable icon = null;
        CharSequence label = null;
        // The getDrawable and getText indexes follow the order of ATTRS, not the attribute ids. An
        // attribute missing from the layout gives null.
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS, defStyleAttr, 0);
        try {
            icon = a.getDrawable(0);
            label = a.getText(1);
        } finally {
            // Recycled in finally so the TypedArray is released even if reading fails.
            a.recycle();
        }

        // The children never take focus or clicks themselves, so key and click listeners set on
        // this control (and performClick from the activity) always reach the control.
        mImageButton = new ImageButton(context);
        mImageButton.setBackground(null);
        mImageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mImageButton.setFocusable(false);
        mImageButton.setFocusableInTouchMode(false);
        mImageButton.setClickable(false);
        // Draws with the parent's pressed and focused state, since this child never gets those
        // states itself.
        mImageButton.setDuplicateParentStateEnabled(true);
        if (icon != null) {
            mImageButton.setImageDrawable(icon);
        }
        addView(mImageButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mDescView = new TextView(context);
        mDescView.setTextColor(Color.WHITE);
        mDescView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mDescView.setGravity(Gravity.CENTER);
        mDescView.setSingleLine(true);
        mDescView.setDuplicateParentStateEnabled(true);
        mDescView.setText(label);
        // A label that is null or empty takes no space under the icon.
        mDescView.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
        addView(mDescView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mCounterView = new TextView(context);
        mCounterView.setTextColor(Color.WHITE);
        mCounterView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        mCounterView.setGravity(Gravity.CENTER);
        mCounterView.setVisibility(GONE);
        addView(mCounterView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // A text set later (lock/unlock) makes the label show even if the layout gave none.
        mDescView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every text change, so clearing the label later hides it again.
                mDescView.setVisibility(s.length() == 0 ? GONE : VISIBLE);
            }
        });
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Only the icon is scaled; the label and the counter keep their size.
        float scale = gainFocus ? FOCUSED_SCALE : 1f;
        // Losing focus animates the icon back to 1 over the same 150 ms.
        mImageButton.animate().scaleX(scale).scaleY(scale).setDuration(150).start();
    }

    /**
     * The control stays focusable and keeps its listeners while disabled: the click handlers test
     * isDisabled() themselves, and focus must still be able to pass over it.
     */
    public void enable() {
        disabled = false;
        updateLook();
    }

    public void disable() {
        disabled = true;
        updateLook();
    }

    public boolean isDisabled() {
        return disabled;
    }

    /**
     * Counts one more accepted press (each seek step), shown as "x2", "x3" … under the label.
     */
    public void increaseClickCounter() {
        clickCounter++;
        updateCounter();
    }

    public void resetClickCounter() {
        clickCounter = 0;
        updateCounter();
    }

    private void updateLook() {
        // When disabled, each child gets 0.4, which multiplies with any alpha set on this parent
        // view.
        float alpha = disabled ? DISABLED_ALPHA : 1f;
        mImageButton.setAlpha(alpha);
        mDescView.setAlpha(alpha);
        mCounterView.setAlpha(alpha);
    }

    private void updateCounter() {
        // A single press needs no badge; the count shows from the second press on.
        if (clickCounter > 1) {
            // For example, a third press sets clickCounter to 3 and shows x3.
            mCounterView.setText("x" + clickCounter);
            mCounterView.setVisibility(VISIBLE);
        } else {
            // Zero presses, or one press after a reset, clear the text and hide the badge so it
            // takes no space.
            mCounterView.setText("");
            mCounterView.setVisibility(GONE);
        }
    }
}
