// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core.internal;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IRuntimeType;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.model.RuntimeDelegate;

/**
 * A runtime of a runtime type: its name, install location and its type's delegate. It is a working
 * copy until saved; saving makes it one of the workspace's runtimes (ServerCore.getRuntimes).
 */
public class Runtime implements IRuntimeWorkingCopy {
	private final String id;
	private final RuntimeType type;
	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);
	private String name;
	private IPath location;
	private RuntimeDelegate delegate;
	private boolean workingCopy = true;

	public Runtime(String id, String name, RuntimeType type) {
		this.id = id;
		this.name = name;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public IRuntimeType getRuntimeType() {
		return type;
	}

	public IPath getLocation() {
		return location;
	}

	public boolean isWorkingCopy() {
		return workingCopy;
	}

	/** The type's delegate, created and initialized for this runtime on first use. */
	public RuntimeDelegate getDelegate() throws CoreException {
		if (delegate == null) {
			delegate = type.createDelegate();
			delegate.initialize(this);
		}
		return delegate;
	}

	public Object loadAdapter(Class<?> adapter, IProgressMonitor monitor) {
		if (adapter.isInstance(this))
			return this;
		try {
			Object loaded = getDelegate();
			return adapter.isInstance(loaded) ? loaded : null;
		} catch (CoreException e) {
			return null;
		}
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}

	public void setName(String name) {
		String old = this.name;
		this.name = name;
		listeners.firePropertyChange("name", old, name); //$NON-NLS-1$
	}

	/** Sets the install location; the delegate holds it as its "location" attribute. */
	public void setLocation(IPath location) {
		IPath old = this.location;
		this.location = location;
		if (delegate != null)
			delegate.runtimeAttributeChanged("location", location == null ? null : location.toOSString()); //$NON-NLS-1$
		listeners.firePropertyChange("location", old, location); //$NON-NLS-1$
	}

	/** Saves the runtime: the workspace's runtimes hold it from now on, and their listeners hear of it. */
	public IRuntime save(boolean force, IProgressMonitor monitor) throws CoreException {
		workingCopy = false;
		ServerCore.saveRuntime(this);
		return this;
	}
}
