// Stand-in for the JavaScript development tools UI (org.eclipse.wst.jsdt.ui), which no registry serves: a linked position
// of a rename in the document of a file (on disk, or outside the workspace when external). The linked mode across
// files that uses the file is part of the script editor, which is not rebuilt: the position keeps its document range.
package org.eclipse.wst.jsdt.internal.corext.refactoring.rename;

import java.io.File;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.link.LinkedPosition;

public class FileLinkedPosition extends LinkedPosition {

	public FileLinkedPosition(File file, IDocument document, int offset, int length, int sequence, boolean external) {
		super(document, offset, length, sequence);
	}
}
