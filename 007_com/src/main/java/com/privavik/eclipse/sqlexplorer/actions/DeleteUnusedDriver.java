/*
 * Walks all drivers in the plugin's driver model and removes each configured driver that no
 * connection profile references, except the one named JDBC ODBC Bridge. Each removal is logged at
 * info level. Afterwards the model's changes are committed, the drivers are saved and the model is
 * updated so that views drop the removed entries. isDriverUsed decides whether a driver is in use
 * by comparing its identifier with that of every profile.
 */
package com.privavik.eclipse.sqlexplorer.actions;

import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.model.SQLExplorerUtil;
import com.privavik.eclipse.sqlexplorer.utils.ConnectionProfile;
import com.privavik.eclipse.sqlexplorer.utils.ConnectionProfileModel;
import com.privavik.eclipse.sqlexplorer.utils.DriverModel;

import net.sourceforge.dorlaria.fw.sql.ISQLDriver;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;

public class DeleteUnusedDriver extends Action {

    @Override
    public void run() {
        DriverModel driverModel = SQLExplorerPlugin.getDefault()
                .getDriverModel();
        Object[] drivers = driverModel.getElements();
        for (int i = 0; i < drivers.length; i++) {
            if (drivers[i] instanceof ISQLDriver) {
                ISQLDriver driver = (ISQLDriver) drivers[i];
                boolean driverUsed = isDriverUsed(driver);
                // All three conditions must hold: no profile uses the driver, SQLExplorerUtil
                // reports it configured, and it is not named JDBC ODBC Bridge. A driver that is
                // not configured is always kept.
                if (!driverUsed && SQLExplorerUtil.isDriverConfigured(driver) && !driver.getName().equals("JDBC ODBC Bridge")) { //$NON-NLS-1$
                    // remove driver
                    String message = new StringBuilder("remove driver ")//$NON-NLS-1$
                        .append(driver.getName()).toString();
                    IStatus status = new Status(IStatus.INFO, "com.privavik.eclipse.sqlexplorer", 0, message, null);
                    SQLExplorerPlugin.getDefault().getLog().log(status);
                    driverModel.removeDriver((ISQLDriver) drivers[i]);
                }
            }
        }
        // A failed commit is only printed; saving and updating still run afterwards.
        try {
            driverModel.commitChangesToCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
        driverModel.saveDrivers();
        driverModel.update();// update view and let it remove the item!
    }

    private boolean isDriverUsed(ISQLDriver driver) {
        ConnectionProfileModel profileModel = SQLExplorerPlugin.getDefault()
                .getProfileModel();
        Object[] profiles = profileModel.getElements();
        for (int i = 0; i < profiles.length; i++) {
            if (profiles[i] instanceof ConnectionProfile) {
                ConnectionProfile profile = (ConnectionProfile) profiles[i];
                // A driver counts as used when at least one ConnectionProfile carries its
                // identifier; other element types in the profile model are skipped.
                if (profile.getDriverIdentifier().equals(
                        driver.getIdentifier())) {
                    // driver is used
                    return true;
                }
            }
        }
        return false;
    }

}
