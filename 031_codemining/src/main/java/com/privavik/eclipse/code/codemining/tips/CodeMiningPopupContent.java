/*
 * Shows a titled popup section that describes CodeMining and offers one link to toggle it. The
 * link starts disabled with a placeholder text while the engine's workspace settings are read
 * asynchronously. Once they arrive, the link is enabled on the UI thread and labelled from the
 * resulting state. Clicking writes all three code-lens settings to the same value, relabels the
 * link and closes the popup.
 */
package com.privavik.eclipse.code.codemining.tips;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.SettingsScope;
import com.privavik.eclipse.code.core.engine.model.SettingsToChange;
import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.intro.popups.content.TitledContent;
import com.privavik.eclipse.intro.popups.content.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

public class CodeMiningPopupContent extends TitledContent {

	private static final String DESCRIPTION = "CodeMining annotations provide additional insight on how your code is being used."; //$NON-NLS-1$
	private Link link;
	private SettingsScope scope;
	/**
	 * Counts as enabled when any of the three code-lens keys is true; it stays true until the
	 * settings read completes.
	 */
	private boolean codeMiningEnabled = true;

	public CodeMiningPopupContent() {
		super("CodeMining");
	}

	protected void createBody(UIHelper helper, Composite parent, int width) {
		// The same workspace scope is used for reading and for writing settings, so createBody
		// must run before either happens.
		scope = new SettingsScope();
		scope.setScope(SettingsScope.Scope.workspace);

		Label descriptionLabel = new Label(parent, SWT.WRAP);
		descriptionLabel.setText(DESCRIPTION);
		descriptionLabel.setFont(helper.getSmallFont());
		GridDataFactory.fillDefaults().hint(width, -1).grab(true, false).applyTo(descriptionLabel);

		// Create the link
		link = new Link(parent, SWT.NO_FOCUS);
		link.setFont(helper.getSmallFont());
		link.setText("<a>Checking Enablement...</a>");
		link.setEnabled(false);
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Persists first, so the label shows the new state; for example, true becomes
				// false, all three keys are written false and editors are cleared.
				setCodeMiningEnabled(!codeMiningEnabled);
				updateLinkText();
				popupCallback.acknowledgeAndClose();
			}
		});

		GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, false).indent(0, 6).span(2, 1)
				.applyTo(link);

		checkCodeMiningEnablement();
	}

	private void updateLinkText() {
		if (codeMiningEnabled) {
			link.setText("<a>Turn CodeMining OFF</a>");
		} else {
			link.setText("<a>Turn CodeMining ON</a>");
		}
		link.redraw();
		// Lays out the parent again because the ON/OFF text changes the link's width.
		link.getParent().layout(true, true);
	}

	private void checkCodeMiningEnablement() {
		CodeService.getService().runWhenReady(() -> {
			CompletableFuture<Map<String, Object>> future = EngineService.getEngine().getSettings(scope);
			future.thenAccept((settings) -> {
				try {
					Object value = settings.get("javascript.referencesCodeLens.enabled");

					// An absent key counts as off, and the checks stop at the first key that is
					// true.
					if (value != null && (boolean) value) {
						codeMiningEnabled = true;
						return; // finally clause will execute
					}
					value = settings.get("typescript.referencesCodeLens.enabled");

					if (value != null && (boolean) value) {
						codeMiningEnabled = true;
						return; // finally clause will execute
					}

					value = settings.get("typescript.implementationsCodeLens.enabled");
					if (value != null && (boolean) value) {
						codeMiningEnabled = true;
						return; // finally clause will execute
					}

					codeMiningEnabled = false;
				} finally {
					// The future's callback may run off the UI thread, so widget work is posted to
					// the display, and the popup may be closed by then.
					Display.getDefault().asyncExec(() -> {
						if (link.isDisposed()) {
							return;
						}
						link.setEnabled(true);
						updateLinkText();
					});
				}
			});
		});
	}

	private void setCodeMiningEnabled(boolean enable) {
		Map<String, Object> settings = new HashMap<String, Object>();
		settings.put("javascript.referencesCodeLens.enabled", enable);
		settings.put("typescript.referencesCodeLens.enabled", enable);
		settings.put("typescript.implementationsCodeLens.enabled", enable);
		SettingsToChange toset = new SettingsToChange();
		toset.setSet(settings);
		// An empty unset list removes nothing; only the three keys are overwritten.
		toset.setUnset(new ArrayList<>());
		EngineService.getEngine().setSettings(scope, toset);
		codeMiningEnabled = enable;
		// Turning on relies on the engine settings alone, while turning off also removes existing
		// minings from open editors.
		if (!enable) {
			CodeService.getService().clearCodeMiningFromEditors();
		}
	}
}
