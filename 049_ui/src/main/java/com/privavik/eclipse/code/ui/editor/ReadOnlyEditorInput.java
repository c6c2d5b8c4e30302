package com.privavik.eclipse.code.ui.editor;

import java.net.URI;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.PlatformUI;

/**
 * Editor input for a resource that only the engine can read (e.g. a file inside a library): the
 * code editor shows the contents that the engine returns for the URI and does not let them be
 * edited. Two inputs are equal when their URIs are.
 */
public class ReadOnlyEditorInput implements IURIEditorInput {

	private final URI uri;

	public ReadOnlyEditorInput(URI uri) {
		this.uri = uri;
	}

	@Override
	public URI getURI() {
		return uri;
	}

	@Override
	public boolean exists() {
		return true;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return PlatformUI.getWorkbench().getEditorRegistry().getImageDescriptor(getName());
	}

	/**
	 * The last segment of the URI's path.
	 */
	@Override
	public String getName() {
		String path = uri.getPath() != null ? uri.getPath() : uri.toString();
		return path.substring(path.lastIndexOf('/') + 1);
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return uri.toString();
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ReadOnlyEditorInput && uri.equals(((ReadOnlyEditorInput) obj).uri);
	}

	@Override
	public int hashCode() {
		return uri.hashCode();
	}
}
