/*
 * Decides whether to show a prompt to install Pylint while a Python-like file is open, and
 * supplies the prompt's actions. isVisible takes the Pylint path from the workspace value of
 * python.linting.pylintPath when that value is non-blank, and otherwise from the setting's
 * programmatic default. The panel is visible exactly when SettingsValidationService.validate
 * returns non-null for that path. Its link opens the install page in the external browser, and the
 * gear decoration opens the preference page that holds the setting.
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

public class InstallPyLintRuntiePanelElement extends AbstractGenericPanel {

	/**
	 * The file's extension is lowercased before lookup, so "Main.PY" matches "py"; a file with no
	 * extension never matches and skips the setting lookup entirely.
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

	public InstallPyLintRuntiePanelElement() {
		super("Install Pylint", "install-pylint");
	}

	@Override
	public boolean isVisible() {
		if (file != null && file.getFileExtension() != null
				&& PYTHON_EXTENSIONS.contains(file.getFileExtension().toLowerCase())) {
			Setting setting = SettingsValidationService.getInstance().getSetting("python.linting.pylintPath");
			// Kept when the workspace value is missing, blank or cannot be fetched.
			String location = setting.getProgrammaticDefault();
			try {
				SettingsScope scope = new SettingsScope();
				scope.setScope(SettingsScope.Scope.workspace);
				// Waits at most five seconds for the engine; a timeout, interruption or engine
				// failure is logged below and the default location stays in effect.
				String settingLocation = EngineService.getEngine().getSettingValue("python.linting.pylintPath", scope)
						.get(5, TimeUnit.SECONDS);
				// A whitespace-only value such as "  " counts as unset.
				if (settingLocation != null && settingLocation.trim().length() > 0) {
					location = settingLocation;
				}
			} catch (Exception e) {
				CodeUI.getDefault().log(e);
			}
			// Visible only for a non-null validation result; null hides the panel.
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
						// A malformed URL or a browser failure is logged, not reported to the
						// user.
						browser.openURL(new URL("https://www.pylint.org/#install"));
					} catch (Exception e) {
						CodeUI.getDefault().log(e);
					}
				});
	}

	@Override
	protected void titleDecorationClicked() {
		// The node ID is resolved on the calling thread. asyncExec then creates and opens the
		// dialog later on the UI thread, and nothing opens if createPreferenceDialogOn returns
		// null.
		final String nodeId = SettingsTreeService.getInstance().findPrefNodeIdForSetting("python.linting.pylintPath");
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
