/*
 * Placeholder proposal returned on its own by AsyncCompletionProposalsAssistant when the plugin
 * reports itself unavailable. It inserts nothing, and its label asks the user to wait five
 * seconds. Its additional info is an HTML upgrade notice, shown through a hover creator that is
 * built lazily and then cached.
 */
package com.privavik.eclipse.javascript.tern.contentassist;

import com.privavik.eclipse.javascript.tern.JSPlugin;

import org.eclipse.jface.internal.text.html.BrowserInformationControl;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension3;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension4;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wst.jsdt.ui.text.java.IJavaCompletionProposal;

import tern.eclipse.ide.ui.TernUIPlugin;
import tern.eclipse.jface.text.HoverControlCreator;
import tern.eclipse.jface.text.PresenterControlCreator;

public class LicenseExpiredProposal implements ICompletionProposal,
		ICompletionProposalExtension3, ICompletionProposalExtension4,
		IJavaCompletionProposal {

	public LicenseExpiredProposal() {
	}

	/**
	 * Does nothing, so choosing this entry leaves the document untouched.
	 */
	public void apply(IDocument document) {
	}

	/**
	 * Null tells the platform not to change the selection.
	 */
	public Point getSelection(IDocument document) {
		return null;
	}

	public String getAdditionalProposalInfo() {
		return "<p>You have used Webclipse Pro features for free for 8 days already this month. "
		+ "Why not updgrade now to a premium plan for as little as $29/year?<br/>"
		+ "<p>Not only doeas a Premium plan give you unlimited access all month, you get other benefits "
		+ "like exclusive forums, and a Slack channel to communicate to developers of Webclipse!"
		+ "<p><a href='https://shop.example/go/buy-now'>Buy Webclipse</a>";
	}

	public String getDisplayString() {
		return "Free usage exceeded, wait 5 secs for content assist...";
	}

	public Image getImage() {
		return JSPlugin.getDefault().getImage("icons/full/obj16/logo.png");
	}

	public IContextInformation getContextInformation() {
		return null;
	}

	/**
	 * Returns the rich HTML creator only when an active workbench shell exists and can host a
	 * browser control; otherwise it returns null. The creator is built on first use and then
	 * reused.
	 */
	public IInformationControlCreator getInformationControlCreator() {
		Shell shell = getActiveWorkbenchShell();
		if (shell != null && BrowserInformationControl.isAvailable(shell)) {
			if (ternControlCreator == null) {
				PresenterControlCreator presenterControlCreator = new PresenterControlCreator();
				ternControlCreator = new HoverControlCreator(
						presenterControlCreator, true);
			}
			return ternControlCreator;
		}
		return null;
	}

	private IInformationControlCreator ternControlCreator;

	private Shell getActiveWorkbenchShell() {
		return TernUIPlugin.getActiveWorkbenchShell();
	}

	/**
	 * Contributes no prefix, so it never takes part in common-prefix insertion.
	 */
	public CharSequence getPrefixCompletionText(IDocument document,
			int completionOffset) {
		return null;
	}

	public int getPrefixCompletionStart(IDocument document, int completionOffset) {
		return completionOffset;
	}

	/**
	 * False keeps content assist from inserting this lone proposal automatically.
	 */
	public boolean isAutoInsertable() {
		return false;
	}

	/**
	 * A high relevance so the placeholder sorts at the top.
	 */
	public int getRelevance() {
		return 100000;
	}
}
