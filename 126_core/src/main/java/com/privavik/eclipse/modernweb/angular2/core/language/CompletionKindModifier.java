/*
 * Angular binding modifiers, each tying together a name, the prefix that marks it at the start of
 * an element name, and a ScriptElementKindModifier built from the name and a flag. Lookups go by
 * kind modifier, by name or by name prefix. The first two return null when nothing matches, while
 * the prefix lookup falls back to ATTR.
 */
package com.privavik.eclipse.modernweb.angular2.core.language;

import com.privavik.eclipse.typescript.services.language.ScriptElementKindModifier;

public enum CompletionKindModifier {
	IN_OUT("inout", "[(", 0x0200), // 0x0200 is less than MAX_INT
	IN("in", "[", 0x0100), // 0x0100 is less than MAX_INT
	OUT("out", "(", 0x0400), // 0x0400 is less than MAX_INT
	TEMPL("templ", "*", 0x0800), // 0x0800 is less than MAX_INT
	ATTR("attr", "%", 0x1000); // 0x1000 is less than MAX_INT
	
	private String name;
	private String namePrefix;
	private ScriptElementKindModifier kindModifier;
	
	private CompletionKindModifier(String name, String namePrefix, int flag) {
		this.name = name;
		this.namePrefix = namePrefix;
		this.kindModifier = new ScriptElementKindModifier(name, flag);
	}
	
	public String getName() {
		return name;
	}
	
	public String getNamePrefix() {
		return namePrefix;
	}

	public ScriptElementKindModifier getKindModifier() {
		return kindModifier;
	}
	
	public static final CompletionKindModifier find(ScriptElementKindModifier kindModifier) {
		for (CompletionKindModifier modifier: values()) {
			if (modifier.kindModifier.equals(kindModifier)) {
				return modifier;
			}
		}
		return null;
	}

	public static final CompletionKindModifier parse(String name) {
		for (CompletionKindModifier modifier: values()) {
			if (modifier.name.equals(name)) {
				return modifier;
			}
		}
		return null;
	}

	/**
	 * Prefixes are tried in declaration order, so IN_OUT's "[(" must stay before IN's "[":
	 * "[(ngModel)" matches IN_OUT and "[value]" matches IN. A name with no known prefix, e.g.
	 * "class", falls back to ATTR rather than null, and a null name throws NullPointerException.
	 */
	public static final CompletionKindModifier fromElementName(String name) {
		for (CompletionKindModifier modifier: values()) {
			if (name.startsWith(modifier.namePrefix)) {
				return modifier;
			}
		}
		return ATTR;
	}
}
