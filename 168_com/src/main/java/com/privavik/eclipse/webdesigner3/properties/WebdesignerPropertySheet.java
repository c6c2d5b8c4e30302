package com.privavik.eclipse.webdesigner3.properties;

import com.privavik.eclipse.core.portability.FormWizardPage;
import com.privavik.eclipse.webdesigner3.Messages;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.internal.util.PrefUtil;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.IPropertySourceProvider;
import org.eclipse.wst.html.core.internal.document.ElementStyleImpl;
import org.eclipse.wst.sse.core.internal.model.FactoryRegistry;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapterFactory;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.ui.internal.properties.ConfigurablePropertySheetPage;
import org.eclipse.wst.sse.ui.views.properties.PropertySheetConfiguration;
import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.modelquery.ModelQuery;
import org.eclipse.wst.xml.core.internal.document.ElementImpl;
import org.eclipse.wst.xml.core.internal.modelquery.ModelQueryUtil;
import org.eclipse.wst.xml.ui.internal.properties.XMLPropertySource;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class WebdesignerPropertySheet extends Page implements IPropertySheetPage {

	private Control control;
	
	/**
	 * The sheet configuration that provides the input selection and the
	 * property source provider.
	 */
	private PropertySheetConfiguration fConfiguration;

	/**
	 * The default property sheet page which already handles the advanced
	 * properties.
	 */
	private ConfigurablePropertySheetPage cpSheetPage;
	
	/**
	 * The current form page that is being shown to the user. This is null until
	 * loadFormPageFor is called and succeeds.
	 */
	private FormPropertiesPage formPage;
	
	/**
	 * The source of the elements' property sources.
	 * 
	 * Initialized in setConfiguration(PropertySheetConfiguration).
	 */
	private IPropertySourceProvider propertySourceProvider;

	/**
	 * The tab folder, which contains a custom forms page and the other a
	 * generic (or specific) property sheet.
	 */
	private CTabFolder tabFolder;

	/**
	 * The tab item that represents the form in the tabFolder.
	 */
	private CTabItem formTabItem;

	/**
	 * The tab item that represents the advanced sheet in the tabFolder.
	 */
	private CTabItem advancedTabItem;

	/**
	 * The toolkit used to create the form pages.
	 */
	private FormToolkit toolkit;

	/**
	 * The current form wizard page of this properties page. A null value
	 * indicates that a section was not successfully loaded.
	 */
	private FormWizardPage currentPage;

	/**
	 * The factory used each time an element is selected to obtain the form
	 * part for editing the properties of the element.
	 */
	private FormPartFactory formPartFactory;

	/**
	 * The composite that manages the single-layered StackLayout.
	 */
	private StackLayout stackLayout;

	/**
	 * The composite that contains the {@link #stackLayout}.
	 */
	private Composite parentComposite;

	/**
	 * The control that was established by the createControl(Composite)
	 * method of {@link #cpSheetPage}.
	 */
	private Control advancedSheetControl;

	/**
	 * The text for the label that represents the advanced tab item.
	 */
	private static final String PROP_TITLE = Messages.WebdesignerPropertySheet_tab_advanced;

	/**
	 * The text for the label that represents the form tab item.
	 */
	private static final String FORM_TITLE = Messages.WebdesignerPropertySheet_tab_basic;
	
	/**
	 * The editor that was passed in as input.
	 */
	private final IEditorPart editor;

	/**
	 * The {@link INodeAdapterFactory} for IJFaceNodeAdapter, used to adapt
	 * elements in {@link #loadFormPageFor(ElementImpl)}.
	 */
	private INodeAdapterFactory adapterFactory;

	/**
	 * The element whose form page was last loaded.
	 */
	private ElementImpl previousElement;

	public WebdesignerPropertySheet(IEditorPart editor) {
		super();
		this.editor = editor;
		
		// The editor must adapt to IStructuredModel. Its factory registry supplies the adapter
		// factory applied to each element before its property source is requested.
		IStructuredModel model = (IStructuredModel) editor
				.getAdapter(structuredModelClass());
		FactoryRegistry factoryRegistry = model.getFactoryRegistry();
		adapterFactory = factoryRegistry.getFactoryFor(jFaceNodeAdapterClass());

		// reload the form page after each refresh of the advanced sheet
		cpSheetPage = new WebDesignerPropertySheetPage(new Runnable() {

			public void run() {
				// After each refresh of the advanced sheet, the form for the last element is
				// reloaded so edits made there show in the form. Nothing is loaded before a form
				// page exists.
				if (formPage != null && previousElement != null)
					loadFormPageFor(previousElement);
			}
		});

	}

	static Class structuredModelClass;
	private Class structuredModelClass() {
		// The class is looked up once by name and cached in a static field shared by all
		// instances. A missing class surfaces as NoClassDefFoundError.
		if (structuredModelClass == null) {
			try {
				structuredModelClass = Class
						.forName("org.eclipse.wst.sse.core.internal.provisional.IStructuredModel"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		return structuredModelClass;
	}
	
	static Class jFaceNodeAdapterClass;
	private Class jFaceNodeAdapterClass() {
		// This uses the same lazy, static caching as structuredModelClass().
		if (jFaceNodeAdapterClass == null) {
			try {
				jFaceNodeAdapterClass = Class
						.forName("org.eclipse.wst.sse.ui.internal.contentoutline.IJFaceNodeAdapter"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		return jFaceNodeAdapterClass;
	}
	
	public void init(IPageSite pageSite) {
		super.init(pageSite);
		cpSheetPage.init(pageSite);
		// The page is registered for post-selection events, and dispose() removes the same
		// listener.
		getSite().getWorkbenchWindow().getSelectionService().addPostSelectionListener(this);
	}

	public void createControl(Composite parent) {
		formPartFactory = new FormPartFactory(editor);
		parentComposite = new Composite(parent, SWT.NONE);

		stackLayout = new StackLayout();
		parentComposite.setLayout(stackLayout);
		int tabPos;
		// The tab folder follows the workbench's view tab position preference and falls back to
		// SWT.TOP without a store.
		IPreferenceStore store = PrefUtil.getInternalPreferenceStore();
		if (store != null)
			tabPos = store.getInt("VIEW_TAB_POSITION"); //$NON-NLS-1$
		else
			tabPos = SWT.TOP;
		tabFolder = new CTabFolder(parentComposite, tabPos);

		advancedTabItem = new CTabItem(tabFolder, SWT.NONE);
		advancedTabItem.setText(PROP_TITLE);

		// The advanced sheet control starts in the tab folder but is moved between the folder and
		// parentComposite as form tabs come and go.
		cpSheetPage.createControl(tabFolder);
		advancedSheetControl = cpSheetPage.getControl();
		tabFolder.setSelection(0);

		toolkit = new FormToolkit(parent.getDisplay());

		control = parentComposite;
	}
	
	public Control getControl() {
		return control;
	}

	public void setFocus() {
		cpSheetPage.setFocus();
	}
	
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// The advanced sheet receives the selection before the form is rebuilt for it.
		cpSheetPage.selectionChanged(part, selection);
		changeForm(part, selection);
	}
	
	public void setConfiguration(PropertySheetConfiguration configuration) {
		this.fConfiguration = configuration;
		cpSheetPage.setConfiguration(configuration);
		propertySourceProvider = configuration.getPropertySourceProvider(this);
	}

	public void makeContributions(IMenuManager menuManager, IToolBarManager toolBarManager, IStatusLineManager statusLineManager) {
		cpSheetPage.makeContributions(menuManager, toolBarManager, statusLineManager);
	}

	public void setActionBars(IActionBars actionBars) {
		cpSheetPage.setActionBars(actionBars);
	}
	
	/**
	 * This method takes the first element of the input selection given by
	 * {@link #fConfiguration}. If it is an <code>ElementImpl</code>, or a
	 * text node whose parent is an element, the form page is loaded using the
	 * {@link #loadFormPageFor(ElementImpl)} method. For any other non-null
	 * selection the form tab is disposed.
	 */
	private void changeForm(IWorkbenchPart part, ISelection sel) {
		Object selected = null;
		// Only the first element of a structured selection is used. An empty or unstructured
		// selection leaves the current view as it is.
		ISelection selection = fConfiguration.getInputSelection(part, sel);
		if (selection instanceof IStructuredSelection) {
			Object[] selectedArray = ((IStructuredSelection) selection)
					.toArray();
			if (selectedArray.length > 0) {
				selected = selectedArray[0];
			}
		}
		if (selected instanceof ElementImpl) {
			loadFormPageFor((ElementImpl) selected);
		} else if (selected instanceof Text) {
			Text text = (Text) selected;
			Node parent = text.getParentNode();
			if (parent.getNodeType() == Node.ELEMENT_NODE) {
				loadFormPageFor((ElementImpl) parent);
			}
		} else if (selected != null) {
			disposeFormTab();
			previousElement = null;
		}
	}

	/**
	 * This method loads the form page for the given element. If the factory
	 * has no form part for it, the nearest ancestor element is tried; if there
	 * is none, the form tab is disposed.
	 */
	private void loadFormPageFor(ElementImpl theElement) {
		// The element is adapted with the IJFaceNodeAdapter factory before its property source is
		// requested.
		adapterFactory.adapt(theElement);
		XMLPropertySource propertySource = (XMLPropertySource) propertySourceProvider
				.getPropertySource(theElement);
		WebdesignerFormPart formPart = formPartFactory.getFormPartFor(propertySource,
				theElement);
		if (formPart != null) {
			// For the same element and the same form part, the part is refreshed in place instead
			// of rebuilding the page. This keeps the existing controls.
			if (previousElement == theElement && formPage != null
					&& formPage.getFormPart() == formPart) {
				formPage.getFormPart().refresh();
			} else {
				previousElement = theElement;
				// The page id is built from the element name, e.g.
				// 'com.privavik.eclipse.webdesigner2.img' for an img element.
				formPage = new FormPropertiesPage(
						new StringBuffer("com.privavik.eclipse.webdesigner2.") //$NON-NLS-1$
								.append(theElement.getNodeName()).toString(),
						toolkit, formPart);
				loadForm(formPage);
				// setElement runs after the controls are created and before the input is set on
				// the page.
				if (formPart instanceof IElementEditor) {
					((IElementEditor) formPart).setElement(theElement);
				}
				formPage.setInput(propertySource);
			}
		} else if (theElement != null) {
			// With no form for this element, the nearest ancestor element is tried. A non-element
			// parent ends the search and removes the form tab.
			Node parentNode = theElement.getParentNode();
			if (parentNode.getNodeType() == Node.ELEMENT_NODE)
				loadFormPageFor((ElementImpl) parentNode);
			else {
				disposeFormTab();
				previousElement = null;
			}
		} else {
			disposeFormTab();
			previousElement = null;
		}
	}

	/**
	 * This method disposes the form tab and brings the advanced property
	 * sheet back into view on its own.
	 */
	private void disposeFormTab() {
		if (formTabItem != null && !formTabItem.isDisposed()) {
			formTabItem.dispose();
		}
		// The advanced sheet is moved out of the tab folder and shown alone in the stack.
		advancedSheetControl.setParent(parentComposite);
		stackLayout.topControl = advancedSheetControl;
		parentComposite.layout();
	}
	
	/**
	 * This method disposes the previous page, creates the control of the
	 * given page in the form tab item (creating the tab item if needed),
	 * selects it and puts the tab folder on top of the stackLayout.
	 * 
	 * @param formPage
	 *            The form editing FormPropertiesPage that is to be loaded into the
	 *            tabFolder.
	 */
	private void loadForm(FormPropertiesPage formPage) {
		// Only one form page is kept at a time, and the previous one is disposed before the new
		// control is created.
		if (currentPage != null)
			currentPage.dispose();
		currentPage = formPage;

		formPage.createControl(tabFolder);
		ScrolledForm form = (ScrolledForm) formPage.getControl();
		String title = formPage.getFormPart().getTitle();
		form.setText(title);

		if (formTabItem == null || formTabItem.isDisposed()) {
			// The form tab is always inserted at index 0, ahead of the advanced tab.
			formTabItem = new CTabItem(tabFolder, SWT.NONE, 0);
			formTabItem.setText(FORM_TITLE);
		}
		formTabItem.setControl(form);

		tabFolder.setSelection(formTabItem);
		// The advanced control is moved back into the folder, since disposeFormTab may have moved
		// it out.
		advancedSheetControl.setParent(tabFolder);
		advancedTabItem.setControl(advancedSheetControl);

		stackLayout.topControl = tabFolder;
		parentComposite.layout();
	}
	
	/**
	 * I determine the content model declaration of the given element, or
	 * return null if there is none.
	 */
	protected CMElementDeclaration getDeclaration(ElementStyleImpl fNode) {
		if (fNode == null || fNode.getNodeType() != Node.ELEMENT_NODE)
			return null;

		ModelQuery modelQuery = ModelQueryUtil.getModelQuery(fNode
				.getOwnerDocument());
		if (modelQuery != null)
			return modelQuery.getCMElementDeclaration(fNode);

		return null;
	}

	public void dispose() {
		// unconfigure is called once and the field cleared, so a second dispose skips it.
		if (fConfiguration != null) {
			fConfiguration.unconfigure();
			fConfiguration = null;
		}

		getSite().getWorkbenchWindow().getSelectionService().removePostSelectionListener(this);
		
		cpSheetPage.dispose();
		
		if (toolkit != null) {
			toolkit.dispose();
			toolkit = null;
		}
		
		super.dispose();
	}

}
