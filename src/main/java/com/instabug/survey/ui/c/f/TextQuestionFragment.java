package com.instabug.survey.ui.c.f;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.instabug.survey.R;
import com.instabug.survey.b.c;
import com.instabug.survey.models.b;
import com.instabug.survey.ui.c.c_2;

public class TextQuestionFragment extends com.instabug.survey.ui.c.a_2
        implements TextWatcher {

    protected EditText answerEditText;
    private Runnable attachWatcherTask;

    @Override
    protected int getLayout() {
        return R.layout.instabug_dialog_text_survey;
    }

    public static TextQuestionFragment newInstance(final b questionInstabug, final c_2 answersListener) {
        final Bundle arguments = new Bundle();
        arguments.putSerializable("question", questionInstabug);

        final TextQuestionFragment fragment = new TextQuestionFragment();
        fragment.setArguments(arguments);
        fragment.a(answersListener);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
        a_4 = (b) getArguments().getSerializable("question");
    }

    @Override
    protected void initViews(final View view, @Nullable final Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);

        c_3 = view.findViewById(R.id.instabug_text_view_question);
        answerEditText = view.findViewById(R.id.instabug_edit_text_answer);
        answerEditText.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.question_answer_text_height);
        ((RelativeLayout.LayoutParams) answerEditText.getLayoutParams()).bottomMargin = 10;
        e();
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.setFocusableInTouchMode(true);
        bindQuestion(a_4);
    }

    public void bindQuestion(final b question) {
        c_3.setText(question.b());
        answerEditText.setHint(getContext().getString(R.string.instabug_str_hint_enter_your_answer));

        // attach the text watcher after a short delay
        attachWatcherTask = new Runnable() {
            @Override
            public void run() {
                answerEditText.addTextChangedListener(TextQuestionFragment.this);
            }
        };
        // Posting with a delay means the setText in restoreAnswer below runs before the watcher is
        // attached, so restoring a saved answer neither writes it back into the question nor
        // notifies the listener.
        answerEditText.postDelayed(attachWatcherTask, 300);

        restoreAnswer(question);
    }

    private void restoreAnswer(final b question) {
        if (question.e() != null && !question.e().isEmpty()) {
            answerEditText.setText(question.e());
        }
    }

    @Override
    public String d() {
        // Blank or whitespace-only input counts as no answer and yields null; any other input is
        // returned untrimmed.
        if (!answerEditText.getText().toString().trim().equals("")) {
            return answerEditText.getText().toString();
        }
        return null;
    }

    public void focusAnswer() {
        // Skipped while detached, since there is no activity to pass to the helper.
        if (getActivity() != null) {
            answerEditText.requestFocus();
            c.a(getActivity(), answerEditText);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removing the watcher and cancelling the pending attach keeps the delayed task from
        // adding a watcher to this destroyed view.
        answerEditText.removeTextChangedListener(this);
        if (attachWatcherTask != null) {
            answerEditText.removeCallbacks(attachWatcherTask);
            attachWatcherTask = null;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(final Editable editable) {
        // Every edit stores the full current text, not a delta, and the listener is only told when
        // one is set.
        a_4.b(editable.toString());
        if (b_3 != null) {
            b_3.b(a_4);
        }
    }

    @Override
    public void onDestroy() {
        // Cleared so no answer callbacks reach the listener after the fragment is gone.
        b_3 = null;
        super.onDestroy();
    }
}
