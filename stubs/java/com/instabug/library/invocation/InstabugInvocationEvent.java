// Stand-in for the Instabug SDK's InstabugInvocationEvent: the gestures that open a bug report.
package com.instabug.library.invocation;

public enum InstabugInvocationEvent {
    SCREENSHOT, SHAKE, FLOATING_BUTTON
}
