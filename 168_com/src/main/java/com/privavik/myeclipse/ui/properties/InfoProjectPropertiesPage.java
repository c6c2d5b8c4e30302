/*
 * Builds a read-only project property page that shows which framework capabilities a project has,
 * its deployments when it has a J2EE nature, and Java metrics for the project. createContents lays
 * everything out in a two-column grid and calls the group builders in order. The metrics group
 * first shows counts stored in the project's preference node, read through a working-copy manager
 * that is created lazily. The update button schedules a MetricsCalculator that is handed this page
 * and the same manager, and the public setters write counts, the time and the running state into
 * the labels. The label and button fields exist only after createMetricsGroup has run, so the
 * setters need the page contents to be built first.
 */
package com.privavik.myeclipse.ui.properties;

import com.privavik.eclipse.ast.deploy.core.ui.dialog.DeploymentLabelProvider;
import com.privavik.eclipse.ast.deploy.core.ui.dialog.DeploymentManagerDialog;
import com.privavik.eclipse.ast.deploy.core.ui.dialog.ListContentProvider;
import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.j2eedt.core.IJ2EEProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.j2eedt.core.J2EEProjectUtil;
import com.privavik.eclipse.jsf.core.JSFCore;
import com.privavik.eclipse.springhibernate.SpringIntegrationUtils;
import com.privavik.eclipse.ws.xfire.XFireProjectUtil;
import com.privavik.myeclipse.perspective.Messages;
import com.privavik.myeclipse.perspective.PerspectivePlugin;
import com.privavik.myeclipse.ui.metrics.MetricsCalculator;
import com.iw.plugins.spindle.core.TapestryCore;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.internal.core.JavaProject;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.preferences.WorkingCopyManager;

/**
 * Also implements IWorkbenchPreferencePage, so the same class can be registered as a preference
 * page; its init does nothing.
 */
