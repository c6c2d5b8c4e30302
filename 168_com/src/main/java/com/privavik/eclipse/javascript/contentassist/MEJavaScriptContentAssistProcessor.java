package com.privavik.eclipse.javascript.contentassist;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

/**
 * Content assist in the script parts of a page: the JavaScript keywords, the browser's global objects and the
 * names the page itself declares (var, function) that start with the word being typed.
 */
public class MEJavaScriptContentAssistProcessor implements IContentAssistProcessor {

	private static final String[] KEYWORDS = { "break", "case", "catch", "continue", "default", "delete", "do", "else",
			"false", "finally", "for", "function", "if", "in", "instanceof", "new", "null", "return", "switch", "this",
			"throw", "true", "try", "typeof", "var", "void", "while", "with", "document", "window", "navigator",
			"alert", "confirm", "prompt", "setTimeout", "setInterval", "parseInt", "parseFloat", "Math", "Date",
			"Array", "String", "Number", "Object", "RegExp" };

	private static final Pattern DECLARED = Pattern.compile("\\b(?:var|function)\\s+([A-Za-z_$][\\w$]*)");

	private String errorMessage;

	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		IDocument document = viewer.getDocument();
		List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
		try {
			int start = offset;
			while (start > 0 && Character.isJavaIdentifierPart(document.getChar(start - 1)))
				start--;
			String prefix = document.get(start, offset - start);
			Set<String> names = new TreeSet<String>();
			for (String keyword : KEYWORDS)
				names.add(keyword);
			Matcher m = DECLARED.matcher(document.get());
			while (m.find())
				names.add(m.group(1));
			for (String name : names) {
				if (name.startsWith(prefix) && !name.equals(prefix))
					proposals.add(new CompletionProposal(name, start, offset - start, name.length(), null, name, null, null));
			}
			errorMessage = null;
		} catch (BadLocationException e) {
			errorMessage = e.getMessage();
		}
		return proposals.toArray(new ICompletionProposal[proposals.size()]);
	}

	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		return null;
	}

	public char[] getCompletionProposalAutoActivationCharacters() {
		return new char[] { '.' };
	}

	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}
}
