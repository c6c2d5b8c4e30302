/*
 * Turns a Tern call-hierarchy JSON reply into JSDT MethodCall objects for one source element. The
 * collector is its own result processor, so process receives the reply. It resolves each entry's
 * file through a TernFileContext, converts the entry to a member and records its call positions.
 * The results go into a map that getCalls returns after checkForError.
 */
package com.privavik.eclipse.javascript.tern.bridge.callhierarchy;

import com.privavik.eclipse.javascript.tern.bridge.AbstractAsyncCollector;
import com.privavik.eclipse.javascript.tern.bridge.TernFileContext;
import com.privavik.eclipse.javascript.tern.bridge.model.JavaScriptElementFactory;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.wst.jsdt.core.IJavaScriptElement;
import org.eclipse.wst.jsdt.core.IMember;
import org.eclipse.wst.jsdt.internal.corext.callhierarchy.CallLocation;
import org.eclipse.wst.jsdt.internal.corext.callhierarchy.MethodCall;

import tern.TernException;
import tern.server.protocol.IJSONObjectHelper;
import tern.server.protocol.ITernCustomResultsCollector;
import tern.server.protocol.ITernResultProcessor;
import tern.server.protocol.ITernResultsAsyncCollectorEx;
import tern.server.protocol.TernDoc;

public class CallHierarchyCallsCollector extends AbstractAsyncCollector
		implements ITernCustomResultsCollector, ITernResultsAsyncCollectorEx,
		ITernResultProcessor<CallHierarchyCallsCollector> {

	private TernFileContext context;
	private IJavaScriptElement source;
	/**
	 * Keyed by a running counter turned into a string, so accepted calls get "0", "1", "2" and so
	 * on in reply order.
	 */
	private Map<String, MethodCall> results;

	public CallHierarchyCallsCollector(final TernFileContext context, IJavaScriptElement element) {
		this.context = context;
		this.source = element;
		this.results = new HashMap<String, MethodCall>();
	}

	public Map<String, MethodCall> getCalls() throws TernException {
		checkForError();
		return results;
	}

	@Override
	public String getRequestDisplayName() {
		return "Calculating call hierarchy...";
	}

	@Override
	public void process(TernDoc doc, IJSONObjectHelper jsonObjectHelper,
			Object jsonObject, CallHierarchyCallsCollector collector) {
		source.getParent();

		Iterable<Object> calls = jsonObjectHelper.getList(jsonObject, "calls");
		int id = 0;
		// Entries whose file does not resolve to a valid context with a compilation unit, or that
		// the factory cannot convert, are skipped without using up a key.
		for (Object call : calls) {
			TernFileContext callContext = new TernFileContext(context.getProject(), jsonObjectHelper.getText(call, "file"));
			if (callContext.isValid() && callContext.getCompilationUnit() != null) {
				IJavaScriptElement element = JavaScriptElementFactory.convert(callContext, callContext.getCompilationUnit(), call, jsonObjectHelper);

				if (element == null) {
					continue;
				}

				// The converted element must be an IMember, otherwise this cast throws
				// ClassCastException.
				MethodCall mCall = new MethodCall((IMember)element);

				Iterable<Object> positions = jsonObjectHelper.getList(call, "positions");
				for (Object position : positions) {
					Long start = jsonObjectHelper.getCh(position, "start");
					Long end = jsonObjectHelper.getCh(position, "end");
					Long line = jsonObjectHelper.getLong(position, "line");

					// A position lacking start or end is dropped, and a missing line number
					// becomes -1.
					if (start == null || end == null) {
						continue;
					}

					mCall.addCallLocation(new CallLocation((IMember)element, (IMember)source, start.intValue(), end.intValue(), line != null? line.intValue(): -1));
				}

				// Once the inherited timedOut flag is set, processing stops and the call just
				// built is not stored, leaving only the earlier entries in the map.
				if (timedOut) {
					return;
				}

				results.put(Integer.toString(id++), mCall);
			}
		}
	}

	@Override
	public long getTimeout() {
		return 1500;
	}

	@Override
	public ITernResultProcessor<?> getResultsProcessor() {
		return this;
	}

}
