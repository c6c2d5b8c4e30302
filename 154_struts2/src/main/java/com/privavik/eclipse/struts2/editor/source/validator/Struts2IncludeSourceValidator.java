/*
 * Checks each include entry of a parsed configuration file and reports a high-severity error, with
 * a file marker, for every include whose target file was not resolved. A blank name gets the
 * empty-name message; any other name gets the not-found message.
 */
package com.privavik.eclipse.struts2.editor.source.validator;

import com.privavik.eclipse.struts2.core.Messages;
import com.privavik.eclipse.struts2.model.Struts2XMLFile;
import com.privavik.eclipse.struts2.wizard.Struts2Include;

import org.eclipse.wst.validation.internal.provisional.core.IReporter;
import org.eclipse.wst.validation.internal.provisional.core.IValidator;

/**
 * The source validator for include files
 * 
 *
 */
public class Struts2IncludeSourceValidator extends
		Struts2ElementErrorReporter {
	public Struts2IncludeSourceValidator(IReporter reporter,
			IValidator validator) {
		super(reporter, validator);
	}

	/**
	 * Validation if a file is defined for include
	 * 
	 * @param sInclude the include file
	 */
	private void validateIncludeFileNameDefinition(Struts2Include sInclude) {
		Object includedFile = sInclude.getIncludeFile();
		if (includedFile == null) {
			String includeFileName = sInclude.getName();
			// A null name fails this test and is reported as not found; a name of "  " trims to ""
			// and gets the empty-name message.
			if (includeFileName != null
					&& includeFileName.trim().equals("")) {
				String errorMessage = Messages.Struts2IncludeSourceValidator_empty_or_undefined_include_file_error_msh;
				this.highlightAndReportError(sInclude.getRegion(), errorMessage);
			} else {
				String errorMessage = Messages.Struts2IncludeSourceValidator_inlcude_file_cannot_be_found_error_msg;
				this.highlightAndReportError(sInclude.getRegion(), errorMessage);
			}
		}
	}

	protected void validateIncludsDefinitionIn(
			Struts2XMLFile configurationFile) {
		for (Object oInclude : configurationFile.getIncludes()) {
			// Each element of getIncludes() must be a Struts2Include, or this cast throws
			// ClassCastException.
			Struts2Include sInclude = (Struts2Include) oInclude;
			this.validateIncludeFileNameDefinition(sInclude);
		}
	}
}
