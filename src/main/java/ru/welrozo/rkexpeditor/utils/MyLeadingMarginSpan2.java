/*
 * A text span whose margin applies only to the lines Android treats as first lines, up to the
 * count that getLeadingMarginLineCount returns. Later lines get no margin, and nothing is drawn
 * inside the margin.
 */
package ru.welrozo.rkexpeditor.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

/**
 * Indents the first lines lines of a paragraph by margin pixels, so text flows beside an icon.
 */
public class MyLeadingMarginSpan2 implements LeadingMarginSpan.LeadingMarginSpan2 {
    private final int _lines;
    private final int _margin;

    public MyLeadingMarginSpan2(int lines, int margin) {
        _lines = lines;
        _margin = margin;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // Example: new MyLeadingMarginSpan2(3, 40) shifts the first three lines right by 40 pixels
        // and the remaining lines by 0.
        return first ? _margin : 0;
    }

    @Override
    public int getLeadingMarginLineCount() {
        return _lines;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
    }
}
