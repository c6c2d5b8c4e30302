package com.privavik.eclipse.code.ui.quickopen;

import com.privavik.eclipse.code.ui.preferences.FilterHelper;

import java.util.List;
import java.util.stream.Collectors;

import com.google.common.collect.ImmutableList;

/**
 * The quick open providers of one quick open popup, chosen by the first character of the query:
 * "?" help, "#" symbols and Java types, "&gt;" commands, "@" symbols of the active editor. A query
 * with no such prefix searches files.
 */
public class QuickOpenProviderService {

	private final List<AbstractQuickOpenProvider> providers;

	public QuickOpenProviderService(QuickOpenInterface ui) {
		FilterHelper filter = ui.getFilter();
		providers = ImmutableList.of(new HelpQuickOpenProvider(ui), new CodeFileQuickOpenProvider(filter),
				new CodeSymbolQuickOpenProvider(filter), new JavaTypeQuickOpenProvider(),
				new CodeCommandQuickOpenProvider(filter), new EclipseCommandQuickOpenProvider(),
				new CodeLocalSymbolQuickOpenProvider(filter));
	}

	/**
	 * The providers whose prefix is the query's first character, or the providers without a
	 * prefix when no provider claims it.
	 */
	public List<AbstractQuickOpenProvider> getProvidersFor(String text) {
		if (text != null && !text.isEmpty()) {
			char first = text.charAt(0);
			List<AbstractQuickOpenProvider> prefixed = providers.stream().filter(p -> p.getPrefix() == first)
					.collect(Collectors.toList());
			if (!prefixed.isEmpty()) {
				return prefixed;
			}
		}
		return providers.stream().filter(p -> p.getPrefix() == 0).collect(Collectors.toList());
	}
}
