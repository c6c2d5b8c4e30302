package com.privavik.eclipse.jsf.core;

import com.privavik.eclipse.jsf.validation.IDValidationRule;
import com.privavik.eclipse.jsf.validation.ValidationRule;

import org.eclipse.core.runtime.CoreException;

/**
 * The rules the JSF config validator runs over each faces-config file of a project.
 */
class ValidationRulesHelper {

    private ValidationRulesHelper() {
    }

    /**
     * New rule instances for one validation run: a rule keeps what it collected over the configs of
     * a project until its resetState.
     */
    static ValidationRule[] getRules() throws CoreException {
        return new ValidationRule[] {new IDValidationRule()};
    }
}
