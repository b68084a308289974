package com.melvelio.aravali.views.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A text that shows its first lines (the layout's maxLines, 3 when none is given) and opens to
 * its full length on toggle, telling its listeners each time it expands or collapses. The
 * original line count is kept by the caller to decide whether a toggle is offered at all.
 */
public class ExpandableTextView extends AppCompatTextView {

    public interface OnExpandListener {
        void onExpand(ExpandableTextView view);

        void onCollapse(ExpandableTextView view);
    }

    private static final int DEFAULT_COLLAPSED_LINES = 3;

    private final List<OnExpandListener> onExpandListeners = new ArrayList<>();
    private final int collapsedLines;
    private boolean expanded = false;
    private int originalLineCount = 0;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int maxLines = getMaxLines();
        collapsedLines = (maxLines > 0 && maxLines < Integer.MAX_VALUE) ? maxLines : DEFAULT_COLLAPSED_LINES;
        setMaxLines(collapsedLines);
    }

    public int getOriginalLineCount() {
        return originalLineCount;
    }

    public void setOriginalLineCount(int originalLineCount) {
        this.originalLineCount = originalLineCount;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void addOnExpandListener(OnExpandListener listener) {
        onExpandListeners.add(listener);
    }

    public void toggle() {
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }

    public void expand() {
        expanded = true;
        setMaxLines(Integer.MAX_VALUE);
        for (OnExpandListener listener : onExpandListeners) {
            listener.onExpand(this);
        }
    }

    public void collapse() {
        expanded = false;
        setMaxLines(collapsedLines);
        for (OnExpandListener listener : onExpandListeners) {
            listener.onCollapse(this);
        }
    }
}
