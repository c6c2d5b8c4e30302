/*
 * Offers a control-panel action that opens the current file's target URL in an available browser.
 * It does this either through one clickable icon per browser or through a handler that reuses a
 * remembered browser or asks for one in a dialog. getBestURL supplies the URL on every path: it
 * prefers a calculated target and falls back to the last fallback URL for the file. The remembered
 * choice is stored by browser name in project-scoped preferences. The dialog reads it when
 * constructed and writes it only when closed with OK.
 */
package com.privavik.eclipse.server.ui.editor.preview;

import com.privavik.eclipse.code.ui.editor.ClickableLabel;
import com.privavik.eclipse.code.ui.editor.ClickableLabel.IClickableControlListener;
import com.privavik.eclipse.code.ui.editor.actions.AbstractGenericPanel;
import com.privavik.eclipse.code.ui.metrics.ControlPanelMetricsProvider;
import com.privavik.eclipse.server.ui.editor.preview.BrowserManager.Browsers;

import java.util.Map;
import java.util.Optional;

import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.osgi.service.prefs.BackingStoreException;

public class ViewinBrowserPanel extends AbstractGenericPanel {

	/**
	 * Preference key holding the remembered browser name; an empty or blank value means no browser
	 * is remembered and the dialog is shown.
	 */
	private static final String VIEW_IN_BROWSER_SELECTION_PREF = "view.in.browser.selection";
	/**
	 * Created lazily by getPreferences for the project of file and then reused.
	 */
	private IEclipsePreferences prefs;

	public ViewinBrowserPanel(String title, String id) {
		super(title, id);
	}

	public ViewinBrowserPanel() {
		this("View in Browser", "open-in-browser");
	}

	@Override
	public boolean isVisible() {
		// The panel is visible only when at least one browser is available and the best URL exists
		// and is targetable; failing either condition hides it.
		TargetURL calculateTargetURL = getBestURL();
		if (BrowserManager.getInstance().getAvailableBrowsers().isEmpty() || calculateTargetURL == null
				|| !calculateTargetURL.isTargetable()) {
			return false;
		}

		return true;
	}

	@Override
	protected void inputChanged() {
		// nothing
	}

	@Override
	public boolean supportsEditorPanel() {
		return false;
	}

	@Override
	protected String getIconID() {
		return "materialdesign:web";
	}

