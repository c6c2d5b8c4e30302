package com.privavik.eclipse.javascript.debug.ui.launching.internal;

import com.privavik.eclipse.javascript.debug.ui.launching.IJSAppMainTab;
import com.privavik.eclipse.javascript.debug.ui.launching.IJSAppMainTabContributor;
import com.privavik.eclipse.javascript.debug.ui.launching.LaunchingDelegateType;

/**
 * Factory for creating main tab contributors. See extension point
 * com.privavik.eclipse.javascript.debug.ui.jsAppMainTabContributors
 */
public interface IJSAppMainTabContributorFactory {

    /**
     * Creates a new contributor instance
     * 
     * @param tab
     *            reference to tab
     * @return new contributor instance
     */
    IJSAppMainTabContributor createContributor(IJSAppMainTab tab);

    /**
     * Returns type
     */
    LaunchingDelegateType getType();

    /**
     * Returns id
     */
    String getId();

    /**
     * Returns name
     */
    String getName();
}
