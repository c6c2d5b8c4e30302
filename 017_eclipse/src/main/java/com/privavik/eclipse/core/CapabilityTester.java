package com.privavik.eclipse.core;

import com.privavik.eclipse.core.util.UIUtil;

import org.eclipse.core.expressions.PropertyTester;

/**
 * Property tester that checks if given capability is enabled.
 */
public class CapabilityTester extends PropertyTester {

    /**
     * @see org.eclipse.core.expressions.IPropertyTester#test(java.lang.Object, java.lang.String, java.lang.Object[],
     *      java.lang.Object)
     */
    public boolean test(Object theReceiver, String theProperty, Object[] theArgs, Object theExpectedValue) {
        // Anything other than exactly one String argument, including no arguments, is logged and
        // treated as disabled instead of failing.
        if (theArgs.length == 1 && theArgs[0] instanceof String) {
            return UIUtil.isCapabilityEnabled((String) theArgs[0]);
        }
        CommonUI.getDefault().log(getClass().getName() + " expects activity ID as argument."); //$NON-NLS-1$
        return false;
    }

}
