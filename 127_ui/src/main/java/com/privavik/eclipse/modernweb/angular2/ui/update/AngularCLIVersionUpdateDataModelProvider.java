/*
 * Declares the properties of the update data model and supplies its defaults and its operation.
 * Only TERMINAL_COMMANDS has a computed default. It holds, in this order, the bridge install
 * command, the update command that writes a dated report and log, removal of node_modules, and a
 * fresh npm install. Computing it also stores the same date in DATE, which the operation's cleanup
 * job uses to find the report.
 */
package com.privavik.eclipse.modernweb.angular2.ui.update;

import com.privavik.eclipse.modernweb.angular2.core.cli.Command;
import com.privavik.eclipse.modernweb.angular2.core.cli.CommandUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelProvider;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelOperation;

@SuppressWarnings("restriction")
public class AngularCLIVersionUpdateDataModelProvider extends
        AbstractDataModelProvider {

    @Override
    public Set<String> getPropertyNames() {
        // The superclass set is extended rather than replaced, so inherited properties stay known
        // to the model.
        Set<String> propertyNames = super.getPropertyNames();
        propertyNames.add(IAngularCLIVersionUpdateDataModelProperties.PROJECT_NAME);
        propertyNames.add("IProjectCreationPropertiesNew.PROJECT");
        propertyNames.add("AbstractAngularProjectDataModelProvider.TERMINAL_COMMANDS");
        propertyNames.add("AbstractAngularProjectDataModelProvider.RUN_IN_TERMINAL");
        propertyNames.add(IAngularCLIVersionUpdateDataModelProperties.DATE);
        return propertyNames;
    }

    @Override
    public IDataModelOperation getDefaultOperation() {
        return new AngularCLIVersionUpdateDataModelOperation(getDataModel());
    }

    @Override
    public Object getDefaultProperty(String propertyName) {
        if (propertyName
                .equals("AbstractAngularProjectDataModelProvider.TERMINAL_COMMANDS")) {
            List<Command> commands = new ArrayList<Command>();
            commands.add(CommandUtils.getWebclipseBridgeInstallCommand());
            // PROJECT must already be set, as the wizard's init does when the selection yields a
            // project.
            IProject project = (IProject) getProperty("IProjectCreationPropertiesNew.PROJECT");
            File path = project.getLocation().toFile();
            // The date is eight digits of year, month and day, so updates run on the same day
            // produce the same file names.
            String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
            setProperty(IAngularCLIVersionUpdateDataModelProperties.DATE,
                    date.toString());
            File log = new File(path, new StringBuilder("ng-update.")
                    .append(date).append(".log").toString());
            File md = new File(path, new StringBuilder("ng-update.")
                    .append(date).append(".md").toString());
            // Only the bare names go into the command line, ng-update.<date>.md and
            // ng-update.<date>.log, even though both files were built against the project
            // location.
            commands.add(new Command(new StringBuilder(
                    "ngide update-angular-cli --update-reference-file ")
                    .append(md.getName()).append(" --log-file ")
                    .append(log.getName()).toString(),
                    "ngide update-angular-cli"));
            commands.add(new Command("rm -Rf node_modules"));
            commands.add(new Command("npm install"));
            return commands;

        }
        // Every other property falls back to the superclass default.
        return super.getDefaultProperty(propertyName);
    }
}
