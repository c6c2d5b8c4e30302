package com.privavik.eclipse.webclipse.devsearch.ui.context.internal.jdt;

import com.privavik.eclipse.webclipse.devsearch.ui.context.IDevSearchContext;
import com.privavik.eclipse.webclipse.devsearch.ui.context.SinglePropertyContextCalculator;
import com.privavik.eclipse.webclipse.devsearch.ui.context.internal.SearchUtil;

import org.eclipse.jdt.internal.debug.ui.console.JavaStackTraceHyperlink;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.IHyperlink;
import org.eclipse.ui.console.TextConsole;

/**
 * Calculates the class name of an thrown exception in the JDT console.
 * 
 */
public class ExceptionClassJdtConsoleSelectionCalculator extends SinglePropertyContextCalculator {

	/**
	 * The constructor.
	 */
	public ExceptionClassJdtConsoleSelectionCalculator() {
		super("exception");
	}

	@Override
	public boolean isEnabled() {
		return SearchUtil.isBundleInstalled("org.eclipse.jdt.ui");
	}

	/**
	 * Yields the text of the Java stack trace link under the caret, or else the first such link on
	 * the caret's line. Otherwise it returns null.
	 */
	@Override
	protected Object calculateValue(IDevSearchContext context) {
		// Precondition test
		ISelection selection = context.getSelection();
		if ((!(context.getPart() instanceof IConsoleView)) || (!(selection instanceof ITextSelection))) {
			return null;
		}

		// Check if is already set
		if (context.getProperty("exception") != null) {
			return null;
		}

		// Get the console
		IConsoleView view = (IConsoleView) context.getPart();
		if (!(view.getConsole() instanceof TextConsole)) {
			return null;
		}

		// Get the console content
		TextSelection textSelection = (TextSelection) selection;
		TextConsole console = (TextConsole) view.getConsole();
		final IDocument document = console.getDocument();

		int lineNum = textSelection.getStartLine();
		try {

			// get the hyperlink of the selection first
			IHyperlink hyperlink = console.getHyperlink(textSelection.getOffset());
			// A non-stack-trace link under the caret ends the search here instead of falling back
			// to the line scan.
			if (hyperlink != null) {
				if (!(hyperlink instanceof JavaStackTraceHyperlink)) {
					return null;
				}

				// okay, return its text
				JavaStackTraceHyperlink jthyperlink = (JavaStackTraceHyperlink) hyperlink;
				IRegion region = console.getRegion(jthyperlink);
				return document.get(region.getOffset(), region.getLength());
			}

			// Iterate over all hyperlinks
			int lineOffsetStart = document.getLineOffset(lineNum);
			// The line length includes its delimiter, so this also works on the last line.
			int lineOffsetEnd = lineOffsetStart + document.getLineLength(lineNum);
			for (IHyperlink link : console.getHyperlinks()) {
				if (link instanceof JavaStackTraceHyperlink) {
					IRegion region = console.getRegion(link);
					int linkOffset = region.getOffset();
					// Check if the link is in the selected line
					if ((linkOffset >= lineOffsetStart) && (linkOffset < lineOffsetEnd)) {
						return document.get(linkOffset, region.getLength());
					}
				}
			}

		} catch (Exception ignore) {
		}
		// Any exception while reading the console also ends here with null.
		return null;
	}
}
