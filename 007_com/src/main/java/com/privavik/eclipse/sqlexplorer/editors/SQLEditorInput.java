package com.privavik.eclipse.sqlexplorer.editors;

import com.privavik.eclipse.sqlexplorer.model.ISession;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;

/**
 * The input of a new, unsaved SQL editor: a name, an empty text and the session that its
 * statements run on.
 */
public class SQLEditorInput implements IStorageEditorInput {

	private final String _name;

	private ISession _session;

	public SQLEditorInput(String name) {
		_name = name;
	}

	public ISession getSession() {
		return _session;
	}

	public void setSession(ISession session) {
		_session = session;
	}

	public IStorage getStorage() {
		return new IStorage() {
			public InputStream getContents() {
				return new ByteArrayInputStream(new byte[0]);
			}

			public IPath getFullPath() {
				return null;
			}

			public String getName() {
				return _name;
			}

			public boolean isReadOnly() {
				return false;
			}

			public <T> T getAdapter(Class<T> adapter) {
				return null;
			}
		};
	}

	public boolean exists() {
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return _name;
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return _name;
	}

	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}
}
