// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.server.core.IModuleType;
import org.eclipse.wst.server.core.IRuntimeType;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;
import org.eclipse.wst.server.core.model.RuntimeDelegate;

/**
 * A runtime type as a plug-in declares it at org.eclipse.wst.server.core.runtimeTypes: id, name,
 * delegate class, and moduleType children (types and versions, comma separated).
 */
public class RuntimeType implements IRuntimeType {
	private final IConfigurationElement element;

	public RuntimeType(IConfigurationElement element) {
		this.element = element;
	}

	public String getId() {
		return element.getAttribute("id"); //$NON-NLS-1$
	}

	public String getName() {
		String name = element.getAttribute("name"); //$NON-NLS-1$
		return name != null ? name : getId();
	}

	public IModuleType[] getModuleTypes() {
		List<IModuleType> types = new ArrayList<IModuleType>();
		for (IConfigurationElement child : element.getChildren("moduleType")) { //$NON-NLS-1$
			String versions = child.getAttribute("versions"); //$NON-NLS-1$
			for (String type : split(child.getAttribute("types"))) { //$NON-NLS-1$
				for (String version : split(versions))
					types.add(new ModuleType(type, version));
			}
		}
		return types.toArray(new IModuleType[types.size()]);
	}

	private static List<String> split(String list) {
		List<String> values = new ArrayList<String>();
		if (list != null) {
			for (String value : list.split(",")) { //$NON-NLS-1$
				if (!value.trim().isEmpty())
					values.add(value.trim());
			}
		}
		return values;
	}

	/** A new runtime of this type (a working copy, named after the type); a generated id when none is given. */
	@Override
	public IRuntimeWorkingCopy createRuntime(String id, IProgressMonitor monitor) throws CoreException {
		Runtime runtime = new Runtime(id != null ? id : getId() + "." + UUID.randomUUID(), getName(), this); //$NON-NLS-1$
		runtime.getDelegate();
		return runtime;
	}

	/** A new delegate of the type's class. */
	RuntimeDelegate createDelegate() throws CoreException {
		return (RuntimeDelegate) element.createExecutableExtension("class"); //$NON-NLS-1$
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof RuntimeType && getId().equals(((RuntimeType) obj).getId());
	}

	@Override
	public int hashCode() {
		return getId().hashCode();
	}
}
