package com.privavik.eclipse.code.core.engine.model;

/**
 * Options to configure the progress indicator.
 */
public class ProgressOptions extends IApiBase.Top  {

	/**
	 * The location at which progress should show.
	 */
	public final long location;

	/** Message showing the current title */
	public final String title;

	/** Message showing current detail of the progress */
	public final String tooltip;

	/**
	 * Instantiates a new progress options.
	 *
	 * @param location
	 *            the location
	 * @param title
	 *            the title
	 * @param tooltip
	 *            the tooltip
	 */
	public ProgressOptions(long location, String title, String tooltip) {
		this.location = location;
		this.title = title;
		this.tooltip = tooltip;
	}

	/**
	 * Instantiates a new progress options.
	 */
	public ProgressOptions() {
		this.location = 0;
		this.title = null;
		this.tooltip = null;
	}
	
}
