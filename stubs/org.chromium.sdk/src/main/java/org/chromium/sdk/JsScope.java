// Stand-in for the Chromium debugger SDK (org.chromium.sdk), which no registry serves: the protocol client
// is not rebuilt; only the types and members that the parts call.
package org.chromium.sdk;

import java.util.List;

public interface JsScope {
	enum Type {
		GLOBAL, LOCAL, WITH, CLOSURE, CATCH, UNKNOWN
	}

	Type getType();

	<R> R accept(Visitor<R> visitor);

	interface Declarative extends JsScope {
		List<JsDeclarativeVariable> getVariables();
	}

	interface ObjectBased extends JsScope {
		JsObject getScopeObject();
	}

	interface Visitor<R> {
		R visitDeclarative(Declarative declarativeScope);

		R visitObject(ObjectBased objectScope);
	}
}
