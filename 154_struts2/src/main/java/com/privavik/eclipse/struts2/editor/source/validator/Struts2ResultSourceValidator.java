/*
 * Checks the `<result>` elements of one action in a Struts 2 configuration file and reports
 * problems through the inherited error-reporting helpers. validateResultDefinedIn is the entry
 * point: for each result of the action it runs a duplicate-name check, then validates the result's
 * parameters. Parameter checks run only when the package's default result type is absent or
 * "dispatcher"; they then branch on whether the result targets a web resource or another action.
 * The action branch shares the checkActionPresentInNamespace flag: the name and namespace checks
 * clear it, and the namespace lookup runs only if it is still set.
 */
package com.privavik.eclipse.struts2.editor.source.validator;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.struts2.core.Messages;
import com.privavik.eclipse.struts2.model.Struts2XMLFile;
import com.privavik.eclipse.struts2.wizard.NewStruts2ResultWizardPage;
import com.privavik.eclipse.struts2.wizard.Struts2Action;
import com.privavik.eclipse.struts2.wizard.Struts2ActionResult;
import com.privavik.eclipse.struts2.wizard.Struts2Package;
import com.privavik.eclipse.struts2.wizard.Struts2ResultParam;
import com.privavik.eclipse.struts2.wizard.Struts2Tags;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

import org.eclipse.wst.validation.internal.provisional.core.IReporter;
import org.eclipse.wst.validation.internal.provisional.core.IValidator;

public class Struts2ResultSourceValidator extends Struts2ElementErrorReporter {

	/**
	 * Model of the whole configuration file, used to find every package declared with a given
	 * namespace.
	 */
	private final Struts2XMLFile configurationFile;
	/**
	 * Per-result gate, set by validateActionResultParam and cleared by either parameter check, so
	 * a result with a missing action name is not also reported as "action not found".
	 */
	private boolean checkActionPresentInNamespace = true;
	private static final String DEFAULT_NAMESPACE = "";

	public Struts2ResultSourceValidator(IReporter reporter, IValidator validator,	final Struts2XMLFile configuraitonFile) {
		super(reporter, validator);
		
		this.configurationFile = configuraitonFile; 
	}
	
	private boolean resultNameInvalid(String resultName){
		if((resultName.equals(NewStruts2ResultWizardPage.RESULT_NAMES.success.toString())) && 
		   !(resultName.equals(NewStruts2ResultWizardPage.RESULT_NAMES.input.toString())) && 
		   !(resultName.equals(NewStruts2ResultWizardPage.RESULT_NAMES.login.toString())) && 
		   !(resultName.equals(NewStruts2ResultWizardPage.RESULT_NAMES.error.toString()))){
			return false;
		}else{
			return true;
		}
	}
	
	private void validateResultNameDefinition(Struts2ActionResult sResult){
		String resultName = sResult.getName().trim();
		if(Util.isNullOrEmpty(resultName)){
			final String errorMessage = Messages
			.Struts2ResultSourceValidator_empty_or_undefined_result_name_error_msg;

			highlightAndReportError(sResult.getRegion(), errorMessage);
		}
		if(resultNameInvalid(resultName)){
			final String errorMessage = Messages
			.Struts2ResultSourceValidator_invalid_result_name_definition_error_msg;
			highlightAndReportError(sResult.getRegion(), errorMessage);
		}
	}
	
	/**
	 * Reports an empty location first; the path-format check runs only when a location is present,
	 * so a result gets at most one of the two errors.
	 */
	private void validateLocationResultParam(Struts2ActionResult sResult){
		if(Util.isNullOrEmpty(sResult.getResultPath2())){
			final String errorMessage = Messages.Struts2ResultSourceValidator_empty_or_undefined_result_location_value_param_error_msg;
			highlightAndReportError(sResult.getRegion(), errorMessage);
		}else if(!(sResult.isValidPath(sResult.getResultPath2()))){
			final String errorMessage = Messages.Struts2ResultSourceValidator_invalid_result_location_value_param_error_msg;
			highlightAndReportError(sResult.getRegion(), errorMessage);			
		}
	}
	
	/**
	 * A missing actionName parameter and an empty value are reported as different errors. Both
	 * clear the gate, since there is no name to look up.
	 */
	private void validateActionNameParam(Struts2ActionResult sResult){
		Struts2ResultParam actionNameParam = sResult.getActionNameParam();
		if(actionNameParam == null){
			final String errorMessage = Messages.Struts2ResultSourceValidator_undefined_actionname_param_error_msg;
			highlightAndReportError(sResult.getRegion(), errorMessage);
			checkActionPresentInNamespace = false;
		}else{
			if(Util.isNullOrEmpty(actionNameParam.getValue())){
				final String errorMessage = Messages.Struts2ResultSourceValidator_undefined_actionname_param_value_error_msg;
				highlightAndReportError(sResult.getRegion(), errorMessage);	
				checkActionPresentInNamespace = false;
			}
		}
	}	
	
	/**
	 * An absent namespace parameter is accepted, and the parent package's namespace is used later.
	 * Only a parameter that is present but empty is reported.
	 */
	private void validateActionNamespaceParam(Struts2ActionResult sResult){
		Struts2ResultParam actionNamespaceParam = sResult.getActionNamespaceParam();
		if(actionNamespaceParam != null){
			if(Util.isNullOrEmpty(actionNamespaceParam.getValue())){
				final String errorMessage = Messages.Struts2ResultSourceValidator_undefined_actionnamespace_param_value_error_msg;
				highlightAndReportError(sResult.getRegion(), errorMessage);	
				checkActionPresentInNamespace = false;
			}
		}
	}
	
