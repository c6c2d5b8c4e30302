/*
 * A form-based design viewer that shows a Hibernate configuration XML model. createPartControl
 * builds a managed form from a HibernateConfigProvider created for the project, so setProject must
 * come before it. The form has the connection details part in the left column and the properties
 * and mappings parts stacked in the right column. setDocument or setModel attaches a listener that
 * blocks refreshes while the model is changing and then posts one refresh per burst of changes.
 * Each refresh marks all three parts stale. When the form is hidden, refreshes go through a timer
 * that can delay repeated requests for the same object. Selection is not supported.
 */
package com.privavik.eclipse.hibernate.editors;

import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.ui.ConnectionDetailsPart;
import com.privavik.eclipse.hibernate.ui.MappingsSectionPart;
import com.privavik.eclipse.hibernate.ui.PropertiesSectionPart;

import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ContentViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.wst.sse.core.internal.model.ModelManagerImpl;
import org.eclipse.wst.sse.core.internal.provisional.IModelStateListener;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.ui.internal.contentoutline.XMLNodeActionManager;
import org.eclipse.wst.xml.ui.internal.tabletree.IDesignViewer;
import org.w3c.dom.Document;

public class HibernateConfigFormPage extends ContentViewer implements IDesignViewer {

	private Composite _parent;
	private IProject _project;
	private ManagedForm _managedForm;
	/**
	 * Set when the model is about to change and cleared once it has changed; while it is true,
	 * both refresh methods return at once, so the form is never rebuilt from a half-edited DOM.
	 */
	private boolean _ignoreRefresh;
	/**
	 * The model that currently holds the state listener; setModel replaces it and dispose
	 * unregisters the listener.
	 */
	private IStructuredModel _model;
	
	class ModelStateListener implements IModelStateListener {

		public void modelAboutToBeChanged( IStructuredModel model ) {
			_ignoreRefresh = true;
		}

        public void modelAboutToBeReinitialized( IStructuredModel structuredModel ) {
            // do nothing
        }

        /**
         * Re-enables refreshes and posts at most one refresh to the display queue: further changes
         * that arrive before the runnable runs find refreshQueued true and add nothing. The
         * runnable clears the flag before refreshing, so a later change can queue another refresh.
         */
        public void modelChanged( IStructuredModel model ) {
            _ignoreRefresh = false;
            if ( !refreshQueued ) {
                SWTUtil.postOnDisplayQueue( new Runnable() {
                    public void run() {
                        refreshQueued = false;
                        refresh();
                    }
                } );
                refreshQueued = true;
            }
        }

        /**
         * True from the moment a refresh is posted until that refresh starts running.
         */
        private boolean refreshQueued = false;

        public void modelDirtyStateChanged( IStructuredModel model,
                boolean isDirty ) {
            // do nothing
        }

        public void modelReinitialized( IStructuredModel structuredModel ) {
            // do nothing
        }

        public void modelResourceDeleted( IStructuredModel model ) {
            // do nothing
        }

        public void modelResourceMoved( IStructuredModel oldModel,
                IStructuredModel newModel ) {
            // do nothing
        }
    }
	
	/**
	 * Throttles the refresh requests that arrive while the form is hidden.
	 */
	class DelayedRefreshTimer implements Runnable {
		/**
		 * Delay in milliseconds passed to Display.timerExec.
		 */
		private final int _delta = 2000;
		protected Object _objectPendingRefresh;
		protected ISelection _pendingSelection;
		/**
		 * The object from the previous request; a second request for the same object is treated as
		 * a burst and deferred.
		 */
		protected Object _prevObject;
		protected HibernateConfigFormPage _viewer;
		
		public DelayedRefreshTimer(HibernateConfigFormPage viewer) {
			_viewer = viewer;
		}
		
		public boolean isRefreshPending() {
			if ( _objectPendingRefresh != null ) {
				return true;
			}
			return false;
		}

		/**
		 * Example: refresh(A) with no previous object refreshes A at once and records A. A second
		 * refresh(A) stores A as pending and schedules run in 2000 ms. A later refresh(B) first
		 * flushes the pending A, then refreshes B at once. Each same-object call schedules another
		 * timer, and run does nothing once nothing is pending.
		 */
		public void refresh( Object object ) {
			if ( _prevObject == object ) {
				_objectPendingRefresh = object;
				getDisplay().timerExec( _delta, this );
			} else {
				if ( _objectPendingRefresh != null ) {
					_viewer.doRefresh(_objectPendingRefresh);
					_objectPendingRefresh = null;
				}
				_viewer.doRefresh(object);
			}
			_prevObject = object;
		}

