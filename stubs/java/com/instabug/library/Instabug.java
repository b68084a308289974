// Stand-in for the Instabug SDK (a bug-reporting service whose server cannot be had, not rebuilt): keeps the settings the app gives it and, once built, the user's recent steps for a report.
package com.instabug.library;

import android.app.Application;

import com.instabug.library.invocation.InstabugInvocationEvent;
import com.instabug.library.ui.onboarding.WelcomeMessage;
import com.instabug.library.visualusersteps.State;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

public class Instabug {
    private static final int MAX_STEPS = 100;
    private static volatile Instabug instance;
    private static volatile State reproStepsState = State.ENABLED;
    private static volatile boolean debugEnabled;
    private static volatile WelcomeMessage.State welcomeMessageState = WelcomeMessage.State.LIVE;

    private final List<InstabugInvocationEvent> invocationEvents;
    private final Deque<String> steps = new ArrayDeque<>();

    private Instabug(Builder builder) {
        invocationEvents = builder.invocationEvents;
    }

    public static void setReproStepsState(State state) {
        reproStepsState = state;
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void setWelcomeMessageState(WelcomeMessage.State state) {
        welcomeMessageState = state;
    }

    /** Records a user step while the SDK is built and repro steps are on; the oldest go past MAX_STEPS. */
    static void addStep(String step) {
        Instabug sdk = instance;
        if (sdk == null || reproStepsState == State.DISABLED) return;
        synchronized (sdk.steps) {
            sdk.steps.addLast(step);
            while (sdk.steps.size() > MAX_STEPS) sdk.steps.removeFirst();
        }
    }

    /** The recorded steps, oldest first. */
    public static List<String> getReproSteps() {
        Instabug sdk = instance;
        if (sdk == null) return new ArrayList<>();
        synchronized (sdk.steps) {
            return new ArrayList<>(sdk.steps);
        }
    }

    public static class Builder {
        private List<InstabugInvocationEvent> invocationEvents = new ArrayList<>();

        public Builder(Application application, String token) {
        }

        public Builder setInvocationEvents(InstabugInvocationEvent... events) {
            invocationEvents = new ArrayList<>(Arrays.asList(events));
            return this;
        }

        public void build() {
            instance = new Instabug(this);
        }
    }
}