	private List<Struts2Package> getAllPackagesWithNamespace(String namespace){
		return configurationFile.getAllPackagesWithNamespace(namespace);
	}
	
	/**
	 * Returns true for a null list. Otherwise it stops at the first package whose getAction(name,
	 * false) finds the action, so a name declared in any one package of the namespace counts as
	 * found.
	 */
	private boolean actionNotFoundInNamespace(String actionName, List<Struts2Package> namespace){
		if(namespace == null){
			return true;
		}else{
			for(Iterator iterator = namespace.iterator(); iterator.hasNext();){
				Struts2Package nsPackage = (Struts2Package) iterator.next();
				Struts2Action actionInNamespace = nsPackage.getAction(actionName, false);
				if(actionInNamespace != null){
					return false;
				}
			}
			return true;
		}
	}
	
	@SuppressWarnings("unchecked")
	private void validateActionPresenceInNamespace(Struts2ActionResult actionResult, Struts2Package parentPackage){
		String actionName = actionResult.getActionNameParam().getValue().trim();
		Struts2ResultParam nsParam = actionResult.getActionNamespaceParam();
		String actionNamespace = (nsParam != null) ? nsParam.getValue().trim() : parentPackage.getNamespace();
		List<Struts2Package> allPackageWithSameNamespace = null;
		
		allPackageWithSameNamespace = getAllPackagesWithNamespace(actionNamespace);
		
		if(Util.isNullOrEmpty(allPackageWithSameNamespace)){
			String errorMessage = Messages.Struts2ResultSourceValidator_package_with_given_name_cannot_be_found_error_msg;
			errorMessage = MessageFormat.format(errorMessage, actionNamespace);
			highlightAndReportError(actionResult.getRegion(), errorMessage);
		}else if(actionNotFoundInNamespace(actionName, allPackageWithSameNamespace)){
			String errorMessage = Messages.Struts2ResultSourceValidator_action_cannot_be_found_in_given_namespace_error_msg;
			errorMessage = MessageFormat.format(errorMessage, actionName, actionNamespace);
			highlightAndReportError(actionResult.getRegion(), errorMessage);
		}					
	}
	
	private void validateActionResultParam(Struts2ActionResult sResult, Struts2Package parentPackage){
		// each result is checked on its own
		this.checkActionPresentInNamespace = true;
		validateActionNameParam(sResult);
		validateActionNamespaceParam(sResult);
		if(this.checkActionPresentInNamespace){
			validateActionPresenceInNamespace(sResult, parentPackage);
		}		
	}	

	private String getDefaultResultTypeName(Struts2Package parentPackage){
		// Relies on the validator passed to the constructor being a Struts2EditorSourceValidator;
		// the default result type is looked up by the package's name.
		return ((Struts2EditorSourceValidator)this.validator).getStruts2Project().getDefaultResultType(parentPackage.getName());
	}
	
	private void validateResultParameters(Struts2ActionResult sResult, Struts2Package parentPackage){
		String defaultResultTypeName = this.getDefaultResultTypeName(parentPackage);
		// a missing default result type is validated like the dispatcher type
		if (defaultResultTypeName == null || defaultResultTypeName
				.equals("dispatcher")) {
			if(sResult.isTargetWebResource()){
				validateLocationResultParam(sResult);	
			}else if(sResult.isTargetAction()){
				validateActionResultParam(sResult, parentPackage);
			}	
		}		
	}
	
	/**
	 * A blank result name is compared as "success". The error is placed on each other result with
	 * the same name, not on actionResult. Because the caller passes every result in turn, each
	 * member of a duplicate pair gets marked. Example: an unnamed result and one named "success"
	 * both get flagged.
	 */
	private void validateResultDuplication(Struts2ActionResult actionResult, Struts2Action parentAction){
		String actionResultName = Struts2Tags.getResultName(actionResult).trim();
		if(actionResultName.equals(""))
			actionResultName = "success";
		
		for(Struts2ActionResult result : parentAction.getResults()) {
			// Skips the result itself, so it is not reported as a duplicate of itself.
			if(result.equals(actionResult))
				continue;
			
			String resultName = Struts2Tags.getResultName(result).trim();
			if(resultName.equals(""))
				resultName = "success";
			
			if(resultName.equals(actionResultName)) {
				String errorMessage = Messages.Struts2ResultSourceValidator_multiple_results_with_same_name_not_allowed_error_msg; 
				errorMessage = MessageFormat.format(errorMessage, actionResultName);
				highlightAndReportNotAllowedStruts2Error(result.getRegion(), errorMessage);
			}
		}
	}
	
	/**
	 * Called once per action. The duplicate check scans all sibling results for every result, so
	 * the cost grows with the square of the number of results.
	 */
	protected void validateResultDefinedIn(Struts2Action parentAction, Struts2Package parentPackage) {
		for(Struts2ActionResult sResult : parentAction.getResults()) {
			//validate the action results specified with action tag
			validateResultDuplication(sResult, parentAction);
			validateResultParameters(sResult, parentPackage);
		}
	}
}
