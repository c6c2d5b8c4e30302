package com.privavik.eclipse.tutorial.core.model;

/**
 * This exception indicates that the tutorial step has not met its exit
 * condition
 * 
 */
public class ExitConditionNotMet extends Exception {

    private static final long serialVersionUID = -5052489071661154170L;

    /**
     * Checked exception, so callers must catch or declare it; the message is passed through
     * unchanged.
     */
    public ExitConditionNotMet(String message) {
        super(message);
    }

}
