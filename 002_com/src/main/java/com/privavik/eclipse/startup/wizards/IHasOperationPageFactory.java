package com.privavik.eclipse.startup.wizards;

/**
 * interface for wizard page factories, which should be maintained by operations
 */
public interface IHasOperationPageFactory {

    /**
     * Operation ID
     * 
     * @return operation ID
     */
    String getStartupOperationId();

}
