package com.privavik.eclipse.editor.model.common.internal;

import java.text.MessageFormat;
import java.util.regex.Pattern;

import org.eclipse.sapphire.modeling.ModelPropertyValidationService;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.modeling.Value;

/**
 * Checks a value's whole text against a regular expression. Params: the expression, then the
 * message, where {0} stands for the text. An empty value passes; @Required covers that.
 */
public class PatternValidator extends ModelPropertyValidationService<Value<String>> {

	@Override
	public Status validate() {
		String text = target().getText();
		if (text == null) {
			return Status.createOkStatus();
		}
		if (Pattern.matches(params()[0], text)) {
			return Status.createOkStatus();
		}
		return Status.createErrorStatus(MessageFormat.format(params()[1], text));
	}

}
