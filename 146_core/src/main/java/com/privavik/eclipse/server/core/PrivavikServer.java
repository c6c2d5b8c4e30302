package com.privavik.eclipse.server.core;

import java.util.Objects;

import org.eclipse.core.runtime.IStatus;

import org.eclipse.wst.server.core.model.ServerDelegate;

/**
 * Base class of the product's server delegates: its string attributes, and a hook told when one
 * of them changes.
 */
public abstract class PrivavikServer extends ServerDelegate {

	/** The attribute's current value, or null when it is not set. */
	public String getServerAttribute(String attr) {
		return internalGetServerAttribute(attr);
	}

	/** The value getServerAttribute gives: the stored one; server types compute some of theirs. */
	protected String internalGetServerAttribute(String attr) {
		return getAttribute(attr, (String) null);
	}

	/** The problems of the server's setup: none by default (server types add their checks). */
	public IStatus[] validate() {
		return new IStatus[0];
	}

	/** Stores a string attribute (server types may store some in another form). */
	public void setServerAttribute(String attr, String value) {
		setAttribute(attr, value);
	}

	@Override
	protected void setAttribute(String attr, String value) {
		String old = getAttribute(attr, (String) null);
		super.setAttribute(attr, value);
		if (!Objects.equals(old, value))
			serverAttributeChanged(attr, old, value);
	}

	/** Told after a string attribute has taken a new value. */
	protected void serverAttributeChanged(String attribute, String oldValue, String newValue) {
	}
}
