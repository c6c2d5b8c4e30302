/*
 * Collects the root elements of a Tern call-hierarchy reply as a list of JSDT elements. As its own
 * result processor it reads the roots array and resolves each entry's file to a TernFileContext
 * with a compilation unit. Each entry is then converted through JavaScriptElementFactory and
 * appended. getRoots returns the list after checkForError.
 */
package com.privavik.eclipse.javascript.tern.bridge.callhierarchy;

import com.privavik.eclipse.javascript.tern.bridge.AbstractAsyncCollector;
import com.privavik.eclipse.javascript.tern.bridge.TernFileContext;
import com.privavik.eclipse.javascript.tern.bridge.model.JavaScriptElementFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.wst.jsdt.core.IJavaScriptElement;

import tern.TernException;
import tern.server.protocol.IJSONObjectHelper;
import tern.server.protocol.ITernCustomResultsCollector;
import tern.server.protocol.ITernResultProcessor;
import tern.server.protocol.ITernResultsAsyncCollectorEx;
import tern.server.protocol.TernDoc;

public class CallHierarchyRootsCollector extends AbstractAsyncCollector
		implements ITernCustomResultsCollector, ITernResultsAsyncCollectorEx,
		ITernResultProcessor<CallHierarchyRootsCollector> {

	private List<IJavaScriptElement> results;
	private IJavaScriptElement parent;

	private TernFileContext context;

	public CallHierarchyRootsCollector(TernFileContext context, IJavaScriptElement input) {
		super();
		this.results = new ArrayList<IJavaScriptElement>();
		this.context = context;
		this.parent = input;
	}

	@Override
	public void process(TernDoc doc, IJSONObjectHelper jsonObjectHelper,
			Object jsonObject, CallHierarchyRootsCollector collector) {
		Iterable<Object> it = jsonObjectHelper.getList(jsonObject, "roots");

		// A reply without a roots array leaves the list empty rather than failing.
		if (it != null) {
			for (Object root : it) {
				TernFileContext callContext = new TernFileContext(context.getProject(), jsonObjectHelper.getText(root, "file"));
				// Unresolvable files and entries the factory returns null for are skipped, so the
				// list can be shorter than the reply.
				if (callContext.isValid() && callContext.getCompilationUnit() != null) {
					IJavaScriptElement element = JavaScriptElementFactory.convert(callContext, callContext.getCompilationUnit(), root, jsonObjectHelper);

					if (element == null) {
						continue;
					}

					// The timeout check comes after conversion, so an element converted after
					// timedOut is set is discarded while earlier ones remain.
					if (timedOut) {
						return;
					}

					results.add(element);
				}
			}
		}
	}

	@Override
	public ITernResultProcessor<?> getResultsProcessor() {
		return this;
	}

	public List<IJavaScriptElement> getRoots() throws TernException {
		checkForError();
		return results;
	}

	@Override
	public long getTimeout() {
		return 1000;
	}

	@Override
	public String getRequestDisplayName() {
		return "Calculating call hierarchy";
	}

}
