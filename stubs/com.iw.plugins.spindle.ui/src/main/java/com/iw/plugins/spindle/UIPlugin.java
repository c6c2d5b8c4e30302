// Stand-in for Spindle's (Tapestry tools) UI plug-in: its texts, preferences and the file templates of Tapestry projects.
package com.iw.plugins.spindle;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.jface.text.templates.Template;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class UIPlugin extends AbstractUIPlugin {

    public static final String PLUGIN_ID = "com.iw.plugins.spindle.ui"; //$NON-NLS-1$

    /** Template context types: the application specification, a page specification, a page's HTML template. */
    public static final String APPLICATION_FILE_CONTEXT = PLUGIN_ID + ".templateContextType.applicationFile"; //$NON-NLS-1$
    public static final String PAGE_FILE_CONTEXT = PLUGIN_ID + ".templateContextType.pageFile"; //$NON-NLS-1$
    public static final String TAPESTRY_TEMPLATE_CONTEXT = PLUGIN_ID + ".templateContextType.tapestryTemplate"; //$NON-NLS-1$

    private static UIPlugin plugin;

    private static ResourceBundle resources;

    public UIPlugin() {
        plugin = this;
    }

    public static UIPlugin getDefault() {
        return plugin;
    }

    /** The text under the key, or the key in "!" marks when there is none. */
    public static String getString(String key) {
        try {
            if (resources == null) {
                resources = ResourceBundle.getBundle("com.iw.plugins.spindle.messages"); //$NON-NLS-1$
            }
            return resources.getString(key);
        } catch (MissingResourceException e) {
            return "!" + key + "!"; //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /** The templates of a context type (${applicationName} and ${pageName} are filled in when a file is made). */
    public static List<Template> getTemplates(String contextTypeId) {
        List<Template> templates = new ArrayList<Template>();
        if (APPLICATION_FILE_CONTEXT.equals(contextTypeId)) {
            templates.add(new Template("Tapestry 4 application", "Application specification", contextTypeId, //$NON-NLS-1$ //$NON-NLS-2$
                    "<?xml version=\"1.0\"?>\n<!DOCTYPE application PUBLIC \"-//Apache Software Foundation//Tapestry Specification 4.0//EN\"\n" //$NON-NLS-1$
                            + "  \"http://jakarta.apache.org/tapestry/dtd/Tapestry_4_0.dtd\">\n<application name=\"${applicationName}\">\n</application>\n", //$NON-NLS-1$
                    false));
        } else if (PAGE_FILE_CONTEXT.equals(contextTypeId)) {
            templates.add(new Template("Tapestry 4 page", "Page specification", contextTypeId, //$NON-NLS-1$ //$NON-NLS-2$
                    "<?xml version=\"1.0\"?>\n<!DOCTYPE page-specification PUBLIC \"-//Apache Software Foundation//Tapestry Specification 4.0//EN\"\n" //$NON-NLS-1$
                            + "  \"http://jakarta.apache.org/tapestry/dtd/Tapestry_4_0.dtd\">\n<page-specification>\n</page-specification>\n", //$NON-NLS-1$
                    false));
        } else if (TAPESTRY_TEMPLATE_CONTEXT.equals(contextTypeId)) {
            templates.add(new Template("HTML page", "Page template", contextTypeId, //$NON-NLS-1$ //$NON-NLS-2$
                    "<html>\n<head><title>${pageName}</title></head>\n<body>\n</body>\n</html>\n", false)); //$NON-NLS-1$
        }
        return templates;
    }
}
