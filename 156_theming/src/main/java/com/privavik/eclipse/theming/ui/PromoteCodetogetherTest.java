/*
 * Property tester that ignores its arguments and answers true only when no bundle with the checked
 * symbolic name is installed and CodeTogetherHook.allowCodeTogetherPromotion() returns true.
 */
package com.privavik.eclipse.theming.ui;

import com.privavik.eclipse.theming.ui.internal.CodeTogetherHook;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.runtime.Platform;

public class PromoteCodetogetherTest extends PropertyTester {
    public boolean test(Object receiver, String property, Object[] args,
            Object expectedValue) {

        if (Platform.getBundle("com.privavik.eclipse.codetogether.ui") != null) //$NON-NLS-1$
            return false;

        if (!CodeTogetherHook.allowCodeTogetherPromotion()) {
            return false;
        }

        return true;
    }
}
