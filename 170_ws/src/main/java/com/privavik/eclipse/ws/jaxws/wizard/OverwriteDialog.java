/*
 * Moves generated code from a temporary folder into an output folder and lets the user keep or
 * replace files that already exist. getResourceLists walks the source with OverwriteVisitor, which
 * deletes unwanted or pre-marked files and sorts the rest into all generated files and those that
 * clash with the target, either by path or by an existing Java type. copyResources then opens the
 * dialog on the display thread when there are clashes. Entries left unchecked are deleted from the
 * temporary folder, and then the whole folder is copied over and the output refreshed. The static
 * deleteResourceSet carries the dialog's result back to the caller and is shared by every call.
 */
package com.privavik.eclipse.ws.jaxws.wizard;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.CheckedListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.util.PixelConverter;
import com.privavik.eclipse.core.ui.util.PlatformSWTUtil;
import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.ws.xfire.Messages;
import com.privavik.eclipse.ws.xfire.XFireCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.views.navigator.ResourceComparator;

public class OverwriteDialog extends MessageDialog implements IListAdapter {

	/**
	 * Extensions whose files the visitor deletes from the source instead of listing them; a shared
	 * static set filled once by the static block.
	 */
	private static HashSet unwantedExtensions = new HashSet();

	private List resourceList;
	private List overwriteList;
	private CheckedListDialogField listDF;

	/**
	 * Name suffixes of JAX-RPC helper files; when checkHelpers is set, only overwrite entries
	 * ending in one of these start checked.
	 */
	private static final String RPC_HELPER = "_Helper.java";
	private static final String RPC_SERIALIZER = "_Ser.java";
	private static final String RPC_DESERIALISER = "_Deser.java";
	private static final String RPC_SEI = "_SEI.java";
	private boolean checkHelpers;
	/**
	 * Files the user left unchecked in the latest dialog shown by copyResources; null when that
	 * call showed no dialog.
	 */
	private static HashSet deleteResourceSet;

	static {
		unwantedExtensions.add("xml");
		unwantedExtensions.add("class");
		unwantedExtensions.add("wsdl");
		unwantedExtensions.add("xsd");
	}

	/**
	 * Opens with no parent shell, a warning icon and a single OK button, so the user can only
	 * confirm the checked selection. Both lists are kept by reference, so getDeleteResourceSet
	 * changes the caller's resourceList.
	 */
	public OverwriteDialog(List resourceList, List overwriteList) {
		super(null, Messages.OverwriteDialog_title_overwrite_resources, null,
				Messages.OverwriteDialog_message_files_exist, MessageDialog.WARNING,
				new String[] { IDialogConstants.OK_LABEL }, 0);
		this.resourceList = resourceList;
		this.overwriteList = overwriteList;
	}

	/**
	 * An array of lists is returned. The first list returned is the list of all
	 * the resources. The Second list is resources that need to be replaced.
	 */
	public static List[] getResourceLists(IContainer source, IContainer target,
			HashMap portImplFileMap, HashSet preDeleteSet, IProgressMonitor monitor) {
		// sCount is the number of segments in the source's project-relative path, which the
		// visitor strips to get each file's path under the target. For example, source gen/tmp has
		// 2 segments, so file gen/tmp/a/B.java maps to a/B.java.
		OverwriteVisitor visitor = new OverwriteVisitor(target, preDeleteSet, monitor,
				source.getProjectRelativePath().segmentCount());
		try {
			source.accept(visitor);
			// Port implementation files are visited one by one on top of the source tree, so they
			// get the same delete-or-classify treatment.
			if(portImplFileMap != null) {
				//visit port impl
				Iterator iter = portImplFileMap.values().iterator();
				while (iter.hasNext()) {
					IFile file = (IFile) iter.next();
					visitor.visit(file);
				}
			}			
		} catch (CoreException e) {
			XFireCore.getDefault().log(e);
			// A failed walk returns null instead of partial lists, so callers must check for null.
			return null;
		}
		return new List[] { visitor.generatedList, visitor.overwriteList };
	}

	/**
	 * Reads check states from listDF, so createCustomArea must already have run. Each unchecked
	 * clash is marked for deletion and dropped from the generated list, so the existing target
	 * file stays as it was.
	 */
	public HashSet getDeleteResourceSet() {
		HashSet deleteSet = new HashSet();
		Iterator iter = overwriteList.iterator();
		while (iter.hasNext()) {
			IFile file = (IFile) iter.next();
			if (!listDF.isChecked(file)) {
				deleteSet.add(file);
				resourceList.remove(file);
			}
		}
		return deleteSet;
	}

	public void setCheckHelperClasses(boolean check) {
		checkHelpers = check;
	}

	static class OverwriteVisitor implements IResourceVisitor {

		private IContainer target;
		private int sCount;
		private List overwriteList = new ArrayList();
		private List generatedList = new ArrayList();
		private IProgressMonitor monitor;
		private HashSet preDeleteSet;
		private IJavaProject javaProject;

		public OverwriteVisitor(IContainer target, HashSet preDeleteSet, IProgressMonitor monitor,
				int sCount) {
			this.target = target;
			this.sCount = sCount;
			this.preDeleteSet = preDeleteSet;
			this.monitor = monitor;
			javaProject = JavaMetaUtils.getJavaProject(target.getProject());
		}

