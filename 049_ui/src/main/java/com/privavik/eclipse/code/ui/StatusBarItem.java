package com.privavik.eclipse.code.ui;

import com.privavik.eclipse.code.core.engine.model.StatusBarItemOptions;

/**
 * Wrapper with ID of the status bar item 
 *
 */
public class StatusBarItem {

	private StatusBarItemOptions option;

	private Integer id;

	/**
	 * Both values are stored as given, without checks. The ID is a boxed Integer passed through
	 * unchanged.
	 */
	public StatusBarItem(Integer id, StatusBarItemOptions options) {
		this.id = id;
		this.option = options;
	}

	/**
	 * Get item options
	 */
	public StatusBarItemOptions getOptions() {
		return option;
	}

	/**
	 * Get unique ID
	 */
	public Integer getId() {
		return id;
	}
}
