/*
 * Holds a tutorial's title, ordered steps and meta settings, and maps slash-separated tutorial
 * paths onto workspace projects. Calling setSettings parses the "project" entries into project
 * name and path prefix pairs. It also builds the requirements from the "required" entries and from
 * extension-registry contributors. The path lookups and getRequirements therefore depend on
 * setSettings having run. Content visits and the last completed step go through the storage given
 * to init. Equality, hashing and ordering look only at the title and the step count.
 */
package com.privavik.eclipse.tutorial.core.model;

import com.privavik.eclipse.tutorial.core.TutorialCore;
import com.privavik.eclipse.tutorial.core.storage.ITutorialContentVisitor;
import com.privavik.eclipse.tutorial.core.storage.ITutorialStorage;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

public class Tutorial implements Comparable<Tutorial> {

    /**
     * Steps in order; getStep addresses them 1-based.
     */
    private List<TutorialStep> steps = new ArrayList<TutorialStep>();

    private String title;

    private Meta settings;

    private ITutorialStorage storage;

    /**
     * Built from settings by setSettings and null until then, like requirements.
     */
    private List<TutorialProject> projects;
    
    private List<ITutorialRequirement> requirements;

    public Tutorial() {
    }

    public void init(ITutorialStorage storage) {
        this.storage = storage;
    }

    public List<TutorialStep> getSteps() {
        return steps;
    }
    
    public ITutorialStorage getStorage() {
        return storage;
    }

    public void setSteps(List<TutorialStep> steps) {
        this.steps = steps;
    }

    /**
     * Each "project" value has the form name:prefix and is split at its first colon; "web: site"
     * gives project web with prefix "/site". Settings must hold a "project" key, since multiValue
     * returns null for an absent key.
     */
    private List<TutorialProject> parseProjects() {
        java.util.List<TutorialProject> projects = new ArrayList<TutorialProject>();
        for (String projectMapping : settings.multiValue("project")) {
            int loc = projectMapping.indexOf(':');
            String projectName = projectMapping.substring(0, loc);
            String pathPrefix = normalizePath(projectMapping.substring(loc + 1));
            projects.add(new TutorialProject(projectName, pathPrefix));
        }
        return projects;
    }

    /**
     * Only "required" values shaped bundle=version:message become plugin requirements. For
     * example, "org.x=3.5:Need X" gives bundle org.x, minimum 3.5 and message "Need X". Values
     * with no '=', or with no ':' after it, are skipped without notice.
     */
    private List<ITutorialRequirement> parseRequirements() {
        List<ITutorialRequirement> requirements=new ArrayList<ITutorialRequirement>();
        
        if (settings.containsKey("required")) {
	     // see if we have a PDE/plugin requirement
	        for (String requires : settings.multiValue("required")) {
	            if (requires.indexOf("=") < 0)
	                continue;
	            int loc = requires.indexOf('=');
	            String required = requires.substring(0, loc);
	            String suffix = requires.substring(loc + 1);
	            if (suffix.indexOf(':') >= 0) {
	                loc = suffix.indexOf(':');
	                String version = suffix.substring(0, loc);
	                String message = suffix.substring(loc + 1);
	                requirements.add(new PluginRequirement(required, version, message));
	            }
	        }
        }

        // Contributors receive the plugin requirements already parsed and add their own to that
        // same list.
        for (ITutorialRequirementContributor next : getContributors()) {
            next.contributeRequirements(this, requirements);
        }
        return requirements;
    }

