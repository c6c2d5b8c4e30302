/*
 * Hosts the XML source page of the multi-page Struts configuration editor on top of the structured
 * text editor. The two-argument constructor ties it to its parent editor and the shared unified
 * undo manager, and subscribes to the SSE preference store so background colour changes reach the
 * text widget; dispose unsubscribes. createPartControl installs a
 * StructuredSourceUnifiedUndoManager on the structured model and, when the modeler is enabled, on
 * the viewers, so source edits share one history with the rest of the editor. Validation builds a
 * Struts model from the DOM root, runs the element validator and turns each reported problem into
 * an error or warning annotation at its line and column. getAdapter hands out a wrapping text
 * operation target and an outline page that is set from outside.
 */
package com.privavik.eclipse.struts.editor.xml;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.builder.XMLProblem;
import com.privavik.eclipse.j2eedt.core.builder.XMLValidationChecker;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.action.StrutsRevertToSavedAction;
import com.privavik.eclipse.struts.builder.StrutsValidationChecker;
import com.privavik.eclipse.struts.editor.model.StrutsModelElement;
import com.privavik.eclipse.struts.editor.model.StrutsModelElementValidator;
import com.privavik.eclipse.struts.editor.model.StrutsModelUtils;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;
import com.privavik.eclipse.struts.editor.outline.BasicOpenWizardAction;
import com.privavik.eclipse.struts.editor.model.StrutsModuleRef;

import java.lang.reflect.InvocationTargetException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.texteditor.IAbstractTextEditorHelpContextIds;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.texteditor.ResourceAction;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.StructuredModelManager;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.eclipse.wst.sse.ui.internal.SSEUIPlugin;
import org.eclipse.wst.sse.ui.internal.reconcile.ReconcileAnnotationKey;
import org.eclipse.wst.sse.ui.internal.reconcile.TemporaryAnnotation;
import org.eclipse.wst.xml.core.internal.document.DOMModelImpl;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;

/**
 * Source editor implementation.  Provides access to document, etc.
 *
 */
public class SourceEditor extends StructuredTextEditor {
    
	/**
	 * Annotation type ids chosen by addXMLProblem from the problem's isError flag; they are public
	 * and non-final, so other code can read or reassign them.
	 */
	public static String ERROR_ANNOTATION_TYPE =
	"org.eclipse.ui.workbench.texteditor.error";//$NON-NLS-1$
	public static String WARNING_ANNOTATION_TYPE =
	"org.eclipse.ui.workbench.texteditor.warning";//$NON-NLS-1$

	/**
	 * Set only by the two-argument constructor; createPartControl and createActions dereference it
	 * to read the modeler flag and the module ref.
	 */
	private StrutsConfigEditor strutsConfigEditor;
	/**
	 * Created lazily by getTextOperationTarget and then reused, so every caller gets the same
	 * wrapper and shares its enable flag.
	 */
	private DelegatingTextOperationTarget commandProcessor;
	/**
	 * Created in createPartControl, so getSourceUnifiedUndoManager returns null until the part
	 * control exists.
	 */
	private StructuredSourceUnifiedUndoManager undoManager;
	/**
	 * Shared undo manager handed in by the parent; it receives the source undo manager only when
	 * the modeler is enabled.
	 */
	private UnifiedUndoManager unifiedUndoManager;
	/**
	 * Built in createActions and appended to the context menu in editorContextMenuAboutToShow, so
	 * it is only filled once createActions has run.
	 */
	private MenuManager newMenu;
	private IContentOutlinePage fOutlinePage;
	/**
	 * Kept so dispose can remove exactly this listener; it is nulled afterwards so a second
	 * dispose skips the removal.
	 */
	private IPropertyChangeListener fEditorPrefListener;
    
    /**
     * Default constructor.
     */
    public SourceEditor() {
        // do nothing here
    }
            
