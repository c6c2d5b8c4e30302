/*
 * Supplies a placeholder content-assist entry shown while Angular template proposals are still
 * being computed. It shows a fixed message with the Angular icon, and choosing it leaves the
 * document unchanged with the caret at the start offset.
 */
package com.privavik.eclipse.modernweb.angular2.ui.contentassist;

import com.privavik.eclipse.modernweb.angular2.ui.Angular2UIPlugin;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension4;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class WaitingForResultsProposal implements
		ICompletionProposal,
		ICompletionProposalExtension4 {
	
	private String message;
    private int startOffset;

    public WaitingForResultsProposal(int startOffset) {
		this.startOffset = startOffset;
		this.message = getMessage();
	}

	private String getMessage() {
		return "Computing Angular Template proposals. Please wait...";
	}

	/**
	 * Left empty so that selecting the placeholder inserts no text.
	 */
	public void apply(IDocument document) {
	}
	
	
	
    @Override
    public Point getSelection(IDocument document) {
        // A zero-length selection at startOffset keeps the caret where completion began.
        return new Point(startOffset, 0);
    }

    public String getAdditionalProposalInfo() {
		return null;
	}
	
	public IContextInformation getContextInformation() {
		return null;
	}

	public String getDisplayString() {
		return message;
	}
	
	public Image getImage() {
		return Angular2UIPlugin.getDefault().getImage( "icons/angular.png" );
	}

	/**
	 * Returning false stops the placeholder from being inserted automatically when it is the only
	 * proposal.
	 */
	public boolean isAutoInsertable() {
		return false;
	}
}
