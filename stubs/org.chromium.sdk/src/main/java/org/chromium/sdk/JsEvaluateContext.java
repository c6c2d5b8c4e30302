// Stand-in for the Chromium debugger SDK (org.chromium.sdk), which no registry serves: the protocol client
// is not rebuilt; only the types and members that the parts call.
package org.chromium.sdk;

import java.util.Map;

public interface JsEvaluateContext {
	interface ResultOrException {
		JsValue getResult();

		JsValue getException();
	}

	interface EvaluateCallback {
		void success(ResultOrException result);

		void failure(Exception cause);
	}

	void evaluateSync(String expression, Map<String, ? extends JsValue> additionalContext, EvaluateCallback callback);
}
