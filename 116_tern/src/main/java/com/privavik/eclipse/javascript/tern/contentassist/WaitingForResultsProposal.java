/*
 * Placeholder proposal listed while Tern results are still pending. Applying it inserts nothing,
 * and its label depends on why the collector timed out.
 */
package com.privavik.eclipse.javascript.tern.contentassist;

import com.privavik.eclipse.javascript.tern.JSPlugin;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension4;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.wst.jsdt.ui.text.java.IJavaCompletionProposal;

import tern.server.protocol.ITernResultsAsyncCollector;

public class WaitingForResultsProposal implements ICompletionProposal,
		ICompletionProposalExtension4, IJavaCompletionProposal {

	private int startOffset;

	private String message;

	public WaitingForResultsProposal(int startOffset, ITernResultsAsyncCollector.TimeoutReason reason) {
		this.startOffset = startOffset;
		this.message = getMessage(reason);
	}

	/**
	 * Only TIMED_OUT gets the computing message. Any other reason, including
	 * PREV_OPERATION_NOT_FINISHED or null, gets the previous-request message.
	 */
	private String getMessage(ITernResultsAsyncCollector.TimeoutReason reason) {
		if (reason == ITernResultsAsyncCollector.TimeoutReason.TIMED_OUT)
			return "Computing JavaScript completion proposals. Please wait...";
		else
			return "Processing previous request to inference engine. Please wait...";
	}

	public void apply(IDocument document) {
	}

	/**
	 * Empty selection at startOffset; AsyncCompletionProposalsAssistant passes 0.
	 */
	public Point getSelection(IDocument document) {
		return new Point(startOffset, 0);
	}

	public String getAdditionalProposalInfo() {
		return null;
	}

	public IContextInformation getContextInformation() {
		return null;
	}

	public Image getImage() {
		return JSPlugin.getDefault().getImage("icons/full/obj16/logo.png");
	}

	public String getDisplayString() {
		return message;
	}

	/**
	 * False keeps this lone placeholder from being inserted automatically.
	 */
	public boolean isAutoInsertable() {
		return false;
	}

	/**
	 * A high relevance so the placeholder sorts first.
	 */
	public int getRelevance() {
		return 100000;
	}

}
