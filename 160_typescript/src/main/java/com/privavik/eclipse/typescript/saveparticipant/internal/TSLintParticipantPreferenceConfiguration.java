/*
 * Provides the settings panel and stored flags for a save participant that applies TSLint quick
 * fixes. There are two check boxes, one for formatting-rule fixes and one for removing unused
 * imports. Each is stored as a boolean under the participant's preference key plus a suffix. A
 * click on a box writes straight into this plugin's node of the current scope context, initialize
 * and performDefaults read the stored values back into the boxes, and performOk flushes the node.
 * createConfigControl must run before initialize or performDefaults, because both set the
 * selection of the buttons it creates.
 */
package com.privavik.eclipse.typescript.saveparticipant.internal;

import com.privavik.eclipse.typescript.TypeScriptPlugin;
import com.privavik.eclipse.typescript.saveparticipant.ISaveListener;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.osgi.service.prefs.BackingStoreException;

public class TSLintParticipantPreferenceConfiguration extends AbstractSaveParticipantPreferenceConfiguration {

    /**
     * Suffix appended to getPreferenceKey() to form the formatting flag's key; the reader, the
     * check box listener, the reset and the default all build the key the same way, so they must
     * stay in step.
     */
    public static final String FORMATTING_RULES = "_formatting";

    /**
     * Suffix for the unused-imports flag's key, combined with getPreferenceKey() exactly like
     * FORMATTING_RULES.
     */
    public static final String UNUSED_IMPORTS = "_unused_imports";

    /**
     * Supplies the id and name returned by getPostSaveListenerId and getPostSaveListenerName.
     */
    private ISaveListener saveListener;
    
    private Button formatterRulesButton;

    private Button unusedImportsButton;

    public TSLintParticipantPreferenceConfiguration(ISaveListener saveListener) {
        this.saveListener = saveListener;
    }

    /**
     * Package-private so the save listener can read the flag for the scope it passes, such as the
     * saved file's project scope.
     */
    boolean isFormattingRulesEnabled(IScopeContext context) {
        return getBoolean(context, getPreferenceKey() + FORMATTING_RULES);
    }

    boolean isUnusedImportsEnabled(IScopeContext context) {
        return getBoolean(context, getPreferenceKey() + UNUSED_IMPORTS);
    }

    @Override
    protected Control createConfigControl(Composite composite, IPreferencePageContainer container) {
        // One group holds both check boxes; it fills the width of the parent but does not grow
        // vertically.
        Group groupContainer = new Group(composite, SWT.NONE);
        
        GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
        groupContainer.setLayoutData(gridData);
        
        GridLayout layout = new GridLayout();
        // No margins except a 3-pixel inset on the left.
        layout.marginHeight = 0;
        layout.marginWidth  = 0;
        layout.marginLeft   = 3; 
        groupContainer.setLayout(layout);

        formatterRulesButton = new Button(groupContainer, SWT.CHECK);
        formatterRulesButton
                .setText("Apply all TSLint quickfixes for formatting rules enabled in tslint.json");
        formatterRulesButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // The new state goes into the in-memory node at once; it is written to the backing
                // store only when performOk flushes the node.
                boolean enabled = formatterRulesButton.getSelection();
                fContext.getNode("com.privavik.eclipse.typescript").putBoolean(
                        getPreferenceKey() + FORMATTING_RULES, enabled);
            }
        });

        unusedImportsButton = new Button(groupContainer, SWT.CHECK);
        unusedImportsButton
                .setText("Remove unused imports (requires no-unused-variable rule in tslint.json)");
        unusedImportsButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                boolean enabled = unusedImportsButton.getSelection();
                fContext.getNode("com.privavik.eclipse.typescript").putBoolean(
                        getPreferenceKey() + UNUSED_IMPORTS, enabled);
            }
        });

        return groupContainer;
    }

    @Override
    public void performOk() {
        // A flush failure is logged and not rethrown, so OK still completes even if the values
        // were not saved.
        try {
            // force the values to be persisted in the store
            fContext.getNode("com.privavik.eclipse.typescript").flush();
        } catch (BackingStoreException e) {
            TypeScriptPlugin.getDefault().log(e);
        }

    }

    @Override
    public void initialize(IScopeContext context, IAdaptable element) {
        // The boxes are filled from fContext after the inherited initialization; the buttons must
        // already exist here.
        super.initialize(context, element);
        
        boolean formattingEnabled = getBoolean(fContext, getPreferenceKey() + FORMATTING_RULES);
        formatterRulesButton.setSelection(formattingEnabled);

        boolean unusedImports = getBoolean(fContext, getPreferenceKey() + UNUSED_IMPORTS);
        unusedImportsButton.setSelection(unusedImports);

    }

    @Override
    public void performDefaults() {
        // Removing both keys drops any value stored in this scope, so the reads that follow return
        // the fallback value, and the boxes are refreshed to show it.
        super.performDefaults();
        fContext.getNode("com.privavik.eclipse.typescript").remove(getPreferenceKey() + FORMATTING_RULES);
        fContext.getNode("com.privavik.eclipse.typescript").remove(getPreferenceKey() + UNUSED_IMPORTS);

        boolean enabled = getBoolean(fContext, getPreferenceKey() + FORMATTING_RULES);
        formatterRulesButton.setSelection(enabled);
        
        enabled = getBoolean(fContext, getPreferenceKey() + UNUSED_IMPORTS);
        unusedImportsButton.setSelection(enabled);
    }

    @Override
    public void initializeDefaultPreferences(IPreferenceStore store) {
        // Both options start enabled.
        store.setDefault(getPreferenceKey() + FORMATTING_RULES, true);
        store.setDefault(getPreferenceKey() + UNUSED_IMPORTS, true);
        
    }
    
    @Override
    protected String getPostSaveListenerId() {
        return saveListener.getId();
    }
    
    @Override
    protected String getPostSaveListenerName() {
        return saveListener.getName();
    }

}
