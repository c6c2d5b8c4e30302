/*
 * Builds a group of dialog fields for choosing a connection profile and a catalog or schema from
 * it, and forwards every field change to a parent listener. doFillIntoGrid must run first because
 * it creates the fields; the mode decides whether the opt-out checkbox, the new-driver link and
 * the copy-jar checkbox exist. The profile combo stores each profile as widget data under its
 * name, so name lookups go through the combo. Choosing a profile fills the primary list from a
 * live session's database model when one is active, or otherwise from the names given to
 * setInitialProfileSchema. primaryListIsCatalog records which kind of names the list holds.
 */
package com.privavik.eclipse.sqlexplorer.wizards;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import com.privavik.eclipse.core.ui.util.PlatformSWTUtil;
import com.privavik.eclipse.core.ui.wizard.DialogFieldUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.actions.OpenPasswordConnectDialogAction;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.model.AbstractSchemaCatalogNode;
import com.privavik.eclipse.sqlexplorer.model.DatabaseModel;
import com.privavik.eclipse.sqlexplorer.model.ISession;
import com.privavik.eclipse.sqlexplorer.model.SQLExplorerUtil;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;
import com.privavik.eclipse.sqlexplorer.utils.DriverModel;
import com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.sourceforge.dorlaria.fw.id.IIdentifier;
import net.sourceforge.dorlaria.fw.sql.ISQLDriver;
import net.sourceforge.dorlaria.fw.sql.SQLDriverManager;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class DriverSchemaDialogFieldHelper implements IDialogFieldListener {
	/**
	 * Modes: JPA adds the copy-jar checkbox, EJB3 changes the group title and adds a design-time
	 * note, and PROP_PAGE omits the checkbox, link and copy option, so those fields stay null in
	 * that mode.
	 */
	public static final int JPA_CAPS_MODE = 0;
	public static final int EJB3_CAPS_MODE = 1;
	public static final int PROP_PAGE_MODE = 2;

	/**
	 * Maps each catalog or schema name in the primary list to its node; it is cleared and refilled
	 * by updatePrimaryList.
	 */
	private HashMap nameNodeMap = new HashMap();
	private ComboDialogField profileComboDF, primaryListDF;
	private ComboDialogField auxListDF1;
	private SelectionButtonDialogField updateListDF;
	private StringDialogField noteDF;

	/**
	 * Profile, schema and catalog from setInitialProfileSchema; they are offered or preselected
	 * when that profile is chosen again.
	 */
	private String connectionName, orgSchemaName, orgCatalogName;
	private Group composite;
	private SelectionButtonDialogField copyDriverDF;
	private SelectionButtonDialogField specifyDSDF;
	private IDialogFieldListener parentListener;
	private int mode;
	private Link createDriverLink;
	/**
	 * True when the primary list holds catalogs, false for schemas; this decides whether
	 * getCatalogName or getSchemaName returns the list's text.
	 */
	private boolean primaryListIsCatalog;

	public DriverSchemaDialogFieldHelper(IDialogFieldListener parent, int mode) {
		this.parentListener = parent;
		this.mode = mode;
	}

	public void doFillIntoGrid(Composite comp) {

		composite = new Group(comp, SWT.NONE);
		composite.setText(mode != EJB3_CAPS_MODE ? Messages.PersistencePropertiesPage_group_connection_details
				: Messages.DriverSchemaDialogFieldHelper_group_design_time_details);
		// Three columns: a label, a control, and a third cell for the link, the button or empty
		// space.
		composite.setLayout(new GridLayout(3, false));
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		composite.setLayoutData(gd);

		if (mode != PROP_PAGE_MODE) {
			specifyDSDF = new SelectionButtonDialogField(SWT.CHECK);
			specifyDSDF
					.setLabelText(Messages.DriverSchemaDialogFieldHelper_checkbox_not_specify_jpa_details);
			specifyDSDF.doFillIntoGrid(composite, 3);
			// The checkbox starts selected, which matches the controls starting enabled.
			specifyDSDF.setSelection(true);
			specifyDSDF.setDialogFieldListener(this);
		}

		profileComboDF = new ComboDialogField(SWT.DROP_DOWN | SWT.READ_ONLY);
		profileComboDF.setLabelText(Messages.PersistencePropertiesPage_label_driver);
		profileComboDF.doFillIntoGrid(composite, 2);
		gd = new GridData();
		gd.horizontalIndent = 10;
		profileComboDF.getLabelControl(composite).setLayoutData(gd);

		Combo combo = updateProfileCombo();

		profileComboDF.setDialogFieldListener(this);
		LayoutUtil.setHorizontalGrabbing(combo);

		if (mode != PROP_PAGE_MODE) {
			createDriverLink = new Link(composite, SWT.NONE);
			createDriverLink
					.setText(Messages.DriverSchemaDialogFieldHelper_link_create_new_driver);
			createDriverLink.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					createNewDriver();
				}
			});
			if (mode == JPA_CAPS_MODE) {
				DialogField.createEmptySpace(composite);
				copyDriverDF = new SelectionButtonDialogField(SWT.CHECK);
				copyDriverDF
						.setLabelText(Messages.DriverSchemaDialogFieldHelper_checkbox_copy_driver_jar);
				copyDriverDF.doFillIntoGrid(composite, 2);
				copyDriverDF.setSelection(true);
			}
		} else {
			// Without the link, an empty cell keeps the three-column rows aligned.
			DialogField.createEmptySpace(composite);
		}

		primaryListDF = new ComboDialogField(SWT.DROP_DOWN | SWT.READ_ONLY);
		primaryListDF
				.setLabelText(Messages.PersistencePropertiesPage_label_catalog_schema);
		primaryListDF.doFillIntoGrid(composite, 2);
		primaryListDF.setDialogFieldListener(this);

		gd = new GridData();
		gd.horizontalIndent = 10;
		primaryListDF.getLabelControl(composite).setLayoutData(gd);

		updateListDF = new SelectionButtonDialogField(SWT.PUSH);
		updateListDF
				.setLabelText(Messages.PersistencePropertiesPage_button_update_list);
		updateListDF.doFillIntoGrid(composite, 1);
		updateListDF.setDialogFieldListener(this);

		DialogFieldUtil.createSeparator(composite, 3, 1);
		Composite iconComposite = new Composite(composite, SWT.NONE);
		GridLayout gl = new GridLayout(2, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		iconComposite.setLayout(gl);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		iconComposite.setLayoutData(gd);

		Label warningLabel = new Label(iconComposite, SWT.NONE);
		warningLabel.setImage(PlatformUI.getWorkbench().getSharedImages()
				.getImage(ISharedImages.IMG_OBJS_INFO_TSK));
		warningLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

		// Only this field's label control is created, and it serves as the wrapped note text
		// beside the icon.
		noteDF = new StringDialogField();

		noteDF
				.setLabelText(Messages.PersistencePropertiesPage_label_driver_must_be_connected);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 350;
		noteDF.getLabelControl(iconComposite).setLayoutData(gd);

		if (mode == EJB3_CAPS_MODE) {
			PlatformSWTUtil.getIconComposite(composite, 3, 400, 20,
					ISharedImages.IMG_OBJS_INFO_TSK,
					Messages.DriverSchemaDialogFieldHelper_label_design_time_settings);
		}
	}

	public Combo updateProfileCombo() {

		// Each name is both a combo item and the data key for its profile; if two profiles share a
		// name, the later one's data replaces the earlier one.
		Combo combo = profileComboDF.getComboControl(null);
		Object elements[] = SQLExplorerPlugin.getDefault().getProfileModel().getElements();
		String profileNames[] = new String[elements.length];
		
		for( int i = 0; i < elements.length; ++i ) {
			profileNames[i] = ((IConnectionProfile) elements[i]).getName();
			combo.setData(profileNames[i], elements[i]);
		}

		profileComboDF.setItems(profileNames);
		return combo;
	}

	protected void createNewDriver() {
			
		DatabaseDriverWizard wizard = new DatabaseDriverWizard(DatabaseDriverWizard.NEW_PROFILE);
		WizardDialog dialog = new WizardDialog(null, wizard);

		// On OK, the combo is reloaded so that it includes the new profile, which is then selected
		// by name.
		if( dialog.open() == Dialog.OK ) {			
			updateProfileCombo();
			setProfile(wizard.getProfileName());
		}
	}

	public Group getComposite() {
		return composite;
	}

	public String getProfileName() {
		return profileComboDF.getText();
	}

	public String getSchemaName() {
		String name;
		// Returns null when the list holds catalogs or its text is empty.
		if (!primaryListIsCatalog)
			name = primaryListDF.getText();
		else
			name = null;
		return !Util.isNullOrEmpty(name) ? name : null;
	}

	public String getCatalogName() {
		String name = primaryListIsCatalog ? primaryListDF.getText() : null;
		return !Util.isNullOrEmpty(name) ? name : null;
	}

	public ComboDialogField getProfileDF() {
		return profileComboDF;
	}

	public ComboDialogField getPrimaryDF() {
		return primaryListDF;
	}

	public SelectionButtonDialogField getUpdateDF() {
		return updateListDF;
	}

	public StringDialogField getNoteDF() {
		return noteDF;
	}

	/**
	 * The checkbox exists only in JPA mode.
	 */
	public boolean copyDrivers() {
		return copyDriverDF.isSelected();
	}

	/**
	 * The checkbox does not exist in PROP_PAGE mode.
	 */
	public boolean specifyConnectionDetails() {
		return specifyDSDF.isSelected();
	}

	public void enableControls(boolean enable) {
		profileComboDF.setEnabled(enable);
		primaryListDF.setEnabled(enable);
		noteDF.setEnabled(enable);
		if (mode != PROP_PAGE_MODE) {
			createDriverLink.setEnabled(enable);
			if (mode == JPA_CAPS_MODE)
				copyDriverDF.setEnabled(enable);
		}
		
		// When enabling, the update button is turned on only if the combo names a known profile.
		if (!enable)
			updateListDF.setEnabled(false);
		else
			updateUpdateEnablement();
	}

	public void dialogFieldChanged(DialogField field) {

		if (field == profileComboDF) {
			String profileName = profileComboDF.getText();
			IConnectionProfile profile = updateUpdateEnablement();			
			// For a connected profile, the list is rebuilt from the live database model.
			if (isProfileConnected(profile)) {
				updatePrimaryList(profileName);
			} else {
				if (profileName.equals(connectionName)) {
					// When both initial names exist, only the catalog is offered, so the list is
					// treated as catalogs.
					if (orgCatalogName != null && orgSchemaName != null) {
						primaryListIsCatalog = true;						
						primaryListDF.setItems(new String[] { orgCatalogName });
						primaryListDF.selectItem(0);
					} else {
						// With only one initial name, that name is offered; with neither, the list
						// is empty and the schema flag is set.
						primaryListIsCatalog = orgCatalogName != null;						
						String orgName = primaryListIsCatalog ? orgCatalogName : orgSchemaName;
						primaryListDF
								.setItems(orgName != null ? new String[] { orgName }
										: new String[0]);
						if (orgName != null)
							primaryListDF.selectItem(0);
					}
				} else {
					// An unconnected profile other than the initial one gets an empty list.
					primaryListDF.setItems(new String[0]);
				}
			}
		} else if (field == primaryListDF) {
		} else if (field == updateListDF) {
			String profileName = profileComboDF.getText();
			connectAndUpdateSchemaList(getProfile(profileName));
		} else if (field == specifyDSDF) {
			enableControls(specifyConnectionDetails());
		}
		// The parent is notified after local handling for every field, including the primary list.
		parentListener.dialogFieldChanged(field);
	}

	public IConnectionProfile updateUpdateEnablement() {

		IConnectionProfile profile = getProfile(profileComboDF.getText());
		
		if( profile != null ) {
			updateListDF.setEnabled(true);
		}
		else {
			updateListDF.setEnabled(false);
		}
		
		return profile;
	}

	/**
	 * An empty or null name gives null without a combo lookup.
	 */
	private IConnectionProfile getProfile(String name) {
		if (Util.isNullOrEmpty(name))
			return null;
		return (IConnectionProfile) profileComboDF.getComboControl(null)
				.getData(name);
	}

	public IConnectionProfile getProfile() {
		return (IConnectionProfile) profileComboDF.getComboControl(null).getData(profileComboDF.getText());
	}

	public String getDriverClassName(IConnectionProfile profile) {
		
		IIdentifier id = profile.getDriverIdentifier();
        ISQLDriver driver = SQLExplorerPlugin.getDefault().getDriverModel().getDriver(id);
		return driver.getDriverClassName();
	}

	public static boolean isProfileConnected(IConnectionProfile profile) {

		if (profile != null
				&& SQLExplorerPlugin.getDefault().getSessionTreeModel()
						.hasActiveSession(profile))
			return true;
		return false;
	}

	private void connectAndUpdateSchemaList(IConnectionProfile profile) {
	
		DriverModel driverModel = SQLExplorerPlugin.getDefault().getDriverModel();
		IPreferenceStore store = SQLExplorerPlugin.getDefault().getPreferenceStore();
		SQLDriverManager driverMgr = SQLExplorerPlugin.getDefault().getSQLDriverManager();

		// An unconnected profile opens the password and connect dialog; a connected one reconnects
		// its first active session.
		if( !isProfileConnected(profile) ) {
			OpenPasswordConnectDialogAction openDlgAction = new OpenPasswordConnectDialogAction(
					(Shell) null,
					profile,
					driverModel,
					store,
					driverMgr);
			
			openDlgAction.run();
		}
		else {
			Object session[] = SQLExplorerPlugin.getDefault().getSessionTreeModel().getActiveSessions(profile);
			try {
				SQLExplorerUtil.reconnnect((ISession) session[0], true);
			} catch (Exception e) {
				SQLExplorerPlugin.error("Could not update catalog/schema list", e); //$NON-NLS-1$
			}			
		}
		
		// Connection is checked again because the dialog may have been cancelled or may have
		// failed to connect.
		if (isProfileConnected(profile)) {
			updatePrimaryList(profile.getName());
		}
	}

	private void updatePrimaryList(String profileName) {

		primaryListDF.setItems(new String[0]);

		SessionTreeNode activeNode = null;
		// The first session node whose profile has this name is used; with none, the list stays
		// empty.
		SessionTreeNode [] nodes = SQLExplorerPlugin.getDefault().getSessionTreeModel().getRoot().getSessionTreeNodes();
		for( int i = 0; i < nodes.length; ++i ) {
			if( profileName.equals(nodes[i].getProfile().getName())) {
				activeNode = nodes[i];
				break;
			}
		}

		if( activeNode == null ) return;
		
		DatabaseModel dbModel = activeNode.getDatabaseModel();
		boolean sCatalogs = dbModel.supportsCatalogs();
		boolean sSchemas = dbModel.supportsSchemas();
		List catalogs;

		// Catalogs are listed whenever they are supported, even if schemas are too; schemas are
		// listed only when catalogs are not.
		if (sCatalogs && sSchemas) {
			catalogs = dbModel.getCatalogs();
			primaryListIsCatalog = true;
		} else if (sCatalogs) {
			catalogs = dbModel.getCatalogs();
			primaryListIsCatalog = true;
		} else {
			catalogs = dbModel.getSchemas();
			primaryListIsCatalog = false;
		}

		List names = new ArrayList();
		nameNodeMap.clear();
		for (Iterator iter = catalogs.iterator(); iter.hasNext();) {
			AbstractSchemaCatalogNode element = (AbstractSchemaCatalogNode) iter
					.next();
			String name = element.getName();
			names.add(name);
			nameNodeMap.put(name, element);
		}
			
		primaryListDF.setItems((String[]) names.toArray(new String[names.size()]));
		if (profileName.equals(connectionName)) {
			// The initial catalog takes precedence over the schema, and it is selected only if the
			// live list contains it.
			String temp = orgCatalogName == null ? orgSchemaName : orgCatalogName;
			if (names.contains(temp))
				primaryListDF.setText(temp);
		}
	}

	/**
	 * The initial names are stored before the profile is set, so they are in place for any
	 * handling of that selection.
	 */
	public void setInitialProfileSchema(String profileName, String schema, String catalog) {
		
		connectionName = profileName;
		orgSchemaName = schema;
		orgCatalogName = catalog;
		setProfile(profileName);
	}

	/**
	 * A name that is not in the combo is ignored, and the current selection is kept.
	 */
	public void setProfile(String profileName) {
		IConnectionProfile profile = getProfile(profileName);
		if (profile != null)
			profileComboDF.setText(profileName);
	}

	public void setParentDialogFieldListener(IDialogFieldListener parent) {
		this.parentListener = parent;
	}

	/**
	 * Returns null, meaning no error, when the opt-out checkbox exists and is unselected;
	 * otherwise a missing profile is reported before a missing catalog or schema.
	 */
	public String validate() {
		String error = null;
		if (specifyDSDF != null && !specifyDSDF.isSelected())
			return error;
		if (Util.isNullOrEmpty(profileComboDF.getText()))
			error = Messages.PersistencePropertiesPage_error_please_select_driver;
		else if (Util.isNullOrEmpty(primaryListDF.getText()))
			error = Messages.PersistencePropertiesPage_error_select_catalog_schema;
		return error;
	}
}
