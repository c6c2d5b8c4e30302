package com.privavik.eclipse.migration.ui.wizard;

import com.privavik.eclipse.migration.core.IMigrationCandidate;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

/**
 * Lists the objects to migrate; Finish runs their migration steps.
 */
public class MigrationWizard extends Wizard {

	private final IMigrationCandidate[] candidates;

	public MigrationWizard(IMigrationCandidate[] candidates) {
		this.candidates = candidates;
		setWindowTitle("Migration");
		setNeedsProgressMonitor(true);
	}

	/** Opens the wizard on the display thread and waits for it: true when it finished. */
	public static boolean syncOpenWizard(final IMigrationCandidate[] candidates) {
		final boolean[] finished = new boolean[1];
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				WizardDialog dialog = new WizardDialog(Display.getDefault().getActiveShell(), new MigrationWizard(candidates));
				finished[0] = dialog.open() == Window.OK;
			}
		});
		return finished[0];
	}

	@Override
	public void addPages() {
		addPage(new WizardPage("migration") { //$NON-NLS-1$
			{
				setTitle("Migrate projects");
				setDescription("These projects are migrated when you press Finish.");
			}

			public void createControl(Composite parent) {
				Composite top = new Composite(parent, SWT.NONE);
				top.setLayout(new GridLayout());
				new Label(top, SWT.NONE).setText("Projects to migrate:");
				List list = new List(top, SWT.BORDER | SWT.V_SCROLL);
				list.setLayoutData(new GridData(GridData.FILL_BOTH));
				for (IMigrationCandidate candidate : candidates) {
					list.add(candidate.getName());
				}
				setControl(top);
			}
		});
	}

	@Override
	public boolean performFinish() {
		try {
			getContainer().run(false, false, monitor -> {
				try {
					for (IMigrationCandidate candidate : candidates) {
						candidate.migrate(monitor);
					}
				} catch (CoreException e) {
					throw new InvocationTargetException(e);
				}
			});
			return true;
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof CoreException) {
				ErrorDialog.openError(getShell(), getWindowTitle(), "The migration failed.", ((CoreException) e.getCause()).getStatus());
			} else {
				MessageDialog.openError(getShell(), getWindowTitle(), "The migration failed: " + e.getCause());
			}
			return false;
		} catch (InterruptedException e) {
			return false;
		}
	}
}
