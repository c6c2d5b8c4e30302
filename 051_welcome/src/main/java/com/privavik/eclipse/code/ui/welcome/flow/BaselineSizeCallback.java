/*
 * Asks the host for a baseline size from surface size and mode.
 */
package com.privavik.eclipse.code.ui.welcome.flow;

import java.awt.Dimension;

public interface BaselineSizeCallback {
    
    public int calculateBaselineSize(Dimension surfaceSize, boolean rapidMode);

}
