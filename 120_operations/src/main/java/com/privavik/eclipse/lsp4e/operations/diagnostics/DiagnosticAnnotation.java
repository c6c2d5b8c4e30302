/*
 * Turns a language-server diagnostic into an editor annotation. The annotation type comes from the
 * diagnostic's severity, mapped to the standard text-editor error, warning or info types, and the
 * text comes from its message. Both values are fixed by the diagnostic, so the setters reject
 * changes.
 */
package com.privavik.eclipse.lsp4e.operations.diagnostics;

import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.DiagnosticSeverity;

import org.eclipse.jface.text.source.Annotation;

public class DiagnosticAnnotation extends Annotation {
	
	private final Diagnostic diagnostic;

	public DiagnosticAnnotation(Diagnostic diagnostic) {
		this.diagnostic=diagnostic;
	}
	
	@Override
	public String getType() {
		DiagnosticSeverity severity = this.diagnostic.getSeverity();
		// With no severity, or one not listed below, the base annotation type is used.
		if (severity == null) {
			return super.getType();
		}
		switch (severity) {
			case Error:
				return "org.eclipse.ui.workbench.texteditor.error";
			case Warning:
				return "org.eclipse.ui.workbench.texteditor.warning";
			case Information:
			// Information and Hint share the info type.
			case Hint:
				return "org.eclipse.ui.workbench.texteditor.info";
		}
		return super.getType();
	}

	@Override
	public void setType(String type) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public String getText() {
		return diagnostic.getMessage();
	}
	
	@Override
	public void setText(String text) {
		throw new UnsupportedOperationException();
	}
	
}
