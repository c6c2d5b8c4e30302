package com.privavik.myeclipse.ui.metrics;

import com.privavik.myeclipse.perspective.PerspectivePlugin;
import com.privavik.myeclipse.ui.properties.InfoProjectPropertiesPage;

import java.text.DateFormat;
import java.util.Date;

import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.preferences.WorkingCopyManager;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Counts a Java project's source folders, named packages, compilation units and lines of code (the line of a unit's
 * last character), shows them on the project's Info page and keeps them in the project's preferences (node
 * com.privavik.eclipse.core, keys srcCnt, pkgCnt, clsCnt, locCnt and sTime), where the page reads them.
 */
public class MetricsCalculator extends Job {

	private static final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL);

	private final IJavaProject javaProject;
	private final InfoProjectPropertiesPage infoPage;
	private final WorkingCopyManager wcManager;
	private int srcFolderCnt, pkgCnt, classCnt, locCnt;

	public MetricsCalculator(IJavaProject javaProject, InfoProjectPropertiesPage page, WorkingCopyManager manager) {
		super("Calculating project metrics"); //$NON-NLS-1$
		setUser(true);
		this.javaProject = javaProject;
		this.infoPage = page;
		this.wcManager = manager;
	}

	public int getSourceFolderCount() { return srcFolderCnt; }
	public int getPackageCount() { return pkgCnt; }
	public int getClassCount() { return classCnt; }
	public int getLinesOfCodeCount() { return locCnt; }

	protected IStatus run(IProgressMonitor monitor) {
		onPage(new Runnable() {
			public void run() {
				infoPage.setMetricsRunning(true);
			}
		});
		srcFolderCnt = pkgCnt = classCnt = locCnt = 0;
		try {
			count(monitor);
		} catch (JavaModelException e) {
			PerspectivePlugin.getDefault().log("Could not calculate the project metrics", e); //$NON-NLS-1$
			endRunning();
			monitor.done();
			return e.getStatus();
		}
		if (monitor.isCanceled()) {
			endRunning();
			monitor.done();
			return Status.CANCEL_STATUS;
		}
		final String time;
		synchronized (dateFormat) {
			time = dateFormat.format(new Date());
		}
		onPage(new Runnable() {
			public void run() {
				infoPage.setSrcFolderCount(srcFolderCnt);
				infoPage.setPkgCount(pkgCnt);
				infoPage.setClassCount(classCnt);
				infoPage.setLocCount(locCnt);
				infoPage.setUpdateTime(time);
				infoPage.setMetricsRunning(false);
			}
		});
		save(time);
		monitor.done();
		return Status.OK_STATUS;
	}

	/** Only source folders count; class files in them do not. */
	void count(IProgressMonitor monitor) throws JavaModelException {
		for (IPackageFragmentRoot root : javaProject.getPackageFragmentRoots()) {
			if (root.getKind() != IPackageFragmentRoot.K_SOURCE)
				continue;
			srcFolderCnt++;
			for (IJavaElement element : root.getChildren()) {
				if (monitor.isCanceled())
					return;
				IPackageFragment fragment = (IPackageFragment) element;
				if (fragment.getElementName().length() > 0)
					pkgCnt++;
				for (ICompilationUnit unit : fragment.getCompilationUnits()) {
					classCnt++;
					locCnt += lines(unit.getSource());
				}
			}
		}
	}

	/** The line of the last character: "a\nb\n" has 2. */
	static int lines(String source) {
		if (source == null || source.length() == 0)
			return 0;
		int n = 1;
		for (int i = 0; i < source.length() - 1; i++)
			if (source.charAt(i) == '\n')
				n++;
		return n;
	}

	private void endRunning() {
		onPage(new Runnable() {
			public void run() {
				infoPage.setMetricsRunning(false);
			}
		});
	}

	/** The page may have closed while the job ran: then only the preferences get the values. */
	private void onPage(final Runnable runnable) {
		if (infoPage == null)
			return;
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				Control control = infoPage.getControl();
				if (control != null && !control.isDisposed())
					runnable.run();
			}
		});
	}

	private void save(String time) {
		IEclipsePreferences node = new ProjectScope(javaProject.getProject()).getNode("com.privavik.eclipse.core"); //$NON-NLS-1$
		if (wcManager != null)
			node = wcManager.getWorkingCopy(node);
		if (node == null)
			return;
		node.put("srcCnt", Integer.toString(srcFolderCnt)); //$NON-NLS-1$
		node.put("pkgCnt", Integer.toString(pkgCnt)); //$NON-NLS-1$
		node.put("clsCnt", Integer.toString(classCnt)); //$NON-NLS-1$
		node.put("locCnt", Integer.toString(locCnt)); //$NON-NLS-1$
		node.put("sTime", time); //$NON-NLS-1$
		try {
			node.flush();
		} catch (BackingStoreException e) {
			PerspectivePlugin.getDefault().log("Could not save the project metrics", e); //$NON-NLS-1$
		}
	}
}
