/*
 * Pairs a text with a flag saying whether it is markdown; the two factories fix that flag so
 * callers need not pass a bare boolean.
 */
package com.privavik.eclipse.code.core.engine.model;

public class OptionalMarkdownString extends IApiBase.Top {

	public final String string;
	public final boolean isMarkdown;

	public OptionalMarkdownString(String string, boolean isMarkdown) {
		this.string = string;
		this.isMarkdown = isMarkdown;
	}

	public static OptionalMarkdownString asPlainString(String string) {
		return new OptionalMarkdownString(string, false);
	}

	public static OptionalMarkdownString asMarkDownString(String string) {
		return new OptionalMarkdownString(string, true);
	}

	@Override
	public String toString() {
		// For example asPlainString("hi") prints "[plain hi]".
		return new StringBuilder().append("[").append(isMarkdown ? "markdown" : "plain").append(" ").append(string)
				.append("]").toString();
	}

}
