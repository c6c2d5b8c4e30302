package com.privavik.eclipse.typescript;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * Moves projects set up by the former TypeScript plug-in (builder com.palantir.typescript.typeScriptBuilder)
 * to this plug-in's builder, keeping the builder's place in the build order.
 */
public final class MigartionUtil {

    static final String OLD_BUILDER_ID = "com.palantir.typescript.typeScriptBuilder";
    static final String BUILDER_ID = "com.privavik.eclipse.typescript.typeScriptBuilder";

    private MigartionUtil() {
    }

    public static void migrateProjects() throws CoreException {
        for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
            if (project.isAccessible()) {
                migrateProject(project);
            }
        }
    }

    /**
     * Replaces the former builder with this plug-in's; a project that already has this plug-in's
     * builder just loses the former one. A project without the former builder is left alone.
     */
    public static void migrateProject(IProject project) throws CoreException {
        IProjectDescription description = project.getDescription();
        List<ICommand> commands = new ArrayList<ICommand>();
        boolean migrated = false;
        boolean hasNew = false;
        for (ICommand command : description.getBuildSpec()) {
            hasNew |= BUILDER_ID.equals(command.getBuilderName());
        }
        for (ICommand command : description.getBuildSpec()) {
            if (OLD_BUILDER_ID.equals(command.getBuilderName())) {
                migrated = true;
                if (hasNew) {
                    continue;
                }
                command.setBuilderName(BUILDER_ID);
            }
            commands.add(command);
        }
        if (migrated) {
            description.setBuildSpec(commands.toArray(new ICommand[commands.size()]));
            project.setDescription(description, null);
        }
    }
}
