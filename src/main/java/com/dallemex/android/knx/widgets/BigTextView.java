/*
 * A TextView whose size, colour and typeface come from static fields shared by all instances and
 * applied once in each constructor. Its size is NormalTextView's global size times a factor, so it
 * follows the normal text size. Changing the statics affects only views created afterwards.
 */
package com.dallemex.android.knx.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Global Big Text View
 */
public class BigTextView extends TextView {

    /**
     * Multiplier applied to NormalTextView's size: with both defaults the text is 12 × 1.2 = 14.4.
     */
    private static final float DEFAULT_TEXT_SIZE_FACTOR = 1.2f;
    private static float textSizeFactor = DEFAULT_TEXT_SIZE_FACTOR;

    private static final int DEFAULT_TEXT_COLOR = Color.BLACK;
    private static int textColor = Color.BLACK;

    private static final int DEFAULT_TEXT_TYPEFACE = Typeface.NORMAL;
    private static int textTypeFace = Typeface.NORMAL;

    public BigTextView(Context context) {
        super(context);

        setStyle();
    }

    public BigTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setStyle();
    }

    private void setStyle() {
        this.setTextSize(NormalTextView.getGlobalSize() * textSizeFactor);
        this.setTextColor(textColor);
        this.setTypeface(null, textTypeFace);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // For italic or bold italic typefaces one space is appended, with null treated as empty,
        // so getText returns the text plus that space.
        if(getTextTypeFace() == Typeface.BOLD_ITALIC || getTextTypeFace() == Typeface.ITALIC){
            CharSequence s = TextUtils.concat(text == null ? "" : text, " ");
            super.setText(s,type);
        }else{
            super.setText(text,type);
        }
    }

    public BigTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStyle();
    }

    /**
     * Set Global textview size.
     */
    public static void setGlobalSize(float tsize) {
        // The argument is a percentage: 150 gives a factor of 1.5, while anything below 100, such
        // as 80, is ignored and keeps the previous factor, so the factor never drops below 1.
        if(tsize/100f >= 1f){
            textSizeFactor = tsize/100f;
        }
    }

    public static float getGlobalSize() {
        return textSizeFactor;
    }

    public static int getGlobalTextColor() {
        return textColor;
    }

    public static void setGlobalTextColor(int textColor) {
        BigTextView.textColor = textColor;
    }

    public static int getTextTypeFace() {
        return textTypeFace;
    }

    public static void setTextTypeFace(int textTypeFace) {
        BigTextView.textTypeFace = textTypeFace;
    }

    public static void setToDefault() {
        // setGlobalSize expects a percentage, so the factor is assigned directly
        textSizeFactor = DEFAULT_TEXT_SIZE_FACTOR;
        BigTextView.setGlobalTextColor(DEFAULT_TEXT_COLOR);
        BigTextView.setTextTypeFace(DEFAULT_TEXT_TYPEFACE);
    }

}
