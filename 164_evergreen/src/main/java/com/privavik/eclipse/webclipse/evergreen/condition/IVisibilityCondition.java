/*
 * Contract for one boolean check that decides whether an item is shown.
 */
package com.privavik.eclipse.webclipse.evergreen.condition;

public interface IVisibilityCondition {

	public boolean isVisible();

}
