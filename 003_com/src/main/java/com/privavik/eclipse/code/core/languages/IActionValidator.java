package com.privavik.eclipse.code.core.languages;

import org.eclipse.core.runtime.IStatus;

/** A validator that can be associated with a certain action on files. */
public interface IActionValidator {
	/** 
	 * A validator that is called on file or folder(s) that will be validated to check if the operation can proceed or not.
	 * Note: a million rollback intricacy applies here and this API should be used sparingly, possibly to block possible
	 * failures somehow ahead of deletion.
	 *  
	 *  Please ensure this is not recursive. For example, if validator 1 tries to operate on GIT root folder, it's probably best not to
	 *  do so on the role of a validator here.
	 *   
	 * @param object the selected file or folder.
	 * @return IStatus.OK or an error if the operation should be disallowed. If an error is returned,
	 * no processing will occur, including notifications that the operation was cancelled by other vendor. 
	 */
	IStatus validate(Object object);
}
