/*
 * Adapts a workspace file into an SQL builder editor input. The session goes to the superclass
 * with no SQL text. The statement is read from the file on the first getSQL call and then cached.
 */
package com.privavik.eclipse.sqlexplorer.editors;

import com.privavik.eclipse.sqlexplorer.model.ISession;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.datatools.sqltools.sqlbuilder.util.FileUtil;
import org.eclipse.ui.IFileEditorInput;

@SuppressWarnings("restriction")
public class MESQLBuilderFileEditorInput extends MESQLBuilderEditorInput
		implements IFileEditorInput {

	private IFile file;
	private String sqlStatement;

	public MESQLBuilderFileEditorInput(ISession session, IFile input) {
		super(session, null);
		file = input;
	}

	public String getName() {
		return file.getName();
	}

	public String getSQL() {
		// If reading fails, the stack trace is printed and null is returned. Because the field
		// stays null, the next call tries the read again.
		if (sqlStatement == null) {
			try {
				sqlStatement = FileUtil.getFileContents(getFile());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
		return sqlStatement;
	}

	public IFile getFile() {
		return file;
	}

	/**
	 * The file itself serves as the storage, so both views share one resource.
	 */
	public IStorage getStorage() throws CoreException {
		return file;
	}

}
