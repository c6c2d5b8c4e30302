/*
 * Stand-in for the Git team provider's clone wizard (no registry serves that plug-in). A one-page
 * wizard: it clones the repository at the given URL with JGit into a chosen folder and, when asked,
 * imports the projects found in the clone into the workspace.
 */
package org.eclipse.egit.ui.internal.clone;

import java.io.File;
import java.util.Collections;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.jgit.api.Git;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.internal.wizards.datatransfer.SmartImportJob;

@SuppressWarnings("restriction")
public class GitCloneWizard extends Wizard {

	private final String url;
	private boolean showProjectImport;
	private Text urlText;
	private Text dirText;

	public GitCloneWizard(String url) {
		this.url = url;
		setWindowTitle("Clone Git Repository");
	}

	public void setShowProjectImport(boolean showProjectImport) {
		this.showProjectImport = showProjectImport;
	}

	@Override
	public void addPages() {
		addPage(new WizardPage("clone", "Clone Git Repository", null) {
			@Override
			public void createControl(Composite parent) {
				Composite c = new Composite(parent, SWT.NONE);
				c.setLayout(new GridLayout(2, false));
				new Label(c, SWT.NONE).setText("URI:");
				urlText = new Text(c, SWT.BORDER);
				urlText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
				urlText.setText(url == null ? "" : url);
				new Label(c, SWT.NONE).setText("Directory:");
				dirText = new Text(c, SWT.BORDER);
				dirText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
				dirText.setText(new File(new File(System.getProperty("user.home"), "git"), repositoryName(urlText.getText())).getPath());
				setControl(c);
			}
		});
	}

	static String repositoryName(String url) {
		String name = url.replaceAll("[/\\\\]+$", "");
		name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf(':')) + 1);
		return name.endsWith(".git") ? name.substring(0, name.length() - 4) : name;
	}

	@Override
	public boolean performFinish() {
		String uri = urlText.getText().trim();
		File dir = new File(dirText.getText().trim());
		boolean importProjects = showProjectImport;
		Job.create("Cloning " + uri, monitor -> {
			try (Git git = Git.cloneRepository().setURI(uri).setDirectory(dir).call()) {
				if (importProjects) {
					SmartImportJob importJob = new SmartImportJob(dir, Collections.emptySet(), true, false);
					importJob.setDirectoriesToImport(importJob.getImportProposals(monitor).keySet());
					importJob.run(monitor);
				}
				return Status.OK_STATUS;
			} catch (Exception e) {
				return new Status(IStatus.ERROR, "org.eclipse.egit.ui", "Clone of " + uri + " failed", e);
			}
		}).schedule();
		return true;
	}
}
