package com.privavik.eclipse.core.util;

import com.privavik.eclipse.core.CommonCore;

import java.util.ArrayList;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This class provide methods to manipulate projects within the workbench
 */
public class ProjectUtil {

    /**
     * Adds a set of natures to project
     * 
     * @param addNatureIds
     *            natures to add
     * @param project
     *            project to add natures to
     * @param monitr
     *            progress monitor to report async operation
     * @throws CoreException
     *             error occured
     */
    public static void addNatures(String[] addNatureIds, IProject project,
            IProgressMonitor monitr) throws CoreException {
        // Requested natures that the project lacks are placed before the existing ones, and ones
        // it already has are skipped. For example, with existing [A, B] and a request for [B, C],
        // the result is [C, A, B].
        IProjectDescription description = project.getDescription();

        // get existing nature ids
        String[] prevIds = description.getNatureIds();

        // allocate array for the new natures list
        String[] newNatures = new String[prevIds.length + addNatureIds.length];

        // preprocess nature ids to add
        boolean[] needToAdd = new boolean[addNatureIds.length];
        // Presence is checked against the project before anything changes, since the description
        // is stored only at the end.
        for (int i = 0; i < addNatureIds.length; i++)
            needToAdd[i] = !project.hasNature(addNatureIds[i]);

        // insert new natures into list
        int newNatureIndex = 0;
        for (int i = 0; i < addNatureIds.length; i++)
            if (needToAdd[i])
                newNatures[newNatureIndex++] = addNatureIds[i];

        // copy previous natures into list
        for (int i = 0; i < prevIds.length; i++)
            newNatures[newNatureIndex++] = prevIds[i];

        // copy list
        String[] sizedNewNatures = new String[newNatureIndex];
        // newNatures was sized for the worst case, so it is trimmed to the newNatureIndex entries
        // actually filled.
        System
                .arraycopy(newNatures, 0, sizedNewNatures, 0,
                        sizedNewNatures.length);

        // store new natures
        description.setNatureIds(sizedNewNatures);
        // Nothing changes on the project until this call. A CoreException from it or from
        // hasNature reaches the caller.
        project.setDescription(description, monitr);
    }

    /**
     * Removes nature from project
     * 
     * @param theNatureId
     *            nature id to remove from the workspace
     */
    public static void removeNature(String theNatureId, IProject project,
            IProgressMonitor monitr) {

        // Failures are logged and swallowed, so callers get no signal that the nature remains.
        try {
            // do not process project that has nature is not defined yet
            if (!project.hasNature(theNatureId))
                return;

            IProjectDescription description = project.getDescription();

            // Prepare array with nature ids
            String[] prevIds = description.getNatureIds();
            // The hasNature check above ensures the nature is present, so the list shrinks by
            // exactly one.
            String[] newNatures = new String[prevIds.length - 1];

            // remove defined nature from list
            boolean found = false;
            // j advances only for kept ids, so the kept ids stay packed in their original order.
            for (int i = 0, j = 0; i < prevIds.length; i++) {
                if (!prevIds[i].equals(theNatureId)) {
                    newNatures[j++] = prevIds[i];
                } else
                    found = true;
            }

            // if nature is included then update nature ids
            if (found) {
                // The description is written back only when an entry was actually dropped.
                description.setNatureIds(newNatures);

                // set descriprion
                project.setDescription(description, monitr);
            }
        } catch (CoreException ex) {
            // The project is left unchanged when an error is logged here.
            CommonCore.getDefault().log("Error - ", ex); //$NON-NLS-1$
        }
    }

