/*
 * Hosts a graphical Struts 2 flow editor as page 0 of a multi-page XML editor, with the XML source
 * at page 1. Every page change goes through pageChange. When the flow page is the target, it
 * either loads or merges the XML into the diagram, or, when Struts2Core reports that switching is
 * not allowed, it returns to the source page with an error dialog. The last active page is kept in
 * the plugin preference store under one key and used to pick the starting page. Saving the editor
 * also saves the flow editor.
 */
package com.privavik.eclipse.struts2.editor;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.struts2.core.Messages;
import com.privavik.eclipse.struts2.core.Struts2Core;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.viewers.IPostSelectionProvider;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.ui.internal.tabletree.XMLMultiPageEditorPart;

public class Struts2ConfigEditor extends XMLMultiPageEditorPart
{
    private final Struts2Editor strutsEditor = new Struts2Editor();

    private static final int FLOW_PAGE_INDEX = 0;   //diagram page
    private static final int SOURCE_PAGE_INDEX = 1; //Source page
    private static final String ACTIVE_PAGE_INDEX = "ACTIVE_PAGE_INDEX";
    private boolean flowPageAdded=false;

    @Override
    public void init(IEditorSite site, IEditorInput editorInput) throws PartInitException
    {
        super.init(site, editorInput);
        vU.A__111164asdfae2342fa(true);
    }
    
    @Override
    public Object getAdapter(Class key)
	{
    		// The flow editor is asked first, so its adapters override the base class's; the text
    		// editor and DOM model lookups below rely on the base class answering when it returns
    		// null.
    		Object adapter = strutsEditor.getAdapter(key);
    		if(adapter != null)
    		    return adapter;
    	return super.getAdapter(key);
	}
    
    @Override
    protected void createPages()
    {
        super.createPages();
        // The base class's first page is dropped and the flow editor is inserted in its place,
        // which gives the layout that FLOW_PAGE_INDEX and SOURCE_PAGE_INDEX assume.
        removePage(FLOW_PAGE_INDEX);
        try
        {
            // This is set before setActivePage so that the pageChange it triggers loads the
            // diagram; page changes raised inside super.createPages, while this is still false,
            // neither load nor store a page index.
            flowPageAdded=true;
            addPage(FLOW_PAGE_INDEX, strutsEditor, getEditorInput());
            
            setPageText(FLOW_PAGE_INDEX, Messages.Struts2ConfigEditor_flow_page_name_txt);
            
            // setActivePage calls pageChange. For example, a stored index of 0 loads the model and
            // shows the flow page, while a stored 1 only records and shows the source page.
            setActivePage(getActivePageIndex());

            connectToFlowEditor();
        }
        catch (PartInitException e)
        {

            Struts2Core.getDefault().log(e);
        }
    }

    private void connectToFlowEditor()
    {
        StructuredTextEditor textEditor = (StructuredTextEditor) getAdapter(StructuredTextEditor.class);
        ISelectionProvider textSelectionProvider = textEditor.getSite().getSelectionProvider();
        // Delayed selection changes in the source page reach a listener built from the DOM model
        // and the flow editor; without a DOM model no listener is added.
        if (textSelectionProvider instanceof IPostSelectionProvider)
        {
            IDOMModel model = (IDOMModel) getAdapter(IDOMModel.class);
            if(model == null)
                return;

            Struts2OutlineTreeSelectionListener listener = new Struts2OutlineTreeSelectionListener(model, strutsEditor);
            IPostSelectionProvider postSelectionProvider = (IPostSelectionProvider)textSelectionProvider;
            postSelectionProvider.addPostSelectionChangedListener(listener);
        }
    }

    protected void selectItemInOutline(IRegion elementRegion)
    {
        int start = elementRegion.getOffset();
        int length = elementRegion.getLength();
        // Regions with a negative offset or length are ignored, while a zero length is still
        // passed on.
        if(start >= 0 && length >=0)
        {
            StructuredTextEditor editor = (StructuredTextEditor) getAdapter(StructuredTextEditor.class);
            editor.selectAndReveal(start, length);
        }
    }

