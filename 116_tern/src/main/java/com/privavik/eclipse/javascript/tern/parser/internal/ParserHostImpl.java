/*
 * Runs JavaScript parsing jobs (syntax checks, semantic highlights, formatting, folding, search
 * and brace checks) on a script host and turns its JSON-like results into Eclipse objects. Offsets
 * are shifted by the context's content offset on the way. Each public operation wraps its work in
 * a HostRunnable and passes it to one daemon worker thread. The caller blocks until that thread
 * has run it, so the operations' host calls all happen on that thread. The host is J2V8 when the
 * V8 class loads and a JVM host otherwise. Folding refresh listeners are kept per full file name
 * and are refreshed after semantic highlights are computed.
 */
package com.privavik.eclipse.javascript.tern.parser.internal;

import com.privavik.eclipse.javascript.tern.JSPlugin;
import com.privavik.eclipse.javascript.tern.bridge.ITernFileContext;
import com.privavik.eclipse.javascript.tern.bridge.TernFileContext;
import com.privavik.eclipse.javascript.tern.bridge.folding.IFoldingStructureComputationContext;
import com.privavik.eclipse.javascript.tern.bridge.folding.JavaScriptFoldingComputer;
import com.privavik.eclipse.javascript.tern.bridge.model.JavaScriptElementFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.text.IDocument;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.Match;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.wst.jsdt.core.IJavaScriptElement;
import org.eclipse.wst.jsdt.ui.TernUIBridge.IFoldingRefreshListener;
import org.eclipse.wst.jsdt.ui.TernUIBridge.ISemanticHighlight;
import org.eclipse.wst.validation.internal.operations.LocalizedMessage;
import org.eclipse.wst.validation.internal.provisional.core.IMessage;
import org.eclipse.wst.validation.internal.provisional.core.IReporter;
import org.eclipse.wst.validation.internal.provisional.core.IValidator;

import tern.server.protocol.IJSONObjectHelper;

public class ParserHostImpl {

	private static final String CHAR_START = "charStart";
	private static final String CHAR_END = "charEnd";
	private static final String WARNING_SEVERITY = "warning";
	private static ParserHostImpl instance;

	/**
	 * Lazily creates the shared instance on first call; being synchronized keeps two threads from
	 * each building one, which would also start two worker threads.
	 */
	public static synchronized ParserHostImpl getInstance() {
		if (instance == null) {
			instance = new ParserHostImpl();
		}
		return instance;
	}

	private IParserHostJSVM scriptHost;
	private WorkerThread workerThread;
	private IJSONObjectHelper helper;
	/**
	 * Maps a full file name to either a single IFoldingRefreshListener or, once a second one
	 * registers, an ArrayList of them; every access locks this map.
	 */
	private Map<String, Object> listeners = new HashMap<String, Object>();

	/**
	 * The worker starts at once, so operations can be queued as soon as construction returns; the
	 * helper belongs to the host and is replaced together with it on fallback.
	 */
	public ParserHostImpl() {
		scriptHost = createScriptHost();
		helper = scriptHost.getJSONObjectHelper();
		workerThread = new WorkerThread();
		workerThread.start();
	}

	private IParserHostJSVM createScriptHost() {
		try {
			// Probing for the V8 class picks the host: if this class loader cannot find it, the
			// JVM host is used and the miss is logged at INFO level.
			getClass().getClassLoader().loadClass("com.eclipsesource.v8.V8"); //$NON-NLS-1$
			return new J2V8ParserHost();
		} catch (ClassNotFoundException ex) {
			JSPlugin.getDefault().log("Failed to start J2V8. Using JVM as host for JavaScript code.", IStatus.INFO);
			return new JVMParserHost();
		}
	}

	/**
	 * Blocks until the worker has run the task, or runs it inline when already on the worker;
	 * exceptions from the task are logged there and never reach the caller.
	 */
	private void run(HostRunnable runnable) {
		workerThread.runSync(runnable);
	}

	private static interface HostRunnable {
		public void run() throws Exception;
	}