    /**
     * Looks to comamand with builder id specified by theBuilderId in the
     * project description represented by theDescription
     * 
     * @param theBuilderId
     *            id of builder to search
     * @param theDescription
     *            project description to look within
     * @return instance of the builder, if no builder was found with matching it
     *         returns null;
     */
    public static ICommand getBuilderCommand(String theBuilderId,
            IProjectDescription theDescription) throws CoreException {
        // Null or empty input returns null instead of throwing.
        if (theBuilderId == null || theBuilderId.length() == 0
                || theDescription == null)
            return null;

        ICommand[] commands = theDescription.getBuildSpec();
        for (int i = 0; i < commands.length; i++) {
            // The first command with that builder name is returned, and later duplicates are
            // ignored.
            if (commands[i].getBuilderName().equals(theBuilderId)) {
                return commands[i];
            }
        }

        return null;
    }

    /**
     * Updates description project, if there is coammnad within provided project
     * description whose builder name MATCHES builder name at theNewCommand, it
     * is replaced by theNewCommand. If there is no such command it is added as
     * last build command
     * 
     * @param theDescription
     *            project description to set open builder into
     * @param theNewCommand
     *            build comamnd to be added or update
     */
    public static void setBuilderCommand(IProjectDescription theDescription,
            ICommand theNewCommand) throws CoreException {
        // Null arguments make this a no-op.
        if (theDescription == null || theNewCommand == null)
            return;

        // get previous build commands
        ICommand[] oldCommands = theDescription.getBuildSpec();

        // get previous command
        ICommand oldCommand = getBuilderCommand(theNewCommand.getBuilderName(),
                theDescription);

        // new build commands
        ICommand[] newCommands = null;

        // check that previous command already exists
        if (oldCommand != null) {
            // REPLACE PREVIOS COMMAND
            // get num of the commands
            int max = oldCommands.length;
            // replace old command with theNewCommand
            for (int i = 0; i < max; i++)
                if (oldCommands[i] == oldCommand) {
                    // The replacement keeps the command's position in the build order. Only the
                    // first match is replaced.
                    oldCommands[i] = theNewCommand;
                    break;
                }
            // commands array is our selected variant
            newCommands = oldCommands;
        } else {
            // alocate new commands array with size increased by 1
            newCommands = new ICommand[oldCommands.length + 1];

            // copy old commands
            System.arraycopy(oldCommands, 0, newCommands, 0,
                    oldCommands.length);

            // put theNewCommand at the last position
            newCommands[oldCommands.length] = theNewCommand;
        }

        // Only the description object is updated. The caller must pass it to
        // IProject.setDescription for the project to change.
        theDescription.setBuildSpec(newCommands);
    }

    /**
     * Adds a command for the builder to the project's build spec and saves the project
     * description, unless the project already has one.
     */
    public static void addBuilderCommandIfNeeded(IProject theProject,
            String theBuilderId) throws CoreException {
        IProjectDescription description = theProject.getDescription();
        if (getBuilderCommand(theBuilderId, description) == null) {
            ICommand command = description.newCommand();
            command.setBuilderName(theBuilderId);
            setBuilderCommand(description, command);
            theProject.setDescription(description, null);
        }
    }

    /**
     * Removes builder identified by theBuilderName form project description
     * theDescription
     */
    public static void removeBuilderCommand(IProjectDescription theDescription,
            String theBuilderName) throws CoreException {
        // A null description or name makes this a no-op.
        if (theDescription == null || theBuilderName == null)
            return;

        // nothing to remove if the builder is not present
        if (getBuilderCommand(theBuilderName, theDescription) == null)
            return;

        ICommand[] oldCommands = theDescription.getBuildSpec();

        // The presence check above ensures at least one entry goes, so the array is one shorter
        // than the old spec.
        ICommand[] newCommands = new ICommand[oldCommands.length - 1];

        boolean found = false;
        int j = 0;
        // Every command whose builder name matches is skipped. The rest keep their relative order.
        for (int i = 0; i < oldCommands.length; i++) {
            if (!oldCommands[i].getBuilderName().equals(theBuilderName)) {
                newCommands[j++] = oldCommands[i];
            } else
                found = true;
        }

        // The result is stored only in the description, and the project itself is not saved here.
        if (found) {
            ICommand[] sizedCommands = new ICommand[j];
            System.arraycopy(newCommands, 0, sizedCommands, 0, j);
            theDescription.setBuildSpec(sizedCommands);
        }
    }

