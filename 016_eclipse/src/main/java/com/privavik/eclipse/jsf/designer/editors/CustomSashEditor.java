package com.privavik.eclipse.jsf.designer.editors;

import com.privavik.eclipse.jsf.designer.JSFDesignerActivator;
import com.privavik.eclipse.jsf.designer.actions.RefreshAction;
import com.privavik.eclipse.webdesigner3.ve.CustomSashForm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.action.CoolBarManager;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.IPostSelectionProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jst.jsf.common.ui.internal.guiutils.SWTUtils;
import org.eclipse.jst.pagedesigner.actions.range.ChangeStyleAction;
import org.eclipse.jst.pagedesigner.editors.IHTMLEditor;
import org.eclipse.jst.pagedesigner.editors.IVisualDesignerPage;
import org.eclipse.jst.pagedesigner.editors.SimpleGraphicalEditor;
import org.eclipse.jst.pagedesigner.editors.actions.DesignActionBarFactory;
import org.eclipse.jst.pagedesigner.ui.common.sash.SashEditorSelectionProvider;
import org.eclipse.jst.pagedesigner.ui.common.sash.SashEditorSite;
import org.eclipse.jst.pagedesigner.viewer.IHTMLGraphicalViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IKeyBindingService;
import org.eclipse.ui.INestableKeyBindingService;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;
import org.eclipse.ui.part.MultiPageEditorSite;

/**
 * A sash-based editor for placing two editors next to each other: the
 * designer (with its toolbar) first and the source editor second.
 * 
 * <p>
 * This is a multi-page editor that does not extend
 * <code>MultiPageEditorPart</code>. This implementation relies on an embedded
 * instance of <code>CustomSashForm</code>.
 * </p>
 */
public class CustomSashEditor extends EditorPart implements IVisualDesignerPage {

	/**
	 * Applied when the sash form is created; setOrientation also updates a live sash form.
	 */
	private int _orientation = SWT.VERTICAL;

	private CustomSashForm _sashForm;

	/**
	 * Creation order is designer at index 0, then source at index 1; getEditor(int) relies on
	 * this.
	 */
	private ArrayList _nestedEditors = new ArrayList(3);

	/**
	 * Maps each nested editor to its direct child of the sash form. For the designer this is the
	 * outer container with the toolbar, not the inner composite.
	 */
	private Map _editorToComposite = new HashMap();

	private IEditorPart _activeEditor = null;

	private final IEditorPart designer;

	private final IEditorPart source;

	private final IEditorInput input;

	private final DesignerStyleActionGroup actionGroup = new DesignerStyleActionGroup();

	private final IHTMLEditor parent;
	
	/**
	 * Filled while the toolbar is built, before the designer exists. The viewer is set later in
	 * updateActions.
	 */
	private final Collection designerActions = new LinkedList();

	/**
	 * Creates a sash editor holding the given designer and source editors.
	 */
	public CustomSashEditor(IEditorPart designer, IEditorPart source,
			IHTMLEditor parent, IEditorInput input) {
		this.designer = designer;
		this.source = source;
		this.parent = parent;
		this.input = input;

		// The action group needs the parent editor before fillToolbar runs in createPages.
		actionGroup.setHTMLEditor(parent);
	}

	/**
	 * Initializes the given nested editor and creates its control inside the
	 * given composite.
	 */
	private void createEditor(final Composite composite, 
			final IEditorPart editor, IEditorInput input) throws PartInitException {
		// The nested editor must be initialized with its site before its control is created below.
		IEditorSite site = createSite(editor);
		editor.init(site, input);

		FillLayout fillLayout = new FillLayout();
		fillLayout.marginHeight = 1;
		fillLayout.marginWidth = 1;
		composite.setLayout(fillLayout);

		// Activating a pane makes its editor the active one, which save, save-as and focus then
		// use.
		composite.addListener(SWT.Activate, new Listener() {
			public void handleEvent(Event event) {
				if (event.type == SWT.Activate) {
					activeEditorChanged(editor);
					composite.setBackground(ColorConstants.green);
				}
			}
		});

		composite.addListener(SWT.Deactivate, new Listener() {
			public void handleEvent(Event event) {
				composite.setBackground(ColorConstants.titleInactiveBackground);
			}
		});
		SWTUtils.workaroundResize(composite);

		editor.createPartControl(composite);
		// Nested property changes, such as dirty state, are fired again by this editor.
		editor.addPropertyListener(new IPropertyListener() {
			public void propertyChanged(Object source, int propertyId) {
				handlePropertyChange(propertyId);
			}
		});
		// Only editors whose init and control creation succeed are listed, so only they are
		// disposed or checked for dirty state.
		_nestedEditors.add(editor);
		connectPage(editor);
	}

