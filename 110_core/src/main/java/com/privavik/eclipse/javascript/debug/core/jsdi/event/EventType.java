package com.privavik.eclipse.javascript.debug.core.jsdi.event;

/**
 * Kinds of event carried by Event. RESUME_AFTER_SCRIPT_LOAD_SUSPEND is a separate constant from
 * RESUME.
 */
public enum EventType {

	/** Breakpoint event */
	BREAKPOINT,

	/** Exception event */
	EXCEPTION,

	/** Resume event */
	RESUME,

	/** Script load event */
	SCRIPT_LOAD,

	/** Step event */
	STEP,

	/** Suspended event */
	SUSPENDED,

	/** Thread enter event */
	THREAD_ENTER,

	/** Thread exit event */
	THREAD_EXIT,

	/** VM death event */
	VM_DEATH,

	/** State reset event */
	STATE_RESET,

	/** Script unload event */
	SCRIPT_UNLOAD,

	/** Resume after suspend for the script load event */
	RESUME_AFTER_SCRIPT_LOAD_SUSPEND,

}
