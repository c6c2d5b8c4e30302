package com.privavik.eclipse.struts2.editor.source.validator;

import java.text.MessageFormat;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.struts2.core.Messages;
import com.privavik.eclipse.struts2.model.Struts2XMLFile;
import com.privavik.eclipse.struts2.wizard.Struts2Action;
import com.privavik.eclipse.struts2.wizard.Struts2Package;

import org.eclipse.wst.validation.internal.provisional.core.IReporter;
import org.eclipse.wst.validation.internal.provisional.core.IValidator;

/**
 * The class to validate actions in the configuration files
 *
 */
public class Struts2ActionSourceValidator extends Struts2ElementErrorReporter {

	/**
	 * Used to search every package of the file for actions in the same namespace, and handed on to
	 * the result validator.
	 */
	private final Struts2XMLFile configurationFile;

	/**
	 * The constructor for the source validator
	 * @param reporter the reporter
	 * @param validator the validator
	 * @param configuraitonFile the configuration file
	 */
	public Struts2ActionSourceValidator(IReporter reporter,
			IValidator validator, Struts2XMLFile configuraitonFile) {
		super(reporter, validator);
		this.configurationFile = configuraitonFile;
	}

	/**
	 * Validation if action name is defined
	 * The action name cannot be empty in any case
	 * @param sAction the action
	 */
	private void validateActionNameDefinition(Struts2Action sAction) {
		// Reports an error only for a null or empty name. It does not stop the later checks for
		// this action.
		String actionName = sAction.getName();
		if (Util.isNullOrEmpty(actionName)) {
			String errorMessage = Messages.Struts2ActionSourceValidator_empty_or_undefined_action_name_error_msg;
			this.highlightAndReportError(sAction.getRegion(), errorMessage);
		}
	}

	/**
	 * Validates if the package defines another action with the same name
	 * @param sAction the action
	 * @param sPackage the package
	 */
	private void checkPackageForActionMatching(Struts2Action sAction,
			Struts2Package sPackage) {

		// Actions are compared by their XML element, so an action never matches itself. Names are
		// trimmed and compared case-sensitively.
		for (Struts2Action childAction : sPackage.getActions()) {
			if (!childAction.getElement().equals(sAction.getElement())) {
				if (childAction.getName() != null && sAction.getName() != null
						&& childAction.getName().trim().equals(
						sAction.getName().trim())) {
					String errorMessage = Messages.Struts2ActionSourceValidator_action_defined_multiple_times_error_msg;
					errorMessage = MessageFormat.format(errorMessage,
							new Object[] { childAction.getName().trim(),
									sPackage.getNamespace() });
					// The error goes on sAction's region. Each other action with the same name
					// adds one more report, and the duplicate gets its own report when it is
					// validated in turn.
					this
							.highlightAndReportNotAllowedStruts2Error(sAction
									.getRegion(), errorMessage);
				}
			}
		}
	}

	/**
	 * Checks if the package has namespace same as parent package
	 * @param parentPackage the parent package
	 * @param sPackage the package
	 * @return true, if the namespace of package matches the namespace of parent package
	 */
	private boolean namespacesMatch(Struts2Package parentPackage,
			Struts2Package sPackage) {
		// Namespaces are compared after trimming, so "/a" and "/a " count as the same namespace.
		return sPackage.getNamespace().trim().equals(
				parentPackage.getNamespace().trim());
	}

	/**
	 * Validation if the action is unique in the package or inside packages of same namespace
	 * @param sAction the action
	 * @param parentPackage the parent package
	 */
	private void validateUniqueActionInNamespace(Struts2Action sAction,
			Struts2Package parentPackage) {
		// Every package of the file with a matching namespace is searched, not only parentPackage.
		// Two packages sharing a namespace therefore share one set of action names.
		for (Struts2Package sPackage : this.configurationFile
				.getAllPackages()) {
			if (this.namespacesMatch(parentPackage, sPackage)) {
				this.checkPackageForActionMatching(sAction, sPackage);
			}
		}
	}

	/**
	 * Validates the result definition inside the action
	 * @param sAction the struts action
	 * @param parentPackage the parent package
	 */
	private void validateChildResultDef(Struts2Action sAction,
			Struts2Package parentPackage) {
		// A new result validator is built per action and shares this reporter, validator and file.
		Struts2ResultSourceValidator resultValidator = new Struts2ResultSourceValidator(
				this.reporter, this.validator, this.configurationFile);
		resultValidator.validateResultDefinedIn(sAction, parentPackage);
	}

	/**
	 * Validation on action definitions of packages
	 * 
	 * @param parentPackage the package model
	 */
	protected void validateActionDefinedIn(Struts2Package parentPackage) {
		// Checks run per action in this order: name, uniqueness within the namespace, then
		// results.
		for (Struts2Action sAction : parentPackage.getActions()) {
			this.validateActionNameDefinition(sAction);
			this.validateUniqueActionInNamespace(sAction, parentPackage);
			this.validateChildResultDef(sAction, parentPackage);
		}
	}
}