    @Override
    public void doSave(IProgressMonitor monitor)
    {
        // The XML is saved first. The flow editor then does its full save only when the flow page
        // is active, and otherwise it calls saveEditorWithoutUpdatingDIFile.
        super.doSave(monitor);
        if (getActivePage() == FLOW_PAGE_INDEX)
        {
            strutsEditor.doSave(monitor);
            
        }
		else
		{
			strutsEditor.saveEditorWithoutUpdatingDIFile();
		}
    }
    
    @Override
    protected void setInput(IEditorInput input)
    {
    	super.setInput(input);
    	strutsEditor.setInput(input);
    }
    
    private boolean sourceEditorContainsErrors()
	{
		return !Struts2Core.getDefault().switchToFlowPageAllowed();
	}
    
    private void showSourceErrorDialog()
    {
	MessageDialog.openError(null, Messages.Struts2ConfigEditor_Error_dialog_title_msg,
		Messages.Struts2ConfigEditor_XML_errors_in_source_file_error_msg);
    }
    
    private boolean modelNotChangedOnMerge()
    {
	return !Struts2Core.getDefault().isModelChanged();
    }
    
    /**
     * This method flushes Command Stack If graphical model is not changed
     * on merging.
     */
    	
    private void flushCommandStackIfModelNotChangedOnMerging()
    {	
    	// The diagram's undo stack is flushed only when the merge left the graphical model
    	// unchanged; the flag is reset either way, so the next switch starts from false.
    	if(modelNotChangedOnMerge())
		{
    		GraphicalViewer viewer = strutsEditor.getViewer();
    		// A null viewer skips the flush.
    		if(viewer != null)
    			viewer.getEditDomain().getCommandStack().flush();
		}
    		Struts2Core.getDefault().setModelChanged(false);
    }
    
    private void performModelMergeOperation() {
    	strutsEditor.performModelMergeOperation();
	}

    private void performModelLoadOperation() {
    	strutsEditor.performModelLoadOperation();
	}
    private boolean editorOpenedForFirstTime(int newPageIndex)
    {
	// This compares with the stored index, so it is true whenever the target equals the stored
	// page, as in the setActivePage call from createPages.
	if(getActivePageIndex()==newPageIndex)
	    return true;
		else
			return false;
    }
    
    private boolean editorPageSwitched(int newPageIndex)
    {
        return !editorOpenedForFirstTime(newPageIndex);
    }

    private boolean isPerformEditorLoadOrMergeOperation(int newPageIndex)
    {
	// True for every page except the source, once the flow page has been added.
	if(newPageIndex!=SOURCE_PAGE_INDEX && flowPageAdded)
	    	return true;
	    else
	    	return false;	    	
	    
    }
    
    private boolean flowEditorIsActive(int newPageIndex)
    {
	if(newPageIndex==FLOW_PAGE_INDEX)
	    return true;
	else
	    return false;
    }
    
    private boolean SourceEditorIsActive(int newPageIndex)
    {
	if(newPageIndex==SOURCE_PAGE_INDEX)
	    return true;
	else 
	    return false;
    }
    
    private void resetStackAndSetActivePage(int newPageIndex)
    {
    	resetCommandStack();
	super.pageChange(newPageIndex);
	// The stored index is always the source page, whatever index was passed in.
	setActivePageIndex(SOURCE_PAGE_INDEX);
    }
  
    private void showErrorDialogForSourceErrors()
    {	
    	if(sourceEditorContainsErrors())
    	{	
    	    showSourceErrorDialog();
    	    // The source page is both shown and recorded, so the next opening starts there.
    	    setActivePage(SOURCE_PAGE_INDEX);
    	    setActivePageIndex(SOURCE_PAGE_INDEX);
    	}
    }
    
