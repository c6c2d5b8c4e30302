package com.privavik.eclipse.code.engine;

/**
 * Win32 system error codes, the values GetLastError reports.
 */
public interface W32Errors {

	/**
	 * The operation completed successfully.
	 */
	int NO_ERROR = 0;

	/**
	 * Incorrect function.
	 */
	int ERROR_INVALID_FUNCTION = 1;

	/**
	 * The system cannot find the file specified.
	 */
	int ERROR_FILE_NOT_FOUND = 2;

	/**
	* The system cannot find the path specified.
	*/
	int ERROR_PATH_NOT_FOUND = 3;
}