		/**
		 * Folders only return true so that the walk goes deeper. A file is deleted if its
		 * extension is unwanted or it was pre-marked; otherwise it is listed as generated, and
		 * also as overwrite when it clashes. A failed delete is logged and the walk continues.
		 */
		public boolean visit(IResource resource) throws CoreException {
			if (resource instanceof IFile) {
				String ext = ((IFile) resource).getFileExtension();
				if (unwantedExtensions.contains(ext) || (preDeleteSet!= null && preDeleteSet.contains(resource))) {
					try {
						resource.delete(true, monitor);
					} catch (CoreException e) {
						XFireCore.getDefault().log(e);
					}
				} else {
					generatedList.add(resource);
					IPath rPath = resource.getProjectRelativePath().removeFirstSegments(sCount);
					if (target.exists(rPath)) {
						overwriteList.add(resource);
					} else {
						// With no file at the same path, the relative path becomes a type name to
						// look for the same class elsewhere in the project. For example,
						// com/x/Foo.java becomes com.x.Foo.java, and trimming the five characters
						// of .java gives com.x.Foo.
						String fqn = rPath.toString().replace('/', '.');
						if (fqn.endsWith(".java")
								&& javaProject.findType(fqn.substring(0, fqn.length() - 5)) != null) {
							overwriteList.add(resource);
						}
					}
				}
			}
			return true;
		}
	}

	protected Control createCustomArea(Composite parent) {
		Composite contents = new Composite(parent, SWT.NONE);
		contents.setLayout(new GridLayout(2, false));
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		contents.setLayoutData(gd);

		listDF = new CheckedListDialogField(this, new String[] {
				Messages.OverwriteDialog_button_select_all,
				Messages.OverwriteDialog_button_deselect_all },
				new WorkbenchLabelProvider());

		listDF.setCheckAllButtonIndex(0);
		listDF.setUncheckAllButtonIndex(1);
		// Sorts the entries by resource name.
		listDF.setViewerComparator(new ResourceComparator(ResourceComparator.NAME));

		Control listControl = listDF.getListControl(contents);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		// Makes the list area about twelve text lines tall.
		gd.heightHint = new PixelConverter(contents)
				.convertHeightInCharsToPixels(12);
		listControl.setLayoutData(gd);
		Composite buttonBox = listDF.getButtonBox(contents);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		buttonBox.setLayoutData(gd);

		listDF.addElements(overwriteList);
		// Without helper mode every clash starts checked, which means overwrite all. In helper
		// mode only RPC helper files start checked; the other clashes start unchecked, so by
		// default they are deleted from the temporary output and the existing files are kept.
		if (!checkHelpers) {
			listDF.checkAll(true);
		} else {
			listDF.setCheckedElements(getRPCHelperClasses(overwriteList));
		}
		listDF.selectElements(null);

		return contents;
	}

	private List getRPCHelperClasses(List overwriteList) {
		ArrayList helperClasses = new ArrayList();
		Iterator iterator = overwriteList.iterator();
		while (iterator.hasNext()) {
			IFile file = (IFile) iterator.next();
			String name = file.getName();
			if (name.endsWith(RPC_HELPER) || name.endsWith(RPC_SERIALIZER)
					|| name.endsWith(RPC_DESERIALISER)
					|| name.endsWith(RPC_SEI)) {
				helperClasses.add(file);
			}
		}
		return helperClasses;
	}

	/**
	 * These list callbacks do nothing; the check state is read once, in getDeleteResourceSet.
	 */
	public void customButtonPressed(ListDialogField field, int index) {
	}

	public void doubleClicked(ListDialogField field) {
	}

	public void selectionChanged(ListDialogField field) {
	}

	public static Status copyResources(final IContainer tempOutput,
			final IContainer outputLocation,
			final List generatedResourceList, final List overwriteResourceList, final boolean jaxrpc,
			final SubMonitor progress) {
		// Reset so that a result from an earlier call is not reused when this call shows no
		// dialog.
		deleteResourceSet = null;
		if (!overwriteResourceList.isEmpty()) {
			progress.subTask(Messages.OverwriteDialog_task_overwriting_resources);
			// The dialog's result is read right after this call, so the code relies on the
			// runnable having finished by then.
			PlatformSWTUtil.invokeOnDisplayThread(new Runnable() {
				public void run() {
					OverwriteDialog dialog = new OverwriteDialog(
							generatedResourceList, overwriteResourceList);
					dialog.setCheckHelperClasses(jaxrpc);
					dialog.open();
					deleteResourceSet = dialog.getDeleteResourceSet();
				}
			});
		}
		try {
			if (deleteResourceSet != null) {
				// Ten units of the parent monitor are split into one unit per file to delete.
				SubMonitor loopProgress = progress.newChild(10).setWorkRemaining(deleteResourceSet.size());
				Iterator iter = deleteResourceSet.iterator();
				while (iter.hasNext()) {
					IFile file = (IFile) iter.next();
					if (file.exists()) {
						file.delete(true, loopProgress.newChild(1));
					}
				}
			}
			// Commons IO copies the whole temporary folder on disk and replaces any target files
			// of the same name. The refresh then makes the workspace see the new files.
			FileUtils.copyDirectory(tempOutput.getLocation().toFile(),
					outputLocation.getLocation().toFile());
			outputLocation.refreshLocal(IResource.DEPTH_INFINITE, progress.newChild(2));
			// Null signals success; any exception, including an I/O failure, is returned as an
			// error status.
			return null;
		} catch (Exception e) {
			return new Status(IStatus.ERROR,
					"com.privavik.eclipse.ws.xfire",
					"Error copying generated resources", e);
		}
	}

}
