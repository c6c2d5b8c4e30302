/*
 * Hosts the SQL query builder as an editor bound to a SQL Explorer session. When it is opened on a
 * plain workspace file, a connection selector dialog first makes the user pick a connected
 * profile. The file is then rewrapped with that profile's first active session. An unsaved builder
 * input is saved by asking for a workspace path and writing the SQL there. The editor is then
 * reinitialized on the new file input, the builder control is rebuilt inside the composite kept
 * from createPartControl, and the save runs again through the normal path.
 */
package com.privavik.eclipse.sqlexplorer.editors;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import com.privavik.eclipse.core.util.EditorUtil;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.core.util.URLImageRegistry;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.actions.OpenPasswordConnectDialogAction;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.model.ISession;
import com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile;
import com.privavik.eclipse.sqlexplorer.wizards.DriverSchemaDialogFieldHelper;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.datatools.sqltools.sqlbuilder.SQLBuilderEditor;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.SaveAsDialog;

public class MESQLBuilderEditor extends SQLBuilderEditor {

	private Composite composite;

	/**
	 * Replaces the superclass builder with MESQLBuilder and registers the editor for content
	 * changes; doSave calls this again before reinitializing on a new input.
	 */
	@Override
	protected void init() {
		_sqlBuilder = new MESQLBuilder(this);
		_sqlBuilder.addContentChangeListener(this);
	}

	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		// Inputs already bound to a session skip the selector; cancelling it reopens the file in
		// the plain SQL editor and aborts this editor with an exception.
		if (input instanceof IFileEditorInput
				&& !(input instanceof MESQLBuilderFileEditorInput)) {
			ConnectionSelectorDialog dialog = new ConnectionSelectorDialog(null);
			if (dialog.open() != Window.OK) {
				EditorUtil.openEditor(((IFileEditorInput) input).getFile(),
						"com.privavik.eclipse.sqlexplorer.editors.SQLEditor"); //$NON-NLS-1$
				throw new PartInitException(
						Messages.MESQLBuilderEditor_exception_select_driver);
			}

			IConnectionProfile profile = dialog.getProfile();
			// The selector's OK button is enabled only for a connected profile, so an active
			// session is expected here and the first one is taken.
			Object[] sessions = SQLExplorerPlugin.getDefault()
					.getSessionTreeModel().getActiveSessions(profile);
			input = new MESQLBuilderFileEditorInput((ISession) sessions[0],
					((IFileEditorInput) input).getFile());
		}
		super.init(site, input);
	}

	@Override
	public void doSave(IProgressMonitor progressMonitor) {
		IEditorInput input = getEditorInput();
		// Exact class match: once the save-as path replaces the input with an
		// MESQLBuilderFileEditorInput, the recursive doSave below takes the superclass branch
		// instead of asking for a path again.
		if (input.getClass().equals(MESQLBuilderEditorInput.class)) {
			Shell shell = getSite().getShell();
			SaveAsDialog dialog = new SaveAsDialog(shell);
			dialog.setOriginalName(input.getName() + ".sql");
			dialog.create();
			// Cancel, or an empty result below, marks the monitor cancelled if there is one and
			// leaves the editor unchanged.
			if (dialog.open() == Window.CANCEL) {
				if (progressMonitor != null) {
					progressMonitor.setCanceled(true);
				}
				return;
			}

			IPath filePath = dialog.getResult();
			if (filePath == null) {
				if (progressMonitor != null) {
					progressMonitor.setCanceled(true);
				}
				return;
			}

			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			IFile file = workspace.getRoot().getFile(filePath);
			try {
				// The builder's SQL is written as UTF-8 bytes.
				PlatformUtil.createFile(file, new ByteArrayInputStream(
						getSQLBuilder().getSQL().getBytes("UTF-8")), //$NON-NLS-1$
						progressMonitor);
				IEditorInput newInput = new MESQLBuilderFileEditorInput(
						((MESQLBuilderEditorInput) input).getSession(), file);
				// A fresh builder is created and the editor is reinitialized on the file input.
				// Then the old builder control, taken as the composite's first child, is disposed
				// and the new builder draws its client into the same composite.
				init();
				init(getEditorSite(), newInput);
				Control builderControl = composite.getChildren()[0];
				builderControl.dispose();
				_sqlBuilder.createClient(composite);
				composite.layout(true, true);
				doSave(progressMonitor);
			} catch (Exception ex) {
				// Any failure while writing or rebuilding is reported through the plugin, and the
				// save ends there.
				SQLExplorerPlugin.error(
						Messages.MESQLBuilderEditor_error_save_sql, ex);
			}
		} else {
			super.doSave(progressMonitor);
		}
	}

	@Override
	public void createPartControl(Composite composite) {
		super.createPartControl(composite);
		// Kept so that doSave can swap the builder control after a save-as.
		this.composite = composite;
	}

	/**
	 * Lets the user pick a SQL Explorer profile and connect it; OK is allowed only once the chosen
	 * profile is connected, and getProfile returns the last selection.
	 */
	class ConnectionSelectorDialog extends TitleAreaDialog
			implements IDialogFieldListener {

		private ComboDialogField profileComboDF;
		private SelectionButtonDialogField connectDF;
		private IConnectionProfile currentProfile;

		public ConnectionSelectorDialog(Shell shell) {
			super(shell);
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			getShell().setText(
					Messages.MESQLBuilderEditor_text_select_database);
			setTitle(Messages.MESQLBuilderEditor_dialog_title_database_association);
			setMessage(Messages.MESQLBuilderEditor_dialog_message_select_database);
			setTitleImage(URLImageRegistry.getImage(SQLExplorerImages
					.getOpenConnectionWizardIcon()));

			Composite composite = (Composite) super.createDialogArea(parent);

			Composite comp = new Composite(composite, SWT.NONE);
			// Three columns: the profile field takes two (label and combo) and the connect button
			// takes one.
			GridLayout layout = new GridLayout(3, false);
			comp.setLayout(layout);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			comp.setLayoutData(gd);

			// Connection profile combo
			profileComboDF = new ComboDialogField(SWT.READ_ONLY | SWT.DROP_DOWN);
			profileComboDF
					.setLabelText(Messages.PersistencePropertiesPage_label_driver);
			profileComboDF.doFillIntoGrid(comp, 2);

			gd = new GridData(GridData.FILL_HORIZONTAL);
			profileComboDF.getComboControl(composite).setLayoutData(gd);

			updateProfileCombo();

			profileComboDF.setDialogFieldListener(this);

			connectDF = new SelectionButtonDialogField(SWT.PUSH);
			connectDF
					.setLabelText(Messages.MESQLBuilderEditor_button_label_connect);
			connectDF.doFillIntoGrid(comp, 1);
			connectDF.setDialogFieldListener(this);

			return composite;
		}

		@Override
		protected Control createButtonBar(Composite parent) {
			Control bar = super.createButtonBar(parent);
			// Runs after the buttons exist so that the connect and OK buttons start in the state
			// that matches the initial selection.
			dialogFieldChanged(profileComboDF);
			return bar;
		}

		public Combo updateProfileCombo() {
			Combo combo = profileComboDF.getComboControl(null);
			Object[] profiles = SQLExplorerPlugin.getDefault()
					.getProfileModel().getElements();

			String[] profileNames = new String[profiles.length];

			for (int i = 0; i < profiles.length; i++) {
				profileNames[i] = ((IConnectionProfile) profiles[i]).getName();
				// Each profile is stored on the combo under its name so that a selection maps back
				// to its object; with duplicate names, the later profile replaces the earlier one.
				combo.setData(profileNames[i], profiles[i]);
			}

			profileComboDF.setItems(profileNames);

			return combo;
		}

		public void dialogFieldChanged(DialogField field) {
			// Read on every event, so the connect branch below acts on the profile currently
			// shown.
			currentProfile = (IConnectionProfile) profileComboDF
					.getComboControl(null)
					.getData(profileComboDF.getText());
			if (field == profileComboDF) {
				// Connect is enabled for a chosen profile that isn't connected, and OK for a
				// chosen profile that is, so the two are never both on.
				boolean enabled = (currentProfile != null)
						&& !DriverSchemaDialogFieldHelper
								.isProfileConnected(currentProfile);

				connectDF.setEnabled(enabled);

				// May be null while the button bar does not yet exist.
				Button okButton = getButton(0);
				if (okButton != null) {
					okButton.setEnabled(currentProfile != null && !enabled);
				}

			} else {
				SQLExplorerPlugin plugin = SQLExplorerPlugin.getDefault();
				OpenPasswordConnectDialogAction openDlgAction = new OpenPasswordConnectDialogAction(
						null, currentProfile, plugin.getDriverModel(),
						plugin.getPreferenceStore(), plugin
								.getSQLDriverManager());
				openDlgAction.run();
				// After the connect dialog closes, the combo branch reruns to refresh both buttons
				// from the new connection state.
				dialogFieldChanged(profileComboDF);
			}
		}

		public IConnectionProfile getProfile() {
			return this.currentProfile;
		}

	}

}
