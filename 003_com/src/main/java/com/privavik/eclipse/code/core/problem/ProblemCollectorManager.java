/*
 * Keeps one problem collector per project behind a lazily created singleton, hands every query to
 * that project's collector, and drops the collector when a resource event names the project.
 * initialize records the patterns and enabled extensions and reinitializes existing collectors;
 * collectors created later are initialized with the same values on first use.
 */
package com.privavik.eclipse.code.core.problem;

import com.privavik.eclipse.code.core.extensions.InstalledExtension;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;

public class ProblemCollectorManager implements IResourceChangeListener {

    private Map<IProject, ProblemCollector> collectors;

    /**
     * Patterns are empty and extensions null until initialize runs; collectors made earlier start
     * with these values.
     */
    private Set<ValidationPattern> patterns = Collections.emptySet();

    private Map<String, String> extensions;

    private static ProblemCollectorManager manager;

    private ProblemCollectorManager() {
        this.collectors = new HashMap<>();
    }

    public static synchronized ProblemCollectorManager getManager() {
        if (manager == null) {
            manager = new ProblemCollectorManager();
        }
        return manager;
    }

    public synchronized void update(Set<ValidationPattern> patterns) {
    }

    public synchronized void initialize(Set<ValidationPattern> patterns, Set<InstalledExtension> extensions) {
        this.patterns = patterns;
        this.extensions = getNewExtensions(extensions);
        collectors.values().forEach(collector -> collector.initialize(patterns, this.extensions));
    }

    /**
     * The manager lock covers only the lookup; the property write runs under the collector's own
     * lock, so queries for other projects are not held up.
     */
    public void storeIfNecessary(IProject project) {
        ProblemCollector collector = null;
        synchronized (this) {
             collector = getCollector(project);
        }
        collector.storeIfNecessary();
    }

    public synchronized boolean isInitalized(IProject project, ValidationPattern pattern) {
        return getCollector(project).isPatternInitalized(pattern);
    }

    public synchronized Set<String> getCollectors(IProject project, ValidationPattern pattern) {
        return getCollector(project).getCollectors(pattern);
    }

    public synchronized Optional<ValidationPattern> findBestMatchingPattern(IProject project, String name) {
        return getCollector(project).findBestMatchingPattern(name);
    }

    public synchronized void add(IProject project, ValidationPattern pattern, Set<String> collectorIDs) {
        getCollector(project).add(pattern, collectorIDs);
    }

    @Override
    public void resourceChanged(IResourceChangeEvent event) {
        // Only events whose resource is a project remove anything; the next query then builds and
        // initializes a fresh collector from the stored properties.
        if (event != null && event.getResource() instanceof IProject) {
            removeCollector((IProject) event.getResource());
        }

    }

    private synchronized void removeCollector(IProject project) {
        this.collectors.remove(project);
    }

    /**
     * Callers hold the manager lock; creates, initializes and caches the collector on the first
     * request for a project.
     */
    private ProblemCollector getCollector(IProject project) {
        if (!collectors.containsKey(project)) {
            ProblemCollector collector = new ProblemCollector(project);
            collector.initialize(patterns, extensions);
            collectors.put(project, collector);
        }
        return collectors.get(project);
    }

    private Map<String, String> getNewExtensions(Set<InstalledExtension> extensions) {
        // Disabled extensions are left out; two enabled extensions with the same id make toMap
        // throw IllegalStateException.
        return extensions.stream().filter(e -> e.isEnabled()).collect(Collectors.toMap(InstalledExtension::getId, InstalledExtension::getVersion));
    }

}
