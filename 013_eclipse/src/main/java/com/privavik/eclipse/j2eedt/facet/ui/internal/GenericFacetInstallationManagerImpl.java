/*
 * Builds, once per class load, a registry of generic facet-install configurations from the
 * "genericFacetInstall" extension point of com.privavik.eclipse.j2eedt.core. Each configuration's
 * dependencies are resolved depth-first, so a facet's dependencies are wired in before the facet
 * itself. The installable configurations are then sorted by facet label. Callers look up a
 * configuration by facet, or ask which facets a given project can still install.
 */
package com.privavik.eclipse.j2eedt.facet.ui.internal;

import com.privavik.eclipse.core.util.InitException;
import com.privavik.eclipse.j2eedt.ui.J2EEUICore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jst.common.project.facet.core.JavaFacet;
import org.eclipse.jst.common.project.facet.core.internal.JavaFacetDetector;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public class GenericFacetInstallationManagerImpl
{
    private static final String EXT_GENERIC_FACET_INSTALL = "genericFacetInstall";
    private final static String ELEM_FACET = "facet";

    /**
     * Keyed by the configuration's own facet; if two elements declare the same facet, the later
     * one replaces the earlier.
     */
    private static Map<IProjectFacet, FacetConfiguration> facetConfigs = new HashMap<IProjectFacet, FacetConfiguration>();
    /**
     * Filled only at the end of the static read, in case-insensitive label order, and read by
     * getInstallableFacets.
     */
    private static List<FacetConfiguration> installableConfigs = new ArrayList<FacetConfiguration>();

    /**
     * Runs once on first use of the class, so extensions added to the registry later are not seen.
     */
    static
    {
        readGenericFacetInstallExtension();
    }

    private GenericFacetInstallationManagerImpl()
    {
        // prevent from instantiation
    }

    public static FacetConfiguration getFacetConfiguration(IProjectFacet mainFacet)
    {
        FacetConfiguration config = facetConfigs.get(mainFacet);
        // A facet has no entry when it was never declared or when its element failed with
        // InitException.
        if (config == null)
        {
            throw new RuntimeException(new StringBuilder()
                .append("Facet ").append(mainFacet.getId()).append(" does not have generic install configuration specified")
                .toString());
        }
        return config;
    }

    private static void readGenericFacetInstallExtension()
    {
        IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint("com.privavik.eclipse.j2eedt.core",
            EXT_GENERIC_FACET_INSTALL);
        IConfigurationElement[] elements = extensionPoint.getConfigurationElements();
        for (IConfigurationElement ce : elements)
        {
            if (ce.getName().equals(ELEM_FACET))
            {
                // Elements whose FacetConfiguration constructor throws InitException are dropped
                // silently and get no entry.
                try
                {
                    FacetConfiguration config = new FacetConfiguration(ce);
                    facetConfigs.put(config.getFacet(), config);
                }
                catch (InitException e)
                {
                    // ignore
                }
            }
        }

        // setup dependencies
        Set<FacetConfiguration> processed = new HashSet<FacetConfiguration>();
        // Iterative depth-first walk: a configuration is finalized only after every dependency it
        // reports is already in processed.
        Stack<FacetConfiguration> stack = new Stack<FacetConfiguration>();
        for (FacetConfiguration fc : facetConfigs.values())
        {
            if (!processed.contains(fc))
            {
                stack.push(fc);
                while (!stack.isEmpty())
                {
                    FacetConfiguration cur = stack.pop();
                    // Returns a dependency not yet in processed, or null once all are done.
                    FacetConfiguration notProcessed = cur.root.getUnprocessedDependency(processed);
                    if (notProcessed != null)
                    {
                        // A dependency already on the stack means the walk has looped back on
                        // itself.
                        if (stack.contains(notProcessed))
                        {
                            J2EEUICore.getDefault().log(
                                new StringBuilder()
                                    .append("Circular dependency in generic facet engine. Error for ")
                                    .append(notProcessed.getFacet().getId())
                                    .toString());
                            // Returning here also skips building installableConfigs, so
                            // getInstallableFacets returns an empty list afterwards.
                            return;
                        }
                        // Pushing cur back and then the dependency makes the dependency pop first;
                        // cur is retried after it finishes.
                        stack.push(cur);
                        stack.push(notProcessed);
                    }
                    else
                    {
                        // All dependencies are processed at this point, so addDependencies can
                        // build on their finished roots.
                        cur.root = (FacetConfiguration.AndExpr) cur.root.addDependencies();
                        processed.add(cur);
                    }
                }
            }
        }

        // collect installable configurations, sorted by facet label
        for (FacetConfiguration fc : facetConfigs.values())
        {
            if (fc.isInstallable())
                installableConfigs.add(fc);
        }
        Collections.sort(installableConfigs, new Comparator<FacetConfiguration>() {
            @Override
            public int compare(FacetConfiguration o1, FacetConfiguration o2)
            {
                // For example, labels "jpa" and "JSF" sort as jpa before JSF, because case is
                // ignored.
                return o1.getFacet().getLabel().compareToIgnoreCase(o2.getFacet().getLabel());
            }
        });
    }

    /**
     * Result keeps the label order of installableConfigs and holds only facets whose configuration
     * accepts the project's current facet versions.
     */
    public static List<IProjectFacet> getInstallableFacets(IProject project)
    {
        Set<IProjectFacetVersion> facets = null;
        try
        {
            IFacetedProject fp = ProjectFacetsManager.create(project);
            facets = fp.getProjectFacets();
        }
        catch (Exception e)
        {
            // When no faceted project can be created, the detected Java facet version stands in
            // for the project's facets. If none is detected, canInstall receives an empty set.
            IProjectFacetVersion javaVer = JavaFacetDetector.detectJavaFacetVersion(project,
                JavaFacet.FACET.getDefaultVersion());
            facets = new HashSet<IProjectFacetVersion>();
            if (javaVer != null)
                facets.add(javaVer);
        }

        ArrayList<IProjectFacet> result = new ArrayList<IProjectFacet>();
        for (FacetConfiguration fc : installableConfigs)
        {
            if (fc.canInstall(facets))
            {
                result.add(fc.getFacet());
            }
        }
        return result;
    }

}
