/*
 * Completion item read from a JSON reply: Jackson builds it through the annotated constructor from
 * the "name", "kind" and "sort" properties, mapping kind from its string form.
 */
package com.privavik.eclipse.modernweb.angular2.core.language;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

public class Completion {

	private String name;
	private CompletionKind kind;
	private String sort;

	/**
	 * name and kind are required and throw NullPointerException when absent; sort may be null.
	 */
	public Completion(@JsonProperty("name") String name, @JsonProperty("kind") CompletionKind kind, @JsonProperty("sort") String sort) {
		Preconditions.checkNotNull(name);
		Preconditions.checkNotNull(kind);

		this.name = name;
		this.kind = kind;
		this.sort = sort;
	}

	public String getName() {
		return name;
	}

	public CompletionKind getKind() {
		return kind;
	}
	
	public String getSort() {
		return sort;
	}
	
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("name", name)
				.add("kind", kind)
				.add("sort", sort)
				.toString();
	}
}
