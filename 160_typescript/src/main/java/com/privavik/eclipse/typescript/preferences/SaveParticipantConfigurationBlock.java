package com.privavik.eclipse.typescript.preferences;

import com.privavik.eclipse.typescript.TypeScriptPlugin;
import com.privavik.eclipse.typescript.saveparticipant.ISaveParticipantDescriptor;
import com.privavik.eclipse.typescript.saveparticipant.ISaveParticipantPreferenceConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The save actions of the registered save participants, one configuration control each, in the
 * given preference scope.
 */
public final class SaveParticipantConfigurationBlock {

    private final IScopeContext context;
    private final PreferencePage page;
    private final List<ISaveParticipantPreferenceConfiguration> configurations = new ArrayList<>();

    public SaveParticipantConfigurationBlock(IScopeContext context, PreferencePage page) {
        this.context = context;
        this.page = page;
    }

    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        for (ISaveParticipantDescriptor descriptor : TypeScriptPlugin.getDefault().getSaveParticipantRegistry()
                .getSaveParticipantDescriptors()) {
            ISaveParticipantPreferenceConfiguration configuration = descriptor.getPreferenceConfiguration();
            configuration.createControl(composite, this.page.getContainer());
            this.configurations.add(configuration);
        }
    }

    public void initialize() {
        IAdaptable element = this.page instanceof org.eclipse.ui.IWorkbenchPropertyPage
                ? ((org.eclipse.ui.IWorkbenchPropertyPage) this.page).getElement() : null;
        for (ISaveParticipantPreferenceConfiguration configuration : this.configurations) {
            configuration.initialize(this.context, element);
        }
    }

    public void setEnabled(boolean enabled) {
        for (ISaveParticipantPreferenceConfiguration configuration : this.configurations) {
            configuration.setControlEnabled(enabled);
        }
    }

    public void performDefaults() {
        for (ISaveParticipantPreferenceConfiguration configuration : this.configurations) {
            configuration.performDefaults();
        }
    }

    public void performOk() {
        for (ISaveParticipantPreferenceConfiguration configuration : this.configurations) {
            configuration.performOk();
        }
    }

    public void dispose() {
        for (ISaveParticipantPreferenceConfiguration configuration : this.configurations) {
            configuration.dispose();
        }
        this.configurations.clear();
    }
}
