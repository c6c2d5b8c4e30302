/*
 * Builds the form section for a JDBC driver connection and keeps its widgets and the shared
 * `_config` model in step. Each text entry writes its edits straight into `_config`. Picking or
 * creating a connection profile fills `_config` from the SQL explorer profile and driver models.
 * `update()` queues a refresh on the display thread that copies `_config` back into the widgets,
 * and that refresh does nothing until `createContents` has run. The static `installJdbcDriverLibs`
 * overloads choose a library folder, find the profile's driver jars, ask about name collisions and
 * hand the copy to `HibernateConfigurationInstaller`.
 */
package com.privavik.eclipse.hibernate.ui;

import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.builder.HibernateConfigurationInstaller;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.editors.FormEntryAdapter;
import com.privavik.eclipse.hibernate.editors.HibernateConfigFormPage;
import com.privavik.eclipse.hibernate.util.HibernateUtils;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.j2eedt.core.J2EEProjectUtil;
import com.privavik.eclipse.springhibernate.wizard.HibernateDialectDialogField;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile;
import com.privavik.eclipse.sqlexplorer.wizards.DatabaseDriverWizard;

import java.lang.reflect.InvocationTargetException;
import java.sql.Driver;
import java.util.Arrays;
import java.util.List;

import net.sourceforge.dorlaria.fw.sql.ISQLDriver;
import net.sourceforge.dorlaria.fw.util.ObjectCacheChangeEvent;
import net.sourceforge.dorlaria.fw.util.ObjectCacheChangeListener;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * Form part implementation for defining JDBC driver based connections.
 */
public class DriverDetailsPage extends ConnectionDetailsPage {

  /**
   * Profile combo. Its items are the explorer profile names after a leading empty item, and its
   * button opens the new-profile wizard.
   */
  private FormEntry _jdbcProfileEntry;

  private FormEntry _jdbcUrlEntry;

  private FormEntry _jdbcDriverEntry;

  private FormEntry _jdbcUsernameEntry;

  private FormEntry _jdbcPasswordEntry;
  
  /**
   * Dialect combo. Its items come either from the dialect search button or, when the combo is
   * still empty at refresh, from `HibernateUtils.getHibernateDialects`.
   */
  private FormEntry _jdbcDialectEntry;

  /**
   * Helper wrapped around the dialect combo. It is created in `createDialectEntry` only after that
   * combo exists, and it serves the search button.
   */
  private HibernateDialectDialogField _dialectDialogField;

  /**
   * Hidden whenever the stored profile name is empty, since copying jars needs a profile whose
   * driver lists the jar files.
   */
  private Hyperlink _copyJarsLink;
  
  /**
   * Registered on the explorer profile cache in `createProfileEntry` and removed in `dispose`.
   * Each add or remove rebuilds the combo items and reselects the name held in `_config`.
   */
  private ObjectCacheChangeListener _cacheListener;
  
  public DriverDetailsPage(HibernateConfigFormPage page) {
    super(page);
  }

  /**
   * The order of the create calls sets the row order in the three-column grid. `_controlCreated`
   * is set last, so a refresh queued before this point returns without touching the widgets.
   */
  public void createContents(final Composite parent) {
    GridLayout glayout = new GridLayout();
    glayout.marginHeight = 2;
    glayout.marginWidth = 2;
    glayout.verticalSpacing = 7;
    glayout.numColumns = 3;
    parent.setLayout(glayout);

    createProfileEntry(parent);
    createUrlEntry(parent);
    createDriverEntry(parent);
    createUsernameEntry(parent);
    createPasswordEntry(parent);
    createDialectEntry(parent);
    createSeparator(parent);
    createCopyJarsHyperlink(parent);

    // `FormToolkit` draws borders for the flat form controls placed in `parent`.
    _page.getToolkit().paintBordersFor(parent);
    _controlCreated = true;
  }

