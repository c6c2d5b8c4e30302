/*
 * Builds a preference page that shows the product logo, version, documentation and forum links, a
 * blog-notification checkbox and, for most products, a checkbox to turn the core plugin off.
 * createContents loads the current state into the widgets and into codemixEnabled. performOk saves
 * the blog choice, and only when codemixEnabled differs from CodeCore.isEnabled() does it record a
 * metric, flip the core flag and, on a later UI turn, rewire key bindings and offer a restart.
 * Disabling removes the bound CodeMixBindings and saves their names under SAVED_BINDINGS, and
 * enabling reads those names back and re-adds them.
 */
package com.privavik.eclipse.code.ui.preferences;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.blog.BlogNoticeService;
import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.code.core.metrics.CodeMetricsProvider;
import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.FixOpenEditorsInPerspective;
import com.privavik.eclipse.code.ui.bindings.BindingDelegate;
import com.privavik.eclipse.code.ui.bindings.CodeMixBindings;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class MiscellaneousPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * Preference key holding a comma-separated list of CodeMixBindings constant names removed on
	 * disable, written by the disable branch and split apart by the enable branch.
	 */
	private static final String SAVED_BINDINGS = "savedBindings";
	
	private static final String CODE_FORUM_URL = "https://www.vendor.example/forums/topics/codemix/"; //$NON-NLS-1$

	public MiscellaneousPreferencePage() {
		super();
	}

	public MiscellaneousPreferencePage(String title) {
		super(title);
	}

	public MiscellaneousPreferencePage(String title, ImageDescriptor image) {
		super(title, image);
	}

	/**
	 * Nothing is taken from the workbench here; all widget and flag state is set up in
	 * createContents.
	 */
	@Override
	public void init(IWorkbench workbench) {

	}
	
	/**
	 * Recomputed on every createContents call and used only to choose the logo variant.
	 */
	private boolean isDarkTheme = false;
	
	/**
	 * Pending enablement chosen on this page; performOk compares it with CodeCore.isEnabled() and
	 * acts only when the two differ.
	 */
	protected boolean codemixEnabled;
	/**
	 * performOk reads this widget directly, so it relies on createContents having built the page
	 * first.
	 */
	private Button showBlogNotificationsCheck;
	
	@Override
	protected Control createContents(Composite parent) {
		isDarkTheme = PlatformUIUtil.isEclipseOrDevStyleDark();
		Composite area = new Composite(parent, SWT.NONE);
		// Two columns: the logo, the checkboxes and the wrapped note span both, while each caption
		// label and its value or link share one row.
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 10;
		gridLayout.verticalSpacing = 10;
		gridLayout.marginHeight = 10;
		gridLayout.horizontalSpacing = 0;
		area.setLayout(gridLayout);
		CLabel cLabel = new CLabel(area, SWT.NONE);
		cLabel.setLeftMargin(0);
		cLabel.setEnabled(false);
		String documentationUrl = "https://www.vendor.example/products/codemix/learning-center/"; //$NON-NLS-1$
		Image logoImage;
		if (isDarkTheme)
			logoImage = CodeUI.getDefault().getImage(
					"images/CodeMix_large_logo_dark.png"); //$NON-NLS-1$
		else
			logoImage = CodeUI.getDefault().getImage(
					"images/CodeMix_large_logo_light.png"); //$NON-NLS-1$
		GridData gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);

		gd.horizontalSpan = 2;
		cLabel.setImage(logoImage);
		cLabel.setLayoutData(gd);

		Label label = new Label(area, SWT.NONE);
		label.setText("Version: ");

		label = new Label(area, SWT.NONE);
		label.setText(CodeUI.getVersion());

		label = new Label(area, SWT.NONE);
		label.setText("Documentation: ");

		// The anchor tags make the whole URL clickable, and selecting it opens the same URL
		// through OpenLinkListener.
		Link link = new Link(area, SWT.NONE);
		link.setText("<a>" + documentationUrl + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
		link.addSelectionListener(new OpenLinkListener(documentationUrl));

		label = new Label(area, SWT.NONE);
		label.setText("Forums: ");

		link = new Link(area, SWT.NONE);
		link.setText("<a>" + CODE_FORUM_URL + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
		link.addSelectionListener(new OpenLinkListener(CODE_FORUM_URL));
		
		showBlogNotificationsCheck = new Button(area, SWT.CHECK);
		showBlogNotificationsCheck.setText("Show blog notifications periodically from ExampleSoft");
		// The initial state mirrors the service, and the choice is written back only in performOk.
		showBlogNotificationsCheck.setSelection(BlogNoticeService.getInstance().isBlogNoticesEnabled());
		showBlogNotificationsCheck.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).span(2, 1).hint(200, -1).align(SWT.FILL, SWT.BOTTOM).create());
		
		// For every product except one constant the page offers the disable option; otherwise
		// there is no checkbox and the pending state is fixed at enabled.
		if (PrivavikProduct.getCurrentProduct() != PrivavikProduct.ANGULAR_IDE) {
			Label problemsLabel = new Label(area, SWT.WRAP);
			problemsLabel.setText("If CodeMix is causing issues, you can temporarily turn it off below. After restarting, all CodeMix services will be unavailable.");
			problemsLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(2, 1).hint(200, -1).align(SWT.FILL, SWT.END).create());
			
			final Button checkBox = new Button(area, SWT.CHECK);
			// The checkbox is inverted, so checked means disabled; codemixEnabled starts equal to
			// the current state, which leaves performOk with nothing to do unless the box is
			// toggled.
			checkBox.setSelection(!CodeCore.isEnabled());
			codemixEnabled = CodeCore.isEnabled();
			checkBox.setText("Temporarily disable CodeMix functionality");
			GridData gridd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
			gridd.horizontalSpan=2;
			checkBox.setLayoutData(gridd);
			checkBox.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent event) {
						// Example: the core is enabled and the user ticks the box, so selection is
						// true and codemixEnabled becomes false, which performOk then sees as a
						// change.
						codemixEnabled = !checkBox.getSelection();
				}
			});
		} else {
			// With no checkbox, performOk compares true against CodeCore.isEnabled(), so it acts
			// only if the core is currently disabled.
			codemixEnabled = true;
		}

		return area;
	}

	@Override
	public boolean performOk() {
		
		// Saved on every OK, whether or not the enablement changed.
		BlogNoticeService.getInstance().setNoticesEnabled(showBlogNotificationsCheck.getSelection());
		
		// An unchanged enablement costs nothing here: no metric, no binding changes and no restart
		// prompt.
		if (codemixEnabled != CodeCore.isEnabled()) {

			// The window and page are captured now and used later inside the queued runnable to
			// find and close editors.
			final IWorkbenchWindow activeWorkbenchWindow = PlatformUI
					.getWorkbench().getActiveWorkbenchWindow();
			final IWorkbenchPage activePage = activeWorkbenchWindow
					.getActivePage();

			// The guard above makes exactly one branch fire: enabled to disabled records DISABLE,
			// and disabled to enabled records ENABLE.
			if (CodeCore.isEnabled() && !codemixEnabled) {
				CodeMetricsProvider
						.record(CodeMetricsProvider.CodeMetricAction.GENERAL$DISABLE);
			} else if (!CodeCore.isEnabled() && codemixEnabled) {
				CodeMetricsProvider
						.record(CodeMetricsProvider.CodeMetricAction.GENERAL$ENABLE);
			}

			// Both the editor-fixing request and the new core flag are set before any restart
			// prompt, so declining the restart still leaves them in place for the next start.
			FixOpenEditorsInPerspective
					.forceEditorFixingOnNextStart(codemixEnabled);
			CodeCore.getDefault().setEnabled(codemixEnabled);

			// asyncExec queues the dialogs to run later on the UI thread, after performOk has
			// returned true.
			Display.getCurrent().asyncExec(() -> {
				String message = MessageFormat.format(
						"To finish changing the enablement of CodeMix, a restart is required to {0} functionality.\n\nDo you want to restart now?",
						codemixEnabled ? "enable" : "disable");
				if (!codemixEnabled) {
					// The survey dialog receives the cleanup-and-restart work as a callback, and a
					// non-zero result falls through to the plain restart question below.
					int result = DisabledCodeMixSurveyDialog.openDialog(() -> {
						List<IEditorReference> codeMixEditors = Lists.newArrayList();
						for (IEditorReference er : activePage.getEditorReferences()) {
							// Editors whose id starts with the plugin's package prefix are closed
							// with save passed as true, so unsaved changes go through the
							// workbench's save handling first.
							if (er.getId().startsWith("com.privavik.eclipse.code")) {
								codeMixEditors.add(er);
							}
						}
						activeWorkbenchWindow.getActivePage().closeEditors(codeMixEditors.toArray(new IEditorReference[codeMixEditors.size()]), true);
						
						boolean disableNeedToSave = false;
						BindingDelegate disableBindingDelegate = new BindingDelegate(
								PlatformUIUtil.getActiveWorkbench());
						List<String> enabledBindings = Lists.newArrayList();
						// Only bindings that are currently bound are recorded and removed, and
						// saveBindings runs once at the end only if at least one changed.
						for (CodeMixBindings next : CodeMixBindings.values()) {
							if (disableBindingDelegate.isBound(next)) {
								enabledBindings.add(next.name());
								disableBindingDelegate.removeBinding(next);
								disableNeedToSave = true;
							}
						}
						if (disableNeedToSave) {
							disableBindingDelegate.saveBindings();
						}
						
						// Written even when the list is empty; joining bindings X and Y gives
						// "X,Y", the form the enable branch splits apart.
						CodeUI.getDefault().getPreferenceStore().setValue(SAVED_BINDINGS,
								Joiner.on(",").join(enabledBindings));
						// The service is stopped before the restart is requested.
						CodeService.getService().stop();
						PlatformUI.getWorkbench().restart();
					});
					if (result != 0) {
						if (MessageDialog.openQuestion(
								PlatformUIUtil.getActiveShell(),
								"Disable CodeMix", message)) {
							PlatformUI.getWorkbench().restart();
						}
					}
				}
				else {
					boolean enableNeedToSave = false;
					BindingDelegate enableBindingDelegate = new BindingDelegate(
							PlatformUIUtil.getActiveWorkbench());
					String savedAsStr = CodeUI.getDefault()
							.getPreferenceStore().getString(SAVED_BINDINGS);
					// Each saved name is turned back into a constant. Splitter yields one empty
					// piece for an empty stored value, and valueOf rejects that piece or any
					// unknown name with IllegalArgumentException, which is logged and skipped.
					for (String savedBinding : Splitter.on(",").split(
							Strings.nullToEmpty(savedAsStr))) {
						try {
							CodeMixBindings binding = CodeMixBindings
									.valueOf(savedBinding);
							enableBindingDelegate.addBinding(binding);
							enableNeedToSave = true;
						} catch (IllegalArgumentException ex) {
							CodeUI.debug("Key binding value is not found: " + savedBinding); //$NON-NLS-1$
						}
					}
					// Bindings are saved once, and only if at least one name matched a constant.
					if (enableNeedToSave) {
						enableBindingDelegate.saveBindings();
					}
					// Unlike the disable branch, bindings are restored before asking, so they stay
					// restored even if the restart is declined.
					if (MessageDialog.openQuestion(
							PlatformUIUtil.getActiveShell(), "Enable CodeMix",
							message)) {
						PlatformUI.getWorkbench().restart();
					}
				}
			});
		}
		// Always accepts the page; the restart work runs later from the queued runnable.
		return true;
	}

	/**
	 * Opens its fixed URL through PlatformUIUtil whenever the link it is attached to is selected.
	 */
	private static final class OpenLinkListener extends SelectionAdapter {

		private String url;

		public OpenLinkListener(String url) {
			this.url = url;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			PlatformUIUtil.openLink(url);
		}

	}

}
