package com.privavik.eclipse.struts2.wizard;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

/**
 * Creates a Struts 2 configuration file (an empty &lt;struts&gt; tag), by default in the folder of
 * the edited one, for that file to include.
 */
public class Struts2IncludeFileWizard extends Wizard {

	static final String EMPTY_CONFIG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" //$NON-NLS-1$
			+ "<!DOCTYPE struts PUBLIC \"-//Apache Software Foundation//DTD Struts Configuration 2.0//EN\" " //$NON-NLS-1$
			+ "\"http://struts.apache.org/dtds/struts-2.0.dtd\">\n" //$NON-NLS-1$
			+ "<struts>\n</struts>\n"; //$NON-NLS-1$

	private final IFile editedFile;
	private WizardNewFileCreationPage page;
	private IFile configFile;

	public Struts2IncludeFileWizard(IFile editedFile) {
		this.editedFile = editedFile;
		setWindowTitle("New Included Struts 2 Configuration"); //$NON-NLS-1$
	}

	@Override
	public void addPages() {
		page = new WizardNewFileCreationPage("includeFile", new StructuredSelection(editedFile.getParent())) { //$NON-NLS-1$
			@Override
			protected InputStream getInitialContents() {
				return new ByteArrayInputStream(EMPTY_CONFIG.getBytes(StandardCharsets.UTF_8));
			}
		};
		page.setTitle(getWindowTitle());
		page.setDescription("The file is created and included by " + editedFile.getName() + "."); //$NON-NLS-1$ //$NON-NLS-2$
		page.setFileName("struts-include.xml"); //$NON-NLS-1$
		page.setFileExtension("xml"); //$NON-NLS-1$
		addPage(page);
	}

	@Override
	public boolean performFinish() {
		configFile = page.createNewFile();
		return configFile != null;
	}

	/** The file the wizard created, null until it finished. */
	public IFile getConfigFile() {
		return configFile;
	}
}
