/*
 * Base for preference pages that show a SettingsComposite bound to one settings scope. Subclasses
 * implement getCurrentValues, getDefault and persistValues. createContents builds a private
 * composite subclass whose callbacks all route back to the page: current values and defaults go to
 * the abstract methods, the scope comes from getScope, and pending edits go to the shared toChange
 * object. Invalid settings groups may arrive through applyData before or after the contents exist,
 * and either way they end up displayed on the composite. The page is also the composite's close
 * listener and closes the hosting dialog.
 */
package com.privavik.eclipse.code.ui.preferences;

import com.privavik.eclipse.code.core.engine.model.SettingsDefinition;
import com.privavik.eclipse.code.core.engine.model.SettingsScope;
import com.privavik.eclipse.code.core.engine.model.SettingsToChange;
import com.privavik.eclipse.code.core.extensions.SettingsGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public abstract class AbstractSettingsPreferencePage extends PreferencePage
        implements IWorkbenchPreferencePage, ISettingsCloseListener {

    /**
     * Created anew by every createContents call; it is null until then, which applyData checks
     * before pushing groups to it.
     */
    protected SettingsComposite settings;

    /**
     * Pending edits shared by page and composite; each composite construction replaces it with an
     * empty set map and unset list, so edits made in an earlier composite are dropped.
     */
    protected SettingsToChange toChange;

    /**
     * Owned by this page; constructors only set its scope, and getScope hands out this same
     * instance to the composite.
     */
    private SettingsScope settingScope = new SettingsScope();

    /**
     * Last Set received by applyData; while it stays null, createContents displays no missing
     * settings.
     */
    private Set<SettingsGroup> invalidSettingsGroups;

    /**
     * Adapter that lets the generic composite read everything from the enclosing page instead of
     * keeping its own state.
     */
    private final class AbstractSettingsCompositePage extends SettingsComposite {
        private AbstractSettingsCompositePage(Composite parent, ISettingsCloseListener closeListener) {
            super(parent, closeListener);
            toChange = new SettingsToChange();
            toChange.setSet(new HashMap<>());
            toChange.setUnset(new ArrayList<>());
        }

        @Override
        public CompletableFuture<Map<String, Object>> getCurrentValues() {
            return AbstractSettingsPreferencePage.this.getCurrentValues();
        }

        @Override
        public SettingsToChange getSettingsToChagne() {
            return toChange;
        }

        @Override
        protected SettingsScope getSettingsScope() {
            return AbstractSettingsPreferencePage.this.getScope();
        }

        @Override
        protected Object getDefault(SettingsDefinition setting) {
            return AbstractSettingsPreferencePage.this.getDefault(setting);
        }
    }

    /**
     * Default value for one setting, reached by the composite through its own getDefault override.
     */
    protected abstract Object getDefault(SettingsDefinition setting);

    public AbstractSettingsPreferencePage(SettingsScope.Scope scope) {
        this.settingScope.setScope(scope);
    }

    public AbstractSettingsPreferencePage(String title, SettingsScope.Scope scope) {
        super(title);
        this.settingScope.setScope(scope);
    }

    public AbstractSettingsPreferencePage(String title, ImageDescriptor image, SettingsScope.Scope scope) {
        super(title, image);
        this.settingScope.setScope(scope);
    }

    @Override
    public void init(IWorkbench workbench) {
    }

    public SettingsScope getScope() {
        return this.settingScope;
    }

    /**
     * Values arrive asynchronously; the composite receives this same future unchanged.
     */
    protected abstract CompletableFuture<Map<String, Object>> getCurrentValues();

    protected abstract CompletableFuture<Void> persistValues(SettingsToChange changes);

    @Override
    protected Control createContents(Composite parent) {
        settings = new AbstractSettingsCompositePage(parent, this);
        if (invalidSettingsGroups != null) {
            settings.displayMissingSettings(invalidSettingsGroups);
        }

        return settings;
    }

    /**
     * Called by the composite as its ISettingsCloseListener; the cast requires the page to be
     * hosted in a PreferenceDialog, otherwise a ClassCastException is thrown.
     */
    @Override
    public void close() {
        PreferenceDialog preferenceDialog = (PreferenceDialog) getContainer();
        preferenceDialog.close();
    }

    /**
     * May be called before or after createContents; a later call replaces the stored groups.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void applyData(Object data) {
        // Data that is not a Set is ignored. Before createContents has run, the groups are only
        // stored in the field and displayed once the contents are created.
        if (data != null && data instanceof Set) {
            //we consider that data has a set of invalid settings which need to be displayed
            invalidSettingsGroups = (Set<SettingsGroup>) data;

            if (settings != null) {
                settings.displayMissingSettings(invalidSettingsGroups);
            }
        }
    }

}
