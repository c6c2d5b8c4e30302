/*
 * Converts a JDT problem annotation into an LSP Diagnostic. decode reads the annotation's private
 * fProblem field by reflection, caching the field in a static after the first lookup. Only errors
 * and warnings from DefaultProblem instances are kept; other cases return null. Lines become
 * zero-based, and columns come from the document's line offsets when a document is given,
 * otherwise from the problem's own column. Any exception is logged and rethrown unchecked.
 */
package com.privavik.eclipse.codetogether.services;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.utils.Exceptions;
import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.DiagnosticSeverity;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

import java.lang.reflect.Field;

import org.eclipse.jdt.core.compiler.IProblem;
import org.eclipse.jdt.internal.compiler.problem.DefaultProblem;
import org.eclipse.jdt.internal.ui.javaeditor.CompilationUnitDocumentProvider;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.Annotation;

public class EclipseMarkerJava {
	private static Field fProblem;
	
	public static Diagnostic decode(Annotation next, IDocument doc) {
		try {
			if(fProblem==null) {
				fProblem = CompilationUnitDocumentProvider.ProblemAnnotation.class.getDeclaredField("fProblem");
				fProblem.setAccessible(true); // hack
			}
			if(!(next instanceof CompilationUnitDocumentProvider.ProblemAnnotation)) {
				return null;
			}
			IProblem problem = (IProblem)fProblem.get(next);

			if(problem instanceof DefaultProblem) {
				if(!((DefaultProblem)problem).isError() && !((DefaultProblem)problem).isWarning()) {
					return null;
				}
				Diagnostic d = new Diagnostic();
				
				int line = problem.getSourceLineNumber();
				int colNo = ((DefaultProblem)problem).getSourceColumnNumber();
				int charStart = Math.max(0, colNo);
				// Without a document, colNo 5 and source 100..104 give charStart 5 and charEnd 10,
				// so the range is 5..10. A negative column gives 0..0.
				int charEnd = colNo < 0? 0:colNo+problem.getSourceEnd()-problem.getSourceStart()+1;
				
				// fix the position:
				if(doc == null) {
					d.setRange(new Range(
							new Position(line-1, charStart), 
							new Position(line-1, Math.max(charStart, charEnd))));
				}else {
					try {
						// With a document, columns are offsets from the line start: sourceStart
						// 120, sourceEnd 124 and line offset 100 give the range 20..25, with the
						// end made exclusive by the +1. If getLineOffset fails, the catch falls
						// back to the column-based range.
						int startColumn = problem.getSourceStart()-doc.getLineOffset(line-1);
						int endColumn = (problem.getSourceStart()<0? 0:problem.getSourceEnd())-doc.getLineOffset(line-1)+1;
						
						d.setRange(new Range(
								new Position(line-1, startColumn), 
								new Position(line-1, Math.max(startColumn, endColumn))));	
					}catch(Exception e) {
						d.setRange(new Range(
								new Position(line-1, charStart), 
								new Position(line-1, Math.max(charStart, charEnd))));
					}
				}
						
				d.setMessage(problem.getMessage());
				d.setSource("eclipse");
				// Severity is chosen in the same error-then-warning order as the filter above, so
				// every diagnostic that reaches here gets one of the two.
				if(((DefaultProblem)problem).isError()) {
					d.setSeverity(DiagnosticSeverity.Error);
				}else if(((DefaultProblem)problem).isWarning()) {
					d.setSeverity(DiagnosticSeverity.Warning);
				}
	
				return d;
			}
		}catch(Exception e) {
			CodeTogetherCore.log(e);
			Exceptions.sneakyThrow(e);
		}
		// Reached for problems that are not DefaultProblem instances.
		return null;
	}
}
