/*
 * Turns a DLTK problem annotation into an LSP Diagnostic, reading the underlying problem from a
 * private field by reflection. Only a DefaultProblem flagged as error or warning gives a result;
 * anything else yields null. The range sits on the problem's source line. It is derived from
 * document line offsets when a document is given, and from the problem's column otherwise.
 */
package com.privavik.eclipse.codetogether.binding.pdt;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.utils.Exceptions;
import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.DiagnosticSeverity;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

import java.lang.reflect.Field;

import org.eclipse.dltk.compiler.problem.DefaultProblem;
import org.eclipse.dltk.compiler.problem.IProblem;
import org.eclipse.dltk.internal.ui.editor.SourceModuleDocumentProvider;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.Annotation;

public class EclipseMarkerDltk {

	private static Field fProblem;

	public static Diagnostic decode(Annotation next, IDocument doc) {
		try {
			// The field is looked up on the first call and cached in the static for later calls.
			if (fProblem == null) {
				fProblem = SourceModuleDocumentProvider.ProblemAnnotation.class.getDeclaredField("fProblem");
				fProblem.setAccessible(true);
			}
			if (next instanceof SourceModuleDocumentProvider.ProblemAnnotation) {
				IProblem problem = (IProblem) fProblem.get(next);
				if (problem instanceof DefaultProblem && (((DefaultProblem) problem).isError() || ((DefaultProblem) problem).isWarning())) {
					Diagnostic d = new Diagnostic();

					int line = problem.getSourceLineNumber();

					int colNo = ((DefaultProblem) problem).getColumn();
					int charStart = Math.max(0, colNo);
					// The end is the column plus the source span, so column 4 with source offsets
					// 100 to 107 gives 11; a negative column makes both ends 0.
					int charEnd = colNo < 0 ? 0 : colNo + (problem.getSourceEnd() - problem.getSourceStart());
					if (doc == null) {
						d.setRange(new Range(new Position(line, charStart), new Position(line, Math.max(charStart, charEnd))));
					} else {
						try {
							// Absolute offsets become columns by subtracting the line's start
							// offset, so offsets 100 and 107 on a line starting at 96 give columns
							// 4 and 11. Any failure here leaves the diagnostic without a range.
							int startColumn = problem.getSourceStart() - doc.getLineOffset(line);
							int endColumn = (problem.getSourceStart() < 0 ? 0 : problem.getSourceEnd()) - doc.getLineOffset(line);
							d.setRange(new Range(new Position(line, startColumn), new Position(line, Math.max(startColumn, endColumn))));
						} catch (Exception e) {
							// ignore
						}
					}
					d.setMessage(problem.getMessage());
					d.setSource("eclipse");
					// Error wins when both flags are set.
					if (((DefaultProblem) problem).isError()) {
						d.setSeverity(DiagnosticSeverity.Error);
					} else if (((DefaultProblem) problem).isWarning()) {
						d.setSeverity(DiagnosticSeverity.Warning);
					}

					return d;
				}
			}
		} catch (Exception e) {
			CodeTogetherCore.log(e);
			Exceptions.sneakyThrow(e);
		}
		return null;
	}

}
