package com.privavik.eclipse.lsp4e.operations.callHierarchy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.privavik.eclipse.lsp4j.TypeHierarchyItem;
import com.privavik.eclipse.lsp4j.TypeHierarchyParams;
import com.privavik.eclipse.lsp4j.services.LanguageServer;
import com.privavik.eclipse.lsp4j.services.TextDocumentService;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.CallHierarchyIncomingCall;
import org.eclipse.lsp4j.CallHierarchyIncomingCallsParams;
import org.eclipse.lsp4j.CallHierarchyItem;
import org.eclipse.lsp4j.CallHierarchyOutgoingCall;
import org.eclipse.lsp4j.CallHierarchyOutgoingCallsParams;
import org.eclipse.lsp4j.CallHierarchyPrepareParams;
import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidCloseTextDocumentParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.DidSaveTextDocumentParams;
import org.eclipse.lsp4j.InitializeParams;
import org.eclipse.lsp4j.InitializeResult;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.SymbolKind;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.services.WorkspaceService;
import org.junit.Test;

/**
 * The requests behind the call hierarchy view: a server that knows main() calling helper(int) twice.
 */
public class LSCallHierarchyElementHandlerTest {

	static CallHierarchyItem item(String name, int line) {
		Range range = new Range(new Position(line, 0), new Position(line + 3, 1));
		return new CallHierarchyItem(name, SymbolKind.Method, "file:///tmp/Demo.java", range, range);
	}

	static Range range(int line) {
		return new Range(new Position(line, 4), new Position(line, 10));
	}

	final CallHierarchyItem main = item("main(String[])", 2);
	final CallHierarchyItem helper = item("helper(int)", 10);

	/** Answers from a fixed call graph; a null reply stands for a server that found nothing. */
	class Server implements LanguageServer, TextDocumentService {
		RuntimeException failure;

		@Override
		public CompletableFuture<List<CallHierarchyItem>> prepareCallHierarchy(CallHierarchyPrepareParams params) {
			if (failure != null) {
				return CompletableFuture.failedFuture(failure);
			}
			int line = params.getPosition().getLine();
			return CompletableFuture.completedFuture(line == 2 ? List.of(main) : line == 10 ? List.of(helper) : null);
		}

		@Override
		public CompletableFuture<List<CallHierarchyIncomingCall>> callHierarchyIncomingCalls(
				CallHierarchyIncomingCallsParams params) {
			return CompletableFuture.completedFuture(params.getItem() == helper
					? List.of(new CallHierarchyIncomingCall(main, Arrays.asList(range(4), range(5))))
					: List.of());
		}

		@Override
		public CompletableFuture<List<CallHierarchyOutgoingCall>> callHierarchyOutgoingCalls(
				CallHierarchyOutgoingCallsParams params) {
			return CompletableFuture.completedFuture(params.getItem() == main
					? List.of(new CallHierarchyOutgoingCall(helper, Arrays.asList(range(4), range(5))))
					: List.of());
		}

		@Override
		public CompletableFuture<TypeHierarchyItem> typeHierarchy(TypeHierarchyParams params) {
			return CompletableFuture.completedFuture(null);
		}

		@Override
		public TextDocumentService getTextDocumentService() {
			return this;
		}

		@Override
		public CompletableFuture<InitializeResult> initialize(InitializeParams params) {
			return CompletableFuture.completedFuture(new InitializeResult());
		}

		@Override
		public CompletableFuture<Object> shutdown() {
			return CompletableFuture.completedFuture(null);
		}

		@Override
		public void exit() {
		}

		@Override
		public WorkspaceService getWorkspaceService() {
			return null;
		}

		@Override
		public void didOpen(DidOpenTextDocumentParams params) {
		}

		@Override
		public void didChange(DidChangeTextDocumentParams params) {
		}

		@Override
		public void didClose(DidCloseTextDocumentParams params) {
		}

		@Override
		public void didSave(DidSaveTextDocumentParams params) {
		}
	}

	final Server server = new Server();
	final LSCallHierarchyElementHandler handler = new LSCallHierarchyElementHandler(server);

	static CallHierarchyPrepareParams at(int line) {
		return new CallHierarchyPrepareParams(new TextDocumentIdentifier("file:///tmp/Demo.java"), new Position(line, 6));
	}

	@Test
	public void callersOfHelperAreFoundWithTheirCallSites() {
		LSCallHierarchyElement[] roots = handler.prepareCallHierarchy(at(10));
		assertEquals(1, roots.length);
		assertSame(helper, roots[0].getCallHierarchyItem());
		assertNull(roots[0].getCallLocations());

		LSCallHierarchyElement[] callers = handler
				.getIncomingCalls(new CallHierarchyIncomingCallsParams(roots[0].getCallHierarchyItem()));
		assertEquals(1, callers.length);
		assertSame(main, callers[0].getCallHierarchyItem());
		List<LSCallLocation> sites = callers[0].getCallLocations();
		assertEquals(2, sites.size());
		// The sites lie in the caller and name the called method, cut at '('.
		assertSame(main, sites.get(0).getLocationItem());
		assertEquals(range(5), sites.get(1).getLocationRange());
		assertEquals("helper", sites.get(0).getCallName());
	}

	@Test
	public void calleesOfMainPointIntoMain() {
		LSCallHierarchyElement[] callees = handler.getOutgoingCalls(new CallHierarchyOutgoingCallsParams(main));
		assertEquals(1, callees.length);
		assertSame(helper, callees[0].getCallHierarchyItem());
		assertSame(main, callees[0].getCallLocations().get(0).getLocationItem());
		assertEquals("helper", callees[0].getCallLocations().get(0).getCallName());
	}

	@Test
	public void failedNullOrEmptyRepliesGiveNoElements() {
		assertEquals(0, handler.prepareCallHierarchy(at(30)).length);
		assertEquals(0, handler.getIncomingCalls(new CallHierarchyIncomingCallsParams(main)).length);
		server.failure = new IllegalStateException("server gone");
		assertEquals(0, handler.prepareCallHierarchy(at(10)).length);
	}
}