	/**
	 * Connects the main page to our site so selection, etc, get forwarded up.
	 * 
	 * @param editor
	 *            the nested editor
	 */
	protected void connectPage(IEditorPart editor) {
		ISelectionProvider editSelectionProvider = editor.getSite()
				.getSelectionProvider();
		// Post-selection events are preferred when offered. Both paths cast this editor's provider
		// to the SashEditorSelectionProvider set in init.
		if (editSelectionProvider instanceof IPostSelectionProvider) {
			((IPostSelectionProvider) editSelectionProvider)
					.addPostSelectionChangedListener(new ISelectionChangedListener() {
						public void selectionChanged(SelectionChangedEvent event) {
							((SashEditorSelectionProvider) CustomSashEditor.this
									.getSite().getSelectionProvider())
									.firePostSelectionChanged(event);
						}
					});
		} else {
			editSelectionProvider
					.addSelectionChangedListener(new ISelectionChangedListener() {
						public void selectionChanged(SelectionChangedEvent event) {
							((SashEditorSelectionProvider) CustomSashEditor.this
									.getSite().getSelectionProvider())
									.fireSelectionChanged(event);
						}
					});
		}
	}

	/**
	 * Creates the sash form container for this editor.
	 * 
	 * @param parent
	 *            the parent control
	 * @return the container
	 */
	private CustomSashForm createContainer(Composite parent) {
		CustomSashForm newContainer = new CustomSashForm(parent, SWT.NONE);
		SWTUtils.workaroundResize(newContainer);

		newContainer.setOrientation(_orientation);
		return newContainer;
	}

	/**
	 * Creates the designer page (with its toolbar) and the source page.
	 */
	protected void createPages() throws PartInitException {
		// The designer container must be the first child of the sash form and the source the
		// second. Weight arrays here and in setMaximizedEditor depend on that order.
		final Composite designerContainer = new Composite(getContainer(), SWT.NONE);
		GridLayout grid = new GridLayout(1, false);
		grid.marginWidth = 0;
		grid.marginHeight = 0;
		grid.verticalSpacing = 0;
		grid.horizontalSpacing = 0;
		designerContainer.setLayout(grid);

		CoolBarManager coolbarManager = new CoolBarManager();
		// The style actions are created here without a viewer; updateActions binds them once the
		// designer exists.
		addActions(coolbarManager);
        coolbarManager.createControl(designerContainer);
        
        Composite composite = new Composite(designerContainer, SWT.NONE);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
	    createEditor(composite, designer, input);
		// The outer container is mapped because it, not the inner composite, is a child of the
		// sash form.
		_editorToComposite.put(designer, designerContainer);
		updateActions(designer);
		
		final Composite sourceContainer = new Composite(getContainer(), SWT.NONE);
	    createEditor(sourceContainer, source, input);
		_editorToComposite.put(source, sourceContainer);
	}

	private void updateActions(IEditorPart d) {
		// Only a SimpleGraphicalEditor supplies a viewer. Otherwise the style actions are left
		// unbound.
		if (d instanceof SimpleGraphicalEditor) {
			IHTMLGraphicalViewer viewer = ((SimpleGraphicalEditor)d).getGraphicViewer();
			for (Iterator i = designerActions.iterator(); i.hasNext();) {
				ChangeStyleAction action = (ChangeStyleAction)i.next();
				action.setViewer(viewer);
			}
		}
		actionGroup.updateActionBars();
	}

