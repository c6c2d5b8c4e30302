/*
 * Builds a wizard page for exporting a web project as a .war file. The user picks one web project
 * from a tree and sets a target path, and the page then packages that project to the path. The
 * constructor caches the web projects. createControl builds the tree, the path field and a browse
 * button, and wires them so that picking a project rewrites the path and editing the path
 * revalidates the page. finish reads the tree selection and the path field, so it needs
 * createControl to have built them. It creates a packaged web deployment, runs it in the wizard
 * container with a progress monitor, and removes it afterwards.
 */
package com.privavik.eclipse.export.wizard;

import com.privavik.eclipse.ast.deploy.core.Deployment;
import com.privavik.eclipse.ast.deploy.core.DeploymentManager;
import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.easie.core.CustomDeploymentServer;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class WARExportWizardPage extends WizardPage {

	/**
	 * Input object for the tree viewer. The content provider recognizes it by type and returns the
	 * web projects as its top-level elements, so Root itself never appears as a tree item.
	 */
	private class Root {

	}

	/**
	 * Workbench selection at wizard start. It is used only to preselect a project when its first
	 * element is a Java project.
	 */
	private IStructuredSelection selection;
	/**
	 * Snapshot taken once in the constructor. It drives the empty-project check, the tree's
	 * top-level items and the fallback preselection, and is not refreshed later.
	 */
	private IWebProject[]        webProjects;
	private Text                 warPath;
	private IWebProject          wp;
	private TreeViewer           treeViewer;
	private Root                 root;

	protected WARExportWizardPage(String thePageName,
							      IStructuredSelection theSelection) {
		super(thePageName);
		setTitle(Messages.WARExportWizardPage_title);
		setDescription(Messages.WARExportWizardPage_description);

		webProjects = J2EECore.getDefault().getWebProjects();
		selection = theSelection;
	}
	
	public void createControl(Composite parent) {
		IWebProject selectedWebProject = null;
		Composite c = new Composite(parent, SWT.NONE ^ SWT.SHADOW_ETCHED_IN);
		GridLayout layout = new GridLayout(3, false);
		c.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		c.setLayoutData(gd);
		// When this check returns false, the page shows only the expired-subscription message and
		// stays incomplete. It builds no tree, path field or browse button.
		if (!vU.A__111164asdfae2342fa(true)) {
			Label infoMsg = new Label(c, SWT.NONE);
			infoMsg.setText(Messages.WARExportWizardPage_error_subscription_expired);
			gd = new GridData();
			gd.horizontalSpan = 3;
			infoMsg.setLayoutData(gd);
			setPageComplete(false);
			setControl(c);
			return;
		}
		// The error message is not cleared anywhere on this page. The path listener completes the
		// page only while the error message is empty, so with no web projects the page cannot
		// become complete.
		if (webProjects.length == 0) {
			setErrorMessage(Messages.WARExportWizardPage_error_no_web_projects);
			setPageComplete(false);
		}
		Label infoMsg = new Label(c, SWT.NONE);
		infoMsg.setText(Messages.WARExportWizardPage_label_select_project);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		infoMsg.setLayoutData(gd);
		root = new Root();
		treeViewer = new TreeViewer(c, SWT.SINGLE | SWT.BORDER);
		treeViewer.setLabelProvider(new ILabelProvider() {
			// Loaded lazily on first request and shared by every row, so dispose releases the one
			// image once.
			Image image = null;

			public Image getImage(Object element) {
				if (image == null) {
					URL url = J2EECore.getDefault().getBundle().getEntry(ExportPlugin.WAR_EXPORT_IMAGE);
					image = ImageDescriptor.createFromURL(url).createImage();
				}
				return image;
			}

			public String getText(Object element) {
				return element instanceof IWebProject ? 
						((IWebProject) element).getName() : Messages.WARExportWizardPage_label_root;
			}

			public void addListener(ILabelProviderListener listener) {

			}

			public void dispose() {
				if (image != null) {
					image.dispose();
				}
			}

			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			public void removeListener(ILabelProviderListener listener) {

			}
		});
		ISelectionChangedListener treeSelectListener = new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				Object ele = ((StructuredSelection) treeViewer.getSelection()).getFirstElement();
				if (ele instanceof IWebProject) {
					IWebProject wpp = (IWebProject) ele;
					warPath.setText(wpp.getWebRootOSPath().toOSString() + File.separator + wpp.getName() + ".war");
				}
			}
		};
		treeViewer.setContentProvider(new ITreeContentProvider() {

			// Children of Root come from a fresh query, while getElements returns the cached
			// array. Projects report no children, so the tree is one level deep.
			public Object[] getChildren(Object parentElement) {
				return parentElement instanceof Root ? J2EECore.getDefault()
						.getWebProjects() : null;
			}

			public Object getParent(Object element) {
				return element instanceof Root ? null : root;
			}

			public boolean hasChildren(Object element) {
				return element instanceof Root;
			}

			public Object[] getElements(Object inputElement) {
				return inputElement instanceof Root ? webProjects : null;
			}

			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {
			}
		});
		treeViewer.setInput(root);
		treeViewer.expandAll();
		// Preselects the web project backing the first selected Java project. If none maps, it
		// falls back to the first cached project, e.g. with projects [A, B] and no usable
		// selection, A is chosen.
		if (selection != null && !selection.isEmpty()
				&& selection.getFirstElement() instanceof IJavaProject) {
			selectedWebProject = J2EECore.getDefault().getWebProject(((IJavaProject) selection.getFirstElement())
					.getProject());
		}
		if (selectedWebProject == null)
		{
			if(webProjects.length > 0)
				selectedWebProject = webProjects[0];
		}
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		treeViewer.getTree().setLayoutData(gd);
		Label infoMsg3 = new Label(c, SWT.NONE);
		infoMsg3.setText(Messages.WARExportWizardPage_label_file_name);
		gd = new GridData();
		gd.horizontalSpan = 3;
		infoMsg3.setLayoutData(gd);
		warPath = new Text(c, SWT.BORDER);
		// The default path is the web root, a separator and the project name plus .war. For
		// example, web root /ws/shop/web and name shop give /ws/shop/web/shop.war. It is set
		// before the modify listener is attached, so it triggers no validation.
		if (selectedWebProject != null) {
			warPath.setText(selectedWebProject.getWebRootOSPath().toOSString()
					+ File.separator + selectedWebProject.getName() + ".war");
		}
		warPath.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				String pathString = warPath.getText();
				// A path needs at least one character before the four-character suffix. "a.war"
				// (length 5) passes, while ".war" fails. The suffix test ignores case, so
				// "App.WAR" is accepted.
				if (Util.isNullOrEmpty(pathString) || pathString.length() < 5) {
					setPageComplete(false);
				} else {
					if (!pathString.toLowerCase().endsWith(".war")) { //$NON-NLS-1$
						setPageComplete(false);
					} else {
						Path p = new Path(pathString);
						if (!p.isValidPath(pathString)) {
							setPageComplete(false);
						} else {
							// Only a path that passes every check can complete the page, and even
							// then only when no error message is set.
							setPageComplete(Util
									.isNullOrEmpty(getErrorMessage()));

						}
					}
				}
			}
		});
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		warPath.setLayoutData(gd);
		Button browse = new Button(c, SWT.NONE);
		browse.setText(Messages.WARExportWizardPage_button_browse);
		browse.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				FileDialog warFiledg = new FileDialog(getShell(), SWT.SAVE);
				String[] filter = new String[] { "*.war" }; //$NON-NLS-1$
				warFiledg.setFilterExtensions(filter);
				// a cancelled dialog keeps the current path
				if (warFiledg.open() == null) {
					return;
				}
				// Rebuilds the chosen file from the dialog's directory and file name. Setting the
				// text fires the modify listener, which revalidates the page.
				warPath.setText(warFiledg.getFilterPath() + File.separator
						+ warFiledg.getFileName());
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

		});
		browse.setLayoutData(new GridData());
		// Attached only after warPath exists, because the listener writes to it. The setSelection
		// below then fires the listener, which writes that project's default path and so runs
		// validation through the modify listener.
		treeViewer.addSelectionChangedListener(treeSelectListener);
		if (selectedWebProject != null) {
			treeViewer.setSelection(new StructuredSelection(selectedWebProject));
		}
		setControl(c);
	}

	/**
	 * Returns true only when the deployment ran without throwing. An empty tree selection returns
	 * false before any deployment is created.
	 */
	public boolean finish() {
		boolean result = false;
		IPath path = new Path(warPath.getText());
		StructuredSelection sel = ((StructuredSelection) treeViewer
				.getSelection());
		if(sel.isEmpty())
			return false;
		IWebProject proj = (IWebProject) sel.getFirstElement();
        // Passes null as the first argument and an empty string as the last. The output location
        // is whatever text the path field holds.
        final Deployment deployment = DeploymentManager.getDefault()
                .createPackagedWebDeployment(null,
                                             proj,
                                             CustomDeploymentServer.getDefault(),
                                             path,
                                             ""); //$NON-NLS-1$
        IRunnableWithProgress runnable = new IRunnableWithProgress() {
			
			public void run(IProgressMonitor theMonitor)
					throws InvocationTargetException, InterruptedException {
				try {
					deployment.deploy(theMonitor);
				} catch (PrivavikCoreException ex) {
					// Wraps the checked core exception so it can leave IRunnableWithProgress.run.
					// The container rethrows it, and the catch below logs it.
					throw new InvocationTargetException(ex);
				}
			}
		};
    	try {
			// Forks the work onto another thread with cancelling disabled and blocks until it
			// ends. An InterruptedException is swallowed and leaves the result false.
			getContainer().run(true, false, runnable);
			result = true;
		} catch (InvocationTargetException ex) {
			ExportPlugin.getDefault().log(ex);
		} catch (InterruptedException e) {			
		} finally {
	        // Runs whether deploy succeeded or failed, so the deployment is unregistered from the
	        // manager once finish returns.
	        DeploymentManager.getDefault().removeDeployment(deployment);
		}
    	return result;
	}
}
