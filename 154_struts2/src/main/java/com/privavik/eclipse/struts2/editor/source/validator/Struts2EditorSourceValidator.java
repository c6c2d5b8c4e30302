package com.privavik.eclipse.struts2.editor.source.validator;

import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.struts2.model.Struts2XMLFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.validation.internal.provisional.core.IReporter;

/**
 * The validator that is invoked when the file is opened in editor
 * 
 *
 */
public class Struts2EditorSourceValidator extends Struts2SourceValidator {

	/**
	 * Returns the ready to use instance of IJavaProject. 
	 * @param model the model
	 * @return the java project
	 */
	protected IJavaProject getJavaProject(IStructuredModel model) {
		// Returns null when the model has no project. The null is then passed on to
		// processConfigFile.
		IProject prj = getProject(model);
		if (prj != null) {
			return JavaMetaUtils.getJavaProject(prj);
		}
		return null;
	}

	/**
	 * Validate packages inside the file
	 * @param configurationFile the configuration file
	 * @param reporter the reporter
	 */
	private void validatePackages(Struts2XMLFile configurationFile,
			IReporter reporter) {
		// Passing this as the IValidator is required, because Struts2ElementErrorReporter casts
		// the validator back to Struts2EditorSourceValidator to get the document and file.
		Struts2PackageSourceValidator packageSourceValidator = new Struts2PackageSourceValidator(
				reporter, this);
		packageSourceValidator.validatePackagesDefinedIn(configurationFile);
		// Include checks run after all package checks.
		Struts2IncludeSourceValidator includeSourceValidator = new Struts2IncludeSourceValidator(
				reporter, this);
		includeSourceValidator.validateIncludsDefinitionIn(configurationFile);
	}

	/**
	 * Processes the configuration file and gives the instance of the processed configuration file
	 * @param configurationFile the configuration file
	 * @param modelForRead the model
	 * @param javaProject the java project
	 * @return the configuration file model
	 */
	private Struts2XMLFile processConfigurationFile(IFile configurationFile,
			IStructuredModel modelForRead, IJavaProject javaProject) {
		// modelForRead is not used here. The file is processed again through processConfigFile,
		// with no progress reporting.
		return Struts2XMLFile.processConfigFile(javaProject,
				configurationFile, true, new NullProgressMonitor());
	}

	/**
	 * Performs the validation on the configuration file
	 */
	@Override
	protected void performValidationOn(IFile configurationFile,
			IReporter reporter, IStructuredModel modelForRead) {
		Struts2XMLFile processedConfigFile = processConfigurationFile(
				configurationFile, modelForRead,
				this.getJavaProject(modelForRead));
		this.validatePackages(processedConfigFile, reporter);
	}
}
