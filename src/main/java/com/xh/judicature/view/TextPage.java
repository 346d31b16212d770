/*
 * Read-only text view for review that lets the user drag out a character range. openSelectAction
 * switches touches into select mode: a press sets an anchor offset, and moves or lifts extend the
 * selection, with a green background on API 14+. closeSelectAction leaves the mode and returns the
 * range. initText loads text with earlier saved ranges shown in yellow.
 */
package com.xh.judicature.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Layout;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.MovementMethod;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.widget.EditText;

import java.util.ArrayList;

/**
 * 用于复习的编辑器
 */
public class TextPage extends EditText {

    private boolean inSelectMode = false;
    private ArrayList<int[]> chooseLocation = new ArrayList<int[]>();

    public TextPage(Context context) {
        super(context);
    }

    public TextPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean getDefaultEditable() {
        // Not editable by default, so the text cannot be typed into.
        return false;
    }

    @Override
    protected MovementMethod getDefaultMovementMethod() {
        // With no movement method, the framework's cursor and selection handling stays off;
        // selection is driven only by onTouchEvent.
        return null;
    }

    /**
     * Empty, so no entries are added to the long-press menu.
     */
    @Override
    protected void onCreateContextMenu(ContextMenu menu) {

    }

    boolean showDragSpan = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int line, action = event.getAction(), curLine;
        Layout layout;
        if (!inSelectMode) {
            return super.onTouchEvent(event);
        }
        layout = getLayout();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Scroll offset is added so the touch maps to the line under the finger in
                // scrolled content.
                line = layout.getLineForVertical(getScrollY() + (int) event.getY());
                // On API 14+, the previous drag range loses its background span before a new
                // anchor is taken.
                if (showDragSpan) {
                    getEditableText().removeSpan(dragSpan);
                }
                off = layout.getOffsetForHorizontal(line, (int) event.getX());
                Selection.setSelection(getEditableText(), off);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                curLine = layout.getLineForVertical(getScrollY() + (int) event.getY());
                curOff = layout.getOffsetForHorizontal(curLine, (int) event.getX());
                // The one drag span leaves its last range first, so only the range now dragged is
                // green (an empty range shows none).
                if (showDragSpan) {
                    getEditableText().removeSpan(dragSpan);
                    getEditableText().setSpan(dragSpan, Math.min(off, curOff),
                            Math.max(off, curOff), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The selection may run backwards when dragging up or left; the span uses min/max
                // instead.
                Selection.setSelection(getEditableText(), off, curOff);
                break;
            default:
                break;
        }
        // In select mode every touch is consumed, so normal EditText handling does not run.
        return true;
    }

    private int off, curOff;
    private final BackgroundColorSpan dragSpan = new BackgroundColorSpan(Color.GREEN);

    public void openSelectAction() {
        inSelectMode = true;
        // Reset so that closing without a drag returns null.
        curOff = off = 0;
        // Build.VERSION.SDK is a string, parsed before comparing with 14.
        showDragSpan = Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public int[] closeSelectAction() {
        inSelectMode = false;
        Selection.removeSelection(getEditableText());
        // Returns [start, end] in text order, e.g. off 20 and curOff 5 give [5, 20]. An empty drag
        // returns null.
        return off == curOff ? null : new int[]{Math.min(off, curOff), Math.max(off, curOff)};
    }

    public void initText(CharSequence text, ArrayList<int[]> locs) {
        // The list is copied, so later changes to the caller's list do not affect it.
        chooseLocation.clear();
        chooseLocation.addAll(locs);
        SpannableString ss = new SpannableString(text);
        for (int[] loc : chooseLocation) {
            // Clamps each range to the text. A range [-3, 500] on 100 characters becomes 0..100.
            ss.setSpan(new BackgroundColorSpan(Color.YELLOW), Math.max(0, loc[0]),
                    Math.min(loc[1], text.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(ss);
    }
}
