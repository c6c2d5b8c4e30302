/*
 * Builds a project properties page that shows the project name, an optional area supplied by
 * another bundle through reflection, and a statistics group for source folders, packages, classes
 * and interfaces, and lines of code. When the page is built, stored values are read from the
 * project-scope preference node METRICS_NODE. The Update button schedules a MetricsCalculator,
 * which receives this page and the same WorkingCopyManager. The public setters replace label
 * texts, and setMetricsRunning toggles the button, so none of them may run before createContents
 * has created the widgets.
 */
package com.privavik.eclipse.core.property;

import com.privavik.eclipse.core.CommonUI;
import com.privavik.eclipse.core.Messages;
import com.privavik.eclipse.core.util.JavaMetaUIUtils;
import com.privavik.eclipse.core.util.Util;

import java.lang.reflect.Method;
import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.internal.core.JavaProject;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.preferences.WorkingCopyManager;
import org.osgi.framework.Bundle;

public class InfoProjectPropertiesPage extends PropertyPage implements
		IWorkbenchPreferencePage
{
	/**
	 * Qualifier of the project-scope preference node that holds the stored metric strings under
	 * the keys sTime, srcCnt, pkgCnt, clsCnt and locCnt.
	 */
	public static final String METRICS_NODE = "com.genutiec.eclipse.core";

	/**
	 * Value labels in the third column of the statistics grid; they stay null until
	 * createMetricsGroup runs, so the setters below fail if called earlier.
	 */
	private Label srcFolderCntLabel;
	private Label pkgCntLabel;
	private Label classCntLabel;
	private Label locLabel;

	private CheckboxTableViewer deploymentsViewer;

	private Button updateBtn;
	private Label updateTime;

	/**
	 * Created lazily by getWorkingCopyManager, read from by loadMetrics and passed to each
	 * MetricsCalculator, so both use the same manager.
	 */
	private WorkingCopyManager wcManager;

	public InfoProjectPropertiesPage()
	{
		// The page only displays data, so the Restore Defaults and Apply buttons are removed.
		this.noDefaultAndApplyButton();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench)
	{
	}

	protected Control createContents(Composite theParent)
	{
		Composite composite = new Composite(theParent, SWT.NONE);
		// Two columns hold captions on the left and values on the right; the statistics group
		// later spans both.
		GridLayout layout = new GridLayout(2, false);
		composite.setLayout(layout);
		GridData gd = new GridData(GridData.GRAB_HORIZONTAL
				| GridData.FILL_HORIZONTAL);
		composite.setLayoutData(gd);
		
		Label lbl;
		lbl = new Label(composite, SWT.NONE);
		lbl.setText(Messages.InfoProjectPropertiesPage_label_project);

		lbl = new Label(composite, SWT.NONE);
		lbl.setText(getProjectName());

		// now we try to access the capability and deployment settings
		// in the MyEclipse perspective plugin. If it is not there this fails.
		Bundle pBundle = Platform.getBundle("com.privavik.myeclipse.perspective"); 
		// The reflective call passes null as the receiver, so the target createContents must be
		// static. Any exception, including a missing class or method, is only logged, and the
		// statistics group is still built below.
		if( pBundle != null ) try {
			
			Class pageClass = pBundle.loadClass("com.privavik.myeclipse.ui.properties.InfoProjectPropertiesPage"); 
			Method contents = pageClass.getMethod("createContents", IProject.class, Composite.class); 
			contents.invoke(null, new Object[] {getProject(), composite} ); 
			
		} catch( Exception e ) {
			CommonUI.getDefault().log("Could not create capability and deployment area");
		}
		
		createMetricsGroup( composite );

		return composite;
	}

	private void createMetricsGroup( Composite composite )
	{
		// contents
		final Group mGroup1 = new Group(composite, SWT.NONE);
		mGroup1.setText(Messages.InfoProjectPropertiesPage_group_javaStatistics);
		GridData gd = new GridData(GridData.FILL_BOTH);
		// Spans both columns of the parent grid, so the statistics sit below the project row.
		gd.horizontalSpan = 2;
		mGroup1.setLayoutData(gd);

		// The left cell holds the statistics grid; the right cell holds the update time and
		// button.
		final GridLayout gl = new GridLayout(2, false);
		gl.horizontalSpacing = 20;
		mGroup1.setLayout(gl);
		
		final Composite mGroup = new Composite(mGroup1, SWT.NONE);
		
		// Each row has three cells: icon, caption and value label.
		mGroup.setLayout(new GridLayout(3, false));

		Label lbl;

		// source folders count
		lbl = new Label(mGroup, SWT.NONE);
		lbl.setImage(JavaUI.getSharedImages().getImage(
				org.eclipse.jdt.ui.ISharedImages.IMG_OBJS_PACKFRAG_ROOT));

		lbl = new Label(mGroup, SWT.NONE);
		lbl.setText(Messages.InfoProjectPropertiesPage_label_sourceFolders);

		srcFolderCntLabel = new Label(mGroup, SWT.NONE);

		// package count
		lbl = new Label(mGroup, SWT.NONE);
        lbl.setImage(JavaUI.getSharedImages().getImage(
                org.eclipse.jdt.ui.ISharedImages.IMG_OBJS_PACKAGE));

		lbl = new Label(mGroup, SWT.NONE);
		lbl.setText(Messages.InfoProjectPropertiesPage_label_packages);

		pkgCntLabel = new Label(mGroup, SWT.NONE);

		// class count
		lbl = new Label(mGroup, SWT.NONE);
		lbl.setImage(JavaUI.getSharedImages().getImage(
                org.eclipse.jdt.ui.ISharedImages.IMG_OBJS_CLASS));

		lbl = new Label(mGroup, SWT.NONE);
		lbl.setText(Messages.InfoProjectPropertiesPage_label_classesAndInterfaces);

		classCntLabel = new Label(mGroup, SWT.NONE);

		// loc count
		lbl = new Label(mGroup, SWT.NONE);
		lbl.setImage(CommonUI.getDefault().getImage(CommonUI.LOC_IMAGE));

		lbl = new Label(mGroup, SWT.NONE);
		lbl.setText(Messages.InfoProjectPropertiesPage_label_linesOfCode);

		locLabel = new Label(mGroup, SWT.NONE);

		// update button
		final Composite uGroup = new Composite(mGroup1, SWT.NONE);
		uGroup.setLayout(new GridLayout(1, false));
		gd = new GridData(GridData.FILL_BOTH);
		gd.verticalAlignment = SWT.FILL;
		uGroup.setLayoutData(gd);

		updateTime = new Label(uGroup, SWT.NONE);

		updateBtn = new Button(uGroup, SWT.PUSH);

		updateBtn.setText(Messages.InfoProjectPropertiesPage_button_update);
		gd = new GridData();
		gd.horizontalSpan = 3;
		updateBtn.setLayoutData(gd);

		updateBtn.addSelectionListener(new SelectionListener()
		{

			public void widgetDefaultSelected(SelectionEvent e)
			{
				// Default selection, such as pressing Enter, acts like a click.
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e)
			{
				computeMetrics();
			}

		});

		// Fills the labels from stored values; this must come after every value label and
		// updateTime exist, because it writes to all of them.
		loadMetrics();

	}

	private IProject getProject()
	{
		Object element = getElement();
		// Unwraps the internal JDT JavaProject to its IProject. Any other element is cast
		// directly, which throws ClassCastException if it is not an IProject.
		return (IProject) ((element instanceof JavaProject) ? ((JavaProject) element)
				.getProject()
				: element);
	}

	private String getProjectName()
	{
		Object element = getElement();
		if (element instanceof JavaProject)
			element = ((JavaProject) element).getProject();
		if (element instanceof IProject)
			return ((IProject) element).getName();
		// The name is empty when the element is neither a JavaProject nor an IProject.
		return ""; //$NON-NLS-1$
	}

	private void loadMetrics()
	{
		IScopeContext projectScope = new ProjectScope(getProject());
		IEclipsePreferences projectNode = projectScope
				.getNode(METRICS_NODE);
		// Reads through a working copy from the shared manager, the same manager that
		// computeMetrics hands to MetricsCalculator.
		projectNode = getWorkingCopyManager().getWorkingCopy(projectNode);

		// With no working copy, every value label and the time label stay empty.
		if( projectNode == null ) return;
		
		String temp;
		temp = projectNode.get("sTime", ""); //$NON-NLS-1$ //$NON-NLS-2$
		// Without a stored time, the unavailable message is shown; otherwise the stored string
		// fills the last-updated pattern.
		if (Util.isNullOrEmpty(temp))
			updateTime.setText(Messages.InfoProjectPropertiesPage_label_lastUpdateUnavailable);
		else
			updateTime.setText(MessageFormat.format(
                    Messages.InfoProjectPropertiesPage_label_date_lastUpdated, temp));
		
		// A missing count shows the localized zero text; stored strings are shown as they are,
		// without parsing.
		temp = projectNode.get("srcCnt", Messages.InfoProjectPropertiesPage_label_zero); //$NON-NLS-1$
		srcFolderCntLabel.setText(temp);
		
		temp = projectNode.get("pkgCnt", Messages.InfoProjectPropertiesPage_label_zero); //$NON-NLS-1$
		pkgCntLabel.setText(temp);
		
		temp = projectNode.get("clsCnt", Messages.InfoProjectPropertiesPage_label_zero); //$NON-NLS-1$
		classCntLabel.setText(temp);
		
		temp = projectNode.get("locCnt", Messages.InfoProjectPropertiesPage_label_zero); //$NON-NLS-1$
		locLabel.setText(temp);

	}

	private WorkingCopyManager getWorkingCopyManager()
	{
		if (wcManager == null)
		{
			wcManager = new WorkingCopyManager();
		}
		return wcManager;
	}

	protected void computeMetrics()
	{
		IJavaProject javaProject = null;
		Object element = getElement();
		// Elements that are neither IProject nor IJavaProject, or projects for which
		// JavaMetaUIUtils returns null, leave javaProject null, and nothing is scheduled.
		if( element == null ) return;
		if (element instanceof IProject)
		{
			javaProject = JavaMetaUIUtils
					.getJavaProject((IProject) element);
		} else if (element instanceof IJavaProject)
		{
			javaProject = (IJavaProject) element;
		}
		if (javaProject != null)
		{
			MetricsCalculator calc = new MetricsCalculator(
					javaProject, this, getWorkingCopyManager());
			calc.schedule();
		}
	}

	public void setSrcFolderCount(int value)
	{
		// The number is shown as plain digits, so 42 becomes "42"; the localized zero text from
		// loadMetrics is not used here.
		srcFolderCntLabel.setText(String.valueOf(value));
	}

	public void setPkgCount(int value)
	{
		pkgCntLabel.setText(String.valueOf(value));
	}

	public void setClassCount(int value)
	{
		classCntLabel.setText(String.valueOf(value));
	}

	public void setLocCount(int value)
	{
		locLabel.setText(String.valueOf(value));
	}

	public void setUpdateTime(String time)
	{
		// Unlike loadMetrics, there is no unavailable case: the given string always fills the date
		// pattern, even when it is empty.
		updateTime.setText(MessageFormat.format(Messages.InfoProjectPropertiesPage_label_date_lastUpdated,
				time));
	}

	public void setMetricsRunning(boolean running)
	{
		// While running, the button shows the updating text and is disabled, so it cannot start a
		// second calculation.
		updateBtn
				.setText(running ? Messages.InfoProjectPropertiesPage_button_updating
						: Messages.InfoProjectPropertiesPage_button_update);
		updateBtn.setEnabled(!running);
		// After a run, the layout is redone two levels up with changed and all set, so value
		// labels with new text get their new widths. While running, only the button's own
		// composite is redone, to fit the new button text.
		if (!running)
		{
			updateBtn.getParent().getParent().layout(true, true);
		} else
		{
			updateBtn.getParent().layout();
		}

	}

}
