package com.privavik.eclipse.springframework;

import com.privavik.eclipse.core.PrivavikPlugin;

import java.io.IOException;

import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.persistence.TemplateStore;
import org.eclipse.ui.editors.text.templates.ContributionContextTypeRegistry;
import org.eclipse.ui.editors.text.templates.ContributionTemplateStore;

/**
 * The Spring plug-in: its preference store, its data folder (the Spring data home
 * classpath variable) and the Spring beans XML templates.
 */
public class SpringframeworkPlugin extends PrivavikPlugin {

    public static final String PLUGIN_ID = "com.privavik.eclipse.springframework"; //$NON-NLS-1$

    /** Registry id of the template context types contributed in plugin.xml. */
    public static final String TEMPLATE_CONTEXT_REGISTRY_ID = PLUGIN_ID + ".templates"; //$NON-NLS-1$

    /** Preference key under which edited templates are kept. */
    public static final String TEMPLATES_KEY = PLUGIN_ID + ".templates.custom"; //$NON-NLS-1$

    private static SpringframeworkPlugin plugin;

    private ContributionContextTypeRegistry contextTypeRegistry;

    private ContributionTemplateStore templateStore;

    public SpringframeworkPlugin() {
        super();
        plugin = this;
    }

    public static SpringframeworkPlugin getDefault() {
        return plugin;
    }

    public ContextTypeRegistry getTemplateContextRegistry() {
        if (contextTypeRegistry == null) {
            contextTypeRegistry = new ContributionContextTypeRegistry(TEMPLATE_CONTEXT_REGISTRY_ID);
        }
        return contextTypeRegistry;
    }

    public TemplateStore getTemplateStore() {
        if (templateStore == null) {
            templateStore = new ContributionTemplateStore(getTemplateContextRegistry(), getPreferenceStore(), TEMPLATES_KEY);
            try {
                templateStore.load();
            } catch (IOException e) {
                log(e);
            }
        }
        return templateStore;
    }
}
