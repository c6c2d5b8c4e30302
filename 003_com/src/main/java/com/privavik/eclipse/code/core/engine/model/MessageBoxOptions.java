package com.privavik.eclipse.code.core.engine.model;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Options for showing a message box.
 */
public class MessageBoxOptions extends IApiBase.Top {


	/**
	 * Values :  'none', 'info', 'error', 'question' or 'warning'
	 */
	public final String type;

	/**
	 * Array of texts for buttons.
	 */
	public final List<String> buttons;

	/** Index of the button in the buttons array which will be selected by default when the message box opens.*/
	public final long defaultId;

	/** Title of the message box.*/
	public final String title;

	/** Content of the message box.*/
	public final String message;

	/** Extra information of the message.*/
	public final String detail;

	/** If provided, the message box will include a checkbox with the given label.*/
	public final String checkboxLabel;

	/** Initial checked state of the checkbox. false by default.*/
	public final boolean checkboxChecked;

	/**
	 * Icon of the message box; empty by default.
	 */
	public final String icon;

	/** Index of the button to be used to cancel the dialog.*/
	public final long cancelId;


	/**
	 * Instantiates a new message box options.
	 */
	public MessageBoxOptions() {
		this.type = "";
		this.buttons = ImmutableList.of();
		this.defaultId = 0;
		this.title = "";
		this.message = "";
		this.detail = "";
		this.checkboxLabel = "";
		this.checkboxChecked = false;
		this.icon = "";
		this.cancelId = 0;
	}

}
