/*
 * Supplies a quick assist entry that shows a text label with a lightbulb icon and, when chosen,
 * asks the code document to apply the quick fix at the index given at construction. The work is
 * handed to the incoming events queue instead of running inside apply. registerIcons fills an
 * image registry with the icons this class later looks up by key.
 */
package com.privavik.eclipse.code.ui.quickassist;

import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.editor.CodeDocument;
import com.privavik.eclipse.code.ui.editor.IncomingEventsQueue;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.IconImageDescriptor;
import com.privavik.eclipse.code.webicons.StandardIconDefinition;
import com.privavik.eclipse.code.webicons.WebIcon;
import com.privavik.eclipse.code.webicons.XY;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.json.simple.JSONObject;

public class CodeQuickAssistProposal implements ICompletionProposal {

    private static final String QUICK_FIX_WARNING = "com.privavik.eclipse.code.ui.quick_fix_warning";
    private static final String QUICK_FIX_ERROR = "com.privavik.eclipse.code.ui.quick_fix_error";
    
    private String text;
	private int index;
	private IncomingEventsQueue eventsQueue;

	public CodeQuickAssistProposal(String text, int index, IncomingEventsQueue eventsQueue) {
		this.text = text;
		this.index = index;
		this.eventsQueue = eventsQueue;
	}

    /**
     * Stores two 16 by 16 pixel lightbulb icons under fixed keys, orange for the warning key and
     * red for the error key.
     */
    public static void registerIcons(ImageRegistry reg) {
    	
    	reg.put(QUICK_FIX_WARNING,getIconDefinition("fontawesome:lightbulb-o", IconColor.orange, 16));
    	reg.put(QUICK_FIX_ERROR,getIconDefinition("fontawesome:lightbulb-o", IconColor.red, 16));
        
	}
    
    /**
     * Starts from a definition built on an empty JSON object, then sets the web icon found by id,
     * the colour and a square size of size by size.
     */
    private static IconImageDescriptor getIconDefinition (String id, IconColor color, int size) {
        StandardIconDefinition standardIconDefinition = new StandardIconDefinition(new JSONObject());
        standardIconDefinition.getIcon().setIcon(WebIcon.lookupByID(id, false));
        standardIconDefinition.getIcon().setColor(color);
        standardIconDefinition.setSize(new XY(size, size));
        return new IconImageDescriptor(standardIconDefinition);
    }
	
	@Override
	public void apply(IDocument document) {
		// Applying is queued under a key naming this method; a document that is not a CodeDocument
		// is skipped, so the proposal then does nothing.
		eventsQueue.executeInOrder("com.privavik.eclipse.code.ui.quickassist.CodeQuickAssistProposal.apply", () -> {
			if(document instanceof CodeDocument) {
				((CodeDocument)document).applyQuickFix(index);
			}
			
		});
	}

	@Override
	public Point getSelection(IDocument document) {
		// Null tells the content assistant there is no new selection to set after apply.
		return null;
	}

	@Override
	public String getAdditionalProposalInfo() {
		return null;
	}

	@Override
	public String getDisplayString() {
		return text;
	}

	@Override
	public Image getImage() {
		// The warning lightbulb is returned for every proposal, whatever the fix.
		return CodeUI.getDefault().getImage(QUICK_FIX_WARNING);
	}

	@Override
	public IContextInformation getContextInformation() {
		return null;
	}

	@Override
	public String toString() {
	    return text; 
	}
	
	
}
