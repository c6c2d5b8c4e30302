package com.privavik.eclipse.lsp4e.operations.diagnostics;

import static org.junit.Assert.assertEquals;

import org.eclipse.jface.text.source.Annotation;
import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.DiagnosticSeverity;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.junit.Test;

public class DiagnosticAnnotationTest {

	static DiagnosticAnnotation annotation(DiagnosticSeverity severity) {
		return new DiagnosticAnnotation(new Diagnostic(new Range(new Position(0, 0), new Position(0, 1)), "bad", severity, "ls"));
	}

	@Test
	public void severityGivesTheEditorAnnotationType() {
		assertEquals("org.eclipse.ui.workbench.texteditor.error", annotation(DiagnosticSeverity.Error).getType());
		assertEquals("org.eclipse.ui.workbench.texteditor.warning", annotation(DiagnosticSeverity.Warning).getType());
		assertEquals("org.eclipse.ui.workbench.texteditor.info", annotation(DiagnosticSeverity.Hint).getType());
		assertEquals("bad", annotation(DiagnosticSeverity.Information).getText());
	}

	@Test
	public void diagnosticWithoutSeverityGetsTheBaseType() {
		assertEquals(Annotation.TYPE_UNKNOWN, annotation(null).getType());
	}

	@Test(expected = UnsupportedOperationException.class)
	public void typeCannotBeSet() {
		annotation(DiagnosticSeverity.Error).setType("x");
	}
}
