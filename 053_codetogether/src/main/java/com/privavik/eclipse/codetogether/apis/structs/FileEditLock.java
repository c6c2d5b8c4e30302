/*
 * Lock record for a file: its URI, lock id, controlling participant and a since-when timestamp as
 * a long.
 */
package com.privavik.eclipse.codetogether.apis.structs;

public class FileEditLock {
	public String uri;
	public String id;
	public String controlledByParticipant;
	public long sinceWhen;
}
