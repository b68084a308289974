// Stand-in for the Instabug SDK's repro-steps State: whether user steps are recorded.
package com.instabug.library.visualusersteps;

public enum State {
    ENABLED, DISABLED
}
