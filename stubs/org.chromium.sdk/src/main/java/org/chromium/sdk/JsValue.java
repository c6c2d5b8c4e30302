// Stand-in for the Chromium debugger SDK (org.chromium.sdk), which no registry serves: the protocol client
// is not rebuilt; only the types and members that the parts call.
package org.chromium.sdk;

public interface JsValue {
	enum Type {
		TYPE_OBJECT, TYPE_NUMBER, TYPE_STRING, TYPE_FUNCTION, TYPE_BOOLEAN, TYPE_ERROR, TYPE_REGEXP, TYPE_DATE, TYPE_ARRAY, TYPE_UNDEFINED, TYPE_NULL
	}

	Type getType();

	String getValueString();
}
