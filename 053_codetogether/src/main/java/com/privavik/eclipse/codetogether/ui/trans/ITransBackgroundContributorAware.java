/*
 * Implemented by components that accept an ITransBackgroundContributor for painting.
 */
package com.privavik.eclipse.codetogether.ui.trans;

public interface ITransBackgroundContributorAware {
    public void setBackgroundContributor(
            ITransBackgroundContributor contributor);
}
