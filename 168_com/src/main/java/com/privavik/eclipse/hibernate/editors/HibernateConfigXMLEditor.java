package com.privavik.eclipse.hibernate.editors;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.Messages;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.part.MultiPageEditorSite;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.eclipse.wst.xml.core.internal.provisional.contenttype.ContentTypeIdForXML;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.ui.internal.tabletree.XMLMultiPageEditorPart;

/**
 * XML multi-page editor that adds the configuration form ahead of the pages created by the
 * superclass.
 */
public class HibernateConfigXMLEditor extends XMLMultiPageEditorPart {
	public static final String ID = "com.privavik.eclipse.hibernate.editors.HibernateConfigXMLEditor";

	private HibernateConfigFormPage _configForm;	
	private StructuredTextEditor textEditor;
	
	/**
	 * Index for graphical view
	 */
	private int _configPage;

	/*
	 * Create sets up all the pages
	 */
	protected void createPages() {
		// create the graphical viewer
		createConfigurationFormPage();
		
		// super must be called after configuration page
		// this creates the text editor page
		super.createPages();
		
		// obtain a reference to the DOMModel object
		IDOMModel model;
		// Read only after super.createPages, which builds the text editor pages.
		model = HibernateConfigXMLEditor.this.getAdapter(IDOMModel.class);
		_configForm.setModel(model);
		
		String startMode = HibernateCore.getDefault().getPreferenceStore().getString("startmode");
		// An empty or missing preference leaves the default page active. The form is page 0
		// because it is added first, and pages 1 and 2 come from the superclass.
		if(!Util.isNullOrEmpty(startMode)) {
			if("configuration".equals(startMode)) {
				setActivePage(0);
			} else if("source".equals(startMode)) {
				setActivePage(2);
			} else {
				setActivePage(1);
			}
		}
	}
	
	public void dispose() {
		_configForm.dispose();
		super.dispose();
	}

	/*
	 * This creates the graphical page for manipulating a hibernate config file 
	 */
	private void createConfigurationFormPage() {
		// create the graphical view
		_configForm = new HibernateConfigFormPage();
		// The editor input must be an IFileEditorInput, or this cast throws.
		IProject project = ((IFileEditorInput)getEditorInput()).getFile().getProject();
    _configForm.setProject(project);
		_configForm.createPartControl(getContainer());
		_configPage = addPage(_configForm.getControl());
		setPageText(_configPage, Messages.HibernateConfigXMLEditor_tab_configuration);
	}

	protected void pageChange(int newPageIndex) {
		super.pageChange(newPageIndex);
		// refresh the configuration form when it becomes the active page
		if (newPageIndex == _configPage)
			_configForm.refresh();
	}

	/**
	 * @see org.eclipse.ui.ISaveablePart#doSave(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void doSave(IProgressMonitor monitor) {
		super.doSave(monitor);
		_configForm.commit(true);
	}

	/**
	 * @see org.eclipse.ui.part.EditorPart#doSaveAs()
	 */
	public void doSaveAs() {
		super.doSaveAs();
		_configForm.commit(true);
	}

	/*
	 * Gives the text editor a site whose ActionBarContributor is the source
	 * contributor of this editor's HibernateConfigEditorActionBarContributor.
	 */
	protected IEditorSite createSite(IEditorPart editor) {
		IEditorSite site = null;
		// The ITextEditor class is resolved once and cached in a static field.
		Class c = textEditorClass;
		if (c == null) {
			try {
				c = Class.forName("org.eclipse.ui.texteditor.ITextEditor");//$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			textEditorClass = c;
		}
		Object adapter = getAdapter(c);
		// Only the text editor page gets this site. Its contributor is replaced by the source
		// contributor when this editor's contributor is a
		// HibernateConfigEditorActionBarContributor.
		if (editor == adapter) {
			site = new MultiPageEditorSite(this, editor) {
				public IEditorActionBarContributor getActionBarContributor() {
					IEditorActionBarContributor contributor = super.getActionBarContributor();
					IEditorActionBarContributor multiContributor = HibernateConfigXMLEditor.this.getEditorSite().getActionBarContributor();
					if (multiContributor instanceof HibernateConfigEditorActionBarContributor) {
						contributor = ((HibernateConfigEditorActionBarContributor)multiContributor).getSourceActionBarContributor();
					}
					return contributor;
				}
				public String getId() {
					// The site id is the XML content type id with ".source" appended.
					return new StringBuffer(ContentTypeIdForXML.ContentTypeID_XML).append(".source").toString();
				}
			};
		} else {
			site = super.createSite(editor);
		}
		return site;
	}

	static Class textEditorClass;

}
