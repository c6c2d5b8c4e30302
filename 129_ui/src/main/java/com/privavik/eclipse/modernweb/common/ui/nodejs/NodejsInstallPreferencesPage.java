package com.privavik.eclipse.modernweb.common.ui.nodejs;

import com.privavik.eclipse.modernweb.common.core.nodejs.INodejsInstall;
import com.privavik.eclipse.modernweb.common.core.nodejs.NodejsInstallManager;
import com.privavik.eclipse.modernweb.common.core.nodejs.internal.NodejsInstall;
import com.privavik.eclipse.modernweb.common.ui.ModernWebUIPlugin;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;

/**
 * Preference page for configuring Node.js installations. Multiple installations
 * of Node.js can be configured and one of them can be marked as Default.
 */
public class NodejsInstallPreferencesPage extends PreferencePage implements IWorkbenchPreferencePage {

	private final static String ADD_BUTTON = "add_button";
	private final static String EDIT_BUTTON = "edit_button";
	private final static String REMOVE_BUTTON = "remove_button";
	private final static String SETDEFAULT_BUTTON = "setdefault_button";
	public static final String RUNTIMES_PAGE_ID = "org.eclipse.wst.jsdt.ui.preferences.JSRuntimesPreferencePage";

	public static final String PAGE_ID = "com.privavik.eclipse.javascript.wip.nodejs.installpreference";

	private NodejsInstallUIModel model;
	private TableViewer viewer;

	private Button addButton;
	private Button editButton;
	private Button removeButton;
	private Button setDefaultButton;

	@Override
	public void init(IWorkbench workbench) {
	}

