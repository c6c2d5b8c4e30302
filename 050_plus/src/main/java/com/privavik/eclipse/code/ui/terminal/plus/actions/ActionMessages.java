/*
 * Holds localized action labels; NLS.initializeMessages fills each public static String field from
 * the message bundle named after this class when it loads.
 */
package com.privavik.eclipse.code.ui.terminal.plus.actions;

import org.eclipse.osgi.util.NLS;

public class ActionMessages extends NLS {
    public static String COPY;
    public static String CUT;
    public static String PASTE;
    public static String SELECTALL;
    public static String CLEARALL;

    static {
        NLS.initializeMessages(ActionMessages.class.getName(), ActionMessages.class);
    }
}
