/*
 * Combines several conditions with OR, asking each member in array order and stopping at the first
 * visible one.
 */
package com.privavik.eclipse.webclipse.evergreen.condition;

public class CompositeVisibilityCondition implements IVisibilityCondition {

	private IVisibilityCondition[] conditions;

	public CompositeVisibilityCondition(IVisibilityCondition[] conditions){
		this.conditions = conditions;
	}
	@Override
	public boolean isVisible() {
		// An empty array yields false.
		for(IVisibilityCondition condition: conditions){
			if(condition.isVisible()){
				return true;
			}
		}
		return false;
	}

}
