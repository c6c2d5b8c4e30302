// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core.util;

import java.io.IOException;
import java.net.ServerSocket;

public final class SocketUtil {
	private SocketUtil() {
	}

	/**
	 * Whether the local port is taken: tries to bind it up to count times, a tenth of a second
	 * apart, and answers false as soon as one try succeeds.
	 */
	public static boolean isPortInUse(int port) {
		return isPortInUse(port, 1);
	}

	public static boolean isPortInUse(int port, int count) {
		for (int i = 0; i < Math.max(1, count); i++) {
			try (ServerSocket socket = new ServerSocket(port)) {
				return false;
			} catch (IOException e) {
				// taken; try again
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		return true;
	}
}
