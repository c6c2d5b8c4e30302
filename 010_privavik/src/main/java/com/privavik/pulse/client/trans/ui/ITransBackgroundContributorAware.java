/*
 * Lets a widget receive the contributor that draws its background.
 */
package com.privavik.pulse.client.trans.ui;

public interface ITransBackgroundContributorAware {
	public void setBackgroundContributor(ITransBackgroundContributor contributor);
}
