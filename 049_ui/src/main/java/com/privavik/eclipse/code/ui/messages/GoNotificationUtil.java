/*
 * Static helpers that rewrite Go-related engine notifications before they are shown. A missing go
 * binary message gets plainer text, an "Open Page" command and the original first command. A
 * reload-window message has its wording replaced and gets a single engine-reload command. Messages
 * saying a Go tool command is unavailable are detected by a regex, and a hint is appended from a
 * fixed map keyed by the message's opening sentence. customizeMessage and customizeCommands return
 * null when no rule applies, so callers test the same prefix before calling them.
 */
package com.privavik.eclipse.code.ui.messages;

import com.privavik.eclipse.code.core.engine.model.MessageCommands;

import java.util.HashMap;
import java.util.Map;

public class GoNotificationUtil {
	private static final String RELOAD_VS_CODE_WINDOW = "Reload VS Code window";
	private static final String RELOAD_CODEMIX = "Reload CodeMix";
	/**
	 * Compared as a prefix, so any text after GOROOT in the incoming message is allowed.
	 */
	private static final String MISING_GO_ENV = "Failed to run \"go env\" to find GOPATH as the \"go\" binary cannot be found in either GOROOT";

	/**
	 * Keys are the exact opening sentence of each tool-missing message, and values are the hint to
	 * add. Filled once in the static block and only read afterwards.
	 */
	private static final Map<String, String> messagesMap = new HashMap<>();
	static {
		messagesMap.put("The \"gocode\" command is not available.", "Install Go Tools from the CodeMix Control Panel for auto-completion of Go source code.");
		messagesMap.put("The \"gopkgs\" command is not available.", "Install Go Tools from the CodeMix Control Panel for auto-complete of unimported Go packages.");
		messagesMap.put("The \"go-outline\" command is not available.", "Install Go Tools from the CodeMix Control Panel for symbol search in current Go file.");
		messagesMap.put("The \"go-symbols\" command is not available.", "Install Go Tools from the CodeMix Control Panel for symbol search and outline in Go files.");
		messagesMap.put("The \"guru\" command is not available.", "Install Go Tools from the CodeMix Control Panel to enable finding references within Go source code.");
		messagesMap.put("The \"gorename\" command is not available.", "Install Go Tools from the CodeMix Control Panel to allow renaming symbols in Go source code.");
		messagesMap.put("The \"gocode-gomod\" command is not available.", "Install Go Tools from the CodeMix Control Panel to auto-completion of Go modules.");
		messagesMap.put("The \"godef\" command is not available.", "Install Go Tools from the CodeMix Control Panel to enable go to definition within Go source code.");
		messagesMap.put("The \"goreturns\" command is not available.", "Install Go Tools from the CodeMix Control Panel to allow formatting of Go source code.");
		messagesMap.put("The \"golint\" command is not available.", "Install Go Tools from the CodeMix Control Panel for linting of Go source code.");
		messagesMap.put("The \"gotests\" command is not available.", "Install Go Tools from the CodeMix Control Panel for unit testing of Go source code.");
		messagesMap.put("The \"gomodifytags\" command is not available.", "Install Go Tools from the CodeMix Control Panel for modifying field tags in structs of Go Source Code.");
		messagesMap.put("The \"impl\" command is not available.", "Install Go Tools from the CodeMix Control Panel for generating stubs for interfaces of Go source code.");
		messagesMap.put("The \"fillstruct\" command is not available.", "Install Go Tools from the CodeMix Control Panel for filling struct literal with default values of Go source code.");
		messagesMap.put("The \"goimports\" command is not available.", "Install Go Tools from the CodeMix Control Panel for formatting of Go source code.");
		messagesMap.put("The \"goplay\" command is not available.", "Install Go Tools from the CodeMix Control Panel for running current file in the Go playground.");
		messagesMap.put("The \"godoctor\" command is not available.", "Install Go Tools from the CodeMix Control Panel for refactoring of Go source code.");
		messagesMap.put("The \"dlv\" command is not available.", "Install Go Tools from the CodeMix Control Panel for debugging of Go source code.");
	}

	/**
	 * Returns null for unmatched messages. For a reload message, String.replace swaps every
	 * occurrence of the reload-window phrase for the reload label.
	 */
	public static String customizeMessage(String message) {
		if (message.startsWith(MISING_GO_ENV))
			return "The Go runtime cannot be located. If Go has not been installed yet, open the Go home page to download and install it. Or, if it has already been installed, navigate to the settings page to configure it.";
		if (message.startsWith(RELOAD_VS_CODE_WINDOW))
			return message.replace(RELOAD_VS_CODE_WINDOW, RELOAD_CODEMIX);
		return null;
	}

	/**
	 * In the go env case commands must hold at least one entry, because commands[0] is copied. The
	 * ids "go.install.page" and "reload.engine" are the ones CodeNotificationMessage handles
	 * locally.
	 */
	public static MessageCommands[] customizeCommands(String message, MessageCommands[] commands) {
		if (message.startsWith(MISING_GO_ENV))
			return new MessageCommands[] {
				new MessageCommands("go.install.page", "Open Page"),
				commands[0]
			};
		if (message.startsWith(RELOAD_VS_CODE_WINDOW)) {
			return new MessageCommands[] {
				new MessageCommands("reload.engine", "Reload CodeMix")
			};
		}
		return null;
	}

	/**
	 * True as soon as any command carries the Go extension id.
	 */
	public static boolean isGoNotificationCommand(MessageCommands[] commands) {
		for (MessageCommands next : commands) {
			if ("ms-vscode.Go".equals(next.getId()))
				return true;
		}
		return false;
	}

	public static boolean isInstallGoCommand(String message) {
		// matches must cover the whole string, and the trailing ".*" allows any text after it. For
		// example, "The \"dlv\" command is not available. Use ..." matches.
		return message.matches("The .* command is not available.*");
	}

	/**
	 * HashMap order is unspecified, but each key includes the tool name in quotes, so no key
	 * prefixes another and at most one can match. A match returns the key, a blank line and the
	 * hint, dropping the rest of the original text. An unmatched message is returned unchanged.
	 */
	public static String customizeInstallGoCommand(String message) {
		for (String key : messagesMap.keySet()) {
			if (message.startsWith(key))
				return key + "\n\n" + messagesMap.get(key);
		}
		return message;
	}
}
