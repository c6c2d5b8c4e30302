/*
 * Hands out the IActionValidator contributed for an action through the actionValidator extension
 * point, read on the first request and cached in a shared singleton. Lookups for actions without a
 * contribution are logged and answered with a validator that always returns an OK status.
 */
package com.privavik.eclipse.code.core.languages;

import com.privavik.eclipse.code.core.CodeCore;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class ActionValidationFactory {

	/**
	 * Fallback that accepts every object.
	 */
	private static class NoValidation implements IActionValidator {

		@Override
		public IStatus validate(Object file) {
			return Status.OK_STATUS;
		}

	}

	private static IActionValidator NO_VALIDATION = new NoValidation();

	private static ActionValidationFactory instance = new ActionValidationFactory();

	private Map<ActionValidation, IActionValidator> validators;

	private ActionValidationFactory() {

	}

	public static ActionValidationFactory getInstance() {
		return instance;
	}

	/**
	 * The first call reads every contribution; later calls go straight to the cache, so
	 * contributions added afterwards are not seen.
	 */
	public IActionValidator getValidator(ActionValidation action) {
		if (validators != null) {
			return getValidatorFromCache(action);
		}

		validators = new HashMap<>();
		IConfigurationElement[] ces = Platform.getExtensionRegistry()
				.getConfigurationElementsFor("com.privavik.eclipse.code.core.actionValidator");
		if (ces != null) {
			for (IConfigurationElement ce : ces) {
				try {
					String actionAttr = ce.getAttribute("action");
					ActionValidation actionValidation =  ActionValidation.fromString(actionAttr);
					// Entries naming an unknown action are logged with their class and skipped.
					if (actionValidation == null) {
						CodeCore.getDefault().log("Invalid action validation contributor: " + actionAttr
								+ " [" + ce.getAttribute("class") + "]");
						continue;
					}

					// A later contribution for the same action replaces an earlier one; a failure
					// to instantiate is logged and that entry skipped.
					validators.put(actionValidation, (IActionValidator) ce.createExecutableExtension("class"));
				} catch (Throwable t) {
					CodeCore.getDefault().log(t);
				}
			}
		}
		return getValidatorFromCache(action);
	}

	/**
	 * Logs each miss but still returns NO_VALIDATION, so callers never receive null.
	 */
	protected IActionValidator getValidatorFromCache(ActionValidation action) {
		if (!validators.containsKey(action)) {
			CodeCore.getDefault().log("Can't find action validator " + action.getAction());
		}

		return validators.containsKey(action) ? validators.get(action) : NO_VALIDATION;
	}
}
