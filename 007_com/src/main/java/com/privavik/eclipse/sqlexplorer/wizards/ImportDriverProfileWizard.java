/*
 * Imports JDBC driver definitions and connection profiles into the plugin's driver and profile
 * models through a single-page wizard. The page supplies an object cache of drivers and the
 * profiles the user picked. On finish, configured drivers are indexed by identifier, and each
 * selected profile is checked for a name clash. Its driver is then either reused or added under a
 * unique name, its password is decrypted, and the profile replaces any same-named one. A dialog
 * decides clashes one at a time, or for all later profiles.
 */
package com.privavik.eclipse.sqlexplorer.wizards;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.model.SQLExplorerUtil;
import com.privavik.eclipse.sqlexplorer.utils.ConnectionProfileModel;
import com.privavik.eclipse.sqlexplorer.utils.DataCache;
import com.privavik.eclipse.sqlexplorer.utils.DriverModel;
import com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;

import net.sourceforge.dorlaria.fw.id.IIdentifier;
import net.sourceforge.dorlaria.fw.sql.ISQLDriver;
import net.sourceforge.dorlaria.fw.sql.SQLDriver;
import net.sourceforge.dorlaria.fw.xml.NewXMLObjectCache;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

public class ImportDriverProfileWizard extends Wizard implements IWorkbenchWizard, IImportWizard {

    private static final String IMPORT_SETTINGS_KEY = "ImportDrivers";

    /**
     * Built once per class load from the banner icon URL and shared by every wizard instance.
     */
    private static ImageDescriptor WIZBANNER_DESCRIPTOR = ImageDescriptor.createFromURL(SQLExplorerImages.getImportWizardBannerIcon());

    private ImportDriverProfileWizardPage importPage;
    
    
    /**
     * Starting clash mode. It differs from the dialog's YES_TO_ALL_ID and NO_TO_ALL_ID, so only an
     * explicit "to all" answer stops the prompting.
     */
    private static final int ASK = 0;

    
    	
    public ImportDriverProfileWizard() {
        setWindowTitle(Messages.ImportDriverProfileWizard_window_title);
        setDefaultPageImageDescriptor(WIZBANNER_DESCRIPTOR);
        setNeedsProgressMonitor(false);

        IDialogSettings workbenchSettings = SQLExplorerPlugin.getDefault().getDialogSettings();
        IDialogSettings section = workbenchSettings.getSection(IMPORT_SETTINGS_KEY);
        // Creates the section on first use, so the page always has a non-null settings store under
        // this key.
        if (section == null) section = workbenchSettings.addNewSection(IMPORT_SETTINGS_KEY);
        setDialogSettings(section);
    }

    public void init(IWorkbench workbench, IStructuredSelection selection) {
    }

    public void addPages() {
        importPage = new ImportDriverProfileWizardPage();
        addPage(importPage);
    }

    public boolean canFinish() {
        // Finish is enabled only by the page's own completeness check.
        return importPage.isPageComplete();
    }

    public boolean performCancel() {
        return true;
    }

