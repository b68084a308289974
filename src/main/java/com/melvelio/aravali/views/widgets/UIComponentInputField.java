package com.melvelio.aravali.views.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.melvelio.aravali.R;
import com.melvelio.aravali.utils.CommonUtil;
import com.melvelio.aravali.views.widgets.xcardview.CardView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * A titled one-line input on a card. Its attributes (R.styleable.UIComponentInputField) give the
 * input hint, an icon on the right, which makes it a selection field, and the title hint. The
 * error state turns the title red until setNormalState.
 */
public class UIComponentInputField extends FrameLayout {

    public interface TextChangeListener {
        void onTextChanged();
    }

    private TextView mTitleTv;
    private String mTitleHint;
    public AppCompatEditText mInputEt;
    private String mInputHint;
    private int mInputRightIcon = -1;
    public CardView mCard;
    private ColorStateList titleHintColor;
    private TextChangeListener textChangeListener;

    public UIComponentInputField(Context context) {
        super(context);
        initView();
    }

    public UIComponentInputField(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        initAttributes(attrs);
        setViews();
    }

    public UIComponentInputField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        initAttributes(attrs);
        setViews();
    }

    private void initView() {
        View rootView = inflate(getContext(), R.layout.ui_component_input_field, null);
        mTitleTv = rootView.findViewById(R.id.title);
        mInputEt = rootView.findViewById(R.id.input);
        mCard = rootView.findViewById(R.id.card);
        addView(rootView);
        mInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textChangeListener != null) {
                    textChangeListener.onTextChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void initAttributes(AttributeSet attrs) {
        // Indices into R.styleable.UIComponentInputField: 0 = input hint, 1 = input icon, 2 = title hint
        TypedArray styleableAttr = getContext().obtainStyledAttributes(attrs, R.styleable.UIComponentInputField);
        if (styleableAttr.hasValue(2))
            mTitleHint = styleableAttr.getString(2);
        if (styleableAttr.hasValue(0))
            mInputHint = styleableAttr.getString(0);
        if (styleableAttr.hasValue(1))
            mInputRightIcon = styleableAttr.getResourceId(1, mInputRightIcon);
        styleableAttr.recycle();
    }

    private void setViews() {
        if (!TextUtils.isEmpty(mTitleHint)) {
            mTitleTv.setHint(mTitleHint);
        }
        if (!TextUtils.isEmpty(mInputHint)) {
            mInputEt.setHint(mInputHint);
        }
        if (mInputRightIcon > -1) {
            mInputEt.setCompoundDrawablesWithIntrinsicBounds(0, 0, mInputRightIcon, 0);
            setAsSelection();
        }
    }

    public String getTitle() {
        return mInputEt.getText() == null ? "" : mInputEt.getText().toString();
    }

    public void setTitle(String t) {
        mInputEt.setText(t);
    }

    public void setHint(String t) {
        mInputEt.setHint(t);
    }

    public void setTitleHint(String t) {
        mTitleTv.setHint(t);
    }

    public void setMaxLines(int n) {
        mInputEt.setMaxLines(n);
        mInputEt.setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setInputType(int type) {
        mInputEt.setInputType(type);
    }

    /**
     * Not focusable, so a tap reaches the click listener instead of opening the keyboard.
     */
    public void setAsSelection() {
        mInputEt.setHint(getContext().getString(R.string.click_here));
        mInputEt.setFocusable(false);
        mInputEt.setClickable(true);
    }

    /**
     * The card and the input share one listener, so a tap anywhere on the field gives the same
     * result.
     */
    public void setOnClick(final Function1<Object, Unit> listener) {
        setAsSelection();
        mCard.setOnClickListener(listener::invoke);
        mInputEt.setOnClickListener(listener::invoke);
    }

    /**
     * A tap on the field's title calls listener, e.g. to explain what the field is for.
     */
    public void setHelp(final Function0<Unit> listener) {
        mTitleTv.setOnClickListener(v -> listener.invoke());
    }

    public void setTextChangeListener(TextChangeListener listener) {
        textChangeListener = listener;
    }

    public void setErrorState() {
        // The previous hint colors are kept in titleHintColor before they are replaced with red.
        if (titleHintColor == null) {
            titleHintColor = mTitleTv.getHintTextColors();
        }
        mTitleTv.setHintTextColor(CommonUtil.INSTANCE.getColorFromAttr(R.attr.redAlert));
        mInputEt.setSelected(true);
    }

    public void setNormalState() {
        if (titleHintColor != null) {
            mTitleTv.setHintTextColor(titleHintColor);
            titleHintColor = null;
        }
        mInputEt.setSelected(false);
    }
}
