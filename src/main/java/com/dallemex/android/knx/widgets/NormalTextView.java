/*
 * A TextView whose size, colour and typeface come from static fields shared by all instances and
 * applied once in each constructor. BigTextView derives its own size from this class's size, so
 * changing it also changes big text created later. Existing views keep their style when the
 * statics change.
 */
package com.dallemex.android.knx.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Global Normal Android Text View
 */
public class NormalTextView extends TextView {

    /**
     * setTextSize(float) interprets this value in scaled pixels, so the default is 12sp.
     */
    private static final float DEFAULT_TEXT_SIZE = 12.0f;
    private static float textSize = DEFAULT_TEXT_SIZE;

    private static final int DEFAULT_TEXT_COLOR = Color.BLACK;
    private static int textColor = Color.BLACK;

    private static final int DEFAULT_TEXT_TYPEFACE = Typeface.NORMAL;
    private static int textTypeFace = Typeface.NORMAL;
    
    public NormalTextView(Context context) {
        super(context);

        setStyle();
    }

    public NormalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setStyle();
    }

    public NormalTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setStyle();
    }
    
    private void setStyle() {
        this.setTextSize(textSize);
        this.setTextColor(textColor);
        this.setTypeface(null,textTypeFace);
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

    /**
     * Set Global textview size.
     */
    public static void setGlobalSize(float tsize) {
        // Unlike BigTextView.setGlobalSize, the value is stored as given with no lower bound.
        textSize = tsize;
    }

    public static float getGlobalSize() {
        return textSize;
    }

    public static int getGlobalTextColor() {
        return textColor;
    }

    public static void setGlobalTextColor(int textColor) {
        NormalTextView.textColor = textColor;
    }

    public static int getTextTypeFace() {
        return textTypeFace;
    }

    public static void setTextTypeFace(int textTypeFace) {
        NormalTextView.textTypeFace = textTypeFace;
    }

    public static void setToDefault() {
        NormalTextView.setGlobalSize(DEFAULT_TEXT_SIZE);
        NormalTextView.setGlobalTextColor(DEFAULT_TEXT_COLOR);
        NormalTextView.setTextTypeFace(DEFAULT_TEXT_TYPEFACE);
    }

}
