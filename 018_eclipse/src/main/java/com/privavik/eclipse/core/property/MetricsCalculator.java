/*
 * A background job that measures a Java project by building a MetricSummary tree from its source
 * roots. It then totals source folders, named packages, compilation units, lines and characters.
 * run resets the counters and builds the tree through the computeMetrics overloads. It then walks
 * the tree depth-first with incStatistics, which parses each compilation unit with the one shared
 * ASTParser. Totals go to the property page on the display thread when its control is still live,
 * and are saved as strings in project-scope preferences through the working copy manager. The
 * getters read the instance counters, which are zeroed at the start of every run.
 */
package com.privavik.eclipse.core.property;

import com.privavik.eclipse.core.CommonUI;
import com.privavik.eclipse.core.Messages;
import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.core.util.JavaMetaUIUtils;
import com.privavik.eclipse.core.util.Util;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.preferences.WorkingCopyManager;
import org.osgi.service.prefs.BackingStoreException;

/**
 * This class evaluates a java project used metrics. If available the result is saved 
 * in the InfoProjectPropertiesPage.
 *
 */
public class MetricsCalculator extends Job {
	/**
	 * DateFormat instances are not thread-safe, so this shared one is only used under its own lock
	 * in getDateString.
	 */
	private static final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL);
	private IJavaProject javaProject;
	private MetricSummary projectMetricSummary;
	private int srcFolderCnt;
	private int pkgCnt;
	private int classCnt;
	private int locCnt;
	private int charCnt;
	/**
	 * One parser is reused for every compilation unit, so setSource has to be called before each
	 * createAST.
	 */
	private ASTParser parser;
	private InfoProjectPropertiesPage infoPage;
	private WorkingCopyManager wcManager;
	
	public MetricsCalculator(IJavaProject theJavaProject, InfoProjectPropertiesPage page, 
			WorkingCopyManager manager) {
		super(Messages.MetricsCalculator_taskname_calcuatingMetrics);
		// Marks the job as user-initiated so the platform reports its progress to the user.
		setUser(true);
		this.javaProject = theJavaProject;
		this.parser = ASTParser.newParser(AST.JLS3);
		this.infoPage = page;
		this.wcManager = manager;
	}

	/**
	 * Helper method for test purpose.
	 */
	public static MetricsCalculator runTest() {
		// schedule only queues the job, so the returned calculator's counters may still be zero or
		// partial when this method returns.
		IJavaProject javaProject = JavaMetaUIUtils.getJavaProject("StatisticTest"); //$NON-NLS-1$
		MetricsCalculator calc = new MetricsCalculator(javaProject, null, new WorkingCopyManager());
		calc.schedule();
		System.out.println("done"); //$NON-NLS-1$
		return calc;
	}
	
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask(Messages.MetricsCalculator_taskname_metricCalculation, 2);
		// The page can be null, as runTest passes, so every UI update is guarded.
		if (this.infoPage != null) {
			SWTUtil.invokeOnDisplayThread(new Runnable() {
				public void run() {
					infoPage.setMetricsRunning(true);
				}
			});
		}
		// Initialize all metrics
		this.srcFolderCnt = 0;
		this.pkgCnt = 0;
		this.classCnt = 0;
		this.locCnt = 0;
		this.charCnt = 0;
		monitor.setTaskName(Messages.MetricsCalculator_taskname_traversingProjectTree);
		// First iterate the java model to calculate the result
		try {
			// A model error ends the run early: the running flag is cleared, nothing is saved, and
			// the exception's status becomes the job result.
			this.projectMetricSummary = computeMetrics(this.javaProject);
		} catch (JavaModelException e) {
			Control infoControl = this.infoPage != null ? this.infoPage.getControl() : null;
			if ((infoControl != null) && !infoControl.isDisposed()) {
				SWTUtil.invokeOnDisplayThread(new Runnable() {
					public void run() {
						infoPage.setMetricsRunning(false);
					}
				});
			}
			monitor.done();
			return e.getStatus();
		}
		monitor.setTaskName(Messages.MetricsCalculator_taskname_computingMetrics);
		// Now sum up the values using a depth first algorithm
		iterateMetricSummaryTree(projectMetricSummary);
		// One timestamp is shared by the page and the saved properties, so both show the same
		// update time.
		final Date updateDate = new Date();
		Control infoControl = this.infoPage != null ? this.infoPage.getControl() : null;
		// Skips the UI update when the page was closed while the job ran, since a disposed control
		// cannot be touched.
		if ((infoControl != null) && !infoControl.isDisposed()) {
			SWTUtil.invokeOnDisplayThread(new Runnable() {
				public void run() {
					infoPage.setSrcFolderCount(getSourceFolderCount());
					infoPage.setPkgCount(getPackageCount());
					infoPage.setClassCount(getClassCount());
					infoPage.setLocCount(getLinesOfCodeCount());
					infoPage.setUpdateTime(getDateString(updateDate));
					infoPage.setMetricsRunning(false);
				}
			});
		}
		// Runs whether or not a page is present, so the totals are persisted even from runTest.
		saveProjectProperties(updateDate);
		monitor.done();
		return StatusInfo.OK_STATUS;
	}
	
	private void saveProjectProperties(Date updateDate) {
		IScopeContext projectScope = new ProjectScope(this.javaProject.getProject());
		// The node name is a fixed literal; edits go through the manager's working copy, and a
		// null copy means nothing is stored.
		IEclipsePreferences projectNode = projectScope.getNode("com.genutiec.eclipse.core"); //$NON-NLS-1$
		projectNode = this.wcManager.getWorkingCopy(projectNode);
		if (projectNode != null) {
			// Counts are stored as decimal strings; the character total is kept only in memory and
			// is not saved.
			projectNode.put("srcCnt", Integer.toString(this.srcFolderCnt)); //$NON-NLS-1$
			projectNode.put("pkgCnt", Integer.toString(this.pkgCnt)); //$NON-NLS-1$
			projectNode.put("clsCnt", Integer.toString(this.classCnt)); //$NON-NLS-1$
			projectNode.put("locCnt", Integer.toString(this.locCnt)); //$NON-NLS-1$
			projectNode.put("sTime", MetricsCalculator.getDateString(updateDate)); //$NON-NLS-1$
			try {
				// A failed flush is logged rather than thrown, so the job still returns OK.
				projectNode.flush();
			} catch (BackingStoreException e) {
				CommonUI.getDefault().log("Could not save project metrics", e); //$NON-NLS-1$
			}
		}
	}

	private static String getDateString(Date date) {
		synchronized (dateFormat) {
			return dateFormat.format(date);
		}
	}

	public int getSourceFolderCount() {
		return this.srcFolderCnt;
	}

	public int getPackageCount() {
		return this.pkgCnt;
	}

	public int getClassCount() {
		return this.classCnt;
	}

	public int getLinesOfCodeCount() {
		return this.locCnt;
	}
	
	public int getTotalCharsCount() {
		return this.charCnt;
	}
		
	/**
	 * A depth first search although for a java model a breadth first or width first search would make more sense 
	 * to access the source file independend of the source folder.
	 * @param theMetricSummary
	 */
	void iterateMetricSummaryTree(MetricSummary theMetricSummary) {
		// A node is counted before its children, so each element of the tree is counted exactly
		// once.
		incStatistics(theMetricSummary);
		if (!theMetricSummary.hasChildren())
			return;
		ArrayList metricSummaries = theMetricSummary.getChildren();
		for (Iterator iter = metricSummaries.iterator(); iter.hasNext();) {
			MetricSummary metricSummary = (MetricSummary) iter.next();
			iterateMetricSummaryTree(metricSummary);
		}
	}
	
	/**
	 * Only the three cases below change counters; any other summary type, such as the project
	 * root, adds nothing.
	 */
	void incStatistics(MetricSummary theMetricSummary) {
		switch (theMetricSummary.getType()) {
			case 4: { // compilation unit
				this.classCnt++;
				try {
					ICompilationUnit icompUnit = (ICompilationUnit)theMetricSummary.getJavaElement();
					this.parser.setSource(icompUnit);
					// A null monitor is passed, so parsing reports no progress of its own.
					ASTNode node = parser.createAST(null);
					if (node instanceof CompilationUnit) {
						CompilationUnit compUnit = (CompilationUnit)node;
						int len = compUnit.getLength();
						charCnt += len;
						int loc = compUnit.getLineNumber(len-1);
						locCnt += loc;
					}
				}
				catch (Exception e) {
					// A failed cast or parse skips only this unit's lines and characters; its
					// class count was already added.
					e.printStackTrace();
				}
				break;
			}
			case 2: { // source folder
				this.srcFolderCnt++;
				break;
			}
			case 3: { // package
				// The default package has an empty name; a root holding the default package plus
				// com and com.x adds 2.
				IPackageFragment fragment = (IPackageFragment)theMetricSummary.getJavaElement();
				String name = fragment.getElementName();
				// Only non default packages should be counted
				if (!Util.isNullOrEmpty(name))
					this.pkgCnt++;
				break;
			}
		}
	}
	
	/**
	 * Only source roots are walked, so jars and binary roots add nothing. A model error stops the
	 * scan and is thrown.
	 */
	MetricSummary computeMetrics(IJavaProject theJavaProject) throws JavaModelException {
		MetricSummary metricSummary = new MetricSummary(theJavaProject);
		// Roots are taken in the order the project reports them, and each source root becomes one
		// child of the project node.
		IPackageFragmentRoot[] fragmentRoots = theJavaProject.getPackageFragmentRoots();
		for (int i = 0; i < fragmentRoots.length; i++) {
			MetricSummary childMetricSummary = null;
			IPackageFragmentRoot root = fragmentRoots[i];
			if (root.getKind() == IPackageFragmentRoot.K_SOURCE) {
				childMetricSummary = computeMetrics(root);
				metricSummary.addChild(childMetricSummary);
			}
		}
		return metricSummary;
	}
	
	MetricSummary computeMetrics(IPackageFragmentRoot thePkgFragmentRoot) throws JavaModelException {
		MetricSummary metricSummary = new MetricSummary(thePkgFragmentRoot);
		// Children of a root are normally package fragments; compilation units are also handled,
		// and any other element type yields no child.
		IJavaElement[] elements = thePkgFragmentRoot.getChildren();
		for (int i = 0; i < elements.length; i++) {
			MetricSummary childMetricSummary = null;
			IJavaElement element = elements[i];
			switch (element.getElementType()) {
				case IJavaElement.COMPILATION_UNIT: {
					childMetricSummary = computeMetrics((ICompilationUnit)element);
					break;
				}	
				case IJavaElement.PACKAGE_FRAGMENT: {
					childMetricSummary = computeMetrics((IPackageFragment)element);
					break;
				}	
			}
			if (childMetricSummary != null)
				metricSummary.addChild(childMetricSummary);
		}
		return metricSummary;
	}

	MetricSummary computeMetrics(IPackageFragment thePkgFragment) throws JavaModelException {
		MetricSummary metricSummary = new MetricSummary(thePkgFragment);
		IJavaElement[] elements = thePkgFragment.getChildren();
		for (int i = 0; i < elements.length; i++) {
			MetricSummary childMetricSummary = null;
			IJavaElement element = elements[i];
			switch (element.getElementType()) {
				// Class files are skipped, so binaries inside a source package contribute nothing.
				case IJavaElement.CLASS_FILE: {
					break;
				}	
				case IJavaElement.COMPILATION_UNIT: {
					childMetricSummary = computeMetrics((ICompilationUnit)element);
					break;
				}	
				case IJavaElement.PACKAGE_FRAGMENT: {
					childMetricSummary = computeMetrics((IPackageFragment)element);
					break;
				}	
			}
			if (childMetricSummary != null)
				metricSummary.addChild(childMetricSummary);
		}
		return metricSummary;
	}
	
	MetricSummary computeMetrics(ICompilationUnit theCompilationUnit) throws JavaModelException {
		// A compilation unit is a leaf with no children; its measurements are taken later in
		// incStatistics.
		return new MetricSummary(theCompilationUnit);
	}
	
}
