package com.privavik.eclipse.codetogether.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.LinkedList;
import java.util.concurrent.CompletableFuture;

import org.eclipse.jface.text.Document;
import org.junit.Test;

/** A participant's edit, sent as patches, applied to the local document through the document wrapper. */
public class DiffMatchPatchTest {

	private static boolean[] apply(String sent, String edited, Document local) throws Exception {
		DiffMatchPatch patcher = new DiffMatchPatch();
		LinkedList<DiffMatchPatch.Patch> patches = patcher.patch_fromText(
				patcher.patch_toText(patcher.patch_make(sent, patcher.diff_main(sent, edited))));
		DocumentTextWrapper wrapper = new DocumentTextWrapper(local);
		boolean[] results = patcher.patch_apply(patches, wrapper);
		CompletableFuture<DocumentTextWrapper.DoReplaceResult> applied = new CompletableFuture<>();
		wrapper.finish(applied);
		applied.get();
		return results;
	}

	@Test
	public void editAppliesToTheSameDocument() throws Exception {
		String text = "public class A {\n\tint x = 1;\n}\n";
		String edited = "public class A {\n\tint x = 2;\n\tint y;\n}\n";
		Document doc = new Document(text);
		assertArrayEquals(new boolean[] { true }, apply(text, edited, doc));
		assertEquals(edited, doc.get());
	}

	@Test
	public void editLandsWhereItsContextMovedTo() throws Exception {
		String text = "alpha beta gamma delta epsilon\n";
		String edited = "alpha beta GAMMA delta epsilon\n";
		Document doc = new Document("// a line typed here meanwhile\n" + text);
		apply(text, edited, doc);
		assertEquals("// a line typed here meanwhile\n" + edited, doc.get());
	}

	@Test
	public void editWhoseContextIsGoneFails() throws Exception {
		String text = "the quick brown fox jumps over the lazy dog";
		String edited = "the quick brown cat jumps over the lazy dog";
		Document doc = new Document("0123456789 nothing alike here at all, not a word");
		boolean[] results = apply(text, edited, doc);
		assertFalse(results[0]);
		assertEquals("0123456789 nothing alike here at all, not a word", doc.get());
	}

	@Test
	public void editAfterCarriageReturnLineEndIsApplied() throws Exception {
		String text = "line one\rline two\r";
		String edited = "line one\rLine two\r";
		Document doc = new Document(text);
		apply(text, edited, doc);
		assertEquals(edited, doc.get());
	}

	@Test
	public void indexOfBeyondTheTextIsNotFound() {
		DocumentTextWrapper wrapper = new DocumentTextWrapper(new Document("abcabc"));
		wrapper.addPadding("\u0001\u0002\u0003\u0004");
		assertEquals(4 + 3, wrapper.indexOf("abc", 5));
		assertEquals(-1, wrapper.indexOf("xyz", 4));
		assertEquals(-1, wrapper.lastIndexOf("xyz", 10));
		assertTrue(wrapper.lastIndexOf("abc", 10) >= 4);
	}
}
