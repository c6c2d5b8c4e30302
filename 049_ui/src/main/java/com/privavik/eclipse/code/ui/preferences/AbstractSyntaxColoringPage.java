package com.privavik.eclipse.code.ui.preferences;

import org.eclipse.jface.preference.PreferencePage;

/**
 * Base of the syntax coloring preference pages: a preference page whose subclass supplies the
 * styles tree, the style controls and the preference store.
 */
public abstract class AbstractSyntaxColoringPage extends PreferencePage {
}
