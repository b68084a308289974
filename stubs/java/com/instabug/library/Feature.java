// Stand-in for the Instabug SDK's Feature: the state of an optional feature.
package com.instabug.library;

public class Feature {
    public enum State {
        ENABLED, DISABLED
    }
}
