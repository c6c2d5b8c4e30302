package com.privavik.eclipse.struts2.editor.source.validator;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.struts2.core.Messages;
import com.privavik.eclipse.struts2.model.Struts2XMLFile;
import com.privavik.eclipse.struts2.wizard.Struts2Package;

import java.text.MessageFormat;
import java.util.Iterator;

import org.eclipse.wst.validation.internal.provisional.core.IReporter;
import org.eclipse.wst.validation.internal.provisional.core.IValidator;

/**
 * The class to validate packages in the configuration files
 *
 */
public class Struts2PackageSourceValidator extends
		Struts2ElementErrorReporter {

	/**
	 * The constructor for the source validator
	 * @param reporter the reporter
	 * @param validator the validator
	 */
	public Struts2PackageSourceValidator(IReporter reporter,
			IValidator validator) {
		super(reporter, validator);
	}

	/**
	 * Reads the source package from configuration file
	 * @param packageName the package name
	 * @param configurationFile the configuration file
	 * @return the struts2 package instance
	 */
	private Struts2Package readPackageFromConfigFile(String packageName,
			Struts2XMLFile configurationFile) {
		Struts2Package sPackage;
		// Returns the first package whose trimmed name equals packageName, or null. Callers pass
		// an already trimmed name. getAllPackages also covers packages from included files.
		for (Iterator iterator = configurationFile.getAllPackages()
				.iterator(); iterator.hasNext();) {
			sPackage = (Struts2Package) iterator.next();
			if (sPackage.getName() != null
					&& sPackage.getName().trim().equals(packageName)) {
				return sPackage;
			}
		}
		return null;
	}

	/**
	 * Returns the index of a given package inside the configuration file
	 * 
	 * @param sPackage the package
	 * @param inConfigurationFile the configuration file
	 * @return index in the given list
	 */
	private int getDefinitionIndexOfPackage(Struts2Package sPackage,
			Struts2XMLFile inConfigurationFile) {
		// Only packages defined directly in this file are indexed. An included package gives -1.
		return inConfigurationFile.getPackages().indexOf(sPackage);
	}

	/**
	 * Checks if the definition of target package is after the definition of 
	 * source package
	 * 
	 * @param sourcePackage the source package
	 * @param targetPackage the target package
	 * @param configurationFile the configuration file
	 * @return true, if the definition of target package is after the definition of
	 * source package
	 */
	private boolean targetDefinedAfterSourcePackage(
			Struts2Package sourcePackage, Struts2Package targetPackage,
			Struts2XMLFile configurationFile) {
		int sourcePackageDefIndex = this.getDefinitionIndexOfPackage(
				sourcePackage, configurationFile);
		int targetPackageDefIndex = this.getDefinitionIndexOfPackage(
				targetPackage, configurationFile);
		// Example: source at index 2 and target at index 5 gives true. A target from an included
		// file has index -1 and never gives true.
		if (sourcePackageDefIndex < targetPackageDefIndex) {
			return true;
		}

		return false;
	}

	/**
	 * Validates that every extended package is defined before the package
	 * that extends it
	 * 
	 * @param sPackage the struts2 package
	 * @param configurationFile the configuration file
	 */
	private void validatePackageDefinitionSequence(Struts2Package sPackage,
			Struts2XMLFile configurationFile) {
		Struts2Package extendedPackage = null;
		// The extends value is comma separated: "a, b" splits into "a" and " b", and each part is
		// trimmed before lookup. Empty parts, as in "a,,b", are skipped.
		String[] extendsString = sPackage.getExtendsPkg().split(",");
		for (String packageName : extendsString) {
			if (!Util.isNullOrEmpty(packageName)) {
				extendedPackage = this.readPackageFromConfigFile(packageName
						.trim(), configurationFile);
				if (extendedPackage != null) {
					if (this.targetDefinedAfterSourcePackage(sPackage,
							extendedPackage, configurationFile)) {
						String errorMessage = Messages.Struts2PackageSourceValidator_invalid_pkg_definition_error_msg;
						errorMessage = MessageFormat.format(errorMessage,
								extendedPackage.getName(),
								sPackage.getName());
						// The error is placed on the extended package's region, not on the package
						// that extends it.
						this.highlightAndReportError(extendedPackage
								.getRegion(), errorMessage);
					}
				}

			}
		}

	}

	/**
	 * Checks if the package comes from an included configuration file
	 * 
	 * @param sPackage the package
	 * @param configurationFile the configuration file
	 * @return true, if the package is not defined directly in the configuration file
	 */
	private boolean packageIncluded(Struts2Package sPackage,
			Struts2XMLFile configurationFile) {
		// True for packages that come only through an included configuration file.
		return !configurationFile.getPackages().contains(sPackage);
	}

	/**
	 * Validations to handle if the packages are defined multiple times
	 * or redefined in same or another configuration files
	 *  
	 * @param sPackage the package
	 * @param configurationFile the configuration file
	 */
	private void validatePackageDuplicaiton(Struts2Package sPackage,
			Struts2XMLFile configurationFile) {
		for (Struts2Package pkg : configurationFile.getAllPackages()) {
			// Packages are compared by XML element, so a package never matches itself. One report
			// is made per other package with the same name.
			if (!pkg.getElement().equals(sPackage.getElement())) {
				if (pkg.getName() != null
						&& pkg.getName().trim().equals(sPackage.getName())) {
					// Duplicates in the same file and duplicates from an included file get
					// different messages, both on sPackage's region.
					if (!this.packageIncluded(pkg, configurationFile)) {
						String errorMessage = Messages.Struts2PackageSourceValidator_multiple_packages_with_same_name_error_msg;
						errorMessage = MessageFormat.format(errorMessage,
								pkg.getName());
						this
								.highlightAndReportNotAllowedStruts2Error(sPackage
										.getRegion(), errorMessage);
					} else {
						String errorMessage = Messages.Struts2PackageSourceValidator_pkg_already_defined_in_included_config_error_msg;
						errorMessage = MessageFormat.format(errorMessage,
								new Object[] { sPackage.getName() });
						this
								.highlightAndReportNotAllowedStruts2Error(sPackage
										.getRegion(), errorMessage);

					}
				}
			}
		}
	}

	/**
	 * Checks if both the packages are extending each other
	 * 
	 * @param sPackage the package
	 * @param tPackage the target package
	 * @return true, if both the packages are extending each other
	 */
	private boolean isTwowayExtendsRelation(Struts2Package sPackage,
			Struts2Package tPackage) {

		// Only a direct back-reference from tPackage to sPackage is found. A cycle through a third
		// package is not.
		String[] targetExtendsString = tPackage.getExtendsPkg().split(",");
		for (String extendsPackageName : targetExtendsString) {
			if (!Util.isNullOrEmpty(extendsPackageName)) {
				if (extendsPackageName.trim().equals(
						sPackage.getName().trim())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Validates if the package is extending an external package and if that external package 
	 * exists otherwise reports warning
	 *  
	 * @param sPackage the package
	 * @param configurationFile the configuration file
	 */
	private void validateExtendedPackageExists(Struts2Package sPackage,
			Struts2XMLFile configurationFile) {
		Struts2Package extendedPackage;
		// For each entry: an unknown package gives only a warning, extending itself gives an
		// error, and a mutual extends gives a not-allowed error.
		String[] extendsString = sPackage.getExtendsPkg().split(",");
				for (String packageName : extendsString) {
					if (!Util.isNullOrEmpty(packageName)) {
						extendedPackage = this.readPackageFromConfigFile(
								packageName.trim(), configurationFile);
						if (extendedPackage == null) {
							String errorMessage = Messages.Struts2PackageSourceValidator_pkg_extends_undefined_pkg_error_msg;
							errorMessage = MessageFormat.format(errorMessage,
									new Object[] { sPackage.getName(),
											packageName.trim() });
							this.highlightAndReportWarning(sPackage
									.getRegion(), errorMessage);
						} else {
							// Reached when the package names itself in its own extends list.
							if (extendedPackage.equals(sPackage)) {
								String errorMessage = Messages.Struts2PackageSourceValidator_pkg_cannot_extend_itself_error_msg;
								errorMessage = MessageFormat.format(
										errorMessage, sPackage.getName());
								this.highlightAndReportError(sPackage
										.getRegion(), errorMessage);
							} else if (this.isTwowayExtendsRelation(sPackage,
									extendedPackage)) {
								String errorMessage = Messages.Struts2PackageSourceValidator_two_way_extends_relation_not_allowed_msg;
								errorMessage = MessageFormat.format(
										errorMessage,
										new Object[] {
												extendedPackage.getName(),
												sPackage.getName() });
								this
										.highlightAndReportNotAllowedStruts2Error(sPackage
												.getRegion(), errorMessage);
							}
						}
					}
				}
	}

	/**
	 * Validation if the package name is define or is blank
	 * @param sPackage the package
	 */
	private void validatePackageNameDefinition(Struts2Package sPackage) {
		String packageName = sPackage.getName();
		// The error is reported, but the remaining package checks still run.
		if (Util.isNullOrEmpty(packageName)) {
			String errorMessage = Messages.Struts2PackageSourceValidator_empty_or_undefined_pkg_name_err_msg;
			this.highlightAndReportError(sPackage.getRegion(), errorMessage);
		}
	}

	/**
	 * Validations on the package definitions
	 * 
	 * @param configurationFile the configuration file
	 */
	protected void validatePackagesDefinedIn(
			Struts2XMLFile configurationFile) {
		// Only packages defined directly in this file are validated. Included packages serve only
		// as lookup targets. Checks run in this order per package, and each package then has its
		// actions validated.
		for (Struts2Package sPackage : configurationFile.getPackages()) {
			this.validatePackageNameDefinition(sPackage);
			this.validatePackageDuplicaiton(sPackage, configurationFile);
			this.validatePackageDefinitionSequence(sPackage, configurationFile);
			this.validateExtendedPackageExists(sPackage, configurationFile);
			Struts2ActionSourceValidator actionValidator = new Struts2ActionSourceValidator(
					this.reporter, this.validator, configurationFile);
			actionValidator.validateActionDefinedIn(sPackage);
		}

	}

}