	private void addActions(CoolBarManager coolbarManager) {
		IToolBarManager toolbar = new ToolBarManager();
		toolbar.add(new RefreshAction(parent));
		coolbarManager.add(toolbar);
		toolbar = new ToolBarManager();
		actionGroup.fillToolbar(toolbar);
		coolbarManager.add(toolbar);
		toolbar = new ToolBarManager();
		createStyleAction(toolbar, "u"); //$NON-NLS-1$
		createStyleAction(toolbar, "b"); //$NON-NLS-1$
		createStyleAction(toolbar, "i"); //$NON-NLS-1$
		createStyleAction(toolbar, "small"); //$NON-NLS-1$
		createStyleAction(toolbar, "big"); //$NON-NLS-1$
		coolbarManager.add(toolbar);
	}

	private void createStyleAction(IToolBarManager toolbar, String type) {
		DesignActionBarFactory factory = DesignActionBarFactory.getInstance();
		IAction action = factory.getStyleAction(type);
		toolbar.add(action);
		designerActions.add(action);
	}

	/*
	 * (non-Javadoc) Method declared on IEditorPart
	 */
	public final void createPartControl(Composite parent) {
		_sashForm = createContainer(parent);

		try {
			createPages();

			// isMaxed records when the first pane has weight 0, leaving only the source pane
			// visible; nothing else reads it.
			final CustomSashForm.ICustomSashFormListener customSashformlistener = new CustomSashForm.ICustomSashFormListener() {
				boolean isMaxed = false;

				public void dividerMoved(int firstControlWeight, int secondControlWeight) {

					if (firstControlWeight == 0) {
						// Code editor is maximized.
						if (!isMaxed) {
							isMaxed = true;
						}
					} else {
						// Splitted.
						if (isMaxed) {
							isMaxed = false;
						}
					}
				}
			};

			final IPreferenceStore preferenceStore = JSFDesignerActivator
					.getDefault().getPreferenceStore();

			// pos is the designer pane's percentage. The flag is set to true only on dispose, so
			// until then the split is 50/50. For example, pos 30 gives weights {30, 70}.
			int pos = preferenceStore.getInt("sash.position"); //$NON-NLS-1$
			boolean firstTimeOpening = preferenceStore
					.getBoolean("firstTimeOpening"); //$NON-NLS-1$
			if (!firstTimeOpening) {
				_sashForm.setWeights(new int[] { 50, 50 });
			} else {
				_sashForm.setWeights(new int[] { pos, 100 - pos });
			}

			_sashForm.addCustomSashFormListener(customSashformlistener);
			_sashForm.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					int[] weights = _sashForm.getWeights();
					// Stores the first pane's share as a whole percentage. For example, weights
					// {300, 700} give 30, and integer division truncates.
					int pref = 100 * weights[0] / (weights[0] + weights[1]);
					preferenceStore.setValue(
							"sash.position", pref); //$NON-NLS-1$
					preferenceStore.setValue(
							"firstTimeOpening", true); //$NON-NLS-1$
					_sashForm.removeCustomSashFormListener(customSashformlistener);
				}
			});

		} catch (PartInitException ex) {
			// If page creation fails, the failure is passed on to the workbench, which
			// then disposes this editor.
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}
                
    // select the first editor so #getActiveEditor is set
    // for the save logic
    if (getActiveEditor() == null && !_nestedEditors.isEmpty())
    	setActiveEditor((IEditorPart)_nestedEditors.get(0));
	}

	/*
	 * (non-Javadoc) Creates a site for the editor.
	 */
	protected IEditorSite createSite(IEditorPart editor) {
		// Requires init to have set this editor's site; nested sites hang off this editor's page
		// reference.
		IWorkbenchPartReference p = getSite().getPage().getReference(this);
		IEditorSite site = new JSFEditorSite(p, this, editor);
		return site;
	}

	/**
	 * Disposes this multi-page editor and all contained editors.
	 */
	public void dispose() {
		_activeEditor = null;

		// Each part is disposed inside a safe runner, so a failing part does not stop the rest.
		for (int i = 0; i < _nestedEditors.size(); ++i) {
			IEditorPart editor = (IEditorPart) _nestedEditors.get(i);
			disposePart(editor);
		}
		_nestedEditors.clear();
		
		_editorToComposite.clear();
	}

	/*
	 * (non-Javadoc) Returns the active editor for this multi-page editor.
	 */
	public IEditorPart getActiveEditor() {
		return _activeEditor;
	}

	protected Composite getContainer() {
		return _sashForm;
	}

	/**
	 * Returns the nested editor contained in this multi-page editor at the
	 * specified zero-relative index.
	 * 
	 * @param pageIndex
	 *            the index of the page
	 * @return the editor with the given index
	 */
	protected IEditorPart getEditor(int pageIndex) {
		return (IEditorPart) _nestedEditors.get(pageIndex);
	}

	/**
	 * Handles property changes from contained editors.
	 * <p>
	 * The default implementation of this method calls <code>firePropertyChange(propertyId)</code>.
	 * </p>
	 * 
	 * @param propertyId
	 *            the id of the property that changed
	 */
	protected void handlePropertyChange(int propertyId) {
		firePropertyChange(propertyId);
	}

	/*
	 * (non-Javadoc) Initializes the multi-page editor by setting its site,
	 * input and also sets the site's selection provider.
	 */
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		setSite(site);
		setInput(input);

		site.setSelectionProvider(new SashEditorSelectionProvider(this));
	}

	public boolean isDirty() {
		// Dirty if any nested editor is dirty, even though save goes only to the active one.
		for (Iterator i = _nestedEditors.iterator(); i.hasNext();) {
			IEditorPart editor = (IEditorPart) i.next();
			if (editor.isDirty())
				return true;
		}
		return false;
	}

	protected void activeEditorChanged(IEditorPart activeEditor) {
		setActiveEditor(activeEditor);
		setFocus();
		IEditorSite parentSite = getEditorSite();
		// Walks outward through enclosing multi-page and sash editor sites, so each level's
		// contributor learns the new active page. It stops at the first site of another kind.
		while (parentSite != null) {
			IEditorActionBarContributor actionContributor = parentSite
					.getActionBarContributor();
			if (actionContributor instanceof MultiPageEditorActionBarContributor) {
				((MultiPageEditorActionBarContributor) actionContributor)
						.setActivePage(activeEditor);
			}
			if (parentSite instanceof MultiPageEditorSite) {
				parentSite = (IEditorSite) ((MultiPageEditorSite) parentSite)
						.getMultiPageEditor().getSite();
			}else if (parentSite instanceof SashEditorSite) {
				parentSite = (IEditorSite) ((SashEditorSite) parentSite)
						.getSashEditor().getSite();
			} else {
				parentSite = null;
			}
		}

		// Fires the newly active editor's current selection, so listeners update without waiting
		// for a selection change.
		if (activeEditor != null) {
			ISelectionProvider selectionProvider = activeEditor.getSite()
					.getSelectionProvider();
			if (selectionProvider != null) {
				SelectionChangedEvent event = new SelectionChangedEvent(
						selectionProvider, selectionProvider.getSelection());
				((SashEditorSelectionProvider) getSite()
						.getSelectionProvider()).fireSelectionChanged(event);
			}
		}
	}

	private void disposePart(final IWorkbenchPart part) {
		SafeRunner.run(new SafeRunnable() {
			public void run() {
				if (part.getSite() instanceof SashEditorSite) {
					SashEditorSite partSite = (SashEditorSite) part.getSite();
					partSite.dispose();
				}
				part.dispose();
			}

			// Exceptions from disposing a part are dropped here.
			public void handleException(Throwable e) {
			}
		});
	}

	/**
	 * Sets the active nested editor.
	 */
	protected void setActiveEditor(IEditorPart part) {
		_activeEditor = part;
	}

	/*
	 * (non-Javadoc) Method declared on IWorkbenchPart.
	 */
	public void setFocus() {
		setFocus(getActiveEditor());
	}

	private void setFocus(IEditorPart editor) {
		IKeyBindingService service = getSite().getKeyBindingService();

		// With no active editor, nested key bindings are switched off instead of pointing at a
		// stale editor.
		if (editor == null) {
			if (service instanceof INestableKeyBindingService) {
				INestableKeyBindingService nestableService = (INestableKeyBindingService) service;
				nestableService.activateKeyBindingService(null);
			} else {
				WorkbenchPlugin
						.log("MultiPageEditorPart.setFocus()   Parent key binding service was not an instance of INestableKeyBindingService.  It was an instance of "
								+ service.getClass().getName() + " instead.");
			}
			return;
		}

		editor.setFocus();
		if (service instanceof INestableKeyBindingService) {
			INestableKeyBindingService nestableService = (INestableKeyBindingService) service;
			nestableService.activateKeyBindingService(editor.getEditorSite());
		} else {
			WorkbenchPlugin
					.log("MultiPageEditorPart.setFocus()   Parent key binding service was not an instance of INestableKeyBindingService.  It was an instance of "
							+ service.getClass().getName() + " instead.");
		}
	}

	/*
	 * (non-Javadoc) Saves the contents of this editor by delegating to the
	 * active nested editor, if any.
	 * 
	 * @see IEditorPart
	 */
	public void doSave(IProgressMonitor monitor) {
		// Both nested editors were initialized with the same input, so saving the active one
		// writes that input.
		if (_activeEditor != null) {
			_activeEditor.doSave(monitor);
		}
	}

	/*
	 * (non-Javadoc) Saves the contents of this editor to another object by
	 * delegating to the active nested editor, if any.
	 * 
	 * @see IEditorPart
	 */
	public void doSaveAs() {
		if (_activeEditor != null) {
			_activeEditor.doSaveAs();
		}
	}

	/*
	 * (non-Javadoc) Method declared in IEditorPart.
	 */
	public boolean isSaveAsAllowed() {
		if (_activeEditor != null) {
			return _activeEditor.isSaveAsAllowed();
		}
		return false;
	}

	public void setOrientation(int orientation) {
		// Stored even before the control exists, so createContainer picks it up later.
		_orientation = orientation;
		if (_sashForm != null && !_sashForm.isDisposed()) {
			// Clears any maximized pane, so both panes show in the new orientation.
			_sashForm.setMaximizedControl(null);
			_sashForm.setOrientation(_orientation);
		}
	}
	
	/**
	 * Weights restored by setMaximizedEditor(null). The default {1, 1} gives an even split if no
	 * maximize happened first.
	 */
	private int[] pastWeights = new int[] {1, 1};

	public void setMaximizedEditor(IEditorPart part) {
		if (part !=null) {
			Composite editorComposite = (Composite)_editorToComposite.get(part);
			if (editorComposite == null || _sashForm == null || _sashForm.isDisposed()) {
				// nothing we can do
				return;
			}
			
			// Restoring returns the weights captured by the last maximize made while both panes
			// were visible.
			int[] currentWeights = _sashForm.getWeights();
			if (currentWeights[0] != 0 && currentWeights[1] != 0) {
				this.pastWeights = currentWeights;
			}
			
			Control[] children = _sashForm.getChildren();
			// The first sash child is the designer container, as created in createPages.
			if (children[0]==editorComposite) {
				_sashForm.setWeights(new int[] {1, 0});
			}else{
				_sashForm.setWeights(new int[] {0, 1});
			}
			part.setFocus();
		}else{
			if (_sashForm == null || _sashForm.isDisposed()) {
				// nothing we can do
				return;
			}
			// A null part restores the split saved before the last maximize.
			_sashForm.setWeights(pastWeights);
		}
	}
}
