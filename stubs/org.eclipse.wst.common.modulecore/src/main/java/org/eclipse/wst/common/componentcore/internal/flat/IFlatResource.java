// Stand-in for WTP's org.eclipse.wst.common.modulecore (served by no registry): a file or folder of a module as it is laid out for publishing.
package org.eclipse.wst.common.componentcore.internal.flat;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;

public interface IFlatResource extends IAdaptable {

	String getName();

	/** The folder path of the resource inside the module. */
	IPath getModuleRelativePath();

	long getModificationStamp();
}
