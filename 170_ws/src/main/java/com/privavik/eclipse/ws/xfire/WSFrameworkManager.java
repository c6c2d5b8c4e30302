package com.privavik.eclipse.ws.xfire;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Holds the web service frameworks contributed to the extension point
 * com.privavik.eclipse.ws.xfire.frameworks, ordered by their priority (lowest first). The wizards
 * offer the frameworks in this order.
 */
public class WSFrameworkManager {

    public static final String EXTENSION_POINT_ID = XFireCore.PLUGIN_ID + ".frameworks"; //$NON-NLS-1$

    private static final String ATT_CLASS = "class"; //$NON-NLS-1$

    private final Map frameworks = new LinkedHashMap();

    /**
     * Creates one framework for each contribution and keeps them by id, ordered by priority. A
     * contribution whose class cannot be created is logged and left out.
     */
    public void loadContributions() {
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        if (registry == null)
            return;
        List loaded = new ArrayList();
        IConfigurationElement[] elements = registry.getConfigurationElementsFor(EXTENSION_POINT_ID);
        for (int i = 0; i < elements.length; i++) {
            try {
                Object framework = elements[i].createExecutableExtension(ATT_CLASS);
                if (framework instanceof IWebServiceFramework)
                    loaded.add(framework);
            } catch (CoreException e) {
                XFireCore.getDefault().log(e);
            }
        }
        setFrameworks(loaded);
    }

    /**
     * Replaces the known frameworks. A later framework with the id of an earlier one replaces it.
     */
    protected void setFrameworks(List list) {
        List sorted = new ArrayList(list);
        Collections.sort(sorted, new Comparator() {
            public int compare(Object o1, Object o2) {
                return Integer.compare(((IWebServiceFramework) o1).getPriority(),
                        ((IWebServiceFramework) o2).getPriority());
            }
        });
        frameworks.clear();
        for (int i = 0; i < sorted.size(); i++) {
            IWebServiceFramework framework = (IWebServiceFramework) sorted.get(i);
            frameworks.put(framework.getId(), framework);
        }
    }

    /**
     * @return the frameworks (IWebServiceFramework), in priority order; a new list on each call.
     */
    public List getFrameworks() {
        return new ArrayList(frameworks.values());
    }

    /**
     * @return the framework ids (String), in priority order; a new list on each call.
     */
    public List getFrameworkIds() {
        return new ArrayList(frameworks.keySet());
    }

    /**
     * @return the framework with that id, or null when none is contributed.
     */
    public IWebServiceFramework getFramework(String id) {
        return (IWebServiceFramework) frameworks.get(id);
    }
}
