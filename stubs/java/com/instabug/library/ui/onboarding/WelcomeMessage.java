// Stand-in for the Instabug SDK's WelcomeMessage: whether a welcome message is shown.
package com.instabug.library.ui.onboarding;

public class WelcomeMessage {
    public enum State {
        LIVE, DISABLED
    }
}
