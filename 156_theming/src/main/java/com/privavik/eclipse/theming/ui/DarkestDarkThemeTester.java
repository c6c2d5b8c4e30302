/*
 * Property tester that reads the e4 CSS theme id from instance-scope preferences and answers true
 * only when that theme is enhanced and the expected value is Boolean true.
 */
package com.privavik.eclipse.theming.ui;

import com.privavik.eclipse.theming.core.DevTheme;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;

public class DarkestDarkThemeTester extends PropertyTester {
    public boolean test(Object receiver, String property, Object[] args,
            Object expectedValue) {

        IEclipsePreferences prefs = InstanceScope.INSTANCE
                .getNode("org.eclipse.e4.ui.css.swt.theme");
        DevTheme theme = DevTheme.fromThemeID(prefs.get("themeid", null)); //$NON-NLS-1$

        // The Boolean cast runs only after isEnhanced() is true, because && stops at the first
        // false.
        if (theme.isEnhanced() && ((Boolean) expectedValue))
            return true;
        else
            return false;

    }
}
