/*
 * Contract for one quick-open entry: it exposes its QuickOpenResult, runs on performAction,
 * reports a match Quality and an order, and carries optional separators and buttons. Being
 * Comparable lets lists of actions be sorted directly.
 */
package com.privavik.eclipse.code.core.engine.model;

import com.privavik.eclipse.code.core.engine.api.IViperQuickInputApi;

import java.util.List;

public interface QuickOpenAction extends Comparable<QuickOpenAction> {
	
	/**
	 * Enum comparison follows this declaration order, from EXACT first to SPARSE last.
	 */
	public enum Quality {
		EXACT,
		STARTSWITH,
		CONTAINS, 
		CAMELCASE, 
		SPARSE
	};
	
	public static class Separator {
		public final String label;
		
		public Separator(String label) {
			this.label = label;
		}
	}
	
	QuickOpenResult getAction();

	void performAction();
	
	public Quality getQuality();
	
	public int getOrder();
	
	Separator getSeparatorBefore();
	void setSeparatorBefore(Separator separatorBefore);
	Separator getSeparatorAfter();
	void setSeparatorAfter(Separator separatorAfter);
	List<IViperQuickInputApi.IQuickInputButton> getButtons();
	void setButtons(List<IViperQuickInputApi.IQuickInputButton> buttons);
}
