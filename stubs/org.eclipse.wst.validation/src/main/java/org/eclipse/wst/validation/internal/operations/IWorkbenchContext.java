// Stand-in for the WTP validation framework (org.eclipse.wst.validation, served by no registry): the validation context of a
// workbench run, which names the project being validated.
package org.eclipse.wst.validation.internal.operations;

import org.eclipse.core.resources.IProject;
import org.eclipse.wst.validation.internal.provisional.core.IValidationContext;

public interface IWorkbenchContext extends IValidationContext {

	IProject getProject();
}