    /**
     * Creates a new instance of every contributor registered under the tutorialRequirements
     * extension point on each call. A contributor that fails to load is logged and left out, and
     * the others are still loaded.
     */
    private List<ITutorialRequirementContributor> getContributors() {
        List<ITutorialRequirementContributor> result=new ArrayList<ITutorialRequirementContributor>(); 
        for (IConfigurationElement next : Platform.getExtensionRegistry()
                .getConfigurationElementsFor("com.privavik.eclipse.tutorial.core.tutorialRequirements")) {
            try {
                result.add((ITutorialRequirementContributor) next.createExecutableExtension("class"));
            } catch (Exception ex) {
                TutorialCore.log("Could not load contributor: " + next.getAttribute("class"), ex);
            }
        }
        return result;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void addStep(TutorialStep step) {
        steps.add(step);
    }

    /**
     * The settings must be stored before both parse helpers run, because they read them; calling
     * this again replaces the projects and requirements.
     */
    public void setSettings(Meta settings) {
        this.settings = settings;
        projects = parseProjects();
        requirements = parseRequirements();
    }

    /**
     * Get meta settings
     */
    public Meta getSettings() {
        return settings;
    }

    /**
     * Step 1 is the first list element; 0 or a number beyond the step count throws
     * IndexOutOfBoundsException.
     */
    public TutorialStep getStep(int step) {
        return steps.get(step - 1);
    }

    public List<TutorialProject> getProjects() {
        return projects;
    }

    public List<ITutorialRequirement> getRequirements() {
        return requirements;
    }
    
    public IResource getResourceFor(final String path) throws IllegalArgumentException {
        final String workingPath = normalizePath(path);
        // The first project whose prefix starts the path wins, so overlapping prefixes resolve by
        // the order of the project entries. Matching uses a plain string prefix, so "/site" also
        // matches "/sitemap.xml".
        for (TutorialProject tutorialProject : getProjects()) {
            if (workingPath.startsWith(tutorialProject.getPathPrefix())) {
                IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(tutorialProject.getProjectName());
                // The rest after the prefix is normalized again. With prefix "/site", the path
                // "site/css/" gives "/css/", a folder, and "/site" alone gives "" and then "/",
                // the project itself.
                String pathInProject = normalizePath(workingPath.substring(tutorialProject.getPathPrefix().length()));
                if ("/".equals(pathInProject)) {
                    return project;
                } else if (pathInProject.endsWith("/")) {
                    return project.getFolder(new Path(pathInProject));
                } else {
                    return project.getFile(new Path(pathInProject));
                }
            }
        }
        // Reached when no prefix matches, including when the tutorial has no projects.
        throw new IllegalArgumentException("Prefix of path " + workingPath + " does not have a mapping");
    }

    /**
     * Returns a path inside the project
     * 
     * @param path an absolute path
     */
    public String getPathInProject(String path) {
        String targetPath = normalizePath(path);
        for (TutorialProject tutorialProject : getProjects()) {
            if (targetPath.startsWith(tutorialProject.getPathPrefix())) {
                // Cuts the normalized path one character before the prefix ends, keeping the slash:
                // prefix "/web/" and "/web/a.txt" give "/a.txt".
                return targetPath.substring(tutorialProject.getPathPrefix().length() - 1);
            }
        }
        // Unmatched paths come back unchanged, without normalization.
        return path;
    }
    
    /**
     * Normalizes the given path by trimming it and making it start with a
     * slash.
     */
    public static String normalizePath(String path) {
        // Only a leading slash is added. Trailing slashes are kept, and getResourceFor relies on
        // them to tell folders from files.
        path = path.trim();
        if (!path.startsWith("/"))
            path = "/" + path;
        return path;
    }

    public void visit(String id, ITutorialContentVisitor visitor) {
        // Needs init to have set the storage, which handles the lookup by content id.
        storage.visit(id, visitor);
    }

    /**
     * Equality based on the title and number of steps
     */
    @Override
    public boolean equals(Object obj) {
        // Tutorials with the same title and step count are equal even if their steps differ, and
        // hashCode uses the same two fields, so the two stay consistent.
        if (!(obj instanceof Tutorial))
            return false;
        Tutorial o = (Tutorial) obj;
        return title.equals(o.getTitle()) && steps.size() == o.steps.size();
    }

    @Override
    public int hashCode() {
        return (title.hashCode() + steps.size()) * 19;
    }

    @Override
    public int compareTo(Tutorial o) {
        // Titles that are equal give 0 here whatever the step counts, because the fallback
        // compares titles only. Otherwise tutorials sort by title.
        if (title.equals(o.getTitle()) && steps.size() == o.steps.size())
            return 0;
        return title.compareTo(o.title);
    }

    /**
     * Return the course identifier for this tutorial
     */
    public String getCourseID() {
        // Reads the single "course-id" meta value; it is null if the key is absent.
        return settings.singleValue("course-id");
    }

    public int getLastCompletedStep() {
        // Read through the storage's tutorial reference, so init must have been called first.
        return getStorage().getTutorialReference().getLastCompletedStep();
    }
}
