/*
 * Inflates ui_component_input_field_description and, when built from XML, copies the input and
 * title hints from the UIComponentInputField attributes into it. The title and hint accessors read
 * and write the multi-line input itself, not the title view.
 */
package com.melvelio.aravali.views.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.melvelio.aravali.R;

/**
 * A titled multi-line input for descriptions. It takes the input hint (index 0) and title hint
 * (index 2) of R.styleable.UIComponentInputField.
 */
public class UIComponentInputFieldDescription extends FrameLayout {

    private TextView mTitleTv;
    public AppCompatEditText mInputEt;

    public UIComponentInputFieldDescription(Context context) {
        super(context);
        // Built in code, the view reads no attributes, so both hints stay as the layout sets them.
        initView();
    }

    public UIComponentInputFieldDescription(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        initAttributes(attrs);
    }

    public UIComponentInputFieldDescription(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        initAttributes(attrs);
    }

    private void initView() {
        View rootView = inflate(getContext(), R.layout.ui_component_input_field_description, null);
        mTitleTv = rootView.findViewById(R.id.title);
        mInputEt = rootView.findViewById(R.id.input);
        addView(rootView);
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray styleableAttr = getContext().obtainStyledAttributes(attrs, R.styleable.UIComponentInputField);
        // Missing attributes come back as null, and the isEmpty checks below then leave the
        // layout's hints in place. Index 1, the icon, is not read here.
        String inputHint = styleableAttr.getString(0);
        String titleHint = styleableAttr.getString(2);
        styleableAttr.recycle();
        if (!TextUtils.isEmpty(inputHint)) {
            mInputEt.setHint(inputHint);
        }
        if (!TextUtils.isEmpty(titleHint)) {
            mTitleTv.setHint(titleHint);
        }
    }

    /**
     * The input's hint, shown while it is empty.
     */
    public String getHint() {
        // Null when the input has no hint.
        return mInputEt.getHint() == null ? null : mInputEt.getHint().toString();
    }

    public void setHint(String hint) {
        mInputEt.setHint(hint);
    }

    /**
     * Returns the typed text, not the title view's text, and an empty string when the input holds
     * none.
     */
    public String getTitle() {
        return mInputEt.getText() == null ? "" : mInputEt.getText().toString();
    }

    public void setTitle(String t) {
        mInputEt.setText(t);
    }
}
