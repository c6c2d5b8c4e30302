// Stand-in for the Tern IDE core plug-in (tern.eclipse.ide.core), which no registry serves: the defaults of its preferences.
package tern.eclipse.ide.core.preferences;

import tern.ContentScope;

public class TernCorePreferenceConstants {

	/** The content scope of a project that sets none (TernCorePreferencesSupport.getContentScope answers the same). */
	public static final ContentScope DEFAULT_CONTENT_SCOPE = ContentScope.WHOLE_PROJECT;
}
