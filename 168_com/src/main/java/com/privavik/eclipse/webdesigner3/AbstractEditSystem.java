package com.privavik.eclipse.webdesigner3;

/**
 * The part that the source and the design edit systems share: the WebDesigner3 that binds them,
 * whether this side reports its edits (WebDesigner3 switches that off while it writes the other
 * side's change here), and whether the two sides are synchronized now and have been at least once.
 */
public abstract class AbstractEditSystem {
	private final WebDesigner3 webDesigner;
	private boolean eventPropogationEnabled = true;
	private boolean synchronizedNow;
	private boolean synchronizedOnce;

	protected AbstractEditSystem(WebDesigner3 theWebDesigner) {
		webDesigner = theWebDesigner;
	}

	public WebDesigner3 getWebDesigner() {
		return webDesigner;
	}

	public boolean isEventPropogationEnabled() {
		return eventPropogationEnabled;
	}

	public void setEventPropogationEnabled(boolean theEventPropogationEnabled) {
		eventPropogationEnabled = theEventPropogationEnabled;
	}

	public boolean isSynchronized() {
		return synchronizedNow;
	}

	public void setSynchronized(boolean shouldSynchronize) {
		synchronizedNow = shouldSynchronize;
		if (shouldSynchronize)
			synchronizedOnce = true;
	}

	/** Whether the two sides have been synchronized at least once since this system was made. */
	public boolean isSynchronizedOnce() {
		return synchronizedOnce;
	}
}
