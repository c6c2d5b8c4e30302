package com.privavik.eclipse.webclipse.devsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.privavik.eclipse.webclipse.devsearch.ui.context.IDevSearchContext;
import com.privavik.eclipse.webclipse.devsearch.ui.context.internal.eclipse.ResourceGenericEditorPartCalculator;
import com.privavik.eclipse.webclipse.devsearch.ui.context.internal.eclipse.SearchPhraseGenericTextSelectionCalculator;

import java.lang.reflect.Proxy;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.Test;

/** The resource of a search started in an editor comes from the editor's input, unless one is set already; at a bare caret its phrase is the caret's line. */
public class ResourceGenericEditorPartCalculatorTest {

	private static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler h) {
		return type.cast(Proxy.newProxyInstance(ResourceGenericEditorPartCalculatorTest.class.getClassLoader(),
				new Class<?>[] { type }, h));
	}

	private static IDevSearchContext context(Object part, IResource resource) {
		return proxy(IDevSearchContext.class, (p, m, a) -> m.getName().equals("getPart") ? part
				: m.getName().equals("getResource") ? resource : null);
	}

	@Test
	public void resourceComesFromTheEditorInputOnlyWhenNoneIsSet() {
		IResource file = proxy(IResource.class, (p, m, a) -> null);
		IEditorInput input = proxy(IEditorInput.class, (p, m, a) -> m.getName().equals("getAdapter") && a[0] == IResource.class ? file : null);
		IEditorPart editor = proxy(IEditorPart.class, (p, m, a) -> m.getName().equals("getEditorInput") ? input : null);
		ResourceGenericEditorPartCalculator calculator = new ResourceGenericEditorPartCalculator();

		Map<String, Object> props = calculator.calculateProperties(context(editor, null));
		assertSame(file, props.get("resource"));
		assertNull(calculator.calculateProperties(context(editor, file)));
		assertNull(calculator.calculateProperties(context(proxy(IViewPart.class, (p, m, a) -> null), null)));
	}

	@Test
	public void aCaretWithoutAnnotationSearchesForItsLine() {
		Document document = new Document("  int count = 0;\n  count++;");
		IDocumentProvider provider = proxy(IDocumentProvider.class, (p, m, a) -> m.getName().equals("getDocument") ? document
				: m.getName().equals("getAnnotationModel") ? new AnnotationModel() : null);
		ITextEditor editor = proxy(ITextEditor.class, (p, m, a) -> m.getName().equals("getDocumentProvider") ? provider : null);
		SearchPhraseGenericTextSelectionCalculator calculator = new SearchPhraseGenericTextSelectionCalculator();

		// an editor's empty selection reads as "" from its document, not as null
		assertEquals("int count = 0;", calculator.calculateProperties(caret(editor, document, 5)).get("search-phrase"));
		// the last line has no line after it
		assertEquals("count++;", calculator.calculateProperties(caret(editor, document, 20)).get("search-phrase"));
	}

	private static IDevSearchContext caret(ITextEditor editor, Document document, int offset) {
		TextSelection caret = new TextSelection(document, offset, 0);
		return proxy(IDevSearchContext.class, (p, m, a) -> m.getName().equals("isAutoSearch") ? false
				: m.getName().equals("getSelection") ? caret : m.getName().equals("getPart") ? editor : null);
	}
}
