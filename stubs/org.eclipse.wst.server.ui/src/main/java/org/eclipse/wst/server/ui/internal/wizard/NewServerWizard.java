// Stand-in for WTP's server UI (outside code that no registry serves): only the members the parts call.
// The new server wizard: one page with the installed server types (those whose runtime type runs
// the module type asked for, when one is), the server's name and the runtime's installation folder.
package org.eclipse.wst.server.ui.internal.wizard;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.wst.server.core.IModuleType;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IRuntimeType;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerType;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;

/** File > New > Server > Server: defines a server of an installed server type on an installation folder. */
public class NewServerWizard extends Wizard implements INewWizard {
	private final String moduleTypeId;
	private final String moduleVersion;
	private IServerType[] types;
	private List typeList;
	private Text nameText;
	private Text locationText;
	private WizardPage page;
	private IServer server;

	/** Offers every installed server type. */
	public NewServerWizard() {
		this(null, null);
	}

	/** Offers the server types whose runtime runs that module type (and version, when given). */
	public NewServerWizard(String moduleTypeId, String moduleVersion) {
		this.moduleTypeId = moduleTypeId;
		this.moduleVersion = moduleVersion;
		setWindowTitle("New Server"); //$NON-NLS-1$
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// nothing to take from the selection
	}

	/** The installed server types that run the module type (all when none is asked for). */
	public static IServerType[] getServerTypes(String moduleTypeId, String moduleVersion) {
		ArrayList<IServerType> types = new ArrayList<IServerType>();
		for (IServerType type : ServerCore.getServerTypes()) {
			if (moduleTypeId == null || runs(type.getRuntimeType(), moduleTypeId, moduleVersion))
				types.add(type);
		}
		return types.toArray(new IServerType[types.size()]);
	}

	private static boolean runs(IRuntimeType runtimeType, String moduleTypeId, String moduleVersion) {
		if (runtimeType == null)
			return false;
		for (IModuleType type : runtimeType.getModuleTypes()) {
			if (type.getId().equals(moduleTypeId) && (moduleVersion == null || moduleVersion.equals(type.getVersion())))
				return true;
		}
		return false;
	}

	@Override
	public void addPages() {
		types = getServerTypes(moduleTypeId, moduleVersion);
		page = new WizardPage("server") { //$NON-NLS-1$
			public void createControl(Composite parent) {
				Composite composite = new Composite(parent, SWT.NONE);
				composite.setLayout(new GridLayout(3, false));
				new Label(composite, SWT.NONE).setText("Server type:"); //$NON-NLS-1$
				typeList = new List(composite, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
				typeList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
				for (IServerType type : types)
					typeList.add(type.getName());
				typeList.addListener(SWT.Selection, e -> {
					IServerType type = getSelectedType();
					if (type != null) {
						nameText.setText(type.getName() + " at localhost"); //$NON-NLS-1$
						setDescription(type.getDescription());
					}
					validatePage();
				});
				new Label(composite, SWT.NONE).setText("Server name:"); //$NON-NLS-1$
				nameText = new Text(composite, SWT.BORDER);
				nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
				nameText.addListener(SWT.Modify, e -> validatePage());
				new Label(composite, SWT.NONE).setText("Installation folder:"); //$NON-NLS-1$
				locationText = new Text(composite, SWT.BORDER);
				locationText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
				locationText.addListener(SWT.Modify, e -> validatePage());
				Button browse = new Button(composite, SWT.PUSH);
				browse.setText("Browse..."); //$NON-NLS-1$
				browse.addListener(SWT.Selection, e -> {
					String folder = new DirectoryDialog(getShell()).open();
					if (folder != null)
						locationText.setText(folder);
				});
				setControl(composite);
				validatePage();
			}

			private void validatePage() {
				String problem = null;
				if (types.length == 0)
					problem = "No server type that can run modules of type " + moduleTypeId + " is installed."; //$NON-NLS-1$ //$NON-NLS-2$
				else if (getSelectedType() == null)
					problem = "Select a server type."; //$NON-NLS-1$
				else if (nameText.getText().trim().isEmpty())
					problem = "Enter the server's name."; //$NON-NLS-1$
				else if (getSelectedType().getRuntimeType() != null && !new java.io.File(locationText.getText()).isDirectory())
					problem = "Choose the folder the server is installed in."; //$NON-NLS-1$
				setErrorMessage(problem);
				setPageComplete(problem == null);
			}
		};
		page.setTitle("Define a New Server"); //$NON-NLS-1$
		page.setDescription("Choose the type of server, its name and where it is installed."); //$NON-NLS-1$
		addPage(page);
	}

	private IServerType getSelectedType() {
		int index = typeList.getSelectionIndex();
		return index < 0 ? null : types[index];
	}

	@Override
	public boolean performFinish() {
		try {
			server = createServer(getSelectedType(), nameText.getText().trim(), locationText.getText());
			return true;
		} catch (CoreException | RuntimeException | LinkageError e) {
			IStatus status = e instanceof CoreException ? ((CoreException) e).getStatus() : null;
			page.setErrorMessage("The server could not be created: " //$NON-NLS-1$
					+ (status != null ? status.getMessage() : String.valueOf(e.getMessage() != null ? e.getMessage() : e)));
			return false;
		}
	}

	/** The server created on Finish, or null. */
	public IServer getServer() {
		return server;
	}

	/**
	 * Creates and saves a server of the type named so, on a runtime of the type's runtime type at
	 * the location: the workspace's runtime there, or a new one.
	 */
	public static IServer createServer(IServerType type, String name, String location) throws CoreException {
		IRuntime runtime = null;
		IRuntimeType runtimeType = type.getRuntimeType();
		if (runtimeType != null) {
			Path path = new Path(location);
			for (IRuntime existing : ServerCore.getRuntimes()) {
				if (runtimeType.equals(existing.getRuntimeType()) && path.equals(existing.getLocation()))
					runtime = existing;
			}
			if (runtime == null) {
				IRuntimeWorkingCopy created = runtimeType.createRuntime(null, null);
				created.setName(runtimeType.getName() + " (" + path.lastSegment() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
				created.setLocation(path);
				runtime = created.save(true, null);
			}
		}
		IServerWorkingCopy server = type.createServer(null, null, runtime, null);
		server.setName(name);
		return server.save(true, null);
	}
}
