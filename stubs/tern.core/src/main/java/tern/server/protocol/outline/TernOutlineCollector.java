// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: builds the outline of an "outline"
// answer ({"outline": [{"name", "type", "kind", "origin", "start", "end", "file", "children": [...]}, ...]}) under a root
// node of the project; subclasses make the nodes.
package tern.server.protocol.outline;

import tern.ITernProject;
import tern.TernException;
import tern.server.protocol.IJSONObjectHelper;
import tern.server.protocol.ITernCustomResultsCollector;
import tern.server.protocol.ITernResultProcessor;
import tern.server.protocol.ITernResultsAsyncCollector;

public abstract class TernOutlineCollector implements ITernResultsAsyncCollector, ITernCustomResultsCollector {

	private final JSNodeRoot root;
	private Throwable error;

	public TernOutlineCollector(ITernProject ternProject) {
		root = new JSNodeRoot(ternProject);
	}

	public abstract IJSNode createNode(String name, String type, String kind, String origin, Long start, Long end,
			String file, IJSNode parent, Object jsonNode, IJSONObjectHelper jsonObjectHelper);

	/** The outline received; throws the error of the request when it failed. */
	public JSNodeRoot getRoot() throws TernException {
		if (error != null) {
			throw error instanceof TernException ? (TernException) error : new TernException(error);
		}
		return root;
	}

	public ITernResultProcessor<?> getResultsProcessor() {
		return (ITernResultProcessor<TernOutlineCollector>) (doc, helper, json, collector) -> collector.addNodes(
				helper.getList(json, "outline"), root, helper);
	}

	private void addNodes(Iterable<Object> nodes, IJSNode parent, IJSONObjectHelper helper) {
		if (nodes == null) {
			return;
		}
		for (Object json : nodes) {
			IJSNode node = createNode(helper.getText(json, "name"), helper.getText(json, "type"), helper.getText(json, "kind"),
					helper.getText(json, "origin"), helper.getLong(json, "start"), helper.getLong(json, "end"),
					helper.getText(json, "file"), parent, json, helper);
			addNodes(helper.getList(json, "children"), node, helper);
		}
	}

	public void timeout(TimeoutReason reason) {
		error = new TernException("The outline request timed out");
	}

	public void done() {
	}

	public void error(Throwable err) {
		error = err;
	}

	public long getTimeout() {
		return 5000L;
	}

	public String getRequestDisplayName() {
		return "Computing outline...";
	}
}
