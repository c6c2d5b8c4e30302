/*
 * Runs a daemon thread that drives one NIO selector for all forwarded ports. startListening binds
 * a local server socket on the first free port at or above the requested one. Each accepted socket
 * gets a random ID, and the subclass's relay methods report its open, data and close. Data
 * arriving from the remote side is queued per connection and written without blocking, using
 * OP_WRITE interest when the socket buffer fills. Connections that end before sending anything are
 * counted per port, and at the threshold the same exposed port is rebound on a worker thread.
 */
package com.privavik.eclipse.codetogether.ports.comms;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.comms.RpcWorkerPool;
import com.privavik.eclipse.codetogether.idetoide.ports.ClProcessService;
import com.privavik.eclipse.codetogether.ports.PortDetail;
import com.privavik.eclipse.codetogether.utils.RandomString;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ClientForwardingService extends Thread {

	/**
	 * Defaults to 5. It counts connections on a port that reach end-of-stream before delivering
	 * any data.
	 */
	public static final int MAX_NEGATIVEONE_READS_BEFORE_RELISTEN = Integer
			.getInteger("codetogether.max.negativeones.before.relisten", 5);

	final Selector selector;
	/**
	 * The first three maps describe listening ports (socket, empty-close count, reverse lookup).
	 * The last two find a live connection by its ID or by its channel.
	 */
	final Map<PortDetail, ServerSocketChannel> listeningPorts = Collections.synchronizedMap(new HashMap<>());
	final Map<PortDetail, AtomicInteger> listeningPortsFailureCount = Collections.synchronizedMap(new HashMap<>());
	final Map<ServerSocketChannel, PortDetail> listeningPortsByServer = Collections
			.synchronizedMap(new WeakHashMap<>());
	final Map<String, ForwardedConnectionInstance> activeFwds = Collections.synchronizedMap(new HashMap<>());
	final Map<SocketChannel, ForwardedConnectionInstance> activeFwdsByChannel = Collections
			.synchronizedMap(new WeakHashMap<>());
	private RandomString randomString = new RandomString(16);
	/**
	 * Set by dispose; run checks it after every select.
	 */
	private boolean shouldStop = false;

	public ClientForwardingService() throws IOException {
		super("Forwarding Service");
		setDaemon(true);

		selector = Selector.open();

		// The thread starts selecting as soon as the service is built.
		start();
	}

	public void startListening(PortDetail forwardedPort) throws IOException {
		int localPort = forwardedPort.getPort();
		ServerSocketChannel serverSocket = ServerSocketChannel.open();
		// Skips ports where a local connection succeeds, then tries to bind. If binding fails, the
		// next port is tried. Example: if 3000 is taken, 3001 is used and stored as the exposed
		// port.
		for (;;) {
			while (isOpen(localPort) == true) {
				localPort++;
			}
			try {
				InetSocketAddress local = new InetSocketAddress("localhost", localPort);
				serverSocket.bind(local);

				break;
			} catch (Exception e) {
			}
			localPort++;
		}
		forwardedPort.setExposedPort(localPort);
		if (CodeTogetherCore.DEBUG_TRACE_FWD)
			System.out.println("--- SETUP FORWARDING " + localPort + " for " + forwardedPort.getPort());

		serverSocket.configureBlocking(false);

		// Waking the selector around register lets the selector thread leave select, so the
		// registration is not left waiting on it.
		selector.wakeup();
		serverSocket.register(selector, SelectionKey.OP_ACCEPT);
		selector.wakeup();

		listeningPorts.put(forwardedPort, serverSocket);
		listeningPortsFailureCount.put(forwardedPort, new AtomicInteger(0));
		listeningPortsByServer.put(serverSocket, forwardedPort);
	}

	/**
	 * Returns true when something already accepts connections on localhost at that port.
	 */
	private boolean isOpen(int port) {
		try {
			Socket s = null;
			try {
				s = new Socket("localhost", port);
			} finally {
				if (s != null)
					s.close();
			}
			return true;
		} catch (IOException e) {
			// Failed to connect thus port is not open, success!
			return false;
		}
	}

	/**
	 * Unknown ports are ignored. The values are copied first because closeChannel removes entries
	 * from activeFwds while the loop runs.
	 */
	public void stopListening(PortDetail forwardedPort) throws IOException {

		ServerSocketChannel serverSocket = listeningPorts.remove(forwardedPort);

		if (serverSocket != null) {
			listeningPortsFailureCount.remove(forwardedPort);
			serverSocket.close();
			selector.wakeup();
			for (ForwardedConnectionInstance next : new ArrayList<>(activeFwds.values())) {
				if (next.port.equals(forwardedPort)) {
					synchronized (next) {
						closeChannel(next);
					}
				}
			}
		}

	}

	/**
	 * Closes the current server socket, then retries binding the same exposed port every 100 ms
	 * until it succeeds. The new socket is registered with a fresh failure count, and the port
	 * number seen by the user stays the same. If the port is no longer listed, nothing happens.
	 */
	private void restartListeningOn(ForwardedConnectionInstance handle) throws IOException {
		PortDetail port = handle.port;
		int exposedPort = port.getExposedPort();

		ServerSocketChannel originalServerSocket = listeningPorts.remove(port);
		if (originalServerSocket == null) {
			return;
		}

		originalServerSocket.close();

		RpcWorkerPool.getInstance().add(() -> {
			try {
				ServerSocketChannel serverSocket = ServerSocketChannel.open();
				for (;;) {
					try {
						InetSocketAddress local = new InetSocketAddress("localhost", exposedPort);
						serverSocket.bind(local);
						break;
					} catch (Exception e) {
					}

					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}

				if (CodeTogetherCore.DEBUG_TRACE_FWD)
					System.out.println("--- RESTART FORWARDING " + exposedPort + " for " + port.getPort());

				serverSocket.configureBlocking(false);

				selector.wakeup();
				serverSocket.register(selector, SelectionKey.OP_ACCEPT);
				selector.wakeup();

				listeningPorts.put(port, serverSocket);
				listeningPortsFailureCount.put(port, new AtomicInteger(0));
				listeningPortsByServer.put(serverSocket, port);
			} catch (Exception e) {
				CodeTogetherCore.log(e);
			}
		});
	}

	public void dispose() {
		List<PortDetail> toDispose;
		// Iterating a synchronized map's key set requires holding the map's lock, so the keys are
		// copied under it.
		synchronized (listeningPorts) {
			toDispose = new ArrayList<>(listeningPorts.keySet());
		}

		for (PortDetail next : toDispose) {
			try {
				stopListening(next);
			} catch (Exception e) {
				CodeTogetherCore.log(e);
			}
		}

		// Setting the flag and closing the selector both make run return.
		shouldStop = true;
		try {
			selector.close();
		} catch (Throwable t) {
			CodeTogetherCore.log(t);
		}
	}

	public void receivedDataFromWebsocket(String connectionInstanceID, ByteBuffer dataToSend) throws IOException {
		// An unknown ID means the local connection is already closed, so the data is dropped.
		ForwardedConnectionInstance handle = activeFwds.get(connectionInstanceID);
		if (handle == null) {

			return;
		}

		synchronized (handle) {
			handle.dataToSend.add(dataToSend);
			// While the socket is marked unwritable, the queued data waits until write() runs on
			// the next OP_WRITE event.
			if (handle.isWriteable == true) {
				writeByteBuffer(handle);
			}
		}
	}

	public void receivedCloseFromWebsocket(String connectionInstanceID) {
		ForwardedConnectionInstance handle = activeFwds.get(connectionInstanceID);
		if (handle == null) {

			return;
		}
		synchronized (handle) {
			try {
				closeChannel(handle);
			} catch (Exception e) {
				CodeTogetherCore.log(e);
			}
		}
	}

	public abstract void relayOpenToWebsocket(String connectionInstanceID, PortDetail portDetail);

	public abstract void relayDataToWebsocket(String connectionInstanceID, ByteBuffer incomingBuffer);

	public abstract void relayClosedToWebsocket(String connectionInstanceID);

	/**
	 * select waits up to 50 ms so the stop flag is checked regularly. Keys are removed from the
	 * selected set as they are handled. On a socket key, a writable event is handled before a
	 * readable one in the same pass. Read errors close only that connection. Other IOExceptions
	 * are wrapped, logged by the outer catch, and the loop restarts unless stopping.
	 */
	public void run() {
		while (!shouldStop) {
			try {
				while (shouldStop == false && selector != null && selector.isOpen()) {
					selector.select(50);
					if (shouldStop || selector == null || selector.isOpen() == false) {
						return;
					}
					Set<SelectionKey> selectionKeys = selector.selectedKeys();
					Iterator<SelectionKey> it = selectionKeys.iterator();

					while (it.hasNext()) {

						SelectionKey key = it.next();
						it.remove();
						try {
							if (key.isValid()) {
								if (key.isAcceptable()) {
									accept(key);
								} else {
									ForwardedConnectionInstance handle = activeFwdsByChannel.get(key.channel());

									if (handle != null) {
										if (key.isWritable()) {
											write(handle);
										} else if (key.isReadable()) {
											try {
												read(handle);
											} catch (Exception ioe) {
												CodeTogetherCore.log(ioe.toString());
												key.cancel();
												closeChannel(handle);
											}
										}
									}
								}
							}
						} catch (IOException e) {
							throw new UncheckedIOException(e);

						}

					}
				}
				return;
			} catch (Exception e) {
				CodeTogetherCore.log(e);
			}
		}
	}

	private void accept(SelectionKey key) throws IOException {

		ServerSocketChannel socketChannel = (ServerSocketChannel) key.channel();

		SocketChannel socket = socketChannel.accept();
		socket.configureBlocking(false);

		// A server socket no longer mapped has been stopped, so its new connection is closed at
		// once.
		PortDetail port = listeningPortsByServer.get(socketChannel);

		if (port == null) {
			socket.close();
			return;
		}
		if (CodeTogetherCore.DEBUG_TRACE_FWD)
			System.out.println("--- CONNECTION ESTABLISHED TO FORWARD PORT");

		try {

			ForwardedConnectionInstance handle = new ForwardedConnectionInstance();
			handle.port = port;
			handle.channel = socket;
			handle.connectionInstanceID = randomString.nextString();

			this.selector.wakeup();
			socket.register(this.selector, SelectionKey.OP_READ);
			selector.wakeup();

			activeFwds.put(handle.connectionInstanceID, handle);
			activeFwdsByChannel.put(handle.channel, handle);

			relayOpenToWebsocket(handle.connectionInstanceID, port);
		} catch (Exception e) {
			CodeTogetherCore.log(e);
			socket.close();
			socketChannel.close();
			ClProcessService.getInstance().stopPort(port, true);
		}

	}

	private void read(ForwardedConnectionInstance handle) throws IOException {
		synchronized (handle) {

			// The catch retries through the Buffer type, covering runtimes where ByteBuffer has no
			// clear or flip of its own.
			try {
				handle.incomingBuffer.clear();
			} catch (Throwable t) {
				((java.nio.Buffer) handle.incomingBuffer).clear();
			}

			int data = handle.channel.read(handle.incomingBuffer);
			if (CodeTogetherCore.DEBUG_TRACE_FWD)
				System.out.println("--- READ " + data + " bytes");
			if (data == 0) {
				return;
			}

			// End of stream closes the connection. Example with the default 5: the fifth
			// connection on a port to close with no data triggers restartListeningOn.
			if (data == -1) {
				closeChannel(handle);
				if (handle.hasReceivedData == false) {
					AtomicInteger failureCount = listeningPortsFailureCount.get(handle.port);
					if (failureCount.incrementAndGet() >= MAX_NEGATIVEONE_READS_BEFORE_RELISTEN) {
						restartListeningOn(handle);
					}
				}
				return;
			}

			handle.hasReceivedData = true;

			try {
				handle.incomingBuffer.flip();
			} catch (Throwable t) {
				((java.nio.Buffer) handle.incomingBuffer).flip();
			}

			// Copies exactly the bytes read, up to 16384, so the relay sees no stale bytes from
			// the shared buffer.
			byte[] bytes = new byte[data];
			handle.incomingBuffer.get(bytes);

			if (CodeTogetherCore.DEBUG_TRACE_FWD) {
				if (CodeTogetherCore.DEBUG_TRACE_FWD_WIRE) {
					System.out.println(new String(bytes, "UTF-8"));
				}
			}

			relayDataToWebsocket(handle.connectionInstanceID, ByteBuffer.wrap(bytes));
		}
	}

	private void write(ForwardedConnectionInstance handle) throws IOException {

		synchronized (handle) {
			// Registering with OP_READ alone drops write interest, so the selector does not fire
			// again for a socket that stays writable.
			if (handle.isWriteable == false) {
				handle.isWriteable = true;
				handle.channel.register(this.selector, SelectionKey.OP_READ);
				if (CodeTogetherCore.DEBUG_TRACE_FWD)
					System.out.println("--- SOCKET BUFFER READY FOR MORE");
			}
			if (handle.dataToSend.isEmpty() == false) {
				writeByteBuffer(handle);
			}
		}
	}

	/**
	 * Callers hold the handle's lock. Buffers are written in queue order, and a partly written
	 * buffer stays at the head. A write of 0 bytes marks the socket unwritable and adds OP_WRITE
	 * interest, so write() can continue later.
	 */
	private void writeByteBuffer(ForwardedConnectionInstance handle) throws IOException {
		while (handle.dataToSend.isEmpty() == false) {
			ByteBuffer buf = handle.dataToSend.getFirst();
			if (buf.hasRemaining() == false) {
				handle.dataToSend.removeFirst();
				continue;
			}

			if (CodeTogetherCore.DEBUG_TRACE_FWD) {
				System.out.println("--- WRITING " + buf.remaining());
				if (CodeTogetherCore.DEBUG_TRACE_FWD_WIRE) {
					System.out.println(new String(buf.array(), buf.arrayOffset(), buf.remaining(), "UTF-8"));
				}
			}
			int written = handle.channel.write(buf);

			if (CodeTogetherCore.DEBUG_TRACE_FWD) {
				System.out.println("--- WRITTEN " + written);
			}

			if (buf.hasRemaining() == false) {
				handle.dataToSend.removeFirst();
			}
			if (written == 0) {
				if (CodeTogetherCore.DEBUG_TRACE_FWD)
					System.out.println("--- SOCKET BUFFER FULL");
				handle.isWriteable = false;
				this.selector.wakeup();
				handle.channel.register(this.selector, SelectionKey.OP_READ | SelectionKey.OP_WRITE);
				selector.wakeup();
				break;
			}
		}
	}

	/**
	 * notifiedClose makes sure the remote side is told at most once per connection, even if this
	 * is called again.
	 */
	private void closeChannel(ForwardedConnectionInstance handle) throws IOException {
		handle.channel.close();
		activeFwds.remove(handle.connectionInstanceID);
		activeFwdsByChannel.remove(handle.channel);

		if (handle.notifiedClose == false) {
			if (CodeTogetherCore.DEBUG_TRACE_FWD)
				System.out.println("--- NOTIFY SOCKET CLOSED");
			relayClosedToWebsocket(handle.connectionInstanceID);
			handle.notifiedClose = true;
		}
	}
}