    private void initializeEditorOnOpening(int newPageIndex)
    {
	if(flowEditorIsActive(newPageIndex))
	{	
	    if(sourceEditorContainsErrors())
	    {
		showErrorDialogForSourceErrors();
	    }
	    else 
	    {
	    	performModelLoadOperation();
	    	setActivePageIndex(FLOW_PAGE_INDEX);
	    }
	}     
	else    
	{	
	    resetStackAndSetActivePage(newPageIndex);
	}
        	
    }
    private boolean flowEditorIsEmpty()
	{
	return strutsEditor.getDiagram().getChildNodes().isEmpty();
    	
	}
   
	private void performModelLoadOrMergeOperation()
	{
		// An empty diagram gets a full load, while one that has nodes has the XML merged into it.
		if(flowEditorIsEmpty())
		     performModelLoadOperation();
		else
		     performModelMergeOperation();
	}
    private void initializeEditorOnPageSwitch(int newPageIndex)
    {	
	if(flowEditorIsActive(newPageIndex))
	{		    
		if(sourceEditorContainsErrors())
		{
		    showErrorDialogForSourceErrors();
		}
		else 
		{		    
			performModelLoadOrMergeOperation();	
			setActivePageIndex(FLOW_PAGE_INDEX);
		    	flushCommandStackIfModelNotChangedOnMerging();
		    	
		}	    
	}
	else if(SourceEditorIsActive(newPageIndex))
	{
	    resetStackAndSetActivePage(newPageIndex);
	}    

    }

	private void performEditorLoadOrMergeOperation(int newPageIndex) {
		if(editorOpenedForFirstTime(newPageIndex)){
    		    initializeEditorOnOpening(newPageIndex);
		}
    		else if(editorPageSwitched(newPageIndex)){
    		    initializeEditorOnPageSwitch(newPageIndex);
    		}
	}	  
    
    @Override
    protected void pageChange(int newPageIndex)
    {		
	if(isPerformEditorLoadOrMergeOperation(newPageIndex ))
	{    		
	    performEditorLoadOrMergeOperation(newPageIndex);
	}else if(flowPageAdded)
	{   
	   	setActivePageIndex(newPageIndex);
	}
	// If the switch was redirected to the source page, the nested pageChange has already shown it,
	// so the base class is not told about the rejected page.
	if(getActivePage() == newPageIndex)
	    super.pageChange(newPageIndex);
    }

    /**
     * Flushes the undo command stack of the source document.
     */

    protected void resetCommandStack()
    {
        StructuredTextEditor editor = (StructuredTextEditor) getAdapter(StructuredTextEditor.class);
        IDocument doc = editor.getDocumentProvider().getDocument(getEditorInput());
        if (doc instanceof IStructuredDocument)
        {
            ((IStructuredDocument) doc).getUndoManager().getCommandStack().flush();
        }
    }

    public IDOMModel getDomModel()
    {
        return (IDOMModel) getAdapter(IDOMModel.class);
    }
    
    public boolean isSaveOnCloseNeeded() {
        // A save is requested if either the XML pages or the flow editor are dirty.
        if (isDirty() || strutsEditor.isDirty()) {
            return true;
        }
        else {
            return false;
        }
    }
    
	private int getActivePageIndex()
	{
		IPreferenceStore preferenceStore = Struts2Core.getDefault().getPreferenceStore();
		int activePageIndex = preferenceStore.getInt(ACTIVE_PAGE_INDEX);
		// A missing key reads as 0, and out-of-range values fall back to the flow page; for
		// example, a stored 5 with two pages yields 0.
		if(activePageIndex <0 || activePageIndex >= getPageCount())
		{
		    activePageIndex = FLOW_PAGE_INDEX;
		}
		return activePageIndex;
	}
	    
	private void setActivePageIndex(int pageIndex)
	{
		IPreferenceStore preferenceStore = Struts2Core.getDefault().getPreferenceStore();
		// This is one key in the plugin store, so all config editors share the remembered page.
		preferenceStore.setValue(ACTIVE_PAGE_INDEX, pageIndex);
	}
}