    /**
     * Registers the preference listener at construction, before any widget exists, which is why
     * handleCommonEditorPreferenceChange checks for a missing viewer or widget.
     */
    public SourceEditor( StrutsConfigEditor theStrutsConfigEditor, UnifiedUndoManager manager ) {
        strutsConfigEditor = theStrutsConfigEditor;
        this.unifiedUndoManager = manager;
        IPreferenceStore editorStore = SSEUIPlugin.getInstance().getPreferenceStore();
        fEditorPrefListener = new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				handleCommonEditorPreferenceChange( event );
			}  
        };
        editorStore.addPropertyChangeListener(fEditorPrefListener);
    }

    /**
     * Removes the preference listener before the superclass tears down the part, so later
     * preference events no longer reach this editor.
     */
    public void dispose() {
        if ( fEditorPrefListener != null ) {
            SSEUIPlugin.getInstance().getPreferenceStore().removePropertyChangeListener(fEditorPrefListener);
            fEditorPrefListener = null;
        }
        super.dispose();
    }
    
   /**
    * Reacts only to the editorBackgroundColor key: the new value string is parsed as an RGB and
    * applied to the text widget, for example "255,255,255" gives white. Other properties are
    * ignored, and nothing is applied while the viewer or its widget does not exist.
    */
   protected void handleCommonEditorPreferenceChange(final PropertyChangeEvent event) {
		final String property = event.getProperty();
		if( ("editorBackgroundColor").equals(property) ) { //$NON-NLS-1$
			String newVal = (String) event.getNewValue();
			RGB rgb = StringConverter.asRGB(newVal, null);
			if( getSourceViewer() != null && getSourceViewer().getTextWidget() != null ) {
				getSourceViewer().getTextWidget().setBackground(com.privavik.eclipse.core.util.Util.getColor(rgb));
			}
		}
    }
   
	/**
	 * Class objects cached on first lookup by getAdapter and getTextOperationTarget and shared by
	 * all instances; a failed lookup is rethrown as NoClassDefFoundError.
	 */
	static Class textOperationTargetClass;
	static Class outlinePageClass;

	/**
	 * Answers ITextOperationTarget with the delegating wrapper and IContentOutlinePage with the
	 * page given to setOutlinePage, which may be null; every other type goes to the superclass.
	 */
	public Object getAdapter(Class theClass) {
		Class targetClass = textOperationTargetClass;
		if (targetClass == null) {
			try {
				targetClass = Class.forName("org.eclipse.jface.text.ITextOperationTarget"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			textOperationTargetClass = targetClass;
		}
		// Class objects are compared with equals, so only the exact interface matches, not a
		// subtype or supertype request.
		if (targetClass.equals(theClass))
			return getTextOperationTarget();

		Class outlineClass = outlinePageClass;
		if (outlineClass == null) {
			try {
				outlineClass = Class.forName("org.eclipse.ui.views.contentoutline.IContentOutlinePage"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			outlinePageClass = outlineClass;
		}
		if (outlineClass.equals(theClass))
			return getOutlinePage();

		return super.getAdapter(theClass);
	}

	/**
	 * Returns the root node to display.
	 * 
	 * @return the root node to display
	 */
    public IDOMNode getRootNode() {
		// The cast requires the editor's model to be the XML DOM implementation; any other model
		// type raises ClassCastException here.
		DOMModelImpl model = (DOMModelImpl) getModel();
		return (IDOMNode) model.getDocument();
	}
    
    /**
     * Return the StyleText widget.
     */
    public StyledText getStyleTextControl() {
    	// A missing viewer and any exception while reaching it both yield null, so callers must
    	// handle a null widget.
    	try {
	        ISourceViewer srcViewer = getSourceViewer();
	        if ( srcViewer == null ) {
	            return null;
	        }
	        return srcViewer.getTextWidget();
    	}
    	catch( Exception e ) {
    		return null;
    	}
    }

    /**
     * Gets the unified undo manager used by this editor.
     */
    public StructuredSourceUnifiedUndoManager getSourceUnifiedUndoManager() {
        return this.undoManager;
    }
    
    /**
     * Turns on the validation process.
     */
    public void validate() {
        // Runs validation in the calling thread behind a busy cursor, with warnings shown.
        validate( false );
    }
    
    /**
     * With runAsOperation true the annotation pass runs as a workspace operation inside a forked,
     * non-cancelable progress dialog; an interruption is ignored and any other failure is logged.
     * Otherwise it runs in the calling thread behind a busy indicator. Both paths include
     * warnings.
     */
    public void validate( boolean runAsOperation ) {
        if ( runAsOperation ) {
            WorkspaceModifyOperation op = new WorkspaceModifyOperation () {
                protected void execute(IProgressMonitor monitor) throws CoreException, InvocationTargetException, InterruptedException {
                    annotateProblems( true );
                }
            };
            
            ProgressMonitorDialog dialog = new ProgressMonitorDialog(null);
            
            try {
                dialog.run(true, false, op);
            }
            catch( InterruptedException e ) {
                
            }
            catch( Exception e ) {
                StrutsPlugin.getDefault().log(e);
            }
        }
        else {
            BusyIndicator.showWhile( null, new Runnable() {
                public void run() {
                    annotateProblems( true );
                }
            });
        }
    }
    
    
    /**
     * Returns a fresh checker on each call, so no state carries over between calls.
     */
    public XMLValidationChecker getValidationChecker() {
    	return new StrutsValidationChecker();
    }
    
    /**
     * The cast requires the provider's annotation model for the current input to be an
     * AnnotationModel.
     */
    public AnnotationModel getAnnotationModel() {
    	return ( AnnotationModel ) getDocumentProvider().getAnnotationModel( getEditorInput() );    	
    }

    public void removeAllAnnotations() {
    	getAnnotationModel().removeAllAnnotations();
    }

    /**
     * Clears every annotation in the model, not only earlier validation results, then
     * re-annotates. The result is true whenever the validator reported any problem, even if
     * showWarnings is false and all of them were warnings that got filtered out.
     */
    protected boolean annotateProblems( boolean showWarnings ) {
		boolean hasAnnots = false;
		removeAllAnnotations();
		hasAnnots = basicAnnotateProblems( showWarnings );	
		return hasAnnots;	
	}
	
	/**
	 * Rebuilds the Struts model from the current DOM root on each call and loads it into a
	 * validator bound to this editor. With showWarnings false only errors become annotations.
	 * Existing annotations are left in place, so callers wanting a fresh set go through
	 * annotateProblems.
	 */
	public boolean basicAnnotateProblems( boolean showWarnings ) {
		boolean hasAnnots = false;
		StrutsModelElementValidator validator = new StrutsModelElementValidator(this);
		StrutsModelElement root = StrutsModelUtils.createStrutsModel(getRootNode());
		validator.loadModel(root);
		XMLProblem[] problems = validator.getErrors();
		if ((problems != null) && (problems.length > 0)) {
			hasAnnots = true;
			for (int i=0;i<problems.length;i++) {
			    XMLProblem problem = problems[i];
			    if( showWarnings || problem.isError() ) {
			        addXMLProblem( problems[i] );
			    }
			}			
		}
		return hasAnnots;	    
	}

	public void addXMLProblem(XMLProblem problem) {
	    int line = problem.getLine();
	    int column = problem.getColumn();	        
	    String annotType = problem.isError() ? ERROR_ANNOTATION_TYPE : WARNING_ANNOTATION_TYPE;
	    
	    try {
			IDocumentProvider documentProvider = getDocumentProvider();
			if (documentProvider != null) {
				IRegion region = documentProvider.getDocument(getEditorInput()).getLineInformation(line - 1);
				Position aPosition = new Position(region.getOffset() + column - 1);
				ReconcileAnnotationKey key = new ReconcileAnnotationKey(null,"org.eclipse.wst.sse.UNKNOWN_PARTITION_TYPE",0);
				TemporaryAnnotation annotProb = new TemporaryAnnotation( aPosition, annotType, problem.getMessage(), key );
				getAnnotationModel().addAnnotation(annotProb,aPosition);
			}
		} catch (BadLocationException exc) {
		}
	}

    /**
     * Gets the text operation target.
     */
    public DelegatingTextOperationTarget getTextOperationTarget() {
        // On the first call this wraps the superclass's own ITextOperationTarget adapter, going
        // past this class's getAdapter, which would return this wrapper and recurse.
        if (commandProcessor == null) {
            Class c = textOperationTargetClass;
            if (c == null) {
                try {
                    c = Class.forName("org.eclipse.jface.text.ITextOperationTarget"); //$NON-NLS-1$
                }
                catch(ClassNotFoundException e) {
                        throw new NoClassDefFoundError(e.getMessage());
                }
                textOperationTargetClass = c;
            }
            commandProcessor = new DelegatingTextOperationTarget((ITextOperationTarget) super.getAdapter(c));
        }
        
        return commandProcessor;
    }
    /**
     *
     * Wraps another text operation target (can be used to disable the operations.)
     */
    public static class DelegatingTextOperationTarget implements ITextOperationTarget {

        /**
         * While false, canDoOperation reports every operation as unavailable and doOperation does
         * nothing; the constructor starts it as true.
         */
        private boolean delegateActions;
        private ITextOperationTarget delegate;

        /**
         * Constructs a wrapper for the given text operation target.
         *
         * @param theDelegate the wrapped text operation target
         */
        DelegatingTextOperationTarget(ITextOperationTarget theDelegate) {
            delegate = theDelegate;
            delegateActions = true;
        }

        /*
         * @see ITextOperationTarget#canDoOperation(int)
         */
        public boolean canDoOperation(int operation) {
            return delegateActions ? delegate.canDoOperation(operation) : false;
        }

        /*
         * @see ITextOperationTarget#doOperation(int)
         */
        public void doOperation(int operation) {
            if (delegateActions)
                delegate.doOperation(operation);
        }

        /*
         * Enables or disables forwarding of operations to the delegate.
         */
        public void setDelegateActions(boolean doDelegation) {
            delegateActions = doDelegation;
        }
    }
    
    /**
     * The order matters here. The undo manager is set on the shared structured model, and the edit
     * reference is released, before the superclass builds the viewer. The viewer wiring below
     * comes after super.createPartControl because the source viewer exists only from then on.
     */
    public void createPartControl(Composite parent) {
    	undoManager = new StructuredSourceUnifiedUndoManager(strutsConfigEditor);
        IDocument document = getDocumentProvider().getDocument(getEditorInput());        
        // getExistingModelForEdit takes an edit reference, hence the releaseFromEdit right after;
        // it also requires that a model already exists for this document.
        IStructuredModel existingModelForEdit = StructuredModelManager.getModelManager().getExistingModelForEdit(document);        
        existingModelForEdit.setUndoManager(undoManager);
        existingModelForEdit.releaseFromEdit();
		super.createPartControl(parent);

		// Only with the modeler enabled do both viewers and the unified manager use the source
		// undo manager; reset empties its undo and redo sides so history starts clean.
		if (strutsConfigEditor.isModelerEnabled()) {
        	getSourceViewer().setUndoManager(undoManager);
        	undoManager.connect(getSourceViewer());
        	getTextViewer().setUndoManager(undoManager);
        	undoManager.reset();
        	unifiedUndoManager.setSourceUndoManager(undoManager);
		}
		IPreferenceStore store = SSEUIPlugin.getInstance().getPreferenceStore();
		// Applies the current background colour at creation; later changes arrive through the
		// preference listener.
		setBackgroundFromCommonPref( store, "editorBackgroundColor", getSourceViewer().getTextWidget()); //$NON-NLS-1$
    }
    
    private void setBackgroundFromCommonPref(IPreferenceStore store, String PLAIN_TEXT_BACKGROUND_COLOR, StyledText textWidget) {
    	String colorVal = store.getString(PLAIN_TEXT_BACKGROUND_COLOR);
    	RGB rgb = StringConverter.asRGB(colorVal, null);
    	textWidget.setBackground(com.privavik.eclipse.core.util.Util.getColor(rgb));
	}

	/**
	 * Replaces the revert-to-saved action with the Struts version bound to this editor, then
	 * builds the New submenu used by the context menu.
	 */
	protected void createActions() {
        super.createActions();
        ResourceBundle resourceBundle = ResourceBundle.getBundle( "org.eclipse.ui.texteditor.ConstructedEditorMessages" ); //$NON-NLS-1$
        
        ResourceAction action = new StrutsRevertToSavedAction(resourceBundle, "Editor.Revert.", this ); //$NON-NLS-1$
        action.setHelpContextId(IAbstractTextEditorHelpContextIds.REVERT_TO_SAVED_ACTION);
        action.setActionDefinitionId("org.eclipse.ui.edit.revertToSaved");
        setAction(ITextEditorActionConstants.REVERT_TO_SAVED, action);
        
        // The Struts version defaults to 1 when the module ref is null; the exception, message
        // resource and plug-in entries are added only for version 1.
        int strutsVer = 1;
        StrutsModuleRef moduleRef = strutsConfigEditor.getModuleRef();
        if ( moduleRef != null ) {
            strutsVer = moduleRef.getStrutsVersion();
        }

        // each entry: menu text, wizard type id, image registry key
        newMenu = new MenuManager( Messages.SourceEditor_common_menu_new );        
        newMenu.add( new BasicOpenWizardAction(
                BasicOpenWizardAction.SUBMENU_FORMBEAN_WIZARD_TEXT,
                2,
                StrutsPlugin.getDefault().getImageDescriptor( String.valueOf(5) ))); 
        newMenu.add( new BasicOpenWizardAction(
                BasicOpenWizardAction.SUBMENU_ACTION_WIZARD_TEXT,
                5,
                StrutsPlugin.getDefault().getImageDescriptor( String.valueOf(12) ))); 
        newMenu.add( new BasicOpenWizardAction(
                BasicOpenWizardAction.SUBMENU_FORM_AND_ACTION_WIZARD_TEXT,
                8,
                StrutsPlugin.getDefault().getImageDescriptor( String.valueOf(12) ))); 
        newMenu.add( new BasicOpenWizardAction(
                BasicOpenWizardAction.SUBMENU_FORWARD_WIZARD_TEXT,
                4,
                StrutsPlugin.getDefault().getImageDescriptor( String.valueOf(9) ))); 
        if ( strutsVer == 1 ) {
            newMenu.add( new BasicOpenWizardAction(
                    BasicOpenWizardAction.SUBMENU_EXCEPTION_WIZARD_TEXT,
                    3,
                    StrutsPlugin.getDefault().getImageDescriptor( String.valueOf(7) ))); 
        }
        if ( strutsVer == 1 ) {
            newMenu.add( new BasicOpenWizardAction(
                    BasicOpenWizardAction.SUBMENU_MSGRESOURCE_WIZARD_TEXT,
                    6,
                    StrutsPlugin.getDefault().getImageDescriptor( String.valueOf(15) ))); 
        }
        newMenu.add( new BasicOpenWizardAction(
                BasicOpenWizardAction.SUBMENU_DATASOURCE_WIZARD_TEXT,
                1,
                StrutsPlugin.getDefault().getImageDescriptor( String.valueOf(3) ))); 
        if ( strutsVer == 1 ) {
            newMenu.add( new BasicOpenWizardAction(
                    BasicOpenWizardAction.SUBMENU_PLUGIN_WIZARD_TEXT,
                    7,
                    StrutsPlugin.getDefault().getImageDescriptor( String.valueOf(17) ))); 
        }
        
    }
    /**
     * Fixed stamps, unlike StructuredSourceUnifiedUndoManager, whose stamps come from its command
     * stack.
     */
    public long getUndoStamp() {
        return Long.MAX_VALUE;
    }
    public long getRedoStamp() {
        return Long.MIN_VALUE;
    }

	/**
	 * Appends an additions separator and the New submenu after the inherited entries; the submenu
	 * is built in createActions.
	 */
	public void editorContextMenuAboutToShow(IMenuManager menu) {
		super.editorContextMenuAboutToShow( menu );
		menu.add(new Separator("additions")); //$NON-NLS-1$
		menu.add( newMenu );
	}

	/**
	 * Set the parent outline page
	 * 
	 * @param newPage
	 */
	public void setOutlinePage(IContentOutlinePage newPage) {
		// The page is not created by this editor; getAdapter returns whatever was last set here,
		// possibly null.
		fOutlinePage = newPage;
	} 
	
	public IContentOutlinePage getOutlinePage() {
		return fOutlinePage;
	}


}