		private Display getDisplay() {
			return PlatformUI.getWorkbench().getDisplay();
		}
		
		/**
		 * The disposed check covers a timer that fires after the editor has closed. Clearing
		 * _prevObject means the next request refreshes at once instead of being deferred.
		 */
		public void run() {
			if ( _objectPendingRefresh != null && !_viewer.getControl().isDisposed() ) {
				_viewer.doRefresh(_objectPendingRefresh);
				if ( _pendingSelection != null ) {
					_viewer.setSelection(_pendingSelection, true);
					_pendingSelection = null;
				}
				_objectPendingRefresh = null;
				_prevObject = null;
			}
		}

		public void setSelection( ISelection selection ) {
			_pendingSelection = selection;
		}
	}
	
	private HibernateConfigProvider _configProvider;
	
	private XMLNodeActionManager _actionManager;
	/**
	 * Created with the instance, so it already exists when the first refresh arrives.
	 */
	private DelayedRefreshTimer _timer = new DelayedRefreshTimer(this);
	private ConnectionDetailsPart _connectionSection;
	private MappingsSectionPart _mappingsSection;
	private PropertiesSectionPart _propertiesSection;
	
	/** shows if the warning about doing anything but minor tasks 
	 * with a non-Hibernate project is shown */
	private boolean notHProjectWarningShown;

	public IManagedForm getManagedForm() {
		return _managedForm;
	}
	
	/**
	 * Valid only after createPartControl has created the managed form, as are the other form
	 * getters.
	 */
	public ScrolledForm getForm() {
		return _managedForm.getForm();
	}
	
	public FormToolkit getToolkit() {
		return _managedForm.getToolkit();
	}
	
	/**
	 * This method creates a Form part.
	 * 
	 * @param parent
	 *            the parent in which to draw the content
	 */
	public void createPartControl( Composite parent ) {
		_parent = parent;
		_managedForm = new ManagedForm( _parent );
		// Reads _project, which setProject must have set; getTitle below reads it as well.
		_configProvider = new HibernateConfigProvider( _project );
		// One object acts as content and label provider, and inputChanged later makes it the
		// managed form's input, which is how the section parts read configuration data.
		setContentProvider( _configProvider );
		setLabelProvider( _configProvider );
		getForm().setText( getTitle() );
		setFormLayout();
		createConnectionDetailsSection();
		createPropertiesAndMappingsSections();
		// Called after all parts are added, so the managed form initializes each of them.
		_managedForm.initialize();
	}
	
	private void setFormLayout() {
		GridLayout layout = new GridLayout();
		// Two equal columns: connection details on the left, and the composite holding properties
		// and mappings on the right.
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = true;
		getForm().getBody().setLayout( layout );
	}
	
	
	private void createConnectionDetailsSection() {
		_connectionSection = new ConnectionDetailsPart( this, getForm().getBody() );
		_managedForm.addPart( _connectionSection );
	}

	private void createPropertiesAndMappingsSections() {
		Composite rightSide = getToolkit().createComposite( getForm().getBody() );
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		// The nested composite adds no vertical margin of its own inside the right cell.
		layout.marginHeight = 0;
		rightSide.setLayout( layout );
		GridData gd = new GridData(GridData.FILL_BOTH);
		rightSide.setLayoutData( gd );
		createPropertiesSection( rightSide );
		createMappingsSection( rightSide );
	}

	private void createPropertiesSection(Composite parent) {
		_propertiesSection = new PropertiesSectionPart( this, parent );
		_managedForm.addPart( _propertiesSection );
	}

	private void createMappingsSection(Composite parent) {
		_mappingsSection = new MappingsSectionPart( this, parent );
		_managedForm.addPart( _mappingsSection );
	}

	public Control getControl() {
		return getForm();
	}

	public void setFocus() {
		getForm().setFocus();
	}

