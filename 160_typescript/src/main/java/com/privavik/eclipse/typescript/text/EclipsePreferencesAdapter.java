package com.privavik.eclipse.typescript.text;

import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * The preferences of a scope (for example a project's) under a qualifier, as a preference store.
 */
public final class EclipsePreferencesAdapter extends ScopedPreferenceStore {

    public EclipsePreferencesAdapter(IScopeContext context, String qualifier) {
        super(context, qualifier);
    }
}
