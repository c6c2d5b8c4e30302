/*
 * Decides whether to show a prompt to install a Python runtime while a Python-like file is open
 * and the configured interpreter path fails validation. The path comes from the workspace value of
 * python.pythonPath when that value is non-blank, and otherwise from the setting's programmatic
 * default. The panel is visible exactly when SettingsValidationService.validate returns non-null
 * for that path. Its link opens the download page in the external browser, and the gear decoration
 * opens the preference page that holds the setting.
 */
package com.privavik.eclipse.code.ui.editor.actions;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.SettingsScope;
import com.privavik.eclipse.code.core.extensions.Setting;
import com.privavik.eclipse.code.core.util.SettingsValidationService;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.util.SettingsTreeService;
import com.privavik.eclipse.code.webicons.WebIcon;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class InstallPythonRuntimePanelElement extends AbstractGenericPanel {

	/**
	 * Compared with the file's extension after lowercasing, so "Tool.PYW" matches, while a file
	 * without an extension is rejected before any setting lookup.
	 */
	private static List<String> PYTHON_EXTENSIONS = new ArrayList<>();

	static {
		PYTHON_EXTENSIONS.add("py");
		PYTHON_EXTENSIONS.add("rpy");
		PYTHON_EXTENSIONS.add("pyw");
		PYTHON_EXTENSIONS.add("cpy");
		PYTHON_EXTENSIONS.add("gyp");
		PYTHON_EXTENSIONS.add("gypi");
		PYTHON_EXTENSIONS.add("snakefile");
		PYTHON_EXTENSIONS.add("smk");
		PYTHON_EXTENSIONS.add("pyi");
		PYTHON_EXTENSIONS.add("ipy");
	}

	public InstallPythonRuntimePanelElement() {
		super("Install Python Runtime", "install-python-runtime");
	}

	@Override
	public boolean isVisible() {
		if (file != null && file.getFileExtension() != null
				&& PYTHON_EXTENSIONS.contains(file.getFileExtension().toLowerCase())) {
			Setting setting = SettingsValidationService.getInstance().getSetting("python.pythonPath");
			// Starting value, replaced only by a non-blank workspace value.
			String location = setting.getProgrammaticDefault();
			try {
				SettingsScope scope = new SettingsScope();
				scope.setScope(SettingsScope.Scope.workspace);
				// Blocks for up to five seconds; on a timeout, an interruption or an engine error,
				// the exception is logged and the default stays.
				String settingLocation = EngineService.getEngine().getSettingValue("python.pythonPath", scope)
						.get(5, TimeUnit.SECONDS);
				if (settingLocation != null && settingLocation.trim().length() > 0) {
					location = settingLocation;
				}
			} catch (Exception e) {
				CodeUI.getDefault().log(e);
			}
			// A non-null validation result shows the panel and null hides it, so an unvalidated
			// default path alone can make it visible.
			if (SettingsValidationService.getInstance().validate(setting, location) != null) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	@Override
	protected void inputChanged() {
	};

	@Override
	protected String getIconID() {
		return "fontawesome:download";
	}

	@Override
	protected String getTitleDecoratorIcon() {
		return "ionicons:ios-gear";
	}

	@Override
	protected void createActions(Composite mainComposite) {
		createLinkWithImage(mainComposite,
				WebIcon.lookupByID("fontawesome:play", true).createImage(linkColor, 7, 7), "Open Page", () -> {
					IWorkbenchBrowserSupport support = PlatformUI.getWorkbench().getBrowserSupport();
					try {
						IWebBrowser browser = support.getExternalBrowser();
						// A bad URL or a browser failure is logged rather than shown to the user.
						browser.openURL(new URL("https://www.python.org/downloads/"));
					} catch (Exception e) {
						CodeUI.getDefault().log(e);
					}
				});
	}

	@Override
	protected void titleDecorationClicked() {
		// Looked up before scheduling; asyncExec defers dialog creation to the UI thread, and a
		// null dialog is simply not opened.
		final String nodeId = SettingsTreeService.getInstance().findPrefNodeIdForSetting("python.pythonPath");
		Display.getDefault().asyncExec(() -> {
			PreferenceDialog pref = PreferencesUtil.createPreferenceDialogOn(PlatformUIUtil.getActiveShell(), nodeId,
					null, null);
			if (pref != null) {
				pref.open();
			}
		});
	}

	@Override
	public void executeByHandler() {

	}

}
