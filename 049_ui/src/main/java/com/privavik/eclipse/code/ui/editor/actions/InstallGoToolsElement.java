package com.privavik.eclipse.code.ui.editor.actions;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.languages.GoLanguageUtil;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.webicons.WebIcon;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Composite;

/**
 * Check if Go tools are installed. The tools are: gocode gorename go-outline dlv
 */
public class InstallGoToolsElement extends AbstractGenericPanel {

	/**
	 * Both arrays must list the same tools, since the found count is compared with tools.length.
	 */
	private static final String[] COMMON_TOOLS = { "gocode", "gorename", "go-outline", "dlv" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	private static final String[] COMMON_TOOLS_WIN = { "gocode.exe", "gorename.exe", "go-outline.exe", "dlv.exe" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	private static final boolean ALWAYS_SHOW = Boolean.getBoolean("codemix.go.panel.always"); //$NON-NLS-1$

	public InstallGoToolsElement() {
		super("Install Go Tools", "install-go-tools");
	}

	@Override
	public boolean isVisible() {
		// check system property for always displaying the Go panel
		if (ALWAYS_SHOW) {
			return true;
		}

		// disallow for any non-go files
		if (file == null || file.getFileExtension() == null || !file.getFileExtension().toLowerCase().equals("go")) { //$NON-NLS-1$
			return false;
		}

		try {
			// disallow if no Go language runtime found
			if (!isGoRuntimeInstalled()) {
				return false;
			}

			// if language server active then tools are dispensable
			Boolean languageServer = GoLanguageUtil.isLanguageServerActive().get(15, TimeUnit.SECONDS);
			if (languageServer) {
				return false;
			}

			// if no GOPATH is set then show the panel
			String goPath = GoLanguageUtil.getGoPath(file);
			if (goPath == null || goPath.trim().isEmpty()) {
				return true;
			}

			// compute all the GOPATH directories
			Set<File> goPathDirectories = getGoPathDirectories(goPath);

			// collect the tools found in the bin folders of the GOPATH directories
			String[] tools = "win32".equals(Platform.getOS()) ? COMMON_TOOLS_WIN : COMMON_TOOLS;
			Set<String> existingTools = new HashSet<>();
			// Tools may be spread over several GOPATH entries, so matches accumulate across
			// directories. The scan stops once the count reaches the number of tools.
			for (File nextDir : goPathDirectories) {
				for (String tool : tools) {
					File nexTool = new File(nextDir, "bin/" + tool); //$NON-NLS-1$
					if (nexTool.isFile()) {
						existingTools.add(tool);
					}
				}
				if (existingTools.size() == tools.length) {
					break;
				}
			}
			// The panel is shown when any tool is missing, e.g. 3 of 4 found shows it.
			return existingTools.size() != tools.length;
		} catch (Throwable t) {
			CodeUI.getDefault().log(t);
		}
		return false;
	}

	private boolean isGoRuntimeInstalled() {
		try {
			File goRootPath = GoLanguageUtil.getGoRoot().get(5, TimeUnit.SECONDS);

			if (goRootPath != null && goRootPath.exists()) {
				return true;
			}
		} catch (Exception e) {
			CodeUI.getDefault().log(e);
		}
		return false;
	}

	/** Returns all the GOPATH directories. */
	private Set<File> getGoPathDirectories(String goPath) {
		// The separator is ';' on Windows and ':' elsewhere, and a single entry is returned as is.
		// StringTokenizer skips empty tokens, so "a::b" yields a and b. The set drops repeated
		// entries and keeps no order.
		if (!goPath.contains("win32".equals(Platform.getOS()) ? ";" : ":")) {
			return Collections.singleton(new File(goPath));
		}
		Set<File> paths = new HashSet<>();
		StringTokenizer tokenizer = new StringTokenizer(goPath, "win32".equals(Platform.getOS()) ? ";" : ":");
		while (tokenizer.hasMoreElements()) {
			paths.add(new File(tokenizer.nextToken()));
		}
		return paths;
	}

	@Override
	public void executeByHandler() {
		// Also called by the Install Tools link, which then disposes the container.
		EngineService.getEngine().executeCommand("go.tools.install");
	}

	@Override
	protected void inputChanged() {
		// do nothing
	}

	@Override
	protected void createActions(Composite mainComposite) {
		createLinkWithImage(mainComposite, WebIcon.lookupByID("fontawesome:play", true).createImage(linkColor, 7, 7), //$NON-NLS-1$
				"Install Tools", "Install/Update Go tools", () -> { //$NON-NLS-1$
					executeByHandler();
					if (container != null) {
						container.dispose();
					}
				});
	}

	@Override
	protected String getIconID() {
		return "fontawesome:download";
	}

}