	public NodejsInstallPreferencesPage() {
		super();
		// In JSDT-based mode the page shows only a link. Apply and Restore Defaults are dropped,
		// and performOk and performDefaults do nothing in that mode.
		if (NodejsInstallManager.getInstance().isJSDTBased()) {
			noDefaultAndApplyButton();
		}
	}

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		if (!(NodejsInstallManager.getInstance().isJSDTBased())) {
			// Runs after super.createControl, because only then does the defaults button exist. It
			// is relabeled because performDefaults throws away unsaved edits by reloading from the
			// manager.
			getDefaultsButton().setText("Revert");
		}
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		container.setLayout(layout);
		container.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.FILL_BOTH));

		if (NodejsInstallManager.getInstance().isJSDTBased()) {
			createLinkToJSDTPage(container);
		} else {
			createNodeJSInstallationTable(container);
			createActionButtons(container);
		}
		return null;
	}

	/**
	 * Creates a link to the JSDT JavaScript Runtimes preference page. The value of
	 * the link is static defined by the {@link #RUNTIMES_PAGE_ID} variable.
	 * 
	 * @param container A composite object for link placing.
	 */
	private void createLinkToJSDTPage(Composite container) {
		Link link = new Link(container, SWT.WRAP);
		link.setText(
				"In Eclipse Neon and above you can add, remove and modify Node.js installations through <a>JavaScript Runtimes</a> preference page.");

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		// With SWT.WRAP the width hint lets the sentence wrap instead of widening the page to its
		// full length.
		gd.widthHint = 200;
		link.setLayoutData(gd);
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only an IWorkbenchPreferenceContainer can switch pages; in any other container
				// the click does nothing.
				if (getContainer() instanceof IWorkbenchPreferenceContainer) {
					((IWorkbenchPreferenceContainer) getContainer()).openPage(RUNTIMES_PAGE_ID, null);
				}
			}
		});

	}

	/**
	 * Create the container for the collection of buttons used to configure the
	 * Node.js installations.
	 * 
	 * @param container A composite object for container creation.
	 */
	private void createActionButtons(Composite container) {

		Composite buttonComposite = new Composite(container, SWT.NONE);
		GridData data = new GridData();
		data.horizontalIndent = 1;
		data.horizontalAlignment = SWT.END;
		data.verticalAlignment = SWT.TOP;
		buttonComposite.setLayoutData(data);

		buttonComposite.setLayout(new GridLayout(1, false));

		// Add button
		addButton = new Button(buttonComposite, SWT.PUSH);
		addButton.setText("Add...");
		addButton.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
		// The single listener class switches on this data tag, so each tag must match one of its
		// case labels.
		addButton.setData(ADD_BUTTON);
		addButton.addSelectionListener(new ActionButtonSelectionListener());

		// Edit button
		editButton = new Button(buttonComposite, SWT.PUSH);
		editButton.setText("Edit...");
		editButton.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
		editButton.setData(EDIT_BUTTON);
		editButton.setEnabled(false);
		editButton.addSelectionListener(new ActionButtonSelectionListener());

		// Remove button
		removeButton = new Button(buttonComposite, SWT.PUSH);
		removeButton.setText("Remove...");
		removeButton.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
		removeButton.setData(REMOVE_BUTTON);
		removeButton.setEnabled(false);
		removeButton.addSelectionListener(new ActionButtonSelectionListener());

		// Set as Default button
		setDefaultButton = new Button(buttonComposite, SWT.PUSH);
		setDefaultButton.setText("Set as Default...");
		setDefaultButton.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
		setDefaultButton.setData(SETDEFAULT_BUTTON);
		setDefaultButton.setEnabled(false);
		setDefaultButton.addSelectionListener(new ActionButtonSelectionListener());

		// Sets the initial button states. It reads the viewer and all four buttons, so it must run
		// after the table and every button exist.
		validateTableSelection();
	}

	/**
	 * Check if a row from the table is selected and enable/disable the edit/remove
	 * buttons depending on its state (ReadOnly or not).
	 */
	private void validateTableSelection() {
		INodejsInstall selectedElement = getTableSelection();
		// Read-only installs can be neither edited nor removed. The current default can be edited
		// but not removed, so this page never removes the install the default id points to. The
		// model's default id is dereferenced whenever a row is selected, so it has to be non-null.
		if (selectedElement != null && !selectedElement.isReadOnly()) {
			editButton.setEnabled(true);
			if (model.getDefaultNodeJSId().equals(selectedElement.getId()))
				removeButton.setEnabled(false);
			else
				removeButton.setEnabled(true);
		} else {
			editButton.setEnabled(false);
			removeButton.setEnabled(false);
		}

		// update Default button state
		if (selectedElement != null && !model.getDefaultNodeJSId().equals(selectedElement.getId())) {
			setDefaultButton.setEnabled(true);
		} else {
			setDefaultButton.setEnabled(false);
		}

	}

	/**
	 * Create the Node.js Installation Table.
	 * 
	 * @param container A composite object for table creation
	 */
	private void createNodeJSInstallationTable(Composite container) {
		// SWT.SINGLE ensures getFirstElement in getTableSelection is the only selected row.
		Table installTable = new Table(container, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);

		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalIndent = 2;
		installTable.setLayoutData(gd);

		// table columns
		TableColumn nameColumn = new TableColumn(installTable, SWT.LEFT);
		nameColumn.setText("Name");
		nameColumn.setWidth(200);

		TableColumn locationColumn = new TableColumn(installTable, SWT.LEFT);
		locationColumn.setText("InstallPath");
		locationColumn.setWidth(300);

		viewer = new TableViewer(installTable);
		viewer.getTable().setLinesVisible(true);
		viewer.getTable().setHeaderVisible(true);

		viewer.setContentProvider(new TableContentProvider());
		viewer.setLabelProvider(new TableLabelProvider());
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				validateTableSelection();
			}
		});
		setViewerInput();

	}

	/**
	 * Set the input for the Node.js Installation TableViewer.
	 */
	private void setViewerInput() {
		// The model is built lazily here on first use, and again after Revert sets it to null.
		// Rebuilding reloads copies from NodejsInstallManager and discards all unsaved edits and
		// removals.
		if (model == null)
			model = new NodejsInstallUIModel();

		// The viewer gets a fresh list on every call, so model changes show only after this is
		// called again. It also forces the "[Default]" labels to be re-rendered.
		viewer.setInput(model.getNodeJSInstallListCacheCopy());
	}

	/**
	 * Handle the label and values displayed withing the viewer cells, extending the
	 * basic LabelProvider.
	 * @see LabelProvider
	 */
	private class TableLabelProvider extends LabelProvider implements ITableLabelProvider {

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			INodejsInstall p = (INodejsInstall) element;

			String result = "";
			switch (columnIndex) {
			case 0:
				// The prefix is computed from the model on every render, so changing the default
				// needs a viewer refresh.
				if (model.getDefaultNodeJSId().equals(p.getId()))
					result = "[Default] ";
				result += p.getName();
				break;
			case 1:
				// A null path is shown as an empty cell.
				result = p.getPath() != null ? p.getPath() : "";
				break;
			default:
				result = "";
				break;
			}
			return result;
		}

	}

	/**
	 * Manage the content of the table, based on the viewer's input.
	 */
	private class TableContentProvider implements IStructuredContentProvider {

		List<INodejsInstall> nodeJSInstalls;

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			if (newInput != null && newInput instanceof List<?>)
				nodeJSInstalls = (List<INodejsInstall>) newInput;
		}

		@Override
		public Object[] getElements(Object inputElement) {
			if (inputElement != null && inputElement instanceof Collection<?>)
				return ((Collection<?>) inputElement).toArray();
			// Only reached when the input is not a Collection. setViewerInput always passes a
			// List, so the branch above is the normal path.
			return nodeJSInstalls.toArray();
		}

	}

	/**
	 * Handles the button selections (Add, Edit, Remove, Set as Default).
	 */
	private class ActionButtonSelectionListener implements SelectionListener {

		@Override
		public void widgetSelected(SelectionEvent event) {
			Button selectedButton = (Button) event.widget;
			// Unknown tags fall through and are ignored.
			switch (selectedButton.getData().toString()) {
			case EDIT_BUTTON:
				editNodeJSInstall();
				break;
			case ADD_BUTTON:
				addNodeJSInstall();
				break;
			case REMOVE_BUTTON:
				removeNodeJSInstall();
				break;
			case SETDEFAULT_BUTTON:
				setDefaultNodeJSInstall();
				break;
			default:
				break;
			}

		}

		@Override
		public void widgetDefaultSelected(SelectionEvent event) {
		}

	}

	/**
	 * Remove an Node.js install from a table, displaying a confirmation dialog.
	 */
	private void removeNodeJSInstall() {
		// Only enabled for a non-read-only, non-default selection, so a row is selected here. The
		// removal is recorded in the model only; the manager is unchanged until performOk.
		NodejsInstall selectedElement = getTableSelection();
		boolean openConfirm = MessageDialog.openConfirm(this.getShell(), "Remove Node.js install",
				"Are you sure you want to remove the selected Node.js install?");
		if (openConfirm) {
			model.removeNodeJSInstall(selectedElement);
			setViewerInput();
		}

	}

	/**
	 * Set the selected installation as default one.
	 */
	private void setDefaultNodeJSInstall() {
		INodejsInstall selectedElement = getTableSelection();
		model.setDefaultNodeJSId(selectedElement.getId());
		// Refresh so the "[Default]" prefix moves to the new row. Then revalidate, because the
		// selected row is now the default and its Remove and Set as Default buttons must be
		// disabled.
		setViewerInput();
		validateTableSelection();
	}

	/**
	 * Edit Node.js install that has been selected.
	 */
	private void editNodeJSInstall() {
		INodejsInstall selectedElement = getTableSelection();
		// cloning selected NodejsInstall object, for avoiding side-effects in case of
		// wizard cancelation
		NodejsInstall cloneCopy = new NodejsInstall(selectedElement.getId(), selectedElement.getName(),
				selectedElement.getPath(), selectedElement.isReadOnly());
		String wizardTitle = "Edit Node.js install";
		String wizardPageDescription = "Allows modification of the Node.js install name and path";

		int result = openWizardDialog(wizardTitle, wizardPageDescription, cloneCopy);
		if (result == Window.OK) {
			model.updateEditedNodeJSInstall(cloneCopy);
			setViewerInput();
		}
	}

	/**
	 * Add a new Node.js installation
	 */
	private void addNodeJSInstall() {
		String wizardTitle = "New Node.js install";
		String wizardPageDescription = "Define a new Node.js install";
		// The model adds the install under whatever id it holds once the wizard closes. An id
		// already in the cache is ignored.
		NodejsInstall element = new NodejsInstall(null, null, null, false);
		// open the wizard pop-up window with default values
		int result = openWizardDialog(wizardTitle, wizardPageDescription, element);
		if (result == Window.OK) {
			model.addNodeJSInstall(element);
			setViewerInput();
		}

	}

	/**
	 * Launches a diologWindow where Add or Edit Node.js install data can be handled
	 * accordingly.
	 * 
	 * @param wizardTitle           Dialog title
	 * @param wizardPageDescription Dialog description
	 * @param element               Node.js install to be edited
	 * @return Returns the return code of the wizard dialog.
	 */
	private int openWizardDialog(String wizardTitle, String wizardPageDescription, NodejsInstall element) {
		Wizard wz = getWizard();
		wz.setWindowTitle(wizardTitle);
		wz.setDefaultPageImageDescriptor(ModernWebUIPlugin.getDefault().getImageDescriptor("icons/nodejs-wiz.png"));

		AddOrModifyNodejsInstallWizardPage wizardPage = new AddOrModifyNodejsInstallWizardPage(wizardTitle, wizardTitle,
				wizardPageDescription, element, model.getNodeJSInstallListCacheCopy());
		wz.addPage(wizardPage);

		// Parented to the active workbench window's shell, not this page's shell.
		WizardDialog wd = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wz);

		int result = wd.open();
		element = wizardPage.getSelectedElement();
		return result;

	}

	/**
	 * Get a new Wizard object instance.
	 */
	private Wizard getWizard() {
		Wizard wz = new Wizard() {
			@Override
			public boolean performFinish() {
				// Finishing does nothing itself. The wizard page works on the object passed to it,
				// and the caller applies that object to the model only when the dialog returns
				// Window.OK.
				return true;
			}
		};

		return wz;
	}

	/**
	 * Get current selected Node.js Installation from the table.
	 * 
	 * @return NodejsInstall object that has been selected, or null if no selection
	 *         has been made
	 */
	private NodejsInstall getTableSelection() {
		ISelection selection = viewer.getSelection();
		if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
			Object selectedElement = ((IStructuredSelection) selection).getFirstElement();
			// Rows are always NodejsInstall copies from the model; any other element type yields
			// null.
			if (selectedElement instanceof NodejsInstall) {
				return ((NodejsInstall) selectedElement);
			}
		}
		return null;
	}

	@Override
	public boolean performOk() {
		// Nothing is saved in JSDT-based mode, since the page only links elsewhere.
		if (!NodejsInstallManager.getInstance().isJSDTBased()) {
			updateInstallManagerCache();
			NodejsInstallManager.getInstance().savePreferences();
		}

		return true;
	}

	/**
	 * Synchronize data from the UI cache copy with the NodejsInstallManager
	 */
	private void updateInstallManagerCache() {
		// Order matters: additions and edits first, then removals, then the default id, so the
		// default is set only after any install it names has been added. Read-only installs
		// already in the manager are never changed, and new entries are copied again so the
		// manager never shares objects with the UI cache.
		for (NodejsInstall nodeJSInstallCopy : model.getNodeJSInstallListCacheCopy()) {
			NodejsInstall nodeJSInstall = (NodejsInstall) NodejsInstallManager.getInstance()
					.findNodejsInstall(nodeJSInstallCopy.getId());

			// add reference if the element wasn't already present on the model
			if (nodeJSInstall == null)
				NodejsInstallManager.getInstance().addNodeJSInstall(
						new NodejsInstall(nodeJSInstallCopy.getId(), nodeJSInstallCopy.getName(),
								nodeJSInstallCopy.getPath(), nodeJSInstallCopy.isReadOnly()));
			else if (!nodeJSInstall.isReadOnly()) {
				nodeJSInstall.setName(nodeJSInstallCopy.getName());
				nodeJSInstall.setPath(nodeJSInstallCopy.getPath());
			}
		}

		// update all the removed items that are still present on the INodeJSManager
		// copy
		for (NodejsInstall nodeJSInstallToRemoveCopy : model.getRemovedNodeJSInstalls()) {
			// Runs after the add/update loop, so an id that is both in the cache and in the
			// removed set ends up removed from the manager. Ids the manager no longer knows are
			// skipped.
			INodejsInstall nodeJSInstallToRemove = NodejsInstallManager.getInstance()
					.findNodejsInstall(nodeJSInstallToRemoveCopy.getId());
			if (nodeJSInstallToRemove != null) {
				NodejsInstallManager.getInstance().removeNodeJSInstall(nodeJSInstallToRemove.getId());
			}
		}

		// set default node JS install
		NodejsInstallManager.getInstance().setDefaultNodeJSInstallId(model.getDefaultNodeJSId());

	}

	@Override
	public boolean performCancel() {
		// Unsaved edits live only in the model, which the manager never sees, so there is nothing
		// to undo.
		return true;
	}

	@Override
	protected void performDefaults() {
		if (!NodejsInstallManager.getInstance().isJSDTBased()) {
			boolean openConfirm = MessageDialog.openConfirm(this.getShell(), "Revert changes",
					"Are you sure you want to revert all the changes?");
			if (openConfirm) {
				model = null;
				setViewerInput();
			}
		}
	}

}
