// Stand-in for the WTP validation framework (org.eclipse.wst.validation, served by no registry): questions about a validator's groups.
package org.eclipse.wst.validation.internal.model;

import org.eclipse.wst.validation.internal.ValidatorMutable;

public final class ValidatorHelper {

	private ValidatorHelper() {
	}

	public static boolean hasExcludeGroup(ValidatorMutable validator) {
		for (FilterGroup group : validator.getGroups()) {
			if (group.isExclude()) {
				return true;
			}
		}
		return false;
	}
}
