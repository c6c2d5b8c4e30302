/*
 * Action bar contributor for a multi-page editor whose pages include a structured source editor
 * and non-source pages. On each page switch it routes the page to one of two inner contributors, a
 * source-page one and a Struts one, both initialised with the same action bars. It also retargets
 * a single content-assist action to the page's own action. Menu, toolbar and status-line
 * contributions additionally go to an extension-defined contributor read for the XML multi-page
 * editor ID, when one exists.
 */
package com.privavik.eclipse.struts.editor.multipage;

import com.privavik.eclipse.core.portability.ResourceHandler;
import com.privavik.eclipse.struts.editor.modeler.core.StrutsActionBarContributor;

import java.util.ResourceBundle;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;
import org.eclipse.ui.texteditor.BasicTextEditorActionContributor;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.ITextEditorActionDefinitionIds;
import org.eclipse.ui.texteditor.RetargetTextEditorAction;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.eclipse.wst.sse.ui.internal.ExtendedEditorActionBuilder;
import org.eclipse.wst.sse.ui.internal.IExtendedContributor;
import org.eclipse.wst.xml.ui.internal.tabletree.SourcePageActionContributor;

public class MultiPageActionContributor extends
		MultiPageEditorActionBarContributor {

    private BasicTextEditorActionContributor delegate;
    private StrutsActionBarContributor strutsContributor;
    private RetargetTextEditorAction contentAssistProposal;

    private IEditorPart activeEditor;

    private static final String EDITOR_ID = "org.eclipse.wst.xml.ui.XMLMultiPageEditorPart"; //$NON-NLS-1$
    private IExtendedContributor extendedContributor;
    /**
     * Used both as the resource-bundle key prefix for the retarget action and as the action ID
     * looked up on each text page.
     */
    private static String CA_PROPOSAL="ContentAssistProposals.";
    
	public MultiPageActionContributor(){
		// Source editor contributor
		delegate = new SourcePageActionContributor();
		
		// Struts contributor
		strutsContributor = new StrutsActionBarContributor();

		// Content assist
	    ResourceBundle rBundle = ResourceHandler.getResourceBundle();
	    // One retarget action lives as long as the contributor; setActivePage only swaps the
	    // handler behind it, so the menu item added in contributeToMenu stays in place.
	    contentAssistProposal = new RetargetTextEditorAction(rBundle, CA_PROPOSAL);
	    contentAssistProposal.setActionDefinitionId(ITextEditorActionDefinitionIds.CONTENT_ASSIST_PROPOSALS);

        ExtendedEditorActionBuilder builder = new ExtendedEditorActionBuilder();
        extendedContributor = builder.readActionExtensions(EDITOR_ID);
	}

    public void setActiveEditor(IEditorPart part) {
        // Assigned before super.setActiveEditor, because the base multi-page contributor forwards
        // to setActivePage, whose routing passes activePart to the source contributor.
        activePart = part;
        
        super.setActiveEditor(part);
        
        if (extendedContributor != null) {
            extendedContributor.setActiveEditor(part);
            extendedContributor.updateToolbarActions();
        }
    }

    public void setActivePage(IEditorPart activeEditor) {
        this.activeEditor = activeEditor;
        
		// Content assist proposal
	    if (activeEditor instanceof ITextEditor) {
	        ITextEditor textEditor = (ITextEditor) activeEditor;
	        // Text pages must register their content-assist action under CA_PROPOSAL; otherwise
	        // the retarget action receives null.
	        IAction contentAction = textEditor.getAction(CA_PROPOSAL);
	        contentAssistProposal.setAction(contentAction);
	    } else {
	        contentAssistProposal.setAction(null);
	    }
						
		// Route contributions
		if (!(activeEditor instanceof StructuredTextEditor)) {
			// On non-source pages the Struts contributor gets the page, while the source
			// contributor is pointed at the whole multi-page editor.
			// The source contributor goes first: leaving a text page it clears undo, redo and delete.
			delegate.setActiveEditor(activePart);
			strutsContributor.setActiveEditor(activeEditor);
		} else {
			delegate.setActiveEditor(activeEditor);
		}
		
		// Runs after routing, so the refreshed bars reflect the contributor that was just given
		// the new page.
		getActionBars().updateActionBars();
	}
    
    public void contributeToMenu(IMenuManager menuManager) {
		IMenuManager editMenu = menuManager.findMenuUsingPath(IWorkbenchActionConstants.M_EDIT);
		if (editMenu != null) {
			// Each call adds a fresh group.generate separator to the Edit menu and puts content
			// assist in it; without an Edit menu only the extension contributor adds items.
			editMenu.add(new Separator("group.generate")); //$NON-NLS-1$
			editMenu.appendToGroup("group.generate", contentAssistProposal); //$NON-NLS-1$
		}

        if (extendedContributor != null) {
            extendedContributor.contributeToMenu(menuManager);
        }
	}
	
	public void dispose() {
		delegate.dispose();
		strutsContributor.dispose();
		
		super.dispose();
		
        if (extendedContributor != null) {
            extendedContributor.dispose();
        }
	}
	
	public void init(IActionBars bars, IWorkbenchPage page) {
		super.init(bars, page);				
		// The base class is initialised first, then both inner contributors get the same bars and
		// page so each can register its handlers on them.
		delegate.init(bars, page);
		strutsContributor.init(bars, page);
	}
	
	public IActionBars getActionBars() {
		// Before any page is set, activeEditor is null, so the Struts contributor's bars are
		// returned.
		if (activeEditor instanceof ITextEditor) {
			return delegate.getActionBars();
		} else {
			return strutsContributor.getActionBars();
		}
	}

	/*
	 * @see org.eclipse.ui.part.EditorActionBarContributor#contributeToToolBar(org.eclipse.jface.action.IToolBarManager)
	 */
	public void contributeToToolBar(IToolBarManager toolBarManager) {
		super.contributeToToolBar(toolBarManager);

        if (extendedContributor != null) {
            extendedContributor.contributeToToolBar(toolBarManager);
        }
	}

	/*
	 * @see org.eclipse.ui.part.EditorActionBarContributor#contributeToStatusLine(org.eclipse.jface.action.IStatusLineManager)
	 */
	public void contributeToStatusLine(IStatusLineManager statusLineManager) {
		super.contributeToStatusLine(statusLineManager);

        if (extendedContributor != null) {
            extendedContributor.contributeToStatusLine(statusLineManager);
        }
	}

	/**
	 * The whole multi-page editor last passed to setActiveEditor, unlike activeEditor, which holds
	 * the current nested page.
	 */
	private IEditorPart activePart;
}