public class InfoProjectPropertiesPage extends PropertyPage implements
		IWorkbenchPreferencePage {

	/**
	 * The four count labels are filled first by loadMetrics from stored values and later by the
	 * setters, always as plain text.
	 */
	private Label srcFolderCntLabel;
	private Label pkgCntLabel;
	private Label classCntLabel;
	private Label locLabel;
	/**
	 * Stays null for projects without a J2EE nature, because createDeploymentGroup is skipped for
	 * them.
	 */
	private CheckboxTableViewer deploymentsViewer;
	private Button updateBtn;
	private Label updateTime;
	/**
	 * Created on first use by getWorkingCopyManager and passed to MetricsCalculator, so the page
	 * and the calculator work through one manager.
	 */
	private WorkingCopyManager wcManager;

	public InfoProjectPropertiesPage() {
		// The page only displays information, so the Restore Defaults and Apply buttons are turned
		// off; this must happen before the controls are created.
		noDefaultAndApplyButton();
	}

	public void init(IWorkbench workbench) {
	}

	/**
	 * Each group spans both grid columns, so only the first row, caption and project name, uses
	 * the two columns side by side.
	 */
	protected Control createContents(Composite theParent) {
		Composite composite = new Composite(theParent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		composite.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		composite.setLayoutData(gd);

		Label lbl = new Label(composite, SWT.NONE);
		lbl.setText(Messages.InfoProjectPropertiesPage_label_project);

		lbl = new Label(composite, SWT.NONE);
		lbl.setText(getProjectName());

		createCapabilitiesGroup(composite);

		// Projects without the J2EE nature get no deployment group and no viewer.
		if (J2EEProjectUtil.hasJ2EENature(getProject()))
			createDeploymentGroup(composite);

		createMetricsGroup(composite);
		return composite;
	}

	private void createCapabilitiesGroup(Composite composite) {
		Group cGroup = new Group(composite, SWT.NONE);
		cGroup.setText(Messages.InfoProjectPropertiesPage_group_installedCapabilities);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		cGroup.setLayoutData(gd);
		// Three equal columns, each a two-column composite of icon and name pairs, so the nine
		// capabilities show as three columns of three.
		cGroup.setLayout(new GridLayout(3, true));

		IProject project = getProject();
		Composite comp = new Composite(cGroup, SWT.NONE);
		GridLayout gl = new GridLayout(2, false);
		comp.setLayout(gl);

		addCapability(comp, Messages.InfoProjectPropertiesPage_label_web, PerspectivePlugin
				.getDefault().getImage("icons/web_project.gif"), //$NON-NLS-1$
				J2EEProjectUtil.hasWebNature(project));
		addCapability(comp, Messages.InfoProjectPropertiesPage_label_ear, PerspectivePlugin
				.getDefault().getImage("icons/ear_project.gif"), //$NON-NLS-1$
				J2EEProjectUtil.hasEARNature(project));
		addCapability(comp, Messages.InfoProjectPropertiesPage_label_ejb, PerspectivePlugin
				.getDefault().getImage("icons/ejb_project.gif"), //$NON-NLS-1$
				J2EEProjectUtil.hasEJBNature(project));

		comp = new Composite(cGroup, SWT.NONE);
		gl = new GridLayout(2, false);
		comp.setLayout(gl);

		addCapability(comp, Messages.InfoProjectPropertiesPage_label_hibernate, PerspectivePlugin
				.getDefault().getImage("icons/custom_decoration/hibernate_small_icon.gif"), //$NON-NLS-1$
				HibernateCore.isHibernateProject(project));
		addCapability(comp, Messages.InfoProjectPropertiesPage_label_spring, PerspectivePlugin
				.getDefault().getImage("icons/spring_obj.gif"), //$NON-NLS-1$
				SpringIntegrationUtils.isSpringProject(project));
		addCapability(comp, Messages.InfoProjectPropertiesPage_label_tapestry, PerspectivePlugin
				.getDefault().getImage("icons/tapestry.gif"), //$NON-NLS-1$
				TapestryCore.hasTapestryNature(project));

		comp = new Composite(cGroup, SWT.NONE);
		gl = new GridLayout(2, false);
		comp.setLayout(gl);

		addCapability(comp, Messages.InfoProjectPropertiesPage_label_struts, PerspectivePlugin
				.getDefault().getImage("icons/custom_decoration/struts.gif"), //$NON-NLS-1$
				ProjectEclipseUtils.hasEasyStrutsNature(project));
		addCapability(comp, Messages.InfoProjectPropertiesPage_label_jsf, PerspectivePlugin
				.getDefault().getImage("icons/custom_decoration/jsf.gif"), //$NON-NLS-1$
				JSFCore.hasJSFNature(project));
		addCapability(comp, Messages.InfoProjectPropertiesPage_label_webServices, PerspectivePlugin
				.getDefault().getImage("icons/wseditor.gif"), //$NON-NLS-1$
				XFireProjectUtil.isXFireProject(project));
	}

	/**
	 * Both labels are always added and are only greyed out when the capability is absent, so every
	 * capability keeps the same place on every project.
	 */
	private void addCapability(Composite comp, String name, Image icon, boolean enabled) {
		Label iconLabel = new Label(comp, SWT.NONE);
		iconLabel.setImage(icon);
		Label nameLabel = new Label(comp, SWT.NONE);
		nameLabel.setText(name);
		iconLabel.setEnabled(enabled);
		nameLabel.setEnabled(enabled);
	}

	private void createDeploymentGroup(Composite composite) {
		Group dGroup = new Group(composite, SWT.NONE);
		dGroup.setText(Messages.InfoProjectPropertiesPage_group_deploymentOverview);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		dGroup.setLayoutData(gd);
		dGroup.setLayout(new GridLayout(1, false));

		Table table = new Table(dGroup, SWT.FULL_SELECTION | SWT.BORDER);
		gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = false;
		table.setLayoutData(gd);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		TableLayout tableLayout = new TableLayout();
		table.setLayout(tableLayout);
		// Four fixed-width columns of 20, 105, 60 and 180 pixels; the first has no header text.
		TableColumn column0 = new TableColumn(table, SWT.NONE);
		column0.setText("");
		column0.setWidth(20);
		TableColumn column1 = new TableColumn(table, SWT.NONE);
		column1.setText(Messages.InfoProjectPropertiesPage_column_server);
		column1.setWidth(105);
		TableColumn column2 = new TableColumn(table, SWT.NONE);
		column2.setText(Messages.InfoProjectPropertiesPage_column_type);
		column2.setWidth(60);
		TableColumn column3 = new TableColumn(table, SWT.NONE);
		column3.setText(Messages.InfoProjectPropertiesPage_columnLocation);
		column3.setWidth(180);

		deploymentsViewer = new CheckboxTableViewer(table);
		deploymentsViewer.setLabelProvider(new DeploymentLabelProvider(false));
		// The content provider starts with an empty list; the real data arrives with setInput
		// below.
		deploymentsViewer.setContentProvider(new ListContentProvider(deploymentsViewer,
				Collections.EMPTY_LIST));
		// getDeploymentsForProject adds its results into this list, which then becomes the viewer
		// input.
		List deployments = new ArrayList();
		IJ2EEProject prj = J2EECore.getDefault().getJ2EEProject(getProjectName());
		DeploymentManagerDialog.getDeploymentsForProject(prj, deployments);
		deploymentsViewer.setInput(deployments);
	}

	private void createMetricsGroup(Composite composite) {
		Group mGroup1 = new Group(composite, SWT.NONE);
		mGroup1.setText(Messages.InfoProjectPropertiesPage_group_javaStatistics);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		mGroup1.setLayoutData(gd);
		GridLayout gl = new GridLayout(2, false);
		// Left part holds rows of icon, caption and value; the 20-pixel spacing separates it from
		// the right part with the update time and button.
		gl.horizontalSpacing = 20;
		mGroup1.setLayout(gl);

		Composite mGroup = new Composite(mGroup1, SWT.NONE);
		mGroup.setLayout(new GridLayout(3, false));

		Label lbl = new Label(mGroup, SWT.NONE);
		lbl.setImage(JavaUI.getSharedImages().getImage(
				org.eclipse.jdt.ui.ISharedImages.IMG_OBJS_PACKFRAG_ROOT));

		lbl = new Label(mGroup, SWT.NONE);
		lbl.setText(Messages.InfoProjectPropertiesPage_label_sourceFolders);

		// Left empty here; loadMetrics fills it at the end of this method.
		srcFolderCntLabel = new Label(mGroup, SWT.NONE);

		lbl = new Label(mGroup, SWT.NONE);
		lbl.setImage(JavaUI.getSharedImages().getImage(
				org.eclipse.jdt.ui.ISharedImages.IMG_OBJS_PACKAGE));

		lbl = new Label(mGroup, SWT.NONE);
		lbl.setText(Messages.InfoProjectPropertiesPage_label_packages);

		pkgCntLabel = new Label(mGroup, SWT.NONE);

		lbl = new Label(mGroup, SWT.NONE);
		lbl.setImage(JavaUI.getSharedImages().getImage(
				org.eclipse.jdt.ui.ISharedImages.IMG_OBJS_CLASS));

		lbl = new Label(mGroup, SWT.NONE);
		lbl.setText(Messages.InfoProjectPropertiesPage_label_classesAndInterfaces);

		classCntLabel = new Label(mGroup, SWT.NONE);

		lbl = new Label(mGroup, SWT.NONE);
		lbl.setImage(PerspectivePlugin.getDefault().getImage("icons/loc.gif"));//$NON-NLS-1$

		lbl = new Label(mGroup, SWT.NONE);
		lbl.setText(Messages.InfoProjectPropertiesPage_label_linesOfCode);

		locLabel = new Label(mGroup, SWT.NONE);

		Composite uGroup = new Composite(mGroup1, SWT.NONE);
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
		updateBtn.addSelectionListener(new SelectionListener() {

			// Pressing Enter on the button is treated the same as a click.
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {
				computeMetrics();
			}
		});

		// Must run after every value label and updateTime exist, because it sets text on all of
		// them.
		loadMetrics();
	}

    /**
     * A JavaProject is unwrapped to its IProject; any other element is cast directly, so an
     * element that is neither kind raises ClassCastException.
     */
    private IProject getProject() {
        Object element = getElement();
        return (IProject) (element instanceof JavaProject
                ? ((JavaProject) element).getProject()
                : element);
    }
	
	/**
	 * Same unwrapping as getProject, but any element that is not a project yields an empty name
	 * instead of an exception.
	 */
	private String getProjectName() {
		Object element = getElement();
		if (element instanceof JavaProject)
			element = ((JavaProject) element).getProject();
		if (element instanceof IProject) {
			return ((IProject) element).getName();
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * Reads from the com.privavik.eclipse.core node in project scope through the working copy, so
	 * values the calculator may have written to that copy can show before being saved.
	 */
	private void loadMetrics() {
		IScopeContext projectScope = new ProjectScope(getProject());
		IEclipsePreferences projectNode = projectScope
				.getNode("com.privavik.eclipse.core"); //$NON-NLS-1$
		projectNode = getWorkingCopyManager().getWorkingCopy(projectNode);
		// With no node the method returns early, leaving the count labels and the update time
		// empty.
		if (projectNode == null)
			return;
		// A missing or empty sTime shows the unavailable message; otherwise the stored text is
		// passed as the only argument of the last-updated message.
		String temp = projectNode.get("sTime", "");
		if (Util.isNullOrEmpty(temp))
			updateTime.setText(Messages.InfoProjectPropertiesPage_label_lastUpdateUnavailable);
		else updateTime.setText(MessageFormat.format(Messages.InfoProjectPropertiesPage_label_date_lastUpdated, temp));
		// Each missing count falls back to the localized zero text instead of staying blank.
		temp = projectNode.get("srcCnt", Messages.InfoProjectPropertiesPage_label_zero);
		srcFolderCntLabel.setText(temp);
		temp = projectNode.get("pkgCnt", Messages.InfoProjectPropertiesPage_label_zero);
		pkgCntLabel.setText(temp);
		temp = projectNode.get("clsCnt", Messages.InfoProjectPropertiesPage_label_zero);
		classCntLabel.setText(temp);
		temp = projectNode.get("locCnt", Messages.InfoProjectPropertiesPage_label_zero);
		locLabel.setText(temp);
	}

	/**
	 * Lazily creates one manager per page, so loadMetrics and every computeMetrics run share it.
	 */
	private WorkingCopyManager getWorkingCopyManager() {
		if (wcManager == null) {
			wcManager = new WorkingCopyManager();
		}
		return wcManager;
	}

	/**
	 * Accepts either an IProject, converted through JavaMetaUtils, or an IJavaProject. A null
	 * element, any other type, or a project with no Java project does nothing, and the button
	 * stays as it was.
	 */
	protected void computeMetrics() {
		IJavaProject javaProject = null;
		Object element = getElement();
		if (element == null)
			return;
		if (element instanceof IProject)
			javaProject = JavaMetaUtils.getJavaProject((IProject) element);
		else if (element instanceof IJavaProject)
			javaProject = (IJavaProject) element;
		if (javaProject != null) {
			MetricsCalculator calc = new MetricsCalculator(javaProject, this,
					getWorkingCopyManager());
			// The calculator is scheduled instead of run inline, so this method returns before any
			// counts change.
			calc.schedule();
		}
	}

	/**
	 * Each setter shows the number as decimal text, for example 1250 becomes "1250". Like all SWT
	 * widget calls, they must run on the UI thread.
	 */
	public void setSrcFolderCount(int value) {
		srcFolderCntLabel.setText(String.valueOf(value));
	}

	public void setPkgCount(int value) {
		pkgCntLabel.setText(String.valueOf(value));
	}
	
	public void setClassCount(int value) {
		classCntLabel.setText(String.valueOf(value));
	}

	public void setLocCount(int value) {
		locLabel.setText(String.valueOf(value));
	}

	/**
	 * Uses the same last-updated message as loadMetrics, so stored and freshly computed times look
	 * the same.
	 */
	public void setUpdateTime(String time) {
		updateTime.setText(MessageFormat.format(Messages.InfoProjectPropertiesPage_label_date_lastUpdated, time));
	}
	
	/**
	 * While running, the button shows the updating text and is disabled so no second run can
	 * start; passing false restores the normal text and enables it again.
	 */
	public void setMetricsRunning(boolean running) {
		updateBtn.setText(running ? Messages.InfoProjectPropertiesPage_button_updating :
			Messages.InfoProjectPropertiesPage_button_update);
		updateBtn.setEnabled(!running);
		// When a run ends, the composite two levels up, the metrics group, is laid out again with
		// all its children, because new counts and the new time may be wider. While a run is
		// going, only the button's own composite is laid out again to fit the changed button text.
		if (!running)
			updateBtn.getParent().getParent().layout(true, true);
		else updateBtn.getParent().layout();
	}
}
