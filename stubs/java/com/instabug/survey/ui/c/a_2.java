// Stand-in for the Instabug survey SDK's question fragment base (obfuscated name a): inflates the subclass's layout, lets it find its views, holds the question (a_4), the answer listener (b_3) and the question's title view (c_3).
package com.instabug.survey.ui.c;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.instabug.survey.models.b;

public abstract class a_2 extends Fragment {
    protected b a_4;
    protected c_2 b_3;
    protected TextView c_3;

    protected abstract int getLayout();

    /** The answer typed so far, or null when there is none. */
    public abstract String d();

    public void a(c_2 answersListener) {
        b_3 = answersListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout(), container, false);
        initViews(view, savedInstanceState);
        return view;
    }

    protected void initViews(View view, @Nullable Bundle savedInstanceState) {
    }

    /** Shows the question's title view once the subclass has found it. */
    protected void e() {
        if (c_3 != null) c_3.setVisibility(View.VISIBLE);
    }
}
