/*
 * Maps session states to fixed ints 0 to 4; byValue scans values() to map an int back to a state.
 */
package com.privavik.eclipse.codetogether.idetoide.apis;

public enum SessionState {
    STARTED(0),
    ENDED(1),
    HOST_RECONNECTING(2),
    CONNECTED(3),
    CONNECTING(4);
    
    private int state;
    
    private SessionState(int state) {
        this.state = state;
    }

    public static SessionState byValue(int value) {
        for (SessionState s : values()) {
            if (s.state == value)
                return s;
        }
        // An int outside 0 to 4, such as 7, matches no constant, so this returns null.
        return null;
    }

}