	public void dispose() {
		if ( _model != null ) {
			// Removing the listener first stops later model events from queuing refreshes against
			// a disposed form.
			_model.removeModelStateListener(_modelListener);
		}
		getForm().dispose();
		_managedForm.dispose();
	}

	public void commit( boolean onSave ) {
		_managedForm.commit( onSave );
	}

	/**
	 * Sets the project for this form.
	 * 
	 * @param project the project
	 */
	public void setProject( IProject project ) {
		_project = project;
	}
	
	public IProject getProject() {
		return _project;
	}

	/**
	 * Returns the page's name
	 */
	public String getTitle() {
		HibernateProject project = HibernateCore.getHibernateProject(getProject());
		return MessageFormat.format( Messages.HibernateConfigFormPage_editor_title, new Object[] { HibernateCore.getHibernateMajorVersionString( project ) } );
	}

	public void setDocument( IDocument document ) {
		// Takes a read reference, which the finally block releases whether or not setModel throws.
		// A null result means no model exists for the document, and setModel accepts null.
		IStructuredModel model = ModelManagerImpl.getInstance().getExistingModelForRead( document );
		try {
			setModel( model );
		} finally {
			if ( model != null ) {
				model.releaseFromRead();
			}
		}
	}

	/**
	 * Moves the listener from the old model to the new one. Only a DOM model becomes the input;
	 * with any other model, or null, the previous input stays, but the action manager is still
	 * rebuilt for the new model.
	 */
	public void setModel(IStructuredModel model) {
		if ( _model != null ) {
			_model.removeModelStateListener(_modelListener);
		}
		_model = model;
		Document document = null;
		if ( _model != null && _model instanceof IDOMModel ) {
			_model.addModelStateListener(_modelListener);
			document = ((IDOMModel)_model).getDocument();
			// Triggers inputChanged, which uses _managedForm, so a DOM model must be set only
			// after createPartControl.
			setInput( document );
		}
		_actionManager = new XMLNodeActionManager(_model, this);
	}

	public ISelectionProvider getSelectionProvider() {
		return this;
	}

	public ISelection getSelection() {
		return null;
	}
	
	private IModelStateListener _modelListener = new ModelStateListener();
	
	public void refresh() {
		if (_ignoreRefresh) return;
		if ( _configProvider == null || getControl().isDisposed() )
			return;
		// Passes true, where doRefresh passes false, and then forces a synchronous repaint of the
		// whole form area through redraw and update.
		_configProvider.resetCachedData(true);
		refresh(getInput());
		Rectangle r = getForm().getBounds();
		getForm().redraw(0, 0, r.width, r.height, false);
		getForm().update();
	}

	public void refresh( Object node ) {
		if (_ignoreRefresh) return;
		if ( _configProvider == null || getControl().isDisposed() || _timer == null )
			return;
		// A visible form refreshes at once; a hidden one goes through the timer.
		if ( getForm().isVisible() ) {
			doRefresh(node);
		} else {
			_timer.refresh(node);
		}
	}
	
	private void doRefresh(Object element) {
		// Every refresh marks all three sections stale, and the managed form refreshes the stale
		// parts only when the control is visible.
		_configProvider.resetCachedData(false);
		_connectionSection.markStale();
		_mappingsSection.markStale();
		_propertiesSection.markStale();
		if (getControl().isVisible()) _managedForm.refresh();
	}

	public void setSelection( ISelection selection, boolean reveal ) {
		// selection is not supported by this viewer
	}

	protected void inputChanged( Object input, Object oldInput ) {
		super.inputChanged( input, oldInput );
		// The managed form gets the provider, not the DOM document, so its parts work from the
		// provider's view of the configuration.
		_managedForm.setInput( _configProvider );
	}

	/**
	 * Returns the action manager used in this view
	 */
	public XMLNodeActionManager getActionManager() {
		return _actionManager;
	}

	/**
	 * Returns if the warning about doing anything but minor tasks 
	 * with a non-Hibernate project is shown
	 */
	public boolean notHProjectWarningShown() {
		return notHProjectWarningShown;
	}

	/**
	 * Sets notHProjectWarningShown. See {@link #notHProjectWarningShown()}
	 * @param notHProjectWarningShown
	 */
	public void setNotHProjectWarningShown( boolean notHProjectWarningShown ) {
		this.notHProjectWarningShown = notHProjectWarningShown;
	}

}
