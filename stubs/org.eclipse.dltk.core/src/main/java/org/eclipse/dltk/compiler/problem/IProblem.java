/* Stand-in for the dynamic languages toolkit core, which no registry serves: a problem a script compiler found. */
package org.eclipse.dltk.compiler.problem;

public interface IProblem {
	String getMessage();

	/** Offset of the problem's first character in the source. */
	int getSourceStart();

	/** Offset after the problem's last character in the source. */
	int getSourceEnd();

	/** 1-based line of the problem. */
	int getSourceLineNumber();
}
