package com.privavik.eclipse.editor.raml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.junit.Test;
import org.raml.model.Action;
import org.raml.model.ActionType;
import org.raml.model.Raml;
import org.raml.model.Resource;
import org.raml.parser.loader.DefaultResourceLoader;
import org.raml.parser.tagresolver.TagResolver;
import org.raml.parser.visitor.RamlDocumentBuilder;

/** Going from an outline element to its text: the node found for it and the range selected. */
public class RamlModelUtilsTest {

	private static final String RAML = "#%RAML 0.8\n"
			+ "title: Books\n"
			+ "/books:\n"
			+ "  get:\n"
			+ "    description: all books\n"
			+ "  /{id}:\n"
			+ "    delete:\n"
			+ "      description: one book\n";

	private final IDocument document = new Document(RAML);

	private Raml parse() {
		return new RamlDocumentBuilder(new DefaultResourceLoader(), new TagResolver[] {})
				.build(new ByteArrayInputStream(RAML.getBytes(StandardCharsets.UTF_8)), "");
	}

	private String selected(Object element) throws Exception {
		Position p = RamlModelUtils.getPosition(RamlModelUtils.getNode(element, document), document);
		return RAML.substring(p.getOffset(), p.getOffset() + p.getLength());
	}

	@Test
	public void selectsTheKeyOfAResourceAndOfANestedMethod() throws Exception {
		Resource books = parse().getResource("/books");
		assertEquals("/books", selected(books));
		Action delete = books.getResource("/{id}").getAction(ActionType.DELETE);
		Position p = RamlModelUtils.getPosition(RamlModelUtils.getNode(delete, document), document);
		assertEquals(RAML.indexOf("delete"), p.getOffset());
		assertEquals("delete", selected(delete));
	}

	@Test
	public void elementsWithoutKeysOrGoneFromTheTextHaveNoNode() {
		Raml raml = parse();
		assertNull(RamlModelUtils.getNode(raml, document));
		Resource books = raml.getResource("/books");
		assertNull(RamlModelUtils.getNode(books, new Document("#%RAML 0.8\ntitle: Books\n/authors:\n")));
		assertNull(RamlModelUtils.getNode(books, new Document("/books: [unclosed\n")));
	}

	@Test
	public void aMultiLineNodeIsCoveredToTheEndOfItsFirstLine() throws Exception {
		org.yaml.snakeyaml.nodes.Node root = new org.yaml.snakeyaml.Yaml().compose(new java.io.StringReader(RAML));
		org.yaml.snakeyaml.nodes.Node booksValue = ((org.yaml.snakeyaml.nodes.MappingNode) root).getValue().get(1).getValueNode();
		Position p = RamlModelUtils.getPosition(booksValue, document);
		// The value starts at "get:" on line 3; the range runs to the end of that line, delimiter included.
		assertEquals(RAML.indexOf("get:"), p.getOffset());
		assertEquals("get:\n", RAML.substring(p.getOffset(), p.getOffset() + p.getLength()));
	}
}