	public void validate(final ITernFileContext context, final IReporter reporter, final IValidator validator,
			final boolean asYouType) {
		run(new HostRunnable() {

			@Override
			public void run() throws Exception {
				// Without a context or file nothing is reported.
				if (context == null || context.getFile() == null) {
					return;
				}
				IFile file = (IFile) context.getFile().getAdapter(IFile.class);
				IDocument doc = (IDocument) context.getFile().getAdapter(IDocument.class);

				Object res = scriptHost.validateSyntax(context, asYouType);
				if (res != null) {
					// Host positions are relative to the content, so the content offset is added:
					// from 3 and to 7 with offset 100 give offset 103 and length 4.
					final int offset = context.getContentOffset();
					final boolean validateWithWarning = context.validateWithWarning();
					for (Object msg : helper.getList(res, "messages")) {
						Long start = helper.getLong(msg, "from");
						Long end = helper.getLong(msg, "to");
						String text = helper.getText(msg, "message");
						String severity = helper.getText(msg, "severity");
						// A message missing any of the four fields is dropped silently.
						if (start != null && end != null && text != null && severity != null) {
							int startVal = offset + start.intValue();
							int endVal = offset + end.intValue();
							LocalizedMessage message = new LocalizedMessage(
									getSeverity(severity, validateWithWarning),
									helper.getText(msg, "message"), file);
							message.setOffset(startVal);
							message.setLength(endVal - startVal);
							message.setAttribute(CHAR_START, startVal);
							message.setAttribute(CHAR_END, endVal);
							// The line number is only set when the file adapts to an IDocument.
							if (doc != null) {
								message.setLineNo(doc.getLineOfOffset(startVal));
							}
							reporter.addMessage(validator, message);
						}
					}
				}
			}

		});
	}

	/**
	 * Everything becomes normal severity when the context asks for warnings or the host says
	 * "warning"; any other severity string maps to high.
	 */
	private int getSeverity(String severity, boolean validateWithWarning) {
		if (validateWithWarning || WARNING_SEVERITY.equals(severity)) {
			return IMessage.NORMAL_SEVERITY;
		}
		return IMessage.HIGH_SEVERITY;
	}

	/**
	 * The first provider for a file is stored directly; a second turns the entry into a list of
	 * both, and later ones are appended. Duplicates are not checked, so a provider registered
	 * twice is refreshed twice.
	 */
	public void registerJavaFoldingProvider(TernFileContext context,
			IFoldingRefreshListener foldingStructureProvider) {
		synchronized (listeners) {
			String id = context.getFullFileName();
			Object o = listeners.get(id);
			if (o == null) {
				listeners.put(id, foldingStructureProvider);
			} else {
				if (o instanceof IFoldingRefreshListener) {
					List<IFoldingRefreshListener> list = new ArrayList<IFoldingRefreshListener>();
					list.add((IFoldingRefreshListener) o);
					list.add(foldingStructureProvider);
					listeners.put(id, list);
				} else {
					@SuppressWarnings("unchecked")
					List<IFoldingRefreshListener> list = (List<IFoldingRefreshListener>) o;
					list.add(foldingStructureProvider);
				}
			}
		}
	}

	public void removeJavaFoldingProvider(TernFileContext context,
			IFoldingRefreshListener foldingStructureProvider) {
		synchronized (listeners) {
			String id = context.getFullFileName();
			// The entry is taken out first and stays out only when it was this very provider
			// stored alone; a list goes back with the provider removed, so it may end up empty
			// instead of reverting to a single value.
			Object o = listeners.remove(id);
			if (o instanceof List) {
				listeners.put(id, o);
				@SuppressWarnings("unchecked")
				List<IFoldingRefreshListener> list = (List<IFoldingRefreshListener>) o;
				list.remove(foldingStructureProvider);
			}
			if (o != foldingStructureProvider) {
				listeners.put(id, o);
			}
		}
	}

