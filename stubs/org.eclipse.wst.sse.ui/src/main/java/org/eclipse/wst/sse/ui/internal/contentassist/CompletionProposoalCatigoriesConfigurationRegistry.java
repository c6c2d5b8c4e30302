// Stand-in for WTP's org.eclipse.wst.sse.ui (served by no registry): the content-assist category
// configuration per content type, kept in this bundle's instance preferences.
package org.eclipse.wst.sse.ui.internal.contentassist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.wst.sse.ui.preferences.ICompletionProposalCategoriesConfigurationWriter;
import org.osgi.service.prefs.BackingStoreException;

public class CompletionProposoalCatigoriesConfigurationRegistry {

	private static final CompletionProposoalCatigoriesConfigurationRegistry INSTANCE = new CompletionProposoalCatigoriesConfigurationRegistry();

	static final String DEFAULT_PAGE_ORDER = ".defaultPageOrder"; //$NON-NLS-1$
	static final String HIDDEN_ON_DEFAULT_PAGE = ".hiddenOnDefaultPage"; //$NON-NLS-1$

	public static CompletionProposoalCatigoriesConfigurationRegistry getDefault() {
		return INSTANCE;
	}

	IEclipsePreferences getPreferences() {
		return InstanceScope.INSTANCE.getNode("org.eclipse.wst.sse.ui"); //$NON-NLS-1$
	}

	public List<String> getDefaultPageOrder(String contentTypeId) {
		return split(getPreferences().get(contentTypeId + DEFAULT_PAGE_ORDER, "")); //$NON-NLS-1$
	}

	public List<String> getHiddenOnDefaultPage(String contentTypeId) {
		return split(getPreferences().get(contentTypeId + HIDDEN_ON_DEFAULT_PAGE, "")); //$NON-NLS-1$
	}

	private static List<String> split(String value) {
		return value.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(value.split("\0"))); //$NON-NLS-1$
	}

	public ICompletionProposalCategoriesConfigurationWriter getWritableConfiguration(final String contentTypeId) {
		return new ICompletionProposalCategoriesConfigurationWriter() {
			private List<String> order = getDefaultPageOrder(contentTypeId);
			private Set<String> hidden = new LinkedHashSet<String>(getHiddenOnDefaultPage(contentTypeId));

			public void setDefaultPageOrder(List<String> categoryIds) {
				order = new ArrayList<String>(categoryIds);
			}

			public void setShouldDisplayOnDefaultPage(String categoryId, boolean display) {
				if (display) {
					hidden.remove(categoryId);
				} else {
					hidden.add(categoryId);
				}
			}

			public boolean saveConfiguration() {
				IEclipsePreferences prefs = getPreferences();
				prefs.put(contentTypeId + DEFAULT_PAGE_ORDER, String.join("\0", order)); //$NON-NLS-1$
				prefs.put(contentTypeId + HIDDEN_ON_DEFAULT_PAGE, String.join("\0", hidden)); //$NON-NLS-1$
				try {
					prefs.flush();
					return true;
				} catch (BackingStoreException e) {
					return false;
				}
			}
		};
	}
}
