/*
 * Mutable permissions whose three flags all start true, so a new instance grants everything until
 * fields are cleared; the interface methods return the fields.
 */
package com.privavik.eclipse.codetogether.apis.structs;

public class ParticipantPermissions implements IParticipantPermissions {

	public boolean canDrive = true;
	public boolean canWrite  = true;
	public boolean canRun  = true;
	
	@Override
	public boolean canWrite() {
		return canWrite;
	}

	@Override
	public boolean canDrive() {
		return canDrive;
	}

	@Override
	public boolean canRun() {
		return canRun;
	}
	
}
