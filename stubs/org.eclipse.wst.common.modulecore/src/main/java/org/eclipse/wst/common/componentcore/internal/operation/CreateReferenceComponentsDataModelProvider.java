// Stand-in for WTP's component core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.common.componentcore.internal.operation;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.wst.common.componentcore.internal.ComponentFile;
import org.eclipse.wst.common.componentcore.internal.resources.VirtualReference;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelProvider;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelOperation;
import org.w3c.dom.Element;

/**
 * Adds references from a source component to target components (dependent-module entries of the
 * source project's component file).
 */
public class CreateReferenceComponentsDataModelProvider extends AbstractDataModelProvider {
	public static final String SOURCE_COMPONENT = "ICreateReferenceComponentsDataModelProperties.SOURCE_COMPONENT";
	public static final String TARGET_COMPONENT = "ICreateReferenceComponentsDataModelProperties.TARGET_COMPONENT";
	public static final String TARGET_COMPONENTS_TO_URI_MAP = "ICreateReferenceComponentsDataModelProperties.TARGET_COMPONENTS_TO_URI_MAP";
	public static final String TARGET_COMPONENT_DEPLOY_PATH = "ICreateReferenceComponentsDataModelProperties.TARGET_COMPONENT_DEPLOY_PATH";
	static final String PLUGIN_ID = "org.eclipse.wst.common.modulecore";

	public Set<String> getPropertyNames() {
		return new HashSet<String>(Arrays.asList(SOURCE_COMPONENT, TARGET_COMPONENT, TARGET_COMPONENTS_TO_URI_MAP,
				TARGET_COMPONENT_DEPLOY_PATH));
	}

	public Object getDefaultProperty(String propertyName) {
		if (TARGET_COMPONENT.equals(propertyName)) {
			return Collections.emptyList();
		}
		if (TARGET_COMPONENTS_TO_URI_MAP.equals(propertyName)) {
			return Collections.emptyMap();
		}
		if (TARGET_COMPONENT_DEPLOY_PATH.equals(propertyName)) {
			return "/";
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	protected List<IVirtualComponent> getTargets() {
		return (List<IVirtualComponent>) getProperty(TARGET_COMPONENT);
	}

	protected IVirtualComponent getSource() {
		return (IVirtualComponent) getProperty(SOURCE_COMPONENT);
	}

	/**
	 * A source and at least one target are needed; a component cannot reference itself.
	 */
	public IStatus validate(String propertyName) {
		if (TARGET_COMPONENT.equals(propertyName)) {
			if (getSource() == null) {
				return new Status(IStatus.ERROR, PLUGIN_ID, "No source component.");
			}
			List<IVirtualComponent> targets = getTargets();
			if (targets == null || targets.isEmpty()) {
				return new Status(IStatus.ERROR, PLUGIN_ID, "No target component.");
			}
			for (IVirtualComponent target : targets) {
				if (target == null) {
					return new Status(IStatus.ERROR, PLUGIN_ID, "A target is not a component.");
				}
				if (target.getProject().equals(getSource().getProject())) {
					return new Status(IStatus.ERROR, PLUGIN_ID, "A component cannot reference itself.");
				}
			}
		}
		return Status.OK_STATUS;
	}

	static String handle(IVirtualComponent component) {
		return VirtualReference.RESOURCE_PREFIX + component.getProject().getName() + "/" + component.getName();
	}

	static ComponentFile sourceFile(IVirtualComponent source) throws ExecutionException {
		ComponentFile file = ComponentFile.read(source.getProject());
		if (file == null || file.getModule() == null) {
			throw new ExecutionException("Project " + source.getProject().getName() + " has no component file");
		}
		return file;
	}

	protected IStatus run(IProgressMonitor monitor) throws ExecutionException {
		ComponentFile file = sourceFile(getSource());
		@SuppressWarnings("unchecked")
		Map<IVirtualComponent, String> uris = (Map<IVirtualComponent, String>) getProperty(TARGET_COMPONENTS_TO_URI_MAP);
		for (IVirtualComponent target : getTargets()) {
			String handle = handle(target);
			boolean present = false;
			for (Element e : file.children("dependent-module")) {
				present |= handle.equals(e.getAttribute("handle"));
			}
			if (present) {
				continue;
			}
			Element e = file.addChild("dependent-module");
			String uri = uris == null ? null : uris.get(target);
			if (uri != null) {
				e.setAttribute("archiveName", uri);
			}
			e.setAttribute("deploy-path", getStringProperty(TARGET_COMPONENT_DEPLOY_PATH));
			e.setAttribute("handle", handle);
			Element type = e.getOwnerDocument().createElement("dependency-type");
			type.setTextContent("uses");
			e.appendChild(type);
		}
		try {
			file.save(monitor);
		} catch (CoreException ex) {
			throw new ExecutionException(ex.getStatus().getMessage(), ex);
		}
		return Status.OK_STATUS;
	}

	public IDataModelOperation getDefaultOperation() {
		return new IDataModelOperation() {
			public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
				return run(monitor);
			}
		};
	}
}
