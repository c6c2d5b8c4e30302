/*
 * Represents a module that a parent project holds as a binary archive rather than as a workspace
 * project. The constructor casts the reference's referenced component to a J2EE archive component
 * and fixes the module type from it once. The archive's file-system path is resolved lazily on
 * first request and then cached.
 */
package com.privavik.eclipse.j2eedt.core.internal;

import com.privavik.eclipse.j2eedt.core.IJEEBinaryModule;
import com.privavik.eclipse.j2eedt.core.IJEEProject;
import com.privavik.eclipse.j2eedt.core.JEEModuleSource;
import com.privavik.eclipse.j2eedt.core.version.JEEProjectType;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jst.j2ee.componentcore.J2EEModuleVirtualArchiveComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualReference;

/**
 * Binary J2EE project module.
 * 
 */
public class JEEBinaryModule extends AbstractJEEModule implements IJEEBinaryModule {
	
	protected final J2EEModuleVirtualArchiveComponent component;
	private JEEProjectType type;
	private IPath location;

	/**
	 * Constructor. Initializes parent project and reference.
	 */
	public JEEBinaryModule(IJEEProject parentProject,
			IVirtualReference reference) {
		super(parentProject, reference);
		// The cast throws ClassCastException when the reference points at any other kind of
		// component, so only archive references may be passed in.
		component = (J2EEModuleVirtualArchiveComponent) reference
				.getReferencedComponent();
		type = JEEProjectType.forComponent(component);
	}

	/**
	 * @return {@link JEEModuleSource#BINARY}
	 */
	@Override
	public JEEModuleSource getSource() {
		return JEEModuleSource.BINARY;
	}

	/**
	 * @return the type
	 */
	@Override
	public JEEProjectType getType() {
		return type;
	}

	/**
	 * @return the archiveLocation
	 */
	@Override
	public IPath getArchiveLocation() {
		// While the component yields no File adapter, location stays null and the lookup is
		// retried on every call.
		if (location == null) {
			File file = (File) component.getAdapter(File.class);
			if (file != null) {
				location = Path.fromOSString(file.toString());
			}
		}
		return location;
	}

}
