/*
 * Declares, through JNA, the kernel32 functions used to get process ids and short path names.
 */
package com.privavik.eclipse.code.engine;

import com.sun.jna.Native;

public interface Kernel32 extends W32API {
	Kernel32 INSTANCE = (Kernel32) Native.loadLibrary("kernel32", Kernel32.class, DEFAULT_OPTIONS);
	HANDLE GetCurrentProcess();
	int GetProcessId (HANDLE process);
	int GetShortPathName (String lpszLongPath, char[] lpszShortPath, int cchBuffer);
}
