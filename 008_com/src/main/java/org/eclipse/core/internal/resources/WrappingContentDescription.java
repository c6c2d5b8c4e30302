/*
 * Wraps another content description, forwarding content type and property reads and writes to it
 * unchanged while fixing the reported charset.
 */
package org.eclipse.core.internal.resources;

import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;

public class WrappingContentDescription implements IContentDescription {
	private IContentDescription delegate;

	/**
	 * The delegate is not null-checked here, so a null one fails with a NullPointerException on
	 * the first forwarded call.
	 */
	public WrappingContentDescription(IContentDescription delegate) {
		this.delegate = delegate;
	}

	// Always reports UTF-8, whatever the wrapped description says.
	public String getCharset() {
		return "UTF-8";
	}

	@Override
	public IContentType getContentType() {
		return delegate.getContentType();
	}

	@Override
	public Object getProperty(QualifiedName key) {
		return delegate.getProperty(key);
	}

	@Override
	public boolean isRequested(QualifiedName key) {
		return delegate.isRequested(key);
	}

	@Override
	public void setProperty(QualifiedName key, Object value) {
		// Writes go into the wrapped description itself, so other holders of that object see them.
		delegate.setProperty(key, value);
	}

}
