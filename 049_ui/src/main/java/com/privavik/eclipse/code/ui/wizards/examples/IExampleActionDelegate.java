package com.privavik.eclipse.code.ui.wizards.examples;

/**
 * Implemented by the example wizards. The page calls invoke() from its button's selection
 * listener, on the UI thread.
 */
public interface IExampleActionDelegate {
	/**
	 * Perform arbitrary work as defined by the implementing classes. If this
	 * work is not performed in the UI thread and subsequent work must happen in
	 * the UI thread, use the Display to marshall a runnable to the UI thread
	 * for execution.
	 * 
	 * @return the text to show on the action button while the work proceeds
	 */
	String invoke();
}