  private void createProfileEntry(final Composite parent) {
    _jdbcProfileEntry = new FormEntry(parent, _page.getToolkit(),
        Messages.DriverDetailsPage_label_db_connect_profile,
        Messages.DriverDetailsPage_tooltip_db_explorer_profile, new String[0],
        Messages.common_button_new);
    _jdbcProfileEntry.setFormEntryListener(new FormEntryAdapter() {
      public void browseButtonSelected(FormEntry entry) {
        createNewConnectionProfile(parent);
      }
    });
    // The cast relies on the entry having been built with an item array, which gives it a combo
    // control.
    final CCombo profileCombo = (CCombo) _jdbcProfileEntry.getControl();
    profileCombo.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        // Choosing the leading empty item gives "". `updateProfileData` then stores an empty name,
        // finds no profile and leaves the other fields as they were, and the copy link is hidden.
        String selected = profileCombo.getItem(profileCombo.getSelectionIndex());
        updateProfileData(selected);
        _copyJarsLink.setVisible(!Util.isNullOrEmpty(selected));
      }
    });

    // Both events rebuild from the name in `_config` rather than the combo text, so the current
    // selection survives the list changing.
    _cacheListener = new ObjectCacheChangeListener() {
      public void objectAdded(ObjectCacheChangeEvent e) {
        String profile = Util.trimString(_config.getName());
        updateProfileEntry(profile);
      }

      public void objectRemoved(ObjectCacheChangeEvent e) {
        String profile = Util.trimString(_config.getName());
        updateProfileEntry(profile);
      }
    };
    //listen to DB explorer node changes
    SQLExplorerPlugin.getDefault().getDataCache().addProfilesListener(_cacheListener);
  }

  private void createUrlEntry(Composite parent) {
    _jdbcUrlEntry = new FormEntry(parent, _page.getToolkit(),
        Messages.DataSourceDetailsPage_label_url,
        Messages.DriverDetailsPage_tooltip_jdbc_url, 4);
    _jdbcUrlEntry.setFormEntryListener(new FormEntryAdapter() {
      public void textValueChanged(FormEntry entry) {
        _config.setUrl(entry.getValue());
      }
    });
  }

  private void createDriverEntry(final Composite parent) {
    _jdbcDriverEntry = new FormEntry(parent, _page.getToolkit(),
        Messages.DriverDetailsPage_label_driver,
        Messages.DriverDetailsPage_tooltip_driver,
        Messages.common_button_browse);
    _jdbcDriverEntry.setFormEntryListener(new FormEntryAdapter() {
      // Every text change is written to `_config` at once, so the model can hold a half-typed
      // class name until editing stops.
      public void textValueChanged(FormEntry entry) {
        _config.setClassName(entry.getValue());
      }

      public void browseButtonSelected(FormEntry entry) {
        // A null result leaves both `_config` and the text entry unchanged.
        IType driver = selectImplementationClass(parent,
            Driver.class.getName(),
            Messages.DriverDetailsPage_dialog_title_select_jdbc_driver,
            Messages.DriverDetailsPage_dialog_message_select_jdbc_driver);
        if (driver != null) {
          // Writes both the model and the visible text, so the two agree whether or not `setValue`
          // fires `textValueChanged`.
          _config.setClassName(driver.getFullyQualifiedName());
          _jdbcDriverEntry.setValue(driver.getFullyQualifiedName());
        }
      }
    });
  }

  private void createUsernameEntry(Composite parent) {
    _jdbcUsernameEntry = new FormEntry(parent, _page.getToolkit(),
        Messages.DataSourceDetailsPage_label_username,
        Messages.DataSourceDetailsPage_tooltip_username, 4);
    _jdbcUsernameEntry.setFormEntryListener(new FormEntryAdapter() {
      public void textValueChanged(FormEntry entry) {
        _config.setUsername(entry.getValue());
      }
    });
  }

  private void createPasswordEntry(Composite parent) {
    _jdbcPasswordEntry = new FormEntry(parent, _page.getToolkit(),
        Messages.DataSourceDetailsPage_label_password,
        Messages.DataSourceDetailsPage_tooltip_password, SWT.SINGLE | SWT.PASSWORD);
    _jdbcPasswordEntry.setFormEntryListener(new FormEntryAdapter() {
      public void textValueChanged(FormEntry entry) {
        _config.setPassword(entry.getValue());
      }
    });
  }

  private void createDialectEntry(Composite parent) {
    _jdbcDialectEntry = new FormEntry(parent, _page.getToolkit(),
    		Messages.DataSourceDetailsPage_label_dialect,
    		Messages.DataSourceDetailsPage_tooltip_dialect,
        new String[0], Messages.DataSourceDetailsPage_button_search);
    _jdbcDialectEntry.setFormEntryListener(new FormEntryAdapter() {
      public void textValueChanged(FormEntry entry) {
        _config.setDialect(entry.getValue());
      }
      
      public void browseButtonSelected(FormEntry entry) {
        // On a non-null result the combo items are replaced by the returned list and its last
        // element is selected.
        String[] dialectList = _dialectDialogField.searchButtonPressed(true);
        if (dialectList != null) {
          _jdbcDialectEntry.setItems(dialectList);
          _jdbcDialectEntry.setValue(dialectList[dialectList.length - 1]);
        }
      }
    });
    // The project's Java project and the Hibernate 3 flag are passed to the dialect helper; the
    // combo it receives must already exist, which is why this runs after the entry is built.
    IProject project = _page.getProject();
    IJavaProject javaProject = Util.getJavaProject(project);
    boolean hib3 = HibernateUtils.isHibernate3Project(project, _page);
    _dialectDialogField = new HibernateDialectDialogField(
        SWT.NONE, javaProject, hib3,
        (CCombo) _jdbcDialectEntry.getControl());
  }

  private void createSeparator(Composite parent) {
    Label separator = _page.getToolkit().createSeparator(parent, SWT.NONE);
    separator.setForeground(_page.getToolkit().getColors().getColor(
        "org.eclipse.ui.forms.SEPARATOR"));
    // Spans all three grid columns; a height hint of 2 keeps it a thin rule.
    GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    gd.heightHint = 2;
    gd.widthHint = 20;
    gd.horizontalSpan = 3;
    separator.setLayoutData(gd);
  }

  private void createCopyJarsHyperlink(final Composite parent) {
    _copyJarsLink = _page.getToolkit().createHyperlink(parent,
        Messages.DriverDetailsPage_link_copy_jdbc_driver, SWT.WRAP);
    _copyJarsLink.setToolTipText(Messages.DriverDetailsPage_tooltip_only_when_profile_selected);
    _copyJarsLink.addHyperlinkListener(new HyperlinkAdapter() {
      public void linkActivated(HyperlinkEvent e) {
        // Uses the profile name stored in `_config`, not the current combo text.
        installJdbcDriverLibs(_page.getProject(), _config.getName());
      }
    });
    GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_BEGINNING);
    gd.horizontalSpan = 3;
    _copyJarsLink.setLayoutData(gd);
    // Hidden at creation; the profile selection, the wizard and `oldUpdate` each show it again for
    // a non-empty name.
    _copyJarsLink.setVisible(false);
  }

  /**
   * Each entry is committed before `super.commit`, so every pending edit reaches `_config` before
   * the base class acts on it.
   */
  public void commit(boolean onSave) {
    _jdbcProfileEntry.commit();
    _jdbcUrlEntry.commit();
    _jdbcDriverEntry.commit();
    _jdbcUsernameEntry.commit();
    _jdbcPasswordEntry.commit();
    _jdbcDialectEntry.commit();
    super.commit(onSave);
  }

  public void cancelEdit() {
    _jdbcProfileEntry.cancelEdit();
    _jdbcUrlEntry.cancelEdit();
    _jdbcDriverEntry.cancelEdit();
    _jdbcUsernameEntry.cancelEdit();
    _jdbcPasswordEntry.cancelEdit();
    _jdbcDialectEntry.cancelEdit();
    super.cancelEdit();
  }

  public void setFocus() {
    _jdbcProfileEntry.getControl().setFocus();
  }

  /**
   * A non-null profile entry means `createContents` ran. Removing the cache listener here stops
   * profile events from rebuilding disposed widgets.
   */
  public void dispose() {
    if (_jdbcProfileEntry != null) {
      _jdbcProfileEntry.getControl().dispose();
      _jdbcUrlEntry.getControl().dispose();
      _jdbcDriverEntry.getControl().dispose();
      _jdbcUsernameEntry.getControl().dispose();
      _jdbcPasswordEntry.getControl().dispose();
      _jdbcDialectEntry.getControl().dispose();
      SQLExplorerPlugin.getDefault().getDataCache().removeProfilesListener(_cacheListener);
    }
    super.dispose();
  }

  /**
   * Coalesces refreshes: several `update()` calls before the display runs the queue post one
   * runnable. The flag is cleared before `oldUpdate` runs, so an update asked for during a refresh
   * queues another.
   */
  protected void update() {
    if (!updateQueued) {
      SWTUtil.postOnDisplayQueue(new Runnable() {
        public void run() {
          updateQueued = false;
          oldUpdate();
        }
      });
      updateQueued = true;
    }
  }
  /**
   * True from posting the refresh until its runnable starts.
   */
  private boolean updateQueued = false;
  /**
   * Returns early if the widgets were never built or were disposed before the queued runnable ran.
   */
  private void oldUpdate() {
    if (!_controlCreated) {
      return;
    }
    if (_copyJarsLink.isDisposed()) {
      return;
    }
    String profile = Util.trimString(_config.getName());
    updateProfileEntry(profile);
    _copyJarsLink.setVisible(!Util.isNullOrEmpty(profile));
    // Dialect items load only when the combo is empty, so a list gathered by the search button is
    // not replaced.
    if (((CCombo) _jdbcDialectEntry.getControl()).getItemCount() == 0) {
      _jdbcDialectEntry.setItems(HibernateUtils.getHibernateDialects(_page.getProject()));
    }
    _jdbcDialectEntry.setValue(Util.trimString(_config.getDialect()), true);
    _jdbcUrlEntry.setValue(Util.trimString(_config.getUrl()), true);
    _jdbcDriverEntry.setValue(Util.trimString(_config.getClassName()), true);
    _jdbcUsernameEntry.setValue(Util.trimString(_config.getUsername()), true);
    _jdbcPasswordEntry.setValue(Util.trimString(_config.getPassword()), true);
    markStale(false);
  }
  
  private void updateProfileEntry(String profile) {
    // The disposed check covers cache events that arrive after the page's widgets are gone.
    if (_jdbcProfileEntry != null && !_jdbcProfileEntry.getControl().isDisposed()) {
      _jdbcProfileEntry.setItems(getConnectionProfiles());
      _jdbcProfileEntry.setValue(profile, true);
    }
  }
  
  /**
   * Example: explorer profiles A and B give {"", "A", "B"}; the leading blank lets the user clear
   * the profile.
   */
  private String[] getConnectionProfiles() {
    Object[] profiles = SQLExplorerPlugin.getDefault().getProfileModel().getElements();
    String[] profileNames = new String[profiles.length + 1];
    profileNames[0] = ""; //$NON-NLS-1$
    for (int i = 0; i < profiles.length; i++)
      profileNames[i + 1] = ((IConnectionProfile) profiles[i]).getName();
    return profileNames;
  }

  private void createNewConnectionProfile(Composite parent) {
    final DatabaseDriverWizard wizard = new DatabaseDriverWizard(1);
    // On OK the wizard's profile is loaded into `_config`, and the link visibility follows the
    // stored name. The cache listener separately rebuilds the combo items.
    final WizardDialog dialog = new WizardDialog(null, wizard);
    if (dialog.open() == IDialogConstants.OK_ID) {
      updateProfileData(wizard.getProfileName());
      _copyJarsLink.setVisible(!Util.isNullOrEmpty(Util.trimString(_config.getName())));
    }
  }

  /**
   * Looks up the `HibernateProject` for `project` and defers to the overload below; it may be
   * null, which that overload tolerates.
   */
  public static void installJdbcDriverLibs(IProject project, String profileName) {
    final HibernateProject hibProject = HibernateCore
        .getHibernateProject(project);
    installJdbcDriverLibs(hibProject, project, profileName);
  }
  
  /**
   * Runs the install as a workspace operation on the active window with `run(false, false, ...)`,
   * so it is neither forked nor cancelable and runs on the UI thread, where the collision dialog
   * can open. Exceptions from the run are logged, not rethrown.
   */
  public static void installJdbcDriverLibs(final HibernateProject hibProject,
      final IProject project, final String profileName) {
    try {
      WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
        protected void execute(IProgressMonitor monitor)
            throws CoreException, InvocationTargetException, InterruptedException
        {
          // Opens a task of 100 units but hands only 10 of them to the install.
          monitor.beginTask("", 100);
          IStatus status = DriverDetailsPage.installJdbcDriverLibs(hibProject, project,
                profileName, new SubProgressMonitor(monitor, 10));
          // Only error results raise a dialog. Warnings such as a missing driver or no listed jars
          // were already logged by the worker and pass silently.
          if (status.getSeverity() == Status.ERROR && !status.isOK()) {
              ErrorDialog.openError(null, 
                  Messages.DriverDetailsPage_dialog_error_title_hibernate_install_problems, 
                  Messages.DriverDetailsPage_dialog_error_message_unable_install_jdbc_libraries, 
                  status);
              return;
          }
        }
      };
      HibernateCore.getDefault().getWorkbench().getActiveWorkbenchWindow()
          .run(false, false, op);
    } catch (InvocationTargetException e) {
      HibernateCore.error("Problems installing JDBC libraries", e); //$NON-NLS-1$
    } catch (InterruptedException e) {
      HibernateCore.error("Problems installing JDBC libraries", e); //$NON-NLS-1$
    }
  }
  
  /**
   * Returns the initial OK status when the user cancels the collision prompt, a logged WARNING
   * when the profile has no driver or the driver lists no jars, and otherwise the installer's
   * status.
   */
  public static IStatus installJdbcDriverLibs(final HibernateProject project,
      final IProject iProject, String profileName, 
      IProgressMonitor monitor) {
    IStatus status = new Status(Status.OK, HibernateCore.getId(), Status.OK, "", //$NON-NLS-1$
        null);
    boolean overwriteExisting = false;
    // Folder choice, in order: the project's stored folder, unless it is null or equals the
    // localized "no jars" message text; then the path derived from the project's classpath; then a
    // relative "lib".
    String installFolderString = 
      (project != null) ? project.getLibInstallFolder() : null;
    IPath installFolder = null;
    if (installFolderString != null && !installFolderString.equals(Messages.NewHibernateSupportMainWizardPage_text_no_jars_zips_in_libraries)) {
      installFolder = new Path(installFolderString);
    } else {
      installFolder = getJavaLibPath(iProject);
      if (installFolder == null) {
        installFolder = new Path("lib"); //$NON-NLS-1$
      }
    }
    // The chosen folder is stored back on the Hibernate project, so later installs reuse it.
    if (project != null)
      project.setLibInstallFolder(installFolder.toString());
    // The name is trimmed here before lookup because `getConnectionProfile` matches names exactly.
    IConnectionProfile profile = getConnectionProfile(Util.trimString(profileName));
    ISQLDriver driver = getProfileDriver(profile);
    if (driver == null) {
      status = new Status(IStatus.WARNING, HibernateCore.getId(), Status.OK,
          Util.format(Messages.DriverDetailsPage_error_no_driver_found_for_profile, profileName),
          null);
      HibernateCore.getDefault().log(status); 
      return status;
    }
    List jarFiles = Arrays.asList(driver.getJarFileNames());
    // A driver that lists no jar names yields an empty list and a logged warning, and nothing is
    // copied.
    if (jarFiles == null || jarFiles.isEmpty()) {
      status = new Status(IStatus.WARNING, HibernateCore.getId(), Status.OK, 
          Messages.DriverDetailsPage_error_no_jdbc_jars_specified, null);
      HibernateCore.getDefault().log(status); 
      return status;
    }
    // Any files reported here are listed one per line, indented by four spaces, inside the
    // question shown to the user.
    IFile[] collisions = HibernateConfigurationInstaller
        .findLibCollisions(iProject, jarFiles, installFolder);
    if (collisions != null && collisions.length > 0) {
      StringBuffer buf = new StringBuffer(512);
      for (int i = 0; i < collisions.length; i++) {
        buf.append("    "); //$NON-NLS-1$
        buf.append(collisions[i].getName()).append("\n"); //$NON-NLS-1$
      }
      buf.append(Messages.DriverDetailsPage_message_keep_or_replace_drivers); 
      String msg = Util.format(Messages.DriverDetailsPage_message_drivers_exist,
          buf.toString());
      // Button indexes are 0 keep existing, 1 replace and 2 cancel, with "keep" as the default.
      MessageDialog dialog = new MessageDialog(
          null,
          Messages.DriverDetailsPage_dialog_title_conflicting_resources, 
          null, msg, MessageDialog.QUESTION,
          new String[] { 
            Messages.DriverDetailsPage_button_keep_existing,
            Messages.DriverDetailsPage_button_replace, 
            IDialogConstants.CANCEL_LABEL }, 0);
      int result = dialog.open();
      if (result == 2 || result < 0) {
        // Cancel, or a dismissed dialog, returns the initial OK status without installing anything.
        return status;
      }
      // Keep leaves the existing files in place. Replace sets the overwrite flag for the
      // installer.
      overwriteExisting = (result == 1);
    }
    status = HibernateConfigurationInstaller.installJdbcLibrary(
        iProject, jarFiles, installFolder, overwriteExisting, true, monitor);
    return status;
  }
  
  /**
   * Web projects always use `WEB-INF/lib` under the web root. Otherwise the first resolved library
   * entry whose path starts with the project name sets the folder, with the project segment and
   * the file name removed: for example `proj/lib/ext/a.jar` gives `lib/ext`. Null means no such
   * entry, so the caller falls back to "lib".
   */
  private static IPath getJavaLibPath(IProject project) {
    if (project == null)
      return null;
    
    if (J2EEProjectUtil.hasWebNature(project)) {
      IWebProject webProject = J2EECore.getDefault().getWebProject(project);
      return webProject.getWebRootPath().append("/WEB-INF/lib"); //$NON-NLS-1$
    }
    
    IPath projectPath = new Path(project.getName());
    try {
      IJavaProject javaProject = JavaCore.create(project);
      IClasspathEntry[] classPathEntry = javaProject.getResolvedClasspath(true);
      for (int i = 0; i < classPathEntry.length; i++) {
        if (classPathEntry[i].getEntryKind() == IClasspathEntry.CPE_LIBRARY) {
          IPath path = classPathEntry[i].getPath();
          if (projectPath.isPrefixOf(path))
            return path.removeFirstSegments(1).removeLastSegments(1);
        }
      }
      return null;
    } catch (JavaModelException e) {
      // A Java model failure is logged and treated like finding no library folder.
      HibernateCore.getDefault().log(e);
    }
    return null;
  }
  
  /**
   * Exact, case-sensitive match on the profile name; the first match wins and null means none.
   */
  private static IConnectionProfile getConnectionProfile(String profileName) {
    IConnectionProfile profile = null;
    Object[] profiles = SQLExplorerPlugin.getDefault().getProfileModel().getElements();
    for (int i = 0; i < profiles.length; i++) {
      IConnectionProfile tmp = (IConnectionProfile) profiles[i];
      if (tmp.getName().equals(profileName)) {
        profile = tmp;
        break;
      }
    }
    return profile;
  }
  
  /**
   * A null profile gives null. Otherwise the driver is looked up in the driver model by the
   * profile's driver identifier.
   */
  private static ISQLDriver getProfileDriver(IConnectionProfile profile) {
    if (profile == null)
      return null;
    return SQLExplorerPlugin.getDefault().getDriverModel().getDriver(profile.getDriverIdentifier());
  }
  
  private void updateProfileData(String profileName) {
    // Does nothing for null or for the name already stored. The name is trimmed when stored, but
    // the lookup below uses the untrimmed value.
    if (profileName != null && !profileName.equals(_config.getName())) {
      _config.setName(Util.trimString(profileName));
      IConnectionProfile profile = getConnectionProfile(profileName);
      ISQLDriver driver = getProfileDriver(profile);
      // With no matching profile only the name changes and the URL, credentials, driver and
      // dialect keep their values. A profile without a known driver clears the class name and
      // dialect.
      if (profile != null) {
        _config.setUrl(profile.getUrl());
        _config.setUsername(profile.getUserName());
        _config.setPassword(profile.getPassword());
        _config.setClassName((driver != null) ? driver.getDriverClassName() : null);
        // The dialect is derived from the driver class name rather than read from the profile.
        _config.setDialect(
            (driver != null) ? HibernateUtils.resolveDialect(driver.getDriverClassName()) : null);
      }
    }
  }
}