    /**
     * Get the list of all projects in the workspace.
     * 
     * @return array of projects in the workspace.
     */
    public static IProject[] getProjects() {
        return ResourcesPlugin.getWorkspace().getRoot().getProjects();
    }

    /**
     * @param theProjectName
     *            title of project to search by
     * @return project within the workspace by it's name. Null is returned in
     *         case if there is no project witth matching name
     */
    public static IProject getProject(String theProjectName) {
        if (Util.isNullOrEmpty(theProjectName))
            return null;
        // The workspace root returns a handle even for a name with no project behind it, so
        // existence is checked next.
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(
                theProjectName);
        // Null is returned rather than a handle to a project that does not exist.
        if (!project.exists())
            return null;
        return project;
    }

    /**
     * Get a project by its path.
     * 
     * @param thePath
     *            path of project to search by
     * @return instance of the project if the one with matching path was in the
     *         workspace, null otherwise
     */
    public static IProject getProject(IPath thePath) {
        IResource res = ResourcesPlugin.getWorkspace().getRoot().findMember(
                thePath);
        // A path that resolves to a file or folder gives null, just as a missing path does.
        return res != null && res instanceof IProject ? (IProject) res : null;
    }

    /**
     * Returns list containing only projects with nature identified by
     * theNatureId
     * 
     * @param theNatureId
     *            nature id the project contain
     * @return list of projects that has matching nature
     */
    public static IProject[] getProjectsWithNature(String theNatureId) {
        // get all projects
        IProject[] projects = getProjects();
        if (projects.length == 0)
            return projects;

        // will be used to store found projects
        ArrayList list = new ArrayList(projects.length);

        // Closed or missing projects are excluded before hasNature is asked. A CoreException also
        // just leaves the project out.
        for (int i = 0; i < projects.length; i++) {
            try {
                IProject prj = projects[i];
                // only accessible projects are checked for the nature
                boolean hasNature = (prj.isAccessible() && prj
                        .hasNature(theNatureId));
                if (hasNature)
                    list.add(projects[i]);
            } catch (CoreException e) {
            }
        }

        // A new empty array is returned when nothing matched.
        return list.isEmpty() ? new IProject[0] : (IProject[]) list
                .toArray(new IProject[list.size()]);
    }

    /**
     * Equivalent to {@link #getProjectsWithNature(String)}, except the list
     * now contains only projects without nature identified by theNatureId
     * 
     * @param theNatureId
     *            nature id the project should not contain
     * @return list of projects that has not a matching nature
     */
    public static IProject[] getProjectsWithoutNature(String theNatureId) {
        // get all projects
        IProject[] projects = getProjects();
        if (projects.length == 0)
            return projects;

        // will be used to store found projects
        ArrayList list = new ArrayList(projects.length);

        for (int i = 0; i < projects.length; i++) {

            try {
                // There is no accessibility check here. A project whose hasNature throws is
                // neither listed nor reported.
                boolean hasNature = projects[i].getProject().hasNature(
                        theNatureId);
                if (!hasNature)
                    list.add(projects[i]);
            } catch (CoreException e) {
            }

        }

        return list.isEmpty() ? new IProject[0] : (IProject[]) list
                .toArray(new IProject[list.size()]);
    }

    /**
     * Check that project has specified nature
     * 
     * @param theProject
     *            project to check nature
     * @param theNature
     *            nature ID to check
     * @return true, if project has theNature assigned to it
     */
    static public boolean projectHasNature(IProject theProject, String theNature) {
        // The result is false for a null project, a null or empty nature id, or any CoreException.
        boolean result = false;
        try {
            result = theProject != null
                    && !Util.isNullOrEmpty(theNature)
                    && theProject.hasNature(theNature);
        } catch (CoreException e) {
        }
        return result;
    }

}
