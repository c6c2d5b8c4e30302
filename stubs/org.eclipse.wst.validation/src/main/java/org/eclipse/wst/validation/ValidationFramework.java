// Stand-in for the WTP validation framework (org.eclipse.wst.validation, served by no registry): the validators that apply to a project.
package org.eclipse.wst.validation;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.wst.validation.internal.ValPrefManagerProject;

public final class ValidationFramework {

	private static final ValidationFramework INSTANCE = new ValidationFramework();

	private ValidationFramework() {
	}

	public static ValidationFramework getDefault() {
		return INSTANCE;
	}

	/** The validators of the validatorV2 extension point, with the exclude rules the project has saved for them. */
	public Validator[] getValidatorsConfiguredForProject(IProject project) {
		List<Validator> validators = new ArrayList<Validator>();
		for (IConfigurationElement config : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.wst.validation.validatorV2")) {
			if (config.getAttribute("class") != null) {
				validators.add(new ValPrefManagerProject(project).withSavedGroups(Validator.create(config)));
			}
		}
		return validators.toArray(new Validator[validators.size()]);
	}
}
