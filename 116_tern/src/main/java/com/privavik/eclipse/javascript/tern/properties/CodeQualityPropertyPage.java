/*
 * Builds a property page with a description naming the host IDE edition and a column of
 * hyperlinks, one per linter. Clicking a link asks the enclosing preference dialog to switch to
 * that linter's validation page, identified by its page id. The switch only happens when the page
 * is hosted in a FilteredPreferenceDialog; in any other container a click does nothing.
 */
package com.privavik.eclipse.javascript.tern.properties;

import com.privavik.eclipse.core.util.PlatformUtil;

import java.text.MessageFormat;

import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.internal.dialogs.FilteredPreferenceDialog;

public class CodeQualityPropertyPage extends PropertyPage {

	public CodeQualityPropertyPage() {
		// The edition name is picked once, at construction, from the platform check and fills the
		// {0} placeholder of the description below.
		String env = PlatformUtil.isMyEclipse() ? "MyEclipse" : "Webclipse";
		setDescription(MessageFormat.format(
				"{0} provides facilities to run JavaScript-specific code quality inspections through integration with the following code verification tools:",
				env));
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		// A single-column grid stacks the links vertically in the order createPageLink is called.
		container.setLayout(new GridLayout(1, false));

		createPageLink("ESLint", "tern.eclipse.ide.ui.properties.validation.eslint", container);

		createPageLink("JSCS", "tern.eclipse.ide.ui.properties.validation.jscs", container);

		createPageLink("JSHint", "tern.eclipse.ide.ui.properties.validation.jshint", container);
		
		createPageLink("Tern Lint", "tern.eclipse.ide.ui.properties.validation.lint", container);

		return container;
	}

	/**
	 * pageId must match the id of a registered page for the dialog to switch to it; the label is
	 * wrapped in <a> tags so the whole name is the clickable part.
	 */
	private void createPageLink(String linterName, final String pageId, Composite parent) {
		Link linkText = new Link(parent, SWT.NONE);
		linkText.setText(MessageFormat.format("<a>{0}</a>", linterName));
		linkText.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				// The container is read when the link is clicked, so the check applies to whatever
				// dialog hosts the page at that moment.
				IPreferencePageContainer container = getContainer();
				if (container instanceof FilteredPreferenceDialog) {
					((FilteredPreferenceDialog) container).setCurrentPageId(pageId);
				}
			}
		});
	}
}
