/*
 * Builds a preference page where the user sets an executable path for each browser the current OS
 * supports, keeping the paths in the configuration-scope store that init sets. createContents puts
 * a description and then one row per browser (label, text field, Browse button) inside a
 * vertically scrolling composite, and records each field in fields. initValues, performDefaults
 * and performOk walk the same enum but act only on browsers that got a field. init has to run
 * before createContents, because the Browse handlers and initValues read the store it sets.
 */
package com.privavik.eclipse.server.ui.editor.preview;

import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.editor.actions.MarkdownToStyledText;
import com.privavik.eclipse.code.ui.extensions.UIHelper;
import com.privavik.eclipse.server.ui.editor.preview.BrowserManager.Browsers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class BrowsersPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * Copy of the parent's background used behind the description; createDescriptionControl
	 * creates it and dispose releases it.
	 */
	private Color contentBackgroundColor;

	/**
	 * One text field per browser row actually shown. Browsers left out, whether by OS or by the
	 * EDGE/IE skip, have no entry here, so initValues, performDefaults and performOk never touch
	 * their preferences.
	 */
	private Map<Browsers, Text> fields = new HashMap<>();

	private ScrolledComposite sc;

	public BrowsersPreferencePage() {
	}

	public BrowsersPreferencePage(String title) {
		super(title);
	}

	public BrowsersPreferencePage(String title, ImageDescriptor image) {
		super(title, image);
	}

	public void init(IWorkbench workbench) {
		// Configuration scope keeps the paths per installation rather than per workspace.
		setPreferenceStore(new ScopedPreferenceStore(ConfigurationScope.INSTANCE, "com.privavik.eclipse.code.server.ui")); //$NON-NLS-1$
	}

	@Override
	protected Control createContents(Composite parent) {
		sc = new ScrolledComposite(parent, SWT.V_SCROLL);
		Composite container = new Composite(sc, SWT.NONE);

		// The right margin is 12 pixels only when the dev style is active on win32; otherwise it
		// is 5.
		int marginRight = PlatformUIUtil.isDevStyleInUse() && "win32".equals(Platform.getOS()) ? 12 : 5; //$NON-NLS-1$

		container.setLayout(GridLayoutFactory.fillDefaults().numColumns(3)
				.equalWidth(false).extendedMargins(1, marginRight, 0, 0).create());

		Control descriptionControl = createDescriptionControl(
				container,
				"Set up the Browsers executable location that CodeMix will use when launching a browser from the Editor Context Bar."); //$NON-NLS-1$
		// The width hint of 400 gives the wrapping description a width to compute its height from,
		// and span 3 lets it cover the label, text and button columns.
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.TOP).hint(400, -1).span(3, 0).indent(-1, 5)
				.applyTo(descriptionControl);

		for (final Browsers next : Browsers.values()) {
			if (!next.isSupportedOS(Platform.getOS())) {
				continue;
			}
			
			// EDGE and IE get no row even where the OS supports them.
			if (next.equals(Browsers.EDGE) || next.equals(Browsers.IE)) {
				continue;
			}
			
			Label browserLabel = new Label(container, SWT.NONE);
			browserLabel.setText(next.getName() + ":");
			browserLabel.setLayoutData(GridDataFactory.fillDefaults()
					.align(SWT.LEFT, SWT.CENTER).grab(false, false).create());

			final Text browserText = new Text(container, SWT.BORDER);
			browserText.setLayoutData(GridDataFactory.fillDefaults()
					.align(SWT.FILL, SWT.CENTER).grab(true, false).create());
			
			fields.put(next, browserText);
			
			Button button = new Button(container, SWT.NONE);
			button.setLayoutData(GridDataFactory.fillDefaults()
					.align(SWT.END, SWT.CENTER).grab(false, false).create());
			button.setText("Browse");
			button.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					// Falls back to the default display's active shell when the event widget or
					// its display is missing or disposed, so the dialog still gets a parent shell.
					Shell shell = e.widget == null || e.widget.isDisposed() || e.widget.getDisplay() == null || e.widget.getDisplay().isDisposed() ? 
									Display.getDefault().getActiveShell() :
									e.widget.getDisplay().getActiveShell();
					FileDialog dialog = new FileDialog(
							shell, SWT.OPEN);
					dialog.setFilterExtensions(new String[] { getFileFilter(Platform.getOS()) });
					String filePath = dialog.open();
					// A cancelled dialog returns null; a blank path is ignored as well.
					if (filePath == null || filePath.trim().length() == 0) {
						return;
					}
					File file = new File(filePath);
					// Only an existing path is kept. It is written to the store at once, before OK
					// is pressed, and then shown in the field.
					if (file.exists()) {
						IPreferenceStore store = getPreferenceStore();
						store.setValue(next.getPreference(),
								file.getAbsolutePath());
						browserText.setText(file.getAbsolutePath());
					}
				}

			});
		}

		// Layout and pack run first so that computeSize below measures the filled rows.
		container.layout(true, true);
		container.pack(true);

		// add the listeners
		sc.addControlListener(new ControlListener() {

			@Override
			public void controlResized(ControlEvent e) {
				// Recomputes the minimum height at the current client width, so the wrapped
				// description grows taller as the page narrows and the vertical scroll bar appears
				// only when the content no longer fits.
				Rectangle r = sc.getClientArea();
				sc.setMinSize(container.computeSize(r.width, SWT.DEFAULT));
			}

			@Override
			public void controlMoved(ControlEvent e) {

			}
		});

		// set the ScrolledComposite's minimum size.
		sc.setMinSize(container.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		// expand both horizontally and vertically
		sc.setExpandVertical(true);
		sc.setExpandHorizontal(true);

		// specify the content of the ScrolledComposite
		sc.setContent(container);

		initValues();

		return sc;
	}
	
	/**
	 * Picks the dialog filter from the OS: *.exe on win32, *.app on macosx, and * elsewhere or
	 * when the OS is null.
	 */
	private String getFileFilter(String os) {
		if (os == null) {
			return "*";
		}
		if (os.equals(Platform.OS_WIN32)) {
			return "*.exe";
		} else if (os.equals(Platform.OS_MACOSX)) {
			return "*.app";
		}
		
		return "*";
	}

	/**
	 * Copies each stored path into its field; called at the end of createContents, after fields
	 * has been filled.
	 */
	private void initValues() {
		IPreferenceStore store = getPreferenceStore();
		for (final Browsers next : Browsers.values()) {
			if (!next.isSupportedOS(Platform.getOS())) {
				continue;
			}
			Text browserText = fields.get(next);
			if (browserText != null) {
				browserText.setText(store.getString(next.getPreference()));
			}
		}
	}

	/**
	 * Resets each preference to its default but shows the browser's executable name in the field.
	 * performOk then skips a value equal to that name, so after Restore Defaults and OK the
	 * preference stays at its default.
	 */
	@Override
	protected void performDefaults() {
		IPreferenceStore store = getPreferenceStore();
		for (Browsers next : Browsers.values()) {
			if (!next.isSupportedOS(Platform.getOS())) {
				continue;
			}
			Text browserText = fields.get(next);
			if (browserText != null) {
				String preference = next.getPreference();
				store.setToDefault(preference);
				browserText.setText(next.getExecutableName());
			}
		}

		super.performDefaults();
	}

	/**
	 * Writes only non-blank field values that differ from the executable name; the Browse button
	 * may already have stored a path.
	 */
	@Override
	public boolean performOk() {
		IPreferenceStore store = getPreferenceStore();
		for (Browsers next : Browsers.values()) {
			if (!next.isSupportedOS(Platform.getOS())) {
				continue;
			}
			Text browserText = fields.get(next);
			if (browserText != null) {
				String value = browserText.getText();
				// Blank fields are skipped, so clearing a field does not clear the saved path.
				if (value == null || value.trim().length() == 0) {
					continue;
				}
				if (!value.equals(next.getExecutableName())) {
					store.setValue(next.getPreference(), value);
				}
			}
		}
		return super.performOk();
	}

	/**
	 * Builds the read-only, wrapping description. In the dark theme it takes the shell background,
	 * otherwise the copied parent color; the text uses the reduced font and is rendered from
	 * markdown.
	 */
	protected Control createDescriptionControl(Composite parent, String description) {
		StyledText text = new StyledText(parent, SWT.READ_ONLY | SWT.WRAP);

		contentBackgroundColor = new Color(Display.getDefault(), parent
				.getBackground().getRGB(), 1);

		text.setData("skip.css.background", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		if (PlatformUIUtil.isEclipseDarkTheme()) {
			text.setBackground(parent.getShell().getBackground());
		} else {
			text.setBackground(contentBackgroundColor);
		}
		text.setFont(UIHelper.getInstance().getReducedFont());
		text.setEditable(false);

		// A rendering failure is logged and the widget is still returned, so the page is built
		// even if the description cannot be rendered.
		try {
			new MarkdownToStyledText(text).render(description);
		} catch (Throwable t) {
			CodeUI.getDefault().log(t);
		}
		return text;
	}

	@Override
	public void dispose() {
		// The Color was created by this page, so it is disposed here together with the page.
		if (contentBackgroundColor != null) {
			contentBackgroundColor.dispose();
		}
		super.dispose();
	}
	
}