    public boolean performFinish() {
        DriverModel driverModel = SQLExplorerPlugin.getDefault().getDriverModel();
        // Resets the driver model's pending changes before this import adds any drivers.
        driverModel.clearChangeLists();

        ConnectionProfileModel profileModel = SQLExplorerPlugin.getDefault().getProfileModel();
        
        int copyMode = ASK;

        NewXMLObjectCache cache = importPage.getDataCache();
        Object[] profiles = importPage.getSelectedProfiles();
        
        try {
            HashMap importedDrivers = new HashMap();
            // Imported the drivers used to an import list

            for (Iterator iter = cache.getAllForClass(SQLDriver.class); iter.hasNext();) {
                SQLDriver driver = (SQLDriver) iter.next();
                // Unconfigured drivers are never indexed, so profiles that use them are skipped
                // without notice.
                if (!SQLExplorerUtil.isDriverConfigured(driver)) continue;
                importedDrivers.put(driver.getIdentifier(), driver);
            }

            // decrypter
            DataCache.StringEncrypter se = new DataCache.StringEncrypter("DES");

            // Imported the selected profiles
            l2: for (int i = 0; i < profiles.length; i++) {
                IConnectionProfile profile = (IConnectionProfile) profiles[i];
                String profileName = profile.getName();
                boolean bImport = false;

                // The null argument presumably excludes no profile from the duplicate check; any
                // profile with this name counts as a clash.
                IConnectionProfile existingProfile = profileModel.getDuplicateProfile(profileName, null);
                // If the profile exists
                if (existingProfile != null) {
                    if (copyMode == ASK) {
                        int buttonIndex = showMessage(profileName);
                        // Indices 0 (Yes) and 1 (Yes to all) import; 2 (No), 3 (No to all) and any
                        // other returned value do not. Only 1 or 3 stops later prompts.
                        bImport = buttonIndex >= 0 && buttonIndex < 2;
                        if (buttonIndex == 1) copyMode = IDialogConstants.YES_TO_ALL_ID;
                        else if (buttonIndex == 3) copyMode = IDialogConstants.NO_TO_ALL_ID;
                    }
                    // Once copyMode is YES_TO_ALL_ID, later clashes import without asking. Once it
                    // is NO_TO_ALL_ID, bImport stays false and they are skipped.
                    if (bImport || copyMode == IDialogConstants.YES_TO_ALL_ID) {
                        bImport = true;
                    }
                } else {
                    bImport = true;
                }

                if (bImport) {
	                IIdentifier dID = profile.getDriverIdentifier();
                    ISQLDriver driver = (ISQLDriver)importedDrivers.get(dID);
                    // A profile whose driver was not indexed is not imported.
                    if (driver != null) {
                        // import driver for the profile
                        String className = driver.getDriverClassName();
                        String[] jarNames = driver.getJarFileNames();

                        // A registered driver with the same class name and jar files is reused
                        // rather than adding a second copy.
                        ISQLDriver reusableDriver = DatabaseDriverWizardMainPage.getReusableDriver(driverModel, className, jarNames);
                        if (reusableDriver == null) {
                            // must import this driver as it's different
                            // than the registered driver
                            String oDriverName = driver.getName();
                            String driverName = oDriverName;
                            int cnt = 2;
                            // Finds a free driver name. If "X" is taken and "X (2)" is free, the
                            // first pass sets driverName to "X (2)" and cnt to 3. The next pass
                            // finds no duplicate, and since cnt is above 2 the driver is renamed.
                            while (true) {
	                            ISQLDriver existingDriver = driverModel.getDuplicateDriver(driverName, null);
	                            if (existingDriver == null) {
	                                if (cnt > 2) {
	                                    driver.setName(driverName);
	                                }
		                            try {
		                                driverModel.addDriver(driver);
		                            } catch (ClassNotFoundException e) {
		                                // The dialog has no parent shell. The profile is dropped,
		                                // while the import of other profiles continues.
		                                MessageDialog.openError( null, 
		                                        Messages.ImportDriverProfileWizard_title_error_importing_driver, 
		                                        MessageFormat.format(Messages.ImportDriverProfileWizard_message_driver_invalid, profileName));
		                                SQLExplorerPlugin.error("Driver class not found, driver not imported", e); //$NON-NLS-1$
		                                continue l2; // driver not imported
		                            }
		                            // Commits after each added driver, so later duplicate-name
		                            // lookups and reuse checks see it.
		                            driverModel.commitChangesToCache();
		                            break;
	                            } else {
	                                driverName = oDriverName + " (" + cnt++ + ")";
	                            }
                            }
                        } else {
	                        // The profile is pointed at the registered driver's identifier instead
	                        // of the imported one.
	                        profile.setDriverIdentifier(reusableDriver.getIdentifier());
                        }
                        
                        // decrypt password for proper storage in NEW connection profile
                        String encPass = profile.getPassword();
                        if (!Util.isNullOrEmpty(encPass)) {
                            // Stored passwords are DES-encrypted; a null or empty password is left
                            // as it is.
                            profile.setPassword(se.decrypt(encPass));
                        }
                        if (existingProfile != null) {
                            // The existing profile is removed only here, after the driver has been
                            // resolved, so a skipped import leaves it in place.
                            profileModel.removeProfile(existingProfile);
                        }
                        profileModel.addProfile(profile);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure logs the error, and returning false keeps the wizard open. Profiles and
            // drivers already added stay in the models.
            SQLExplorerPlugin.error("Error importing driver and profile information", e); //$NON-NLS-1$
            return false;
        }

        // Source values are saved only after a successful import.
        importPage.saveSourceValues();
        return true;
    }

    private int showMessage(String name) {
        String message = MessageFormat.format( Messages.ImportDriverProfileWizard_message_driver_exists, name);
        MessageDialog dialog = new MessageDialog(getShell(), Messages.ImportDriverProfileWizard_title_driver_exists,
                null, message, MessageDialog.QUESTION, new String[]{
                IDialogConstants.YES_LABEL, IDialogConstants.YES_TO_ALL_LABEL,
                IDialogConstants.NO_LABEL, IDialogConstants.NO_TO_ALL_LABEL}, 2);
        // Returns the index of the pressed button in the label array. No is the default button, at
        // index 2.
        return dialog.open();
    }
}
