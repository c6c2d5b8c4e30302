// Stand-in for the Chromium debugger SDK (org.chromium.sdk), which no registry serves: the protocol client
// is not rebuilt; only the types and members that the parts call.
package org.chromium.sdk.util;

public interface GenericCallback<T> {
	void success(T value);

	void failure(Exception exception);
}
