/*
 * A combo field for picking a Hibernate dialect, with a Search button that finds dialect classes
 * on the project's libraries. A search builds a list of JAR URLs from three sources: the Hibernate
 * library module's own JAR, any support library paths, and the project's resolved library entries
 * other than the JRE container. It then loads the base Dialect class through a URL class loader,
 * collects every class assignable to it, reduces and sorts the names, and shows them in a
 * selection dialog. The found list and the set of JAR names already added are cached between
 * searches. Changing the support paths or project details, passing clearCache, or a failed or
 * cancelled search clears them.
 */
package com.privavik.eclipse.springhibernate.wizard;

import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.core.librarymgmt.MEClasspathContainerManager;
import com.privavik.eclipse.core.librarymgmt.Module;
import com.privavik.eclipse.core.librarymgmt.ModuleManager;
import com.privavik.eclipse.springhibernate.Messages;
import com.privavik.eclipse.springhibernate.SpringHibernatePlugin;
import com.privavik.eclipse.sqlexplorer.utils.HibernateDialectUtils;
import com.privavik.eclipse.sqlexplorer.utils.MyURLClassLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.core.JavaProject;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class HibernateDialectDialogField extends ComboDialogField {

    private IJavaProject javaProject;
    /**
     * Chooses between the Hibernate 3 and 2 layouts: the org.hibernate or net.sf.hibernate dialect
     * base class, hibernate3.jar or hibernate2.jar, and module version 3.0 or 2.1.
     */
    private boolean hib3;
    /**
     * File names of JARs already handled in this cache period; used to skip a second JAR with the
     * same name.
     */
    private HashSet libSet;
    /**
     * Sorted dialect class names from the last successful search; null means the next search must
     * scan again.
     */
    private List dialectList;
    /**
     * External combo; when set, a search returns the new item list instead of updating this
     * field's own combo.
     */
    private CCombo combo;
    private List supportLibPaths;

    public HibernateDialectDialogField(int flags, IJavaProject javaProject, boolean hib3) {
        this(flags, javaProject, hib3, null);
    }

    public HibernateDialectDialogField(int flags, IJavaProject javaProject, boolean hib3, CCombo control) {
        super(flags);
        this.javaProject = javaProject;
        this.hib3 = hib3;
        combo = control;
        libSet = new HashSet();
    }

    /**
     * Only library entries are used; project, source, variable and container entries are skipped.
     */
    private void addToURLList(List urlList, IClasspathEntry[] classPathEntries) {

        IPath javaProjectPath = javaProject.getPath();
        for (int i = 0; i < classPathEntries.length; i++) {
            int cpKind = classPathEntries[i].getEntryKind();
            if (cpKind == IClasspathEntry.CPE_LIBRARY) {
                IPath path = classPathEntries[i].getPath();
                addPathToURLList(urlList, path, javaProjectPath);
            }
        }
    }

    private void addToURLList(List urlList, List paths) {

        IPath javaProjectPath = javaProject.getPath();
        for (Iterator iter = paths.iterator(); iter.hasNext();) {
            IPath path = (IPath) iter.next();
            addPathToURLList(urlList, path, javaProjectPath);
        }
    }

    /**
     * path should never contain source path entries
     * 
     * @param urlList
     * @param path
     * @param javaProjectPath
     */
    private void addPathToURLList(List urlList, IPath path, IPath javaProjectPath) {

        // non absolute path start with either the project path
        // or the source path
        if (javaProjectPath != null && javaProjectPath.isPrefixOf(path)) {
            // if path starts with project path
            // remove project path from path
            path = path.removeFirstSegments(1);
            // to make absolute prepend project location path to path
            path = javaProject.getResource().getLocation().append(path);
        }
        // first, check for processed path
        String fileName = path.lastSegment();
        if (libSet.add(fileName)) {
            File file = path.toFile();
            if (file != null && file.exists()) {
                // then, add to url list
                try {
                    urlList.add(file.toURL());
                } catch (MalformedURLException e) {
                    // should never occur
                    SpringHibernatePlugin.getDefault().log("Could not parse classpath URL", e);
                }
            }
        }
    }

    /**
     * Adds only the matching hibernate JAR from the library module container. A null project path
     * means the container paths are used as they stand.
     */
    private void loadDialectClass(List urlList, String dClass) {

        // could be a better method, but let's reduce the search to hibernate
        // library if present in the target classpath
        Module module = getHibernateModule(hib3);
        if (module != null) {
            // Starts at attempt 1, so doLoad makes up to three lookups with two one-second waits
            // before giving up with null.
            IClasspathContainer container = doLoad(module.getMeLibraryId(), 1);
            IClasspathEntry[] classPathEntries = container == null ? new IClasspathEntry[0] : container.getClasspathEntries();
            for (int i = 0; i < classPathEntries.length; i++) {
                int cpKind = classPathEntries[i].getEntryKind();
                if (cpKind == IClasspathEntry.CPE_LIBRARY) {
                    IPath path = classPathEntries[i].getPath();
                    if (isHibernateJar(path.lastSegment())) {
                        addPathToURLList(urlList, path, null);
                    }
                }
            }
        } else {
            SpringHibernatePlugin.getDefault().log("Could not load Hibernate library module");
        }
    }

    private boolean isHibernateJar(String fileName) {
        // For hib3 the match is "hibernate3.jar"; the comparison ignores case, so "Hibernate3.JAR"
        // matches too.
        String match = new StringBuffer("hibernate").append(hib3 ? "3" : "2").append(".jar").toString();
        return match.equalsIgnoreCase(fileName);
    }

    public String[] searchButtonPressed() {
        return searchButtonPressed(false);
    }

    /**
     * Returns a new item list only when an external combo is set and a dialect not already listed
     * was chosen; otherwise returns null after updating this field directly or doing nothing.
     */
    public String[] searchButtonPressed(boolean clearCache) {
        // cache for the same project
        if (clearCache) {
            clearCache();
        }

        if (dialectList == null) {
            try {
                // The search runs forked and cancellable. Its task total of 5 is used up as 1
                // after the library step, 1 after the build path step and 3 after the class scan.
                new ExtendedProgressMonitorDialog(null).run(true, true, new IRunnableWithProgress() {
                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        List urlList = new ArrayList();

                        // load all (ONLY) the dialects that implement the
                        // Dialect interface
                        String dClass = hib3 ? "org.hibernate.dialect.Dialect" : "net.sf.hibernate.dialect.Dialect";

                        monitor.beginTask(Messages.HibernateDialectDialogField_message_Searching_for_custom_Hibernate_dialects, 5);

                        // then load hibernate library classes
                        loadDialectClass(urlList, dClass);
                        if (supportLibPaths != null) {
                            monitor.subTask(Messages.HibernateDialectDialogField_message_Searching_ME_libraries);
                            addToURLList(urlList, supportLibPaths);
                        }

                        monitor.worked(1);
                        // Cancelling throws InterruptedException, which the outer catch turns into
                        // a cleared cache and a null result.
                        if (monitor.isCanceled()) {
                            throw new InterruptedException();
                        }

                        monitor.subTask(Messages.HibernateDialectDialogField_message_Searching_project_buildpath);
                        // load current library of the current project
                        try {
                            HashMap mmap = new HashMap();
                            // The filled map is looked up by each resolved entry's path. Entries
                            // without a mapping are dropped, and entries whose mapped path ends in
                            // the JRE container id are excluded so JRE JARs are not scanned.
                            // Each raw entry is resolved on its own so that mmap maps the resolved
                            // paths to their raw entry (JDT no longer fills such a map).
                            List resolved = new ArrayList();
                            IClasspathEntry[] rawEntries = javaProject.getRawClasspath();
                            for (int r = 0; r < rawEntries.length; r++) {
                                IClasspathEntry[] fromRaw = ((JavaProject) javaProject).resolveClasspath(new IClasspathEntry[] { rawEntries[r] });
                                for (int k = 0; k < fromRaw.length; k++) {
                                    mmap.put(fromRaw[k].getPath(), rawEntries[r]);
                                    resolved.add(fromRaw[k]);
                                }
                            }
                            IClasspathEntry[] entries = (IClasspathEntry[]) resolved.toArray(new IClasspathEntry[resolved.size()]);
                            // filter JRE container entries
                            List newEntries = new ArrayList();
                            for (int i = 0; i < entries.length; i++) {
                                // Each resolved entry is kept only if mmap maps it to a raw entry
                                // whose path does not end in the JRE container id.
                                IClasspathEntry entry = (IClasspathEntry) mmap.get(entries[i].getPath());
                                if (entry != null) {
                                    IPath path = entry.getPath();
                                    if (path != null && !"org.eclipse.jdt.launching.JRE_CONTAINER".equals(path.lastSegment())) {
                                        newEntries.add(entries[i]);
                                    }
                                }
                            }
                            entries = (IClasspathEntry[]) newEntries.toArray(new IClasspathEntry[newEntries.size()]);
                            addToURLList(urlList, entries);
                        } catch (JavaModelException e1) {
                            SpringHibernatePlugin.getDefault().log("Could not obtain project classpath", e1);
                        }
                        monitor.worked(1);
                        if (monitor.isCanceled()) {
                            throw new InterruptedException();
                        }

                        URL[] urls = (URL[]) urlList.toArray(new URL[urlList.size()]);
                        // Only JARs gathered above are visible to this loader, so dialects
                        // elsewhere are not found.
                        MyURLClassLoader urlCL = new MyURLClassLoader(urls);
                        try {
                            monitor.subTask(Messages.HibernateDialectDialogField_message_Searching_for_dialect_classes);
                            Class dialectClass = urlCL.loadClass(dClass);
                            Class[] assignable = urlCL.getAssignableClasses(dialectClass, monitor);
                            monitor.worked(3);
                            // post-process to reduce number of found dialects
                            dialectList = HibernateDialectUtils.getExclusiveDialects(assignable, hib3);
                            Collections.sort(dialectList, String.CASE_INSENSITIVE_ORDER);
                            monitor.done();
                        } catch (ClassNotFoundException e1) {
                            SpringHibernatePlugin.getDefault().log("Hibernate dialect class not found", e1);
                            // A missing base Dialect class leaves dialectList null, which leads to
                            // the no-dialects message below.
                            clearCache();
                        } catch (IOException e) {
                            SpringHibernatePlugin.getDefault().log(e);
                            clearCache();
                        }
                    }
                });
            } catch (InvocationTargetException e2) {
                SpringHibernatePlugin.getDefault().log(e2);
                return null;
            } catch (InterruptedException e2) {
                clearCache();
                return null;
            }
        }
        // An empty or failed result shows an information dialog instead of the selection dialog.
        if (dialectList != null && !dialectList.isEmpty()) {
            DialectSelectionDialog dialog = new DialectSelectionDialog(null, dialectList);
            if (dialog.open() == Window.OK) {
                String dialect = dialog.getSelectedDialect();
                if (dialect != null) {
                    String[] items = combo == null ? getItems() : combo.getItems();
                    // The chosen name is appended only if the combo lacks it; an already listed
                    // dialect changes nothing.
                    List dialectList = new ArrayList(Arrays.asList(items));
                    if (!dialectList.contains(dialect)) {
                        dialectList.add(dialect);
            	        items = (String[])dialectList.toArray(new String[dialectList.size()]);
            			if (combo != null) {
            			    // returns the new list to be set on the combo
            				return items;
            			}
                        // Without an external combo the field's own items are replaced and the new
                        // dialect is selected.
                        setItems(items);
                        setText(dialect);
                    }
                }
            }
        } else {
            MessageDialog
                .openInformation(null, Messages.HibernateDialectDialogField_message_No_Custom_Dialects_Found,
                Messages.HibernateDialectDialogField_message_An_error_occured_or_no_custom_dialects_were_found_Please_check_your_error_log_for_errors);
        }
        return null;
    }

    /**
     * Tries to load the library container 3 times retrying at 1 second
     * intervals if the container does not resolve immediately
     * 
     * @param containerName
     * @param attempts
     * @return
     */
    protected IClasspathContainer doLoad(final String containerName, int attempts) {
        try {
            final IJavaProject dummyProject = MEClasspathContainerManager.getPlaceholderProject();

            // resolve the container against a shared placeholder project
            IClasspathContainer cpContainer = JavaCore.getClasspathContainer(new Path(containerName), dummyProject);
            // Retries by recursion, adding one to attempts each time, until a container is found
            // or attempts reaches 3.
            if (cpContainer == null && attempts < 3) {
                // wait and retry a few times
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // in case we're interrupted just skip waiting
                }
                attempts++;
                cpContainer = doLoad(containerName, attempts);
            }
            return cpContainer;
        } catch (JavaModelException ex) {
            PrivavikPlugin.getLocalDefault().log("Error encountered MELibraryFieldEditor#doLoad", ex);
            return null;
        }
    }

    /**
     * New paths change which JARs are searched, so the cached results are dropped.
     */
    public void setSupportLibPaths(List paths) {
        supportLibPaths = paths;
 
        clearCache();
    }

    /**
     * Lays out the label and combo followed by a search button.
     */
    public Control[] doFillIntoGrid(Composite parent, int nColumns) {
        // Uses three columns: label, combo and a Search button; only the label and combo are
        // returned.
        assertEnoughColumns(nColumns);

        Label label = getLabelControl(parent);
        label.setLayoutData(gridDataForLabel(1));
        Combo combo = getComboControl(parent);
        combo.setLayoutData(gridDataForCombo(1));

        Button button = new Button(parent, SWT.NONE);
        button.setText(Messages.HibernateDialectDialogField_button_Search);
        GridData gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = false;
        button.setLayoutData(gd);
        button.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                // The return value is ignored here, which fits the case where no external combo is
                // set and the field updates itself.
                searchButtonPressed();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }
        });

        return new Control[] { label, combo };
    }

    /**
     * Matches the three controls laid out by doFillIntoGrid.
     */
    public int getNumberOfControls() {
        return 3;
    }

    /**
     * Takes the first module registered for the Hibernate library id at version 3.0 or 2.1.
     */
    public Module getHibernateModule(boolean hibernate3) {
        if (hibernate3) {
            return ModuleManager.getModules("com.privavik.eclipse.hibernate", "3.0")[0];
        }
        return ModuleManager.getModules("com.privavik.eclipse.hibernate", "2.1")[0];
    }

    /**
     * A new project or Hibernate version changes the classpath and base class, so the cache is
     * cleared.
     */
    public void updateProjectDetails(boolean hib3, IJavaProject javaProject) {
        this.javaProject = javaProject;
        this.hib3 = hib3;
        clearCache();
    }

    private void clearCache() {
        libSet.clear();
        dialectList = null;
    }

    private class ExtendedProgressMonitorDialog extends ProgressMonitorDialog {

        public ExtendedProgressMonitorDialog(Shell parent) {
            super(parent);
        }

        /**
         * Adds a wrapping note below the progress message that spans two grid columns.
         */
        protected Control createMessageArea(Composite composite) {
            super.createMessageArea(composite);
            Label label = new Label(composite, SWT.WRAP);
            label
                .setText(Messages.HibernateDialectDialogField_label_The_dialect_search_is_currently_limited_to_JAR_files_on_your_project_s_buildpath);
            LayoutUtil.setHorizontalSpan(label, 2);
            return composite;
        }
    }

    /**
     * Lists the found dialect names; a double-click works the same as OK.
     */
    private class DialectSelectionDialog extends TitleAreaDialog implements IDoubleClickListener {

        private List dialects;
        private TableViewer viewer;
        private String selectedDialect;

        public DialectSelectionDialog(Shell parentShell, List dialects) {
            super(parentShell);
            this.dialects = dialects;
        }

        protected Control createDialogArea(Composite parent) {
            getShell().setText(Messages.HibernateDialectDialogField_windowTitle_Custom_Hibernate_Dialect);
            setTitle(Messages.HibernateDialectDialogField_title_Select_Custom_Hibernate_Dialect);
            Composite contents = (Composite) super.createDialogArea(parent);
            contents.setLayout(new GridLayout(1, false));

            viewer = new TableViewer(parent, SWT.FULL_SELECTION | SWT.BORDER);
            viewer.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
            viewer.add((String[]) dialects.toArray(new String[dialects.size()]));
            viewer.addDoubleClickListener(this);

            return contents;
        }

        public String getSelectedDialect() {
            return selectedDialect;
        }

        /**
         * Stores the first selected name before closing, or null if nothing is selected; the
         * caller then skips adding anything.
         */
        protected void okPressed() {
            StructuredSelection selection = (StructuredSelection) viewer.getSelection();
            selectedDialect = (String) selection.getFirstElement();
            super.okPressed();
        }

        public void doubleClick(DoubleClickEvent event) {
            okPressed();
        }
    }

}
