// Stand-in for WTP's org.eclipse.wst.sse.ui (served by no registry): tells builders whether a resource is to be
// validated. WTP's validation framework and its per-project exclusion settings are not rebuilt, so every resource
// of an open project is validated. Whether a resource is excluded (isChecked) comes from the validation framework's helper.
package org.eclipse.wst.sse.ui.internal.reconcile.validator;

import org.eclipse.core.resources.IResource;

public class ValidationHelper extends org.eclipse.wst.validation.internal.ValidationHelper {

	private static final ValidationHelper INSTANCE = new ValidationHelper();

	public static ValidationHelper getInstance() {
		return INSTANCE;
	}

	public boolean shouldValidate(IResource resource) {
		return resource != null && resource.getProject().isOpen();
	}
}
