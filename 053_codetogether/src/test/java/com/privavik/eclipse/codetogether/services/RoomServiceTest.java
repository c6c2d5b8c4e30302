package com.privavik.eclipse.codetogether.services;

import static org.junit.Assert.assertNull;

import com.privavik.eclipse.codetogether.apis.IBackendConnection;
import com.privavik.eclipse.codetogether.apis.IRoomManager;
import com.privavik.eclipse.codetogether.apis.structs.Room;
import com.privavik.eclipse.codetogether.apis.structs.RoomLocation;
import com.privavik.eclipse.codetogether.ui.SessionPermissions;

import java.lang.reflect.Proxy;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;

/** The room list of a session, kept in step with the server's room events. */
public class RoomServiceTest {

	/** The server clears the location of a room the host is not in. */
	@Test
	public void clearedLocationOfAnotherRoomIsApplied() throws Exception {
		Room room = new Room();
		room.id = "r1";
		room.participants = new String[] { "p1" };
		room.location = new RoomLocation();
		room.location.location = "file:///a.txt";
		room.location.lastDriver = "p1";

		IRoomManager manager = (IRoomManager) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IRoomManager.class },
				(proxy, method, args) -> CompletableFuture.completedFuture(new Room[] { room }));
		SessionPermissions permissions = new SessionPermissions(SessionPermissions.EditMode.ALL_PARTICIPANTS,
				SessionPermissions.DriveMode.SMART_MODE, SessionPermissions.RunMode.ALL_PARTICIPANTS,
				SessionPermissions.AuthorizeMode.AUTHORIZE_AUTOMATIC, false, null);
		IBackendConnection connection = (IBackendConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IBackendConnection.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getService":
						return CompletableFuture.completedFuture(manager);
					case "getPermissions":
						return permissions;
					default:
						return null;
					}
				});

		RoomService service = new RoomService();
		service.init(connection);
		service.roomLocationChanged("r1", null);

		assertNull(service.getRoomByID("r1").location);
	}
}
