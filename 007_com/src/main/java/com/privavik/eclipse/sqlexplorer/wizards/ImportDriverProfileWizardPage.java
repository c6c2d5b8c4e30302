/*
 * Lets the user pick either one file or one directory as the import source, loads SQL driver and
 * connection profile objects from it, and shows as a checked list only those profiles whose driver
 * is configured. createControl builds the radio buttons, combo fields and list, then
 * setContentAndListeners wires the events and restores the last source choice from dialog
 * settings. Every change of a combo, browse result or radio goes through updateDriversList, which
 * validates the path, calls getDriversFromSource to refill foundDrivers and the shared cache, and
 * sets page completion from the checked count. The results are read back through
 * getSelectedProfiles and getDataCache, and saveSourceValues adds the active path to the stored
 * history.
 */
package com.privavik.eclipse.sqlexplorer.wizards;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.dialogs.StatusUtil;
import com.privavik.eclipse.core.util.FileResourceUtils;
import com.privavik.eclipse.core.util.StatusInfo;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.model.SQLExplorerUtil;
import com.privavik.eclipse.sqlexplorer.utils.ConnectionProfile;
import com.privavik.eclipse.sqlexplorer.utils.DriverListProvider;
import com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile;
import com.privavik.eclipse.sqlexplorer.utils.ImportExportUtils;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.sourceforge.dorlaria.fw.id.IIdentifier;
import net.sourceforge.dorlaria.fw.sql.ISQLDriver;
import net.sourceforge.dorlaria.fw.sql.SQLDriver;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class ImportDriverProfileWizardPage extends WizardPage
{
    private static final String PAGE_NAME = "ImportDriverProfileWizardPage"; //$NON-NLS-1$
    private static final String PAGE_TITLE = Messages.ImportDriverProfileWizardPage_title_import_drivers_profiles;
    private static final String PAGE_DESCRIPTION = Messages.ImportDriverProfileWizardPage_description;
    /**
     * Dialog settings keys for the chosen source type and for the history arrays of file and
     * directory paths offered in the two combos.
     */
    private static final String SOURCE_FILE_SELECTED  = "ImportDriverProfileWizardPage.SOURCE_FILE_SELECTED"; //$NON-NLS-1$
    private static final String SOURCE_FILE_NAMES     = "ImportDriverProfileWizardPage.SOURCE_FILE_NAMES"; //$NON-NLS-1$
    private static final String SOURCE_WORKSPACE_SELECTED  = "ImportDriverProfileWizardPage.SOURCE_WORKSPACE_SELECTED"; //$NON-NLS-1$
    private static final String SOURCE_WORKSPACE_NAMES     = "ImportDriverProfileWizardPage.SOURCE_WORKSPACE_NAMES"; //$NON-NLS-1$

    /**
     * The source location controls
     */
    private Button driversFromWorkspace;
    private Button driversFromFile;
    private Button selectAll;
    private Button deselectAll;
    private CheckboxTableViewer driversList;
    /**
     * Path handled by the last updateDriversList call, or null when that source was empty or
     * invalid. Because an invalid path leaves null here, retyping the same invalid path is
     * validated again rather than skipped.
     */
    private String lastPath;
    
    /**
     * Combo fields for the file path and the directory path. Their listeners reload the list
     * whenever their text changes, including when a browse dialog sets it.
     */
    private ComboDialogField fileDF, workspaceDF;
    private SelectionButtonDialogField fileBrowseDF, workspaceBrowseDF;

    /**
     * Static, so the last browsed values outlive this page instance. They are the browse dialogs'
     * starting point when the matching combo is empty.
     */
    private static String previouslyBrowsedWorkspace = ""; //$NON-NLS-1$
    private static String previouslyBrowsedFile = ""; //$NON-NLS-1$
    
    /** The list of drivers found in the previously selected location, or an empty list if none or bad source specified */
    private IConnectionProfile[] foundDrivers = new IConnectionProfile[0];

    /** Whether the page is currently visible */
    private boolean pageVisible;
    
    /**
     * Object cache from the most recent load attempt that got past ImportExportUtils.getDataCache.
     * It stays null until the first load, and getDataCache returns it.
     */
    private net.sourceforge.dorlaria.fw.xml.NewXMLObjectCache cache;
    
    /**
     * Constructor for ImportDriverProfileWizardPage.
     */
    public ImportDriverProfileWizardPage() {
		// The page name is the key under which the wizard identifies this page.
		super(PAGE_NAME);
		
		setTitle(PAGE_TITLE);
		setDescription(PAGE_DESCRIPTION);
	}

	public void createControl(Composite parent) {
		// Must run before createSelectionButtons, because setButtonLayoutData converts dialog
		// units using the font metrics initialized here.
		initializeDialogUnits(parent);
		
		Composite workArea = new Composite(parent, SWT.NONE);
		setControl(workArea);

		workArea.setLayout(new GridLayout());
		workArea.setLayoutData(new GridData(GridData.FILL_BOTH));

		createDriversSource(workArea);
		createDriversList(workArea);
		// Runs only after every widget exists, since restoreSourceSettings at its end triggers
		// updateDriversList, which uses the list, the radios and both combos.
		setContentAndListeners();
		Dialog.applyDialogFont(workArea);
	}
	
    /**
     * Create group containing radio buttons to import drivers from file or workspace.
     */
    private void createDriversSource(Composite workArea)
    {
        Composite projectGroup = new Composite(workArea, SWT.NONE);
        GridLayout layout = new GridLayout();
        // Each row holds a radio button, the combo field spread over two cells, and a browse
        // button, which makes four columns.
        layout.numColumns = 4;
        layout.makeColumnsEqualWidth = false;
        layout.marginWidth = 0;

        projectGroup.setLayout(layout);
        projectGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        driversFromFile = new Button (projectGroup, SWT.RADIO);
        driversFromFile.setText(Messages.ImportDriverProfileWizardPage_driversFromFile_radio_label); 

        fileDF = new ComboDialogField(SWT.SINGLE);
        fileDF.doFillIntoGrid(projectGroup, 2);
        GridData gd = new GridData();
        // Gives the combo a fixed preferred width of 300 pixels instead of one sized to its items.
        gd.widthHint = 300;
        fileDF.getComboControl(projectGroup).setLayoutData(gd);
        fileBrowseDF = new SelectionButtonDialogField(SWT.PUSH);
        fileBrowseDF.setLabelText(Messages.ImportDriverProfileWizardPage_button_browse);
        fileBrowseDF.doFillIntoGrid(projectGroup, 1);
        
        
        driversFromWorkspace = new Button (projectGroup, SWT.RADIO);
        driversFromWorkspace.setText(Messages.ImportDriverProfileWizardPage_driversFromWorkspace_label); 

        workspaceDF = new ComboDialogField(SWT.SINGLE);
        workspaceDF.doFillIntoGrid(projectGroup, 2);
        gd = new GridData();
        gd.widthHint = 300;
        workspaceDF.getComboControl(projectGroup).setLayoutData(gd);

        workspaceBrowseDF = new SelectionButtonDialogField(SWT.PUSH);
        workspaceBrowseDF.setLabelText(Messages.ImportDriverProfileWizardPage_button_browse);
        workspaceBrowseDF.doFillIntoGrid(projectGroup, 1);
    }
    
    /**
     * Create list of drivers for import.
     */
    private void createDriversList(Composite workArea)
    {
        Label title = new Label (workArea, SWT.NONE);
        title.setText(Messages.ImportDriverProfileWizardPage_driver_list_label); 
        
        Composite listComposite = new Composite(workArea, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.marginWidth = 0;
        layout.makeColumnsEqualWidth = false;
        listComposite.setLayout(layout);
        listComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

        driversList = CheckboxTableViewer.newCheckList(
            listComposite, SWT.BORDER | SWT.FULL_SELECTION);
        GridData listData = new GridData(GridData.FILL_BOTH);
        driversList.getControl().setLayoutData(listData);
        // The default ViewerComparator sorts entries by their label text, so the unordered profile
        // set from getDriversFromSource still shows in a stable order.
        driversList.setComparator(new ViewerComparator());
        createSelectionButtons(listComposite);
    }
    
    /**
     * Create 'Select All' and 'Deselect All' buttons.
     * @param listComposite - parent composite.
     */
    private void createSelectionButtons(Composite listComposite) 
    {
        Composite buttonsComposite = new Composite(listComposite, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        
        buttonsComposite.setLayout(layout);
		buttonsComposite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

		selectAll = new Button(buttonsComposite, SWT.PUSH);
		selectAll.setText(Messages.ImportDriverProfileWizardPage_select_all_button_label); 
		Dialog.applyDialogFont(selectAll);
		// Applies the dialog's standard button width and height hints to the push button.
		setButtonLayoutData(selectAll);
		
		deselectAll = new Button(buttonsComposite, SWT.PUSH);
		deselectAll.setText(Messages.ImportDriverProfileWizardPage_deselect_all_button_label); 
		Dialog.applyDialogFont(deselectAll);
		setButtonLayoutData(deselectAll);
    }
    
    /**
     * Wire page events.
     */
    private void setContentAndListeners()
    {
        // init list of recent workspace names from Preferences store
        updateRecentWorkspaces();

        // drivers list
        DriverListProvider provider = new ImportDriverListProvider();
        // The provider serves both as content provider and label provider.
        driversList.setContentProvider(provider);
        driversList.setLabelProvider(provider);
        // The page itself is the input, but ImportDriverListProvider ignores it and returns
        // foundDrivers, so a refresh shows whatever that field holds at that moment.
        driversList.setInput(this);
        driversList.addCheckStateListener(new ICheckStateListener() {

            public void checkStateChanged(CheckStateChangedEvent event)
            {
                // The page is complete only while at least one profile is checked.
                setPageComplete(driversList.getCheckedElements().length > 0);
            }
        });
        
        // select all
        selectAll.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                driversList.setAllChecked(true);
                setPageComplete(driversList.getCheckedElements().length > 0);
            }
        });

        // deselect all
        deselectAll.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                driversList.setAllChecked(false);
                // Nothing is checked after deselecting, so the page is marked incomplete without
                // querying the viewer.
                setPageComplete(false);
            }
        });

       // The workspace and file listeners trim the combo text in the same way before passing it
       // on.
       workspaceDF.setDialogFieldListener(new IDialogFieldListener() {
            public void dialogFieldChanged(DialogField field) {
                updateDriversList(workspaceDF.getText().trim());
            }
        });
        fileDF.setDialogFieldListener(new IDialogFieldListener() {
            public void dialogFieldChanged(DialogField field) {
                updateDriversList(getFile());
            }
        });
       fileBrowseDF.setDialogFieldListener(new IDialogFieldListener() {
           public void dialogFieldChanged(DialogField field) {
               handleLocationFileButtonPressed();
           }
       });
       workspaceBrowseDF.setDialogFieldListener(new IDialogFieldListener() {
           public void dialogFieldChanged(DialogField field) {
               handleLocationWorkspaceButtonPressed();
           }
       });

       driversFromWorkspace.addSelectionListener(new SelectionAdapter()
       {
           public void widgetSelected(SelectionEvent e)
           {
               workspaceRadioSelected();
           }
       });
        
       driversFromFile.addSelectionListener(new SelectionAdapter()
       {
           public void widgetSelected(SelectionEvent e)
           {
               fileRadioSelected();
           }
       });
       
       // Restoring the radio choice last makes the first list load happen with the provider and
       // all listeners already in place.
       restoreSourceSettings();
    }
    
    /**
     * Computes and updates the status for this page.
     * 
     * @param status
     *            the status to show in the page
     */
    protected void updateStatus(IStatus status) {
        // Only an ERROR severity blocks completion; OK, INFO and WARNING statuses leave the page
        // completable.
        boolean pageComplete = !status.matches(IStatus.ERROR);    		
        setPageComplete(pageComplete);
        
        // The status line is updated only while the page is shown; while hidden, only completion
        // changes.
        if (pageVisible) {
        	StatusUtil.applyToStatusLine(this, status);
        }
    }

    private void fileRadioSelected()
    {
        // SWT sends selection events both to the radio button being selected and to the one being
        // deselected, so this guard keeps the handler from acting on deselection.
        if (driversFromFile.getSelection())
        {
            workspaceDF.setEnabled(false);
            workspaceBrowseDF.setEnabled(false);
            fileDF.setEnabled(true);
            fileBrowseDF.setEnabled(true);
            updateDriversList(getFile());
            fileDF.setFocus();
        }
    }
    
    private void workspaceRadioSelected()
    {
        if (driversFromWorkspace.getSelection())
        {
            workspaceDF.setEnabled(true);
            workspaceBrowseDF.setEnabled(true);
            fileDF.setEnabled(false);
            fileBrowseDF.setEnabled(false);
            // The text is passed untrimmed, so the lastPath comparison sees it as typed, while the
            // existence checks in updateDriversList re-read and trim the combo.
            updateDriversList(workspaceDF.getText());
            workspaceDF.setFocus();
        }
    }
    
    /*
     * @see DialogPage#setVisible(boolean)
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        pageVisible = visible;

        // Whenever the page appears, focus goes to the combo of whichever source is active.
        if (visible && driversFromWorkspace.getSelection())
        {
            workspaceDF.setFocus();
        }
        
        if (visible && driversFromFile.getSelection())
        {
            fileDF.setFocus();
        }
    }

    private String getFile()
    {
        return fileDF.getText().trim();
    }
    
    /**
     * Validates the active source, reloads profiles when the path changed, and sets both status
     * and completion. Callers must pass a non-null path because of the equals call below.
     */
    private void updateDriversList(String path) 
    {
        // Skipped when the path equals the last accepted one, so repeated listener events for the
        // same text don't reload the cache.
        if (path.equals(lastPath)) {
            return;
        }
        
        // Validation reads the active combo again rather than trusting the path argument.
        if (driversFromWorkspace.getSelection())
        {
            // Workspace-specific checks
            String dir = workspaceDF.getText().trim();
            if (Util.isNullOrEmpty(dir))
            {
                // An empty path clears the list and leaves the page incomplete, with no error
                // status shown.
                path = null;
            }
            else if (!FileResourceUtils.fileExist(dir) || !new File(dir).isDirectory()) 
            {
                // A missing path, or one that is not a directory, shows an error and then goes
                // down the same clearing path as an empty entry.
                updateStatus(new StatusInfo(IStatus.ERROR, Messages.ImportDriverProfileWizardPage_error_directory_not_exist));
                path = null;
            }
        }
        else
        {
            String filePath = getFile();
            if (Util.isNullOrEmpty(filePath))
            {
                path = null;
            }
            else if (!FileResourceUtils.fileExist(filePath) || !new File(filePath).isFile()) 
            {
                // Same for a file source: a missing path or a directory gives an error and an
                // empty list.
                updateStatus(new StatusInfo(IStatus.ERROR, Messages.ImportDriverProfileWizardPage_error_file_not_exist));
                path = null;
            }
        }
        
        // Stored before the null check, so an empty or invalid source always resets lastPath to
        // null.
        lastPath = path;
        if(path == null || path.length() == 0) 
        {
            foundDrivers = new IConnectionProfile[0];
            driversList.refresh(true);
            // Checking an empty array unchecks everything still in the viewer, so
            // getCheckedElements returns zero and the page is incomplete.
            driversList.setCheckedElements(foundDrivers);
            setPageComplete(driversList.getCheckedElements().length>0);
            return;
        }
        
        boolean workspaceSelected = driversFromWorkspace.getSelection(); 
        File directory = new File(path);
        
        foundDrivers = new IConnectionProfile[0];
        // For a directory source that is not a directory, foundDrivers stays empty and no error is
        // raised.
        if (workspaceSelected && !directory.isDirectory()) 
        {
            // not a directory: nothing to load
        }
        // source type: 2 = directory, 1 = file
        else if (!getDriversFromSource(workspaceSelected ? 2 : 1, lastPath)) 
        {
            // The error message is filled in with the word for the active source type, directory
            // or file.
            String errorText = MessageFormat.format(Messages.ImportDriverProfileWizardPage_error_invalid_file, 
                    driversFromWorkspace.getSelection() ? 
                            Messages.ImportDriverProfileWizardPage_text_directory :
                            Messages.ImportDriverProfileWizardPage_text_file);
            updateStatus(new StatusInfo(IStatus.ERROR, errorText));
            // With the input cleared and foundDrivers null, the block below is skipped, so the
            // list stays without input until a later successful load sets it again.
            driversList.setInput(null);
            foundDrivers = null;
        }

        if (foundDrivers != null)
        {
            driversList.setInput(this);
            // Every loaded profile starts checked, so a load that finds at least one profile
            // completes the page at once.
            driversList.setCheckedElements(foundDrivers);
        }
        
        driversList.refresh(true);
        boolean complete = (driversList.getCheckedElements().length>0);
        // The status resets to OK only when something is checked. A load that succeeds but finds
        // no profiles leaves any earlier status in place and the page incomplete.
        if (complete) updateStatus(StatusInfo.OK_STATUS);
        setPageComplete(complete);
    }
    
    protected void displayErrorDialog(String message) 
    {
        // The error dialog is parented to the wizard container's shell and titled by
        // getErrorDialogTitle.
        MessageDialog.openError(getContainer().getShell(),getErrorDialogTitle(),message);
    }
    
    protected String getErrorDialogTitle() 
    {
        return Messages.ImportDriverProfileWizardPage_error_dialog_title;
    }

    /**
     * Non-static inner class, so getElements reads the enclosing page's current foundDrivers.
     * Label behaviour comes from DriverListProvider.
     */
    class ImportDriverListProvider extends DriverListProvider
    {
        @Override
        public Object[] getElements(Object inputElement) 
        {
            // Returns the page's own array, not a copy.
            return foundDrivers;
        }
    }

    /**
     * Attempts to load the driver and profile information from the provided source.
     * @param sourceType 1 for a file, 2 for a directory
     * @param path selected by the user for import.
     * @return false if an error occurred, true otherwise (also when no profiles were found).
     */
    private boolean getDriversFromSource( int sourceType, String path )
    {
        // Populate list with new set.
        try
        {
            // Replaces the shared cache before any parsing of its contents, so even a load that
            // fails later leaves this cache behind.
            cache = ImportExportUtils.getDataCache(sourceType, path);
            // get all configured driver data objects from cache
            HashMap importedDrivers = new HashMap();
            
            // First pass: collect configured drivers keyed by identifier. Unconfigured drivers are
            // dropped, and so, in the next pass, are their profiles. When two drivers share an
            // identifier, the later one replaces the earlier.
            Iterator iter = cache.getAllForClass(SQLDriver.class);
            while (iter.hasNext())
            {
                SQLDriver driver = (SQLDriver)iter.next();
                if (!SQLExplorerUtil.isDriverConfigured(driver))
                    continue;

                importedDrivers.put(driver.getIdentifier(), driver);
            }
            
            // get all profile data objects from cache from the previously selected set of drivers
            Set importedProfiles = new HashSet();
            // Second pass: keep a profile only if its driver identifier matches a kept driver. For
            // example, with D1 configured, D2 not, and profiles P1 on D1, P2 on D2 and P3 on an
            // unknown id, only P1 is offered.
            Iterator profileIter = cache.getAllForClass(ConnectionProfile.class);
            while (profileIter.hasNext())
            {
                ConnectionProfile profile = (ConnectionProfile)profileIter.next();
                profile.getName();
                IIdentifier dID = profile.getDriverIdentifier();
                ISQLDriver driver = (ISQLDriver)importedDrivers.get(dID);
                if (driver == null)
                    continue;

                // the profile's driver was imported, so add it
                importedProfiles.add(profile);
            }
            
            // show these profiles only if there is at least one
            if (importedProfiles.size() > 0)
            {
                // foundDrivers is assigned only after both passes succeed, so an exception leaves
                // the empty array the caller set beforehand.
                foundDrivers = new IConnectionProfile[importedProfiles.size()];
                int index = 0;
                Iterator iterator = importedProfiles.iterator();
                while (iterator.hasNext())
                {
                    foundDrivers[index++] = (IConnectionProfile)iterator.next();
                }
                
                return true;
            }
        }
        catch (Exception e)
        {
            // Any exception during loading is logged and reported as false; the caller then shows
            // the invalid-source error.
            SQLExplorerPlugin.error("Error importing driver and profile information",e); //$NON-NLS-1$
            return false;
        }
        // Reached when no profile qualified: this still counts as success, and foundDrivers stays
        // empty.
        return true;
    }
    
    // ========================================================
    // ------------------- Directory Selection stuff --------
    // ========================================================
    
    protected void handleLocationWorkspaceButtonPressed()
    {
        DirectoryDialog dialog = new DirectoryDialog(getShell());
        dialog.setText(Messages.ImportDriverProfileWizardPage_dialog_title_select_workspace); 
        dialog.setMessage(Messages.ImportDriverProfileWizardPage_dialog_message_select_workspace);

        // If no previously set value, see if we have a previously browsed value from this page
        String workspaceFolder = workspaceDF.getText().trim();
        // The dialog starts from the combo text, then from the last browsed directory, and
        // otherwise from the workspace root location.
        if (workspaceFolder.length() == 0)
        {
            workspaceFolder = previouslyBrowsedWorkspace;
        }
        if (workspaceFolder.length() == 0)
        {
            dialog.setFilterPath(IDEWorkbenchPlugin.getPluginWorkspace().getRoot().getLocation().toOSString()); 
        } 
        else 
        {
            File path = new File(workspaceFolder);
            // A remembered path that no longer exists sets no filter path, so the dialog opens at
            // its default location.
            if (path.exists())
            {
                dialog.setFilterPath(new Path(workspaceFolder).toOSString());
            }
        }
        
        String workspace = dialog.open();
        if (workspace != null)
        {
            // A cancelled dialog returns null and changes nothing. Otherwise setText fires the
            // combo listener, which reloads the list.
            previouslyBrowsedWorkspace = workspace;
            workspaceDF.setText(previouslyBrowsedWorkspace);
        }
    }
    
    protected void handleLocationFileButtonPressed() 
    {
        FileDialog dialog = new FileDialog(fileDF.getComboControl(null).getShell());
        dialog.setText(Messages.ImportDriverProfileWizardPage_select_file_dialog_title);

        // If no previously set value, see if we have a previously browsed value from this page
        String fileName = getFile();
        // Same fallback order as the directory browse: combo text, then the last browsed file,
        // then the workspace root.
        if (fileName.length() == 0) {
            fileName = previouslyBrowsedFile;
        }
        if (fileName.length() == 0) {
            dialog.setFilterPath(IDEWorkbenchPlugin.getPluginWorkspace().getRoot().getLocation().toOSString());
        } else {
            File path = new File(fileName);
            if (path.exists())
            {
                dialog.setFilterPath(new Path(fileName).toOSString());
            }
        }
        String file = dialog.open();
        if (file != null) {
            // As with the directory browse, setting the text triggers the reload through the file
            // combo's listener.
            previouslyBrowsedFile = file;
            fileDF.setText(previouslyBrowsedFile);
        }
    }
    
    /**
     * Does nothing when the wizard has no dialog settings, which leaves both radios unselected.
     */
    public void restoreSourceSettings()
    {
        IDialogSettings settings = getDialogSettings();

        if (settings != null)
        {
            String[] fileNames = settings.getArray(SOURCE_FILE_NAMES);
            String[] workspaceNames = settings.getArray(SOURCE_WORKSPACE_NAMES);

            if (fileNames != null && fileNames.length > 0) {
                // Saved file history replaces the file combo items outright.
                fileDF.setItems(fileNames);
            }
            if (workspaceNames != null && workspaceNames.length > 0) {
                // Saved workspace history is merged with the recent workspaces loaded earlier:
                // saved entries first, then recent ones not already present. For example, saved
                // [A, B] and recent [B, C] give [A, B, C].
                String[] switchWorkspaceNames = workspaceDF.getItems();
                List<String> historyList = new ArrayList<String>();
                historyList.addAll(Arrays.asList(workspaceNames));
                for (int i = 0; i < switchWorkspaceNames.length; i++) {
                    if (!historyList.contains(switchWorkspaceNames[i]))
                        historyList.add(switchWorkspaceNames[i]);
                }
                workspaceDF.setItems(historyList.toArray(new String[historyList.size()]));
            }
            
            String value = settings.get(SOURCE_FILE_SELECTED); 
            // With nothing saved yet, the file source is the default.
            boolean fileSelected = (value == null) ? true : settings.getBoolean(SOURCE_FILE_SELECTED);
            
            // Setting radio selection in code fires no selection events, so the matching handler
            // is called directly to enable the fields and load the list.
            driversFromFile.setSelection(fileSelected);
            driversFromWorkspace.setSelection(!fileSelected);
            if (fileSelected) 
            {
                fileRadioSelected();
            }
            else
            {
                workspaceRadioSelected();
            }
        }
    }
    
    public void saveSourceValues()
    {
        // Saves both radio states and adds the active combo's text to that source's history
        // through ImportExportUtils.addToHistory. Does nothing without dialog settings.
        IDialogSettings settings = getDialogSettings();

        if (settings != null)
        {
            settings.put(SOURCE_FILE_SELECTED, driversFromFile.getSelection());
            settings.put(SOURCE_WORKSPACE_SELECTED, driversFromWorkspace.getSelection());
            
            if (driversFromFile.getSelection())
            {
                String[] fileNames = settings.getArray(SOURCE_FILE_NAMES);
                if (fileNames == null) fileNames = new String[0];
                fileNames = ImportExportUtils.addToHistory(fileNames, fileDF.getText());
                settings.put(SOURCE_FILE_NAMES, fileNames);
            }
            else if (driversFromWorkspace.getSelection())
            {
                String[] workspaceNames = settings.getArray(SOURCE_WORKSPACE_NAMES);
                if (workspaceNames == null) workspaceNames = new String[0];
                workspaceNames = ImportExportUtils.addToHistory(workspaceNames, workspaceDF.getText());
                settings.put(SOURCE_WORKSPACE_NAMES, workspaceNames);
            }
            
        }
    }

    /**
     * Loads the recent workspace names (at least 5) into the combo.
     */
    private void updateRecentWorkspaces() {
        // Reads the recent workspace list from the IDE's configuration-scope preferences under the
        // "org.eclipse.ui.ide" node.
        IPreferenceStore store = new ScopedPreferenceStore(new ConfigurationScope(), "org.eclipse.ui.ide"); //$NON-NLS-1$
        String workspacePathPref = store.getString("RECENT_WORKSPACES"); //$NON-NLS-1$
        int max = store.getInt("MAX_RECENT_WORKSPACES"); //$NON-NLS-1$
        // The limit is at least 5: a stored 3 becomes 5, and an unset value (0) also becomes 5.
        max = Math.max(max, 5);
        List workspaces = ImportExportUtils.decodeStoredWorkspacePaths(max, workspacePathPref);
        
        // A null result leaves the combo items unchanged.
        if (workspaces != null)
            workspaceDF.setItems((String[]) workspaces.toArray(new String[workspaces.size()]));
    }
    
	protected Object[] getSelectedProfiles() {
		// Returns the checked profile objects; each element is one of the entries in foundDrivers.
		return driversList.getCheckedElements();
	}
	
	protected net.sourceforge.dorlaria.fw.xml.NewXMLObjectCache getDataCache() {
		// Null until a load has reached ImportExportUtils.getDataCache. Afterwards it holds the
		// cache of the latest such load, whether or not that load succeeded.
		return cache;
	}
}
