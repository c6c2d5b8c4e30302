package com.privavik.eclipse.javascript.tern.parser.debug;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Debug server for a J2V8 runtime: a debugger connects over TCP on this machine and speaks V8's
 * debugger protocol (messages framed by a "Content-Length:" header). Requests are queued by the
 * connection thread and handed to the runtime's debug command processor by processRequests, on
 * the runtime's own thread.
 */
public class V8DebugServer {

	/** Name under which V8 exposes its debug context to scripts. */
	public static final String DEBUG_OBJECT_NAME = "__j2v8_Debug";

	private final V8 runtime;
	private final int port;
	private final boolean waitForConnection;
	private final LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<String>();
	private ServerSocket server;
	private volatile Socket client;
	private volatile boolean traceCommunication;
	private Thread acceptor;

	/** Must be called before the first runtime is created: it makes V8 expose its debug context. */
	public static void configureV8ForDebugging() {
		try {
			V8.setFlags("-expose-debug-as=" + DEBUG_OBJECT_NAME);
		} catch (Throwable t) {
			// the native library is not loaded yet or refuses the flag: debugging stays off
		}
	}

	public V8DebugServer(V8 runtime, int port, boolean waitForConnection) {
		this.runtime = runtime;
		this.port = port;
		this.waitForConnection = waitForConnection;
	}

	public void setTraceCommunication(boolean value) {
		traceCommunication = value;
	}

	/** Opens the port on the loopback address; with waitForConnection it returns once a debugger is connected. */
	public void start() {
		try {
			server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
		} catch (IOException e) {
			logError(e);
			return;
		}
		acceptor = new Thread(this::acceptLoop, "J2V8 Debugger Server");
		acceptor.setDaemon(true);
		acceptor.start();
		if (waitForConnection) {
			synchronized (this) {
				while (client == null && !server.isClosed()) {
					try {
						wait(100);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}
	}

	public void stop() {
		try {
			if (server != null) {
				server.close();
			}
			if (client != null) {
				client.close();
			}
		} catch (IOException e) {
			logError(e);
		}
	}

	/**
	 * Hands the queued requests to the runtime's debug command processor and sends back its
	 * answers; waits up to timeout milliseconds for a first request (0: only what is pending).
	 */
	public void processRequests(long timeout) throws InterruptedException {
		String request = timeout > 0 ? requests.poll(timeout, TimeUnit.MILLISECONDS) : requests.poll();
		while (request != null) {
			String response = process(request);
			if (response != null) {
				send(response);
			}
			request = requests.poll();
		}
	}

	private String process(String request) {
		if (!runtime.contains(DEBUG_OBJECT_NAME)) {
			return "{\"type\":\"response\",\"success\":false,\"message\":\"V8 debugging is not enabled\"}";
		}
		V8Object debug = runtime.getObject(DEBUG_OBJECT_NAME);
		V8Array args = new V8Array(runtime);
		V8Object processor = null;
		try {
			processor = debug.executeObjectFunction("debugCommandProcessor", args);
			V8Array requestArgs = new V8Array(runtime).push(request);
			try {
				return processor.executeStringFunction("processDebugJSONRequest", requestArgs);
			} finally {
				requestArgs.release();
			}
		} catch (RuntimeException e) {
			logError(e);
			return null;
		} finally {
			args.release();
			if (processor != null) {
				processor.release();
			}
			debug.release();
		}
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try (Socket socket = server.accept()) {
				synchronized (this) {
					client = socket;
					notifyAll();
				}
				send("Type: connect\r\nV8-Version: " + V8.getV8Version() + "\r\nProtocol-Version: 1\r\nEmbedding-Host: j2v8\r\nContent-Length: 0\r\n\r\n", true);
				readRequests(socket.getInputStream());
			} catch (IOException e) {
				if (!server.isClosed()) {
					logError(e);
				}
			} finally {
				client = null;
			}
		}
	}

	private void readRequests(InputStream in) throws IOException {
		while (true) {
			int length = -1;
			String line;
			while ((line = readLine(in)) != null && !line.isEmpty()) {
				if (line.startsWith("Content-Length:")) {
					length = Integer.parseInt(line.substring("Content-Length:".length()).trim());
				}
			}
			if (line == null) {
				return;
			}
			if (length > 0) {
				byte[] body = in.readNBytes(length);
				String request = new String(body, StandardCharsets.UTF_8);
				if (traceCommunication) {
					System.out.println("Got message: " + request);
				}
				requests.add(request);
			}
		}
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != -1) {
			if (c == '\n') {
				int n = sb.length();
				return n > 0 && sb.charAt(n - 1) == '\r' ? sb.substring(0, n - 1) : sb.toString();
			}
			sb.append((char) c);
		}
		return sb.length() == 0 ? null : sb.toString();
	}

	private void send(String message) {
		byte[] body = message.getBytes(StandardCharsets.UTF_8);
		send("Content-Length: " + body.length + "\r\n\r\n" + message, false);
	}

	private void send(String framed, boolean raw) {
		Socket socket = client;
		if (socket == null) {
			return;
		}
		if (traceCommunication) {
			System.out.println("Sending message: " + framed);
		}
		try {
			OutputStream out = socket.getOutputStream();
			out.write(framed.getBytes(StandardCharsets.UTF_8));
			out.flush();
		} catch (IOException e) {
			logError(e);
		}
	}

	/** Reports a failure of the server; subclasses log it. */
	protected void logError(Throwable e) {
		e.printStackTrace();
	}
}
