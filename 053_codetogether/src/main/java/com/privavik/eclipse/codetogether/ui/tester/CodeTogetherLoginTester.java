package com.privavik.eclipse.codetogether.ui.tester;

import com.privavik.eclipse.codetogether.ui.AuthenticationService;

import org.eclipse.core.expressions.PropertyTester;

public class CodeTogetherLoginTester extends PropertyTester {

    /**
     * Calls 'isAuthenticated()' from the 'AuthenticationService'
     * 
     * @return whether the login state equals the expected value when a Boolean is given,
     *         otherwise the login state itself
     */
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {

        boolean authenticated = AuthenticationService.getInstance().isAuthenticated();

        // Any expectedValue that is not a Boolean, including null, makes the test report the login
        // state itself. A bare property test therefore passes only while authenticated.
        if (expectedValue instanceof Boolean) {
            if (((Boolean) expectedValue).booleanValue()==authenticated) {
                return true;
            } else {
                return false;
            }
        } else {
            return authenticated;
        }
        
        
    }
}
