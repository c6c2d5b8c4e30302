/*
 * Where a room's driver currently is: room id, last driver, a location string with its digest, a
 * middle line, a selection range and a dirty flag; equals compares such snapshots and copy takes
 * them.
 */
package com.privavik.eclipse.codetogether.apis.structs;

import org.eclipse.lsp4j.Range;

import java.util.Objects;

public class RoomLocation {	
	public String roomID;

	public String lastDriver;
	
	public String location;
	
	public String locationMD5;

	public int middleLine;
	
	public Range selection;
	
	public boolean dirty;

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof RoomLocation))
			return false;
		RoomLocation r = (RoomLocation)obj;
		if (!Objects.equals(roomID, r.roomID)) 
			return false;
		if (!Objects.equals(lastDriver, r.lastDriver)) 
			return false;		
		if (!Objects.equals(location, r.location)) 
			return false;
		if (!Objects.equals(selection, r.selection)) 
			return false;
		if (!Objects.equals(middleLine, r.middleLine)) 
			return false;
		if (dirty != r.dirty)
			return false;
		return true;
	}

	/**
	 * Shallow copy: strings and ints are copied, but the selection Range is the same instance, so
	 * changing it in place changes both; rl must be non-null.
	 */
	public static RoomLocation copy(RoomLocation rl) {
		RoomLocation rlCopy = new RoomLocation();
		rlCopy.dirty = rl.dirty;
		rlCopy.lastDriver = rl.lastDriver;
		rlCopy.location = rl.location;
		rlCopy.locationMD5 = rl.locationMD5;
		rlCopy.middleLine = rl.middleLine;
		rlCopy.roomID = rl.roomID;
		rlCopy.selection = rl.selection;
		return rlCopy;
	}
}
