/*
 * Code-lens marker pairing an LSP range and line with a test status and tooltip text.
 */
package com.privavik.eclipse.codetogether.apis.structs;

import org.eclipse.lsp4j.Range;

public class CodeLensAnnotation {
	public Range range;
	public int line;
	public TestResult.TestStatus testStatus;
	public String tooltip;
}
