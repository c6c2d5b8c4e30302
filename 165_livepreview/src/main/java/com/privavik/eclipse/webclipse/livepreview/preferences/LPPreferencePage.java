/*
 * A preference page with two integer fields for the web socket and secure web socket ports. The
 * values are stored in the code server plug-in's instance-scope preference store rather than in
 * this plug-in's store, under the keys from PreferenceConstants.
 */
package com.privavik.eclipse.webclipse.livepreview.preferences;


import com.privavik.eclipse.code.server.CodeServerCore;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class LPPreferencePage extends FieldEditorPreferencePage
                              implements IWorkbenchPreferencePage
{
    public LPPreferencePage()
    {
        // FLAT lays the field editors out directly on the page's field editor parent, which is
        // where the group below is created.
        super(FLAT);
        // the local web server (046) reads its ports from its own plug-in's preferences
        setPreferenceStore(new ScopedPreferenceStore(InstanceScope.INSTANCE, CodeServerCore.PLUGIN_ID));
        setDescription("Live Preview settings");
    }

    public void init(IWorkbench workbench)
    {
    }

    @SuppressWarnings("boxing")
    @Override
    public void createFieldEditors()
    {
        Group serverGroup = new Group(getFieldEditorParent(), SWT.SHADOW_ETCHED_IN);
        serverGroup.setText("Server preferences");
        serverGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Two columns keep each label on the same row as its text field inside the group.
        serverGroup.setLayout(new GridLayout(2, false));
        IntegerFieldEditor wsPortEditor = new IntegerFieldEditor(PreferenceConstants.P_WS_PORT, "&Web socket port:", serverGroup);
        // The range check is inclusive, so the editor accepts 0 through 49152, and any other value
        // marks the page invalid until the user corrects it.
        wsPortEditor.setValidRange(0, 49152);
        addField(wsPortEditor);
        IntegerFieldEditor wssPortEditor = new IntegerFieldEditor(PreferenceConstants.P_WSS_PORT, "&Secure web socket port:", serverGroup);
        wssPortEditor.setValidRange(0, 49152);
        addField(wssPortEditor);
    }
}
