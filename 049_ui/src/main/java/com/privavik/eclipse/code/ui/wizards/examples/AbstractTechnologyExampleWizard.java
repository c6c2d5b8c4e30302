package com.privavik.eclipse.code.ui.wizards.examples;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.tutorial.model.TutorialsMetadata;
import com.privavik.eclipse.code.ui.util.CodeUIUtil;
import com.privavik.eclipse.tutorial.core.model.TutorialController;

import java.io.File;
import java.text.MessageFormat;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Base for wizards that start an interactive tutorial course instead of creating resources. The
 * page's button calls invoke(), and Finish is never enabled.
 */
public abstract class AbstractTechnologyExampleWizard extends Wizard implements INewWizard, IExampleActionDelegate {

	protected AbstractTechnologyExampleWizard() {
	}
	
	/** Workbench selection. */
	protected IStructuredSelection selection;
	
	/**
	 * <p />Get the parent's {@link IStructuredSelection}.</p>
	 *
	 * @return the {@link IStructuredSelection} of this
	 * wizard's parent.
	 */
	public IStructuredSelection getSelection()
	{
		return selection;
	}

	/** The workbench. */
	private IWorkbench workbench;
	
	/**
	 * Get the workbench for the wizard.
	 *
	 * @return the current workbench.
	 */
	public IWorkbench getWorkbench() {
		return workbench;
	}

	private ExampleTutorialPage mainPage;
	private TutorialsMetadata metadata;

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	@Override
	public void init(IWorkbench theWorkbench,
			IStructuredSelection currentSelection) {
		// Starting the engine when the wizard opens gives it time to get ready; invoke() still
		// checks readiness before starting a course.
		CodeUIUtil.startCodeMixEngineIfNecessary();
		this.workbench = theWorkbench;
		this.selection = currentSelection;
		initializeDefaultPageImageDescriptor();
		setNeedsProgressMonitor(true);
		setWindowTitle(getExampleWindowTitle()); // NON-NLS-1
		// getNow(null) does not block. If course metadata has not arrived yet or failed, this stays
		// null and invoke() looks again.
		metadata = TutorialsMetadata.getMetadata().exceptionally(e -> null).getNow(null);
	}

	/**
	 * Pre-initialize the default page image.
	 */
	protected void initializeDefaultPageImageDescriptor() {
		ImageDescriptor desc = getImageDescriptor();
		if (desc != null) {
			setDefaultPageImageDescriptor(desc);
		}
	}
	
	protected abstract String getTitle();
	protected abstract String getDescription();
	protected abstract String getExampleWindowTitle();

	protected abstract ImageDescriptor getImageDescriptor();
	protected abstract ExampleTutorialPage getPage();
	protected abstract String getCourseID();

	/**
	 * Looks for an appropriate extension point using the provided path
	 * 
	 * @param imagePath
	 * @return an image descriptor
	 */
	protected ImageDescriptor getImage(String imagePath) {
		IPath path = new Path(imagePath);
		// Lookup order: first the plugin image registry, keyed by file name only (e.g.
		// "python_wiz.png" for "images/python_wiz.png"). Next a file at that path relative to the
		// working directory. Last, the entry inside the com.privavik.eclipse.code.ui bundle. Any
		// load error is swallowed and yields null, which initializeDefaultPageImageDescriptor
		// tolerates.
		ImageDescriptor image = CodeUI.getDefault().getImageRegistry().getDescriptor(path.lastSegment());
		if(image == null) {
			try {
				File file = path.toFile();
				if(file.isFile()) {
					image = ImageDescriptor.createFromURL(file.toURI().toURL());
				} else {
					image = AbstractUIPlugin.imageDescriptorFromPlugin("com.privavik.eclipse.code.ui", imagePath); // NON-NLS-1
				}
			} catch (Throwable t) { //just deal with it if the image can't be loaded
			}
		}
		return image;
	}

	/**
	 * Add any last-minute pages.
	 */
	@Override
	public void addPages() {
		super.addPages();
		mainPage = getPage();
		mainPage.setTitle(MessageFormat.format("{0} Tutorial", getTitle()));
		mainPage.setDescription(getDescription());
		addPage(mainPage);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.IWizard#canFinish()
	 */
	@Override
	public boolean canFinish() {
		// Finish stays disabled; the course is started from the page's button, and invoke() closes
		// the wizard shell itself.
		return false;
	}

	public boolean performFinish() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.code.ui.wizards.examples.IExampleActionDelegate#invoke()
	 */
	@Override
	public String invoke() {
		// Metadata may have arrived since init, so look again without waiting. If it is still
		// missing, inform the user asynchronously and return the label for the button.
		if(metadata == null) {
			metadata = TutorialsMetadata.getMetadata().exceptionally(e -> null).getNow(null);
			if(metadata == null) {
				Display.getDefault().asyncExec(() -> MessageDialog.openInformation(workbench.getActiveWorkbenchWindow().getShell(), 
						"Waiting for Course Data", "The course metadata has not yet been received by CodeMix. Check network connection, proxy, or other configuration as needed and try again. Open the Error Log view for potential errors."));
				return "Try again";
			}
		}

		// Once the course reference resolves, the tutorial view is opened and the course shown on
		// the UI thread. Errors there are logged, not thrown.
		Runnable startCourse = () -> {
			metadata.getTutorialReference(metadata.getCourse(getCourseID()))
			.thenAcceptAsync(t -> Display.getDefault().asyncExec(() -> {
				try {
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
							.showView("com.privavik.eclipse.tutorial.view"); //$NON-NLS-1$
					TutorialController.getInstance().showTutorial(t);
					mainPage.reenableButton();
				} catch (Exception e) {
					CodeUI.getDefault().log(e);
				}
			})).exceptionally(e -> {
				CodeUI.getDefault().log(new Exception(e));
				return null;
			});
		};
		
		// While the engine is not ready, starting the course and closing the shell are deferred to
		// runWhenReady. The wizard stays open meanwhile, with the button showing "Waiting...".
		if(!EngineService.getEngine().isReady()) {
			Display.getDefault().asyncExec(() -> MessageDialog.openInformation(workbench.getActiveWorkbenchWindow().getShell(),
					"Waiting for CodeMix Engine",
					"The CodeMix Engine is currently being prepared. You can click the CodeMix icon in the status for details. As soon as the Engine is ready, this course will start automatically.\n\nIf you need help, you can use Live Chat to speak to a CodeMix engineer during extended work hours."));

			CodeService.getService().runWhenReady(() -> Display.getDefault().asyncExec(() -> {
				mainPage.reenableButton();
				startCourse.run();
				performFinish();
				if (getContainer() != null && getContainer().getShell() != null && !getContainer().getShell().isDisposed())
					getContainer().getShell().close();
			}));
			return "Waiting...";
		}
		
		startCourse.run();
		performFinish();
		getContainer().getShell().close();
		return "Starting...";
	}

}