	@Override
	protected void createActions(Composite mainComposite) {
		Map<Browsers, String> availableBrowsers = BrowserManager.getInstance().getAvailableBrowsers();

		// With no browsers available, no actions composite is created at all.
		if (availableBrowsers.isEmpty()) {
			return;
		}

		Composite actionsComposite = new Composite(mainComposite, SWT.NONE);
		// Uses one grid column per browser so the icons sit in a single row; for example, three
		// browsers give three columns separated by 3 pixels.
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(3, 0).numColumns(availableBrowsers.size())
				.applyTo(actionsComposite);

		for (Browsers browser : availableBrowsers.keySet()) {
			Image image = BrowserManager.getInstance().getIconFor(browser);
			ClickableLabel label = new ClickableLabel(actionsComposite, mainComposite.getBackground(), image, null);
			// Each listener captures its own browser, so a click opens the browser shown by that
			// icon.
			label.addListener(new ImageClickListener(browser));
			label.getControl().setToolTipText(new StringBuilder("Open in ").append(browser.getName()).toString());
			GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).grab(false, false)
					.applyTo(label.getControl());
		}
	}

	public TargetURL getBestURL() {
		// Tries the calculated target first. If it is null or not targetable, the fallback
		// replaces it, and the fallback may itself be null, so callers check again.
		TargetURL calculateTargetURL = TargetURLManager.getInstance().calculateTargetURL(file, true, null);

		if (calculateTargetURL == null || !calculateTargetURL.isTargetable()) {
			calculateTargetURL = TargetURLManager.getInstance().getLastFallbackURLFor(file);
		}

		return calculateTargetURL;
	}

	@Override
	public void executeByHandler() {
		// The metric is recorded before any checks, even when nothing ends up opened.
		ControlPanelMetricsProvider.record(getID());

		Map<Browsers, String> availableBrowsers = BrowserManager.getInstance().getAvailableBrowsers();
		if (availableBrowsers.isEmpty()) {
			return;
		}

		IEclipsePreferences preferences = getPreferences();
		String browserPref = preferences.get(VIEW_IN_BROWSER_SELECTION_PREF, "");

		// remembered the user selection, so open that one directly
		if (!browserPref.trim().isEmpty()) {
			Browsers rememberedBrowser = resolveBrowser(browserPref);
			if (rememberedBrowser != null) {
				TargetURL bestURL = getBestURL();
				if (bestURL != null && bestURL.isTargetable()) {
					BrowserManager.getInstance().openBrowser(rememberedBrowser, bestURL);
				}
				// Returns once a remembered browser resolves, even if the URL is not targetable,
				// so the dialog is skipped.
				return;
			}
		}
		
		BrowserSelectionDialog dialog = new BrowserSelectionDialog(Display.getCurrent().getActiveShell(),
				preferences);

		if (dialog.open() == Dialog.OK) {
			TargetURL bestURL = getBestURL();
			if (bestURL != null && bestURL.isTargetable()) {
				// getResult is the name chosen in the list, mapped back to a Browsers entry by
				// name.
				BrowserManager.getInstance().openBrowser(resolveBrowser(dialog.getResult()), bestURL);
			}
		}
	}

	/**
	 * Matches on the exact display name against the currently available browsers, takes the first
	 * match, and returns null when none matches.
	 */
	private Browsers resolveBrowser(String browserName) {
		Optional<Browsers> result = BrowserManager.getInstance().getAvailableBrowsers().keySet().stream()
				.filter(b -> b.getName().equals(browserName)).findFirst();
		
		return result.orElse(null);
	}
	
	/**
	 * Needs file to be set before the first call, since the project scope comes from its project.
	 */
	protected IEclipsePreferences getPreferences() {
		if (prefs == null) {
			prefs = new ProjectScope(file.getProject()).getNode("com.privavik.eclipse.modernweb.common.core");
		}
		
		return prefs;
	}

	/**
	 * Modal list of available browser names with a checkbox for remembering the choice per
	 * project. Pressing OK stores the choice, or clears it, in the shared preferences.
	 */
	private class BrowserSelectionDialog extends Dialog {
		private static final int SIZING_SELECTION_WIDGET_HEIGHT = 100;
		private static final int SIZING_SELECTION_WIDGET_WIDTH = 300;

		private ListViewer listViewer;
		private String selectedBrowser;
		private String browserName;
		private boolean persistSelection;
		private Button rememberCheck;
		private IEclipsePreferences browserPref;
		private Button okBtn;

		public BrowserSelectionDialog(Shell parentShell, IEclipsePreferences prefs) {
			super(parentShell);
			this.browserPref = prefs;
			// Read once at construction; it decides the initial checkbox state and the preselected
			// entry.
			this.browserName = prefs.get(VIEW_IN_BROWSER_SELECTION_PREF, "");
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite composite = new Composite(parent, SWT.NULL);
			GridLayoutFactory.fillDefaults().margins(10, 10).applyTo(composite);
			GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
			initializeDialogUnits(composite);

			Label createMessageArea = new Label(composite, SWT.NULL);
			createMessageArea.setText("Select the browser from list");
			GridDataFactory.fillDefaults().applyTo(createMessageArea);

			listViewer = new ListViewer(composite, SWT.SINGLE | SWT.BORDER);
			GridDataFactory.fillDefaults().hint(SIZING_SELECTION_WIDGET_WIDTH, SIZING_SELECTION_WIDGET_HEIGHT)
					.applyTo(listViewer.getList());
			listViewer.setLabelProvider(new LabelProvider());
			listViewer.setContentProvider(ArrayContentProvider.getInstance());
			listViewer.setInput(
					BrowserManager.getInstance().getAvailableBrowsers().keySet().stream().map(b -> b.getName())
							.toArray(p -> new String[p]));

			// Only a non-empty selection is handled. It stores the name and enables both OK and
			// the checkbox, and a later empty selection does not disable them again.
			listViewer.addSelectionChangedListener(new ISelectionChangedListener() {
				@Override
				public void selectionChanged(SelectionChangedEvent event) {
					if (event.getSelection() instanceof IStructuredSelection) {
						IStructuredSelection selection = (IStructuredSelection) event.getSelection();
						if (!selection.isEmpty()) {
							selectedBrowser = (String) selection.getFirstElement();
							okBtn.setEnabled(true);
							rememberCheck.setEnabled(true);
						}

					}
				}
			});

			rememberCheck = new Button(composite, SWT.CHECK);
			rememberCheck.setText("Always use this browser for this project");
			// The checkbox starts checked and enabled only when a name was already remembered;
			// otherwise it stays disabled until an entry is picked.
			persistSelection = !browserName.trim().isEmpty();
			rememberCheck.setSelection(persistSelection);
			rememberCheck.setEnabled(persistSelection);
			rememberCheck.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					persistSelection = rememberCheck.getSelection();
				}
			});
			GridDataFactory.fillDefaults().applyTo(rememberCheck);

			return composite;
		}

		@Override
		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText("View In Browser");
		}

		@Override
		public int open() {
			int result = super.open();
			if (result == Window.OK) {
				// An unchecked box stores an empty string, which clears any remembered browser, so
				// the next run prompts again.
				persistPrefs(persistSelection ? selectedBrowser : "");
			}

			return result;
		}

		public String getResult() {
			return selectedBrowser;
		}

		private void persistPrefs(String prefValue) {
			browserPref.put(VIEW_IN_BROWSER_SELECTION_PREF, prefValue);
			try {
				// flush writes the node to its backing store right away; a BackingStoreException
				// from it is caught and ignored.
				browserPref.flush();
			} catch (BackingStoreException e) {
			}
		}

		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			super.createButtonsForButtonBar(parent);
			// OK starts disabled and only becomes enabled through the selection listener after an
			// entry is selected.
			okBtn = getButton(IDialogConstants.OK_ID);
			okBtn.setEnabled(false);
			if (browserName != null) {
				// Tries to preselect the remembered name; an empty or unlisted name matches no
				// list entry.
				listViewer.setSelection(new StructuredSelection(browserName));
			}
		}
	}

	/**
	 * Click handler for one browser icon, opening the best URL in that fixed browser.
	 */
	private final class ImageClickListener implements IClickableControlListener {

		private Browsers browser;

		public ImageClickListener(Browsers browser) {
			this.browser = browser;
		}

		public void controlClicked() {
			ControlPanelMetricsProvider.record(getID());

			TargetURL bestURL = getBestURL();

			if (bestURL != null && bestURL.isTargetable()) {
				BrowserManager.getInstance().openBrowser(browser, bestURL);
			}

			// The panel's container is disposed after every click, whether or not a browser was
			// opened.
			if (container != null) {
				container.dispose();
			}
		}
	}
}
