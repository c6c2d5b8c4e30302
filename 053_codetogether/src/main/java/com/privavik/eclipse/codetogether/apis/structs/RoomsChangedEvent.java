/*
 * Full set of rooms sent in one change event.
 */
package com.privavik.eclipse.codetogether.apis.structs;

public class RoomsChangedEvent {
	public Room[] rooms;
}
