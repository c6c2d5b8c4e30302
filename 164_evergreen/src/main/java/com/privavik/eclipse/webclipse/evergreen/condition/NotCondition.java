/*
 * Negates a wrapped condition, re-asking the wrapped one on every call. Used to turn hide-if rules
 * into visibility.
 */
package com.privavik.eclipse.webclipse.evergreen.condition;

public class NotCondition implements IVisibilityCondition {

	private IVisibilityCondition originalCondition;

	public NotCondition(IVisibilityCondition original){
		originalCondition = original;
			}

	@Override
	public boolean isVisible() {
		return !originalCondition.isVisible();

	}

}