	public List<ISemanticHighlight> semanticHighlight(final ITernFileContext context) {
		final List<ISemanticHighlight> result = new ArrayList<ISemanticHighlight>();

		run(new HostRunnable() {

			@Override
			public void run() throws Exception {
				Object res = scriptHost.computeSemanticHighlights(context);
				if (res != null) {
					int baseOffset = context.getContentOffset();
					for (Object el : helper.getList(res, "highlights")) {
						Long start = helper.getLong(el, "start");
						Long end = helper.getLong(el, "end");
						String type = helper.getText(el, "type");
						// Entries missing start, end or type are skipped; only start is shifted,
						// so start 5 and end 9 with base 20 give offset 25 and length 4. An
						// unknown type makes the highlight constructor throw, which ends the loop,
						// and the highlights added so far are still returned.
						if (start != null && end != null && type != null) {
							result.add(new SematicHighlight(baseOffset + start.intValue(),
									(int) (end.longValue() - start.longValue()), type));
						}
					}
					// Refresh only happens when the host returned a result, and runs on the worker
					// thread while holding the listeners lock.
					notifyFoldingProviders(context);
				}
			}
		});

		// Sorting happens after the worker has finished, by ascending offset.
		Collections.sort(result, new Comparator<ISemanticHighlight>() {

			@Override
			public int compare(ISemanticHighlight o1, ISemanticHighlight o2) {
				return o1.getOffset() - o2.getOffset();
			}
		});
		return result;
	}

	public ReplaceEdit formatCode(final ITernFileContext context, final Map<String, Object> formatterOptions) {
		// The one-element array lets the runnable hand its result back; it stays null when the
		// host returns nothing or the task throws.
		final ReplaceEdit result[] = new ReplaceEdit[1];

		run(new HostRunnable() {

			@Override
			public void run() throws Exception {
				Object res = scriptHost.formatCode(context, formatterOptions);

				int baseOffset = context.getContentOffset();
				if (res != null) {
					String text = helper.getText(res, "text");
					// A missing offset or length makes intValue throw; the worker logs it and
					// formatCode returns null.
					int offset = helper.getLong(res, "offset").intValue();
					int length = helper.getLong(res, "length").intValue();
					result[0] = new ReplaceEdit(baseOffset + offset, length, text);
				}
			}
		});

		return result[0];
	}

	/**
	 * Handles both shapes a listeners entry can take, a single listener or a list.
	 */
	private void notifyFoldingProviders(ITernFileContext context) {
		synchronized (listeners) {
			Object o = listeners.get(context.getFullFileName());
			if (o instanceof IFoldingRefreshListener) {
				((IFoldingRefreshListener) o).refresh();
			} else if (o instanceof List) {
				@SuppressWarnings("unchecked")
				List<IFoldingRefreshListener> list = (List<IFoldingRefreshListener>) o;
				for (IFoldingRefreshListener listener : list) {
					listener.refresh();
				}
			}
		}
	}

	public void computeFoldingStructure(final ITernFileContext context,
			final IFoldingStructureComputationContext ctx) {
		run(new HostRunnable() {

			@Override
			public void run() throws Exception {
				Object res = scriptHost.computeFoldingStructure(context);
				if (res != null) {
					// A fresh computer is used per call; elements are added in the host's order
					// and finish() runs only after all of them.
					JavaScriptFoldingComputer foldingComputer = new JavaScriptFoldingComputer(context, ctx);
					for (Object element : helper.getList(res, "elements")) {
						IJavaScriptElement jsElement = JavaScriptElementFactory.convert(context,
								context.getCompilationUnit(), element, helper);
						foldingComputer.addElement(jsElement);
					}
					foldingComputer.finish();
				}
			}
		});
	}

	public void search(final ITernFileContext context, final String pattern, final int searchFor,
			final boolean caseSensitive, final int limitTo, final AbstractTextSearchResult results) {
		run(new HostRunnable() {

			@Override
			public void run() throws Exception {
				Object res = scriptHost.search(context, pattern, searchFor, caseSensitive, limitTo);
				if (res != null) {

					for (Object element : helper.getList(res, "results")) {
						IJavaScriptElement jsElement = JavaScriptElementFactory.convert(context,
								context.getCompilationUnit(), element, helper);
						// Elements without a parent are not reported. Start is shifted by the
						// content offset.
						if (jsElement.getParent() != null) {
							// Length is the raw end minus start, since both are in the same
							// content-relative positions.
							Match match = new Match(jsElement,
									context.getContentOffset() + helper.getLong(element, "start").intValue(),
									helper.getLong(element, "end").intValue()
											- helper.getLong(element, "start").intValue());
							results.addMatch(match);
						}
					}
				}
			}
		});
	}

