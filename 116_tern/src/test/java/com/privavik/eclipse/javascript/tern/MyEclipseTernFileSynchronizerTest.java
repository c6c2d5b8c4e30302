package com.privavik.eclipse.javascript.tern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.eclipsesource.json.JsonObject;

import tern.ITernFile;
import tern.resources.FilesystemTernFile;
import tern.resources.TernProject;
import tern.scriptpath.ITernScriptPath;
import tern.scriptpath.impl.JSFileScriptPath;
import tern.server.protocol.TernDoc;
import tern.server.protocol.TernQuery;

public class MyEclipseTernFileSynchronizerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A file open in an editor: its text is the document's. */
	private static class EditedFile extends FilesystemTernFile {
		final IDocument document;

		EditedFile(File file, IDocument document) {
			super(file);
			this.document = document;
		}

		@Override
		public String getContents() {
			return document.get();
		}

		@SuppressWarnings("rawtypes")
		@Override
		public Object getAdapter(Class adapter) {
			return adapter == IDocument.class ? document : super.getAdapter(adapter);
		}
	}

	private final List<ITernScriptPath> scriptPaths = new ArrayList<ITernScriptPath>();

	private MyEclipseTernFileSynchronizer synchronizer() throws IOException {
		TernProject project = new TernProject(tmp.getRoot()) {
			private static final long serialVersionUID = 1L;

			@Override
			public List<ITernScriptPath> getScriptPaths() {
				return scriptPaths;
			}
		};
		return new MyEclipseTernFileSynchronizer(project);
	}

	private static String lines(int count) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < count; i++) {
			text.append("var v").append(i).append(" = ").append(i).append(";\n");
		}
		return text.toString();
	}

	@Test
	public void aSmallEditOfABigSentFileSendsOnlyTheWindowAroundIt() throws Exception {
		MyEclipseTernFileSynchronizer sync = synchronizer();
		Document document = new Document(lines(600));
		EditedFile file = new EditedFile(tmp.newFile("big.js"), document);
		sync.synchronizeFile(file);

		int changed = document.getLineOffset(300);
		document.replace(changed, 0, "x");
		TernQuery query = new TernQuery("completions");
		query.setEnd(changed + 1);
		TernDoc doc = new TernDoc(query);
		sync.synchronizeFile(doc, file);

		JsonObject part = doc.getFiles().get(0).asObject();
		int start = document.getLineOffset(250);
		assertEquals("part", part.getString("type", null));
		assertEquals(start, part.getInt("offset", -1));
		assertEquals(document.get(start, document.getLineOffset(320) - start), part.getString("text", null));
		assertEquals("#0", query.getString("file", null));
		assertEquals(changed + 1 - start, query.getInt("end", -1));
	}

	@Test
	public void anEditOnTheLastLineOfABigFileSendsTheWindowUpToTheEnd() throws Exception {
		MyEclipseTernFileSynchronizer sync = synchronizer();
		Document document = new Document(lines(600) + "var last = 1;");
		EditedFile file = new EditedFile(tmp.newFile("big.js"), document);
		sync.synchronizeFile(file);

		int changed = document.getLineOffset(600) + "var last".length();
		document.replace(changed, 0, "x");
		TernQuery query = new TernQuery("completions");
		query.setEnd(changed + 1);
		TernDoc doc = new TernDoc(query);
		sync.synchronizeFile(doc, file);

		JsonObject part = doc.getFiles().get(0).asObject();
		int start = document.getLineOffset(550);
		assertEquals("part", part.getString("type", null));
		assertEquals(document.get(start, document.getLength() - start), part.getString("text", null));
		assertEquals(changed + 1 - start, query.getInt("end", -1));
	}

	@Test
	public void referenceQueriesAndFirstSendsGetTheWholeFile() throws Exception {
		MyEclipseTernFileSynchronizer sync = synchronizer();
		Document document = new Document(lines(600));
		EditedFile file = new EditedFile(tmp.newFile("big.js"), document);
		TernDoc first = new TernDoc(new TernQuery("completions"));
		sync.synchronizeFile(first, file);
		assertEquals("full", first.getFiles().get(0).asObject().getString("type", null));

		document.replace(document.getLineOffset(300), 0, "x");
		TernDoc refs = new TernDoc(new TernQuery("refs"));
		sync.synchronizeFile(refs, file);
		JsonObject sent = refs.getFiles().get(0).asObject();
		assertEquals("full", sent.getString("type", null));
		assertEquals(document.get(), sent.getString("text", null));
	}

	@Test
	public void anUnchangedFileWithNoPendingUploadIsNotSentAgain() throws Exception {
		MyEclipseTernFileSynchronizer sync = synchronizer();
		EditedFile file = new EditedFile(tmp.newFile("a.js"), new Document("var a = 1;"));
		sync.synchronizeFile(file);
		TernDoc doc = new TernDoc(new TernQuery("type"));
		sync.synchronizeFile(doc, file);
		assertEquals(0, doc.getFiles().size());
		assertEquals(file.getFullName(null), doc.getQuery().getString("file", null));
	}

	@Test
	public void anHtmlPageSendsItsScriptsInPlaceAndDropsHandlersBeforeTheQueryEnd() throws Exception {
		String html = "<p onclick=\"go()\">x</p><script>var a;</script><b onblur=\"stop()\"/>";
		Document document = new Document(html);
		RuleBasedPartitionScanner scanner = new RuleBasedPartitionScanner();
		scanner.setPredicateRules(new IPredicateRule[] {
				new MultiLineRule("<script>", "</script>", new Token("org.eclipse.wst.html.SCRIPT")),
				new SingleLineRule("\"", "\"", new Token("org.eclipse.wst.html.SCRIPT.EVENTHANDLER")) });
		FastPartitioner partitioner = new FastPartitioner(scanner,
				new String[] { "org.eclipse.wst.html.SCRIPT", "org.eclipse.wst.html.SCRIPT.EVENTHANDLER" });
		partitioner.connect(document);
		document.setDocumentPartitioner(partitioner);
		EditedFile page = new EditedFile(tmp.newFile("index.html"), document);

		TernQuery query = new TernQuery("completions");
		int end = html.indexOf("var a") + 5;
		query.setEnd(end);
		TernDoc doc = new TernDoc(query);
		synchronizer().synchronizeFile(doc, page);

		String text = doc.getFiles().get(0).asObject().getString("text", null);
		int script = html.indexOf("<script>");
		int handler = html.indexOf("stop()");
		// the handler before the query end is left out, the script block keeps its offset, the one after it is kept unquoted
		assertTrue(text.substring(0, script).trim().isEmpty());
		assertEquals("<script>var a;</script>", text.substring(script, script + 23));
		assertEquals("stop()", text.substring(handler, handler + 6));
		assertEquals("#0", query.getString("file", null));
	}

	@Test
	public void synchronizingSkipsEmptyAndTooBigScriptsAndKeepsTheRest() throws Exception {
		File empty = tmp.newFile("empty.js");
		File small = tmp.newFile("small.js");
		Files.write(small.toPath(), "var s;".getBytes());
		File huge = tmp.newFile("huge.js");
		Files.write(huge.toPath(), new byte[262144]);
		MyEclipseTernFileSynchronizer sync = synchronizer();
		for (File f : new File[] { empty, small, huge }) {
			scriptPaths.add(new JSFileScriptPath(null, new FilesystemTernFile(f), null));
		}

		sync.ensureSynchronized();

		assertTrue(sync.isIndexed(name(small)));
		assertFalse(sync.isIndexed(name(empty)));
		assertFalse(sync.isIndexed(name(huge)));
	}

	private static String name(File f) {
		ITernFile file = new FilesystemTernFile(f);
		return file.getFullName(null);
	}
}
