package com.privavik.eclipse.blue.websphere.admin.proxy.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers for writing configuration files.
 */
public final class IOUtils {

	private IOUtils() {
	}

	/** Copies the rest of the input to the output; neither is closed. Returns the bytes copied. */
	public static long copy(InputStream in, OutputStream out) throws IOException {
		return in.transferTo(out);
	}

	/** Closes the stream if there is one, ignoring a failure to close. */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// ignored: nothing more can be done with a stream that fails to close
			}
		}
	}
}
