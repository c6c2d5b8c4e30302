/*
 * Runs the export wizard that writes the checked connection profiles, plus the drivers they use,
 * to one file. The single page supplies the checked profiles, the destination path and the
 * password choice. Finish is enabled only while that page reports itself complete. On Finish the
 * code confirms overwriting an existing file, collects each distinct driver, and passes drivers
 * then profiles to the plugin's data cache.
 */
package com.privavik.eclipse.sqlexplorer.wizards;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sourceforge.dorlaria.fw.sql.ISQLDriver;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

public class ExportDriverProfileWizard extends Wizard implements IExportWizard {

	private static ImageDescriptor WIZBANNER_DESCRIPTOR = ImageDescriptor
			.createFromURL(SQLExplorerImages.getExportWizardBannerIcon());

    private static final String EXPORT_SETTINGS_KEY = "ExportDrivers"; //$NON-NLS-1$

    private ExportDriverProfileWizardPage exportPage;

    public ExportDriverProfileWizard() {
        setWindowTitle(Messages.ExportDriverProfileWizard_window_title);
        setDefaultPageImageDescriptor(WIZBANNER_DESCRIPTOR);
        // The settings section keyed ExportDrivers is created on first use and reused afterwards;
        // the page keeps its destination history in it.
        IDialogSettings workbenchSettings = SQLExplorerPlugin.getDefault()
                .getDialogSettings();
        IDialogSettings section = workbenchSettings
                .getSection(EXPORT_SETTINGS_KEY);
        if (section == null) {
            section = workbenchSettings.addNewSection(EXPORT_SETTINGS_KEY);
        }
        setDialogSettings(section);
    }

    public void init(IWorkbench workbench, IStructuredSelection selection) {
    }

    @Override
	public void addPages() {
        super.addPages();

        exportPage = new ExportDriverProfileWizardPage();
        addPage(exportPage);
    }

    /**
     * @see org.eclipse.jface.wizard.Wizard#canFinish()
     */
    @Override
	public boolean canFinish() {
        // This needs addPages to have run first, because exportPage is null until then.
        return exportPage.isPageComplete();
    }

    /**
     * @see org.eclipse.jface.wizard.Wizard#performCancel()
     */
    @Override
	public boolean performCancel() {
        return true;
    }

    /**
     * @see org.eclipse.jface.wizard.Wizard#performFinish()
     */
    @Override
	public boolean performFinish() {
        List contentToBeExported = new ArrayList();

        Object[] profiles = exportPage.getSelectedProfiles();
        File targetFile = new File(exportPage.getDestinationFile());
        // Returning false keeps the wizard open: an unwritable existing file shows an error, and a
        // writable one is kept if the user declines the overwrite.
        if (targetFile.exists()) {
            if (!targetFile.canWrite()) {
                MessageDialog
                        .openError(
                                getContainer().getShell(),
                                Messages.ExportDriverProfileWizard_error_dialog_title,
                                Messages.ExportDriverProfileWizard_error_dioalog_message);
                return false;
            }
            if (!MessageDialog
                    .openQuestion(
                            getShell(),
                            Messages.ExportDriverProfileWizard_question_dialog_title,
                            Messages.ExportDriverProfileWizard_question_dialog_message))
                return false;
        }
        boolean exportPasswords = exportPage.isIncludewPasswords();

        // export needed drivers
        Set drivers = new HashSet();
        for (int i = 0; i < profiles.length; i++) {
            IConnectionProfile profile = (IConnectionProfile) profiles[i];
            // With passwords excluded, each selected profile object has its password blanked
            // before export; a failure here is only printed and the export continues.
            if (!exportPasswords)
                try {
                    profile.setPassword("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            // The HashSet keeps each driver once, so three profiles on one driver add a single
            // driver entry.
            ISQLDriver driver = SQLExplorerPlugin.getDefault().getDriverModel()
                    .getDriver(profile.getDriverIdentifier());
            drivers.add(driver);
        }
        contentToBeExported.addAll(drivers);
        // The exported list holds the drivers first, then the profiles in their checked order.
        contentToBeExported.addAll(Arrays.asList(profiles));
        if (!SQLExplorerPlugin.getDefault().getDataCache()
                .saveExportedDrivers(targetFile, contentToBeExported))
            return false;
        // The history is written only after a successful save, so a failed export leaves the
        // recent-file list unchanged.
        exportPage.storeRecentFiles();
        return true;
    }

}
