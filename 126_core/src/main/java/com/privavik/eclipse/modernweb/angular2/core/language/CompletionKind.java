/*
 * Completion kinds as they appear on the wire, each pairing its text with a ScriptElementKind
 * built from that same text. parse looks a kind up by its text and find looks it up by
 * ScriptElementKind; both return null when nothing matches.
 */
package com.privavik.eclipse.modernweb.angular2.core.language;

import com.fasterxml.jackson.annotation.JsonValue;
import com.privavik.eclipse.typescript.services.language.ScriptElementKind;

public enum CompletionKind {
	
	HTML_ATTRIBUTE("html attribute"),
	HTML_PROPERTY("html property"),
	DIRECTIVE_PROPERTY("directive property"),
	COMPONENT("component"),
	ELEMENT("element"),
	ENTITY("entity"),
	KEY("key"),
	METHOD("method"),
	PIPE("pipe"),
	PROPERTY("property"),
	TYPE("type"),
	REFERENCE("reference"),
	VARIABLE("variable");

	private final String value;
	/**
	 * Built once per constant in the constructor; find compares it with equals, so matching
	 * depends on ScriptElementKind's equality.
	 */
	private ScriptElementKind kind;
	
	private CompletionKind(String value) {
		this.value = value;
		this.kind = new ScriptElementKind(value);
	}
	
	@JsonValue
	public String getValue() {
		return value;
	}
	
	public ScriptElementKind getKind() {
		return kind;
	}

	public static final CompletionKind parse(String name) {
		for (CompletionKind kind : values()) {
			if (kind.value.equals(name)) {
				return kind;
			}
		}
		return null;
	}
	
	public static CompletionKind find(ScriptElementKind kind) {
		for (CompletionKind k: values()) {
			if (k.kind.equals(kind)) {
				return k;
			}
		}
		return null;
	}
}