	/**
	 * Returns the host's answer unchanged, or null if the task threw.
	 */
	public Object isBraceClosed(final String contents, final int relOffset, final int length) {
		final Object result[] = new Object[1];
		run(new HostRunnable() {

			@Override
			public void run() throws Exception {
				result[0] = scriptHost.isBraceClosed(contents, relOffset, length);
			}
		});
		return result[0];
	}

	/**
	 * Holds one highlight; the type string is upper-cased with dashes turned into underscores
	 * before the Type lookup, so "a-b" is looked up as A_B, and a name with no constant throws
	 * IllegalArgumentException.
	 */
	private static final class SematicHighlight implements ISemanticHighlight {
		private int offset;
		private int length;
		private Type type;

		public SematicHighlight(int offset, int length, String type) {
			this.offset = offset;
			this.length = length;
			this.type = Type.valueOf(type.toUpperCase().replace('-', '_'));
		}

		@Override
		public int getOffset() {
			return offset;
		}

		@Override
		public int getLength() {
			return length;
		}

		public Type getType() {
			return type;
		}

		@Override
		public String toString() {
			return new StringBuilder().append('<').append(offset).append(':').append(length).append(':').append(type)
					.append('>').toString();
		}
	}

	/**
	 * Single consumer: callers append to list and wait on done; the thread takes the whole queue
	 * as a batch, runs each task and records it in done so its caller can return.
	 */
	private class WorkerThread extends Thread {

		private LinkedList<HostRunnable> list = new LinkedList<>();
		/**
		 * The anonymous runnables keep identity equality, so each waiting caller finds exactly its
		 * own task here.
		 */
		private Set<HostRunnable> done = new HashSet<>();

		public WorkerThread() {
			super("JavaScript Parser"); //$NON-NLS-1$
			// Being a daemon, the thread does not keep the JVM alive.
			setDaemon(true);
		}

		public void runSync(HostRunnable toRun) {
			// A task that itself calls another operation runs it inline; queueing it would leave
			// the worker waiting for itself.
			if (Thread.currentThread() == this) {
				safeRun(toRun);
				return;
			}

			synchronized (list) {
				list.add(toRun);
				list.notifyAll();
			}

			synchronized (done) {
				// notifyAll wakes every waiter, so callers whose task is not done go back to
				// waiting; interrupts are swallowed so no caller returns before its task has run.
				while (!done.remove(toRun)) {
					try {
						done.wait();
					} catch (InterruptedException ex) {
						// ignore and try again
					}
				}
			}
		}

		private void safeRun(HostRunnable r) {
			try {
				r.run();
			} catch (HostInitException ex) {
				JSPlugin.getDefault().log(ex);
				// Fallback only happens for J2V8 and only when the monitorScriptHostFile debug
				// option is not true; the task is then retried on the JVM host, where a further
				// HostInitException is just logged.
				if (scriptHost instanceof J2V8ParserHost && !Boolean.parseBoolean(
						Platform.getDebugOption("com.privavik.eclipse.javascript.tern/monitorScriptHostFile"))) {
					JSPlugin.getDefault().log("Falling back to JVM Script host", IStatus.WARNING);
					scriptHost = new JVMParserHost();
					helper = scriptHost.getJSONObjectHelper();
					safeRun(r);
				}
			} catch (Exception ex) {
				JSPlugin.getDefault().log(ex);
			}
		}

		@Override
		public void run() {
			// While idle, the host's debugger() is called and the list is polled every 50 ms;
			// debugger() also runs before each task.
			while (true) {
				HostRunnable[] toRun;
				synchronized (list) {
					while (list.isEmpty()) {
						try {
							scriptHost.debugger();
							list.wait(50L);
						} catch (InterruptedException e) {
							// An interrupt while idle ends the worker loop by throwing.
							throw new RuntimeException(e);
						}
					}
					// Copying and clearing the queue lets callers enqueue more while the batch
					// runs outside the list lock.
					toRun = list.toArray(new HostRunnable[list.size()]);
					list.clear();
				}

				for (HostRunnable r : toRun) {
					scriptHost.debugger();
					safeRun(r);
					// A task is marked done even when it failed, so its caller is released either
					// way.
					synchronized (done) {
						done.add(r);
						done.notifyAll();
					}
				}
			}
		}

	}

}
