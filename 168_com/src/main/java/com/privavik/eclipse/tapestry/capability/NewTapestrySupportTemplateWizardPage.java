package com.privavik.eclipse.tapestry.capability;

import com.privavik.eclipse.tapestry.TapestryMessages;
import com.iw.plugins.spindle.UIPlugin;
import com.iw.plugins.spindle.ui.widgets.PreferenceTemplateSelector;
import com.iw.plugins.spindle.ui.wizards.project.ITemplateSource;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The second page of the Add Tapestry Capabilities wizard: the templates of the Home page's
 * specification and HTML template. They are the wizard's template source, and the project keeps the
 * choice (its Spindle UI preferences) for the pages made later.
 */
public class NewTapestrySupportTemplateWizardPage extends WizardPage implements ITemplateSource {

    protected static String PAGE_NAME = "NEW_TAPESTRYSUPPORT_TEMPLATES"; //$NON-NLS-1$

    private final PreferenceTemplateSelector pageSelector;
    private final PreferenceTemplateSelector htmlSelector;

    public NewTapestrySupportTemplateWizardPage() {
        super(PAGE_NAME);
        setTitle(TapestryMessages.getString("wizard.title." + PAGE_NAME)); //$NON-NLS-1$
        setDescription(TapestryMessages.getString("wizard.description." + PAGE_NAME)); //$NON-NLS-1$
        pageSelector = new PreferenceTemplateSelector(UIPlugin.PAGE_FILE_CONTEXT, UIPlugin.PAGE_FILE_CONTEXT,
                UIPlugin.getDefault().getPreferenceStore());
        htmlSelector = new PreferenceTemplateSelector(UIPlugin.TAPESTRY_TEMPLATE_CONTEXT,
                UIPlugin.TAPESTRY_TEMPLATE_CONTEXT, UIPlugin.getDefault().getPreferenceStore());
    }

    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        int nColumns = 2;
        composite.setLayout(new GridLayout(nColumns, false));
        pageSelector.createControl(composite, nColumns);
        htmlSelector.createControl(composite, nColumns);
        pageSelector.load();
        htmlSelector.load();
        setControl(composite);
        IStatus status = pageSelector.validate().isOK() ? htmlSelector.validate() : pageSelector.validate();
        setErrorMessage(status.isOK() ? null : status.getMessage());
    }

    /** The chosen template of the context type; null for other context types and before the page was shown. */
    public Template getTemplate(String contextTypeId) {
        if (UIPlugin.PAGE_FILE_CONTEXT.equals(contextTypeId)) {
            return pageSelector.getSelectedTemplate();
        }
        if (UIPlugin.TAPESTRY_TEMPLATE_CONTEXT.equals(contextTypeId)) {
            return htmlSelector.getSelectedTemplate();
        }
        return null;
    }

    /** Saves the chosen templates' names in the project's preferences. */
    public IRunnableWithProgress getRunnable(final IProject project) {
        return new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                IEclipsePreferences node = new ProjectScope(project).getNode(UIPlugin.PLUGIN_ID);
                save(node, UIPlugin.PAGE_FILE_CONTEXT);
                save(node, UIPlugin.TAPESTRY_TEMPLATE_CONTEXT);
                try {
                    node.flush();
                } catch (BackingStoreException e) {
                    throw new InvocationTargetException(e);
                }
                monitor.done();
            }

            private void save(IEclipsePreferences node, String contextTypeId) {
                Template template = getTemplate(contextTypeId);
                if (template != null) {
                    node.put(contextTypeId, template.getName());
                }
            }
        };
    }
}
