/*
 * Read-only view of three participant permissions: write, drive and run.
 */
package com.privavik.eclipse.codetogether.apis.structs;

public interface IParticipantPermissions {

	public boolean canWrite();

	public boolean canDrive();

	public boolean canRun();

}
