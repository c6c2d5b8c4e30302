package com.privavik.eclipse.codetogether.idetoide.filesystem;

import static org.junit.Assert.fail;

import com.privavik.eclipse.codetogether.apis.structs.FileStat;
import com.privavik.eclipse.codetogether.apis.structs.ParticipantPermissions;
import com.privavik.eclipse.codetogether.idetoide.apis.IClBackendConnection;
import com.privavik.eclipse.codetogether.idetoide.apis.IClFileSystem;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.filesystem.EFS;
import org.junit.Test;

/**
 * A file shared in a CodeTogether session, written by a guest.
 */
public class ClFileStoreTest {

	@Test
	public void aWriteTheHostDoesNotTakeFailsTheClose() throws Exception {
		IClBackendConnection connection = (IClBackendConnection) Proxy.newProxyInstance(
				IClBackendConnection.class.getClassLoader(), new Class<?>[] { IClBackendConnection.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getSessionID":
						return "s";
					case "getPermissions":
						return new ParticipantPermissions();
					case "getService":
						return new CompletableFuture<>();
					case "isEndToEnd":
						return false;
					default:
						return null;
					}
				});
		IClFileSystem system = (IClFileSystem) Proxy.newProxyInstance(IClFileSystem.class.getClassLoader(),
				new Class<?>[] { IClFileSystem.class },
				(proxy, method, args) -> CompletableFuture.failedFuture(new IOException("connection lost")));
		ClFileSystemClient client = new ClFileSystemClient();
		client.init(connection);
		client.connect(system);
		FileStat stat = new FileStat();
		stat.uri = "file:///s/src/a.txt";
		ClFileStore store = new ClFileStore(client, system, new URI("ctfile:/s/src/a.txt"), stat);
		((ClFileStore) store.getParent()).fileStat = new FileStat();

		OutputStream out = store.openOutputStream(EFS.NONE, null);
		out.write('b');
		try {
			out.close();
			fail("the host kept the old content, but the write looked saved");
		} catch (IOException expected) {
		}
	}
}
