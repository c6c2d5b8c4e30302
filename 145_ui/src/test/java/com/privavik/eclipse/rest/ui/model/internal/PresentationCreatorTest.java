package com.privavik.eclipse.rest.ui.model.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

import com.privavik.eclipse.rest.model.IRestContainer;
import com.privavik.eclipse.rest.model.IRestMethod;
import com.privavik.eclipse.rest.model.IRestMethodContributor;
import com.privavik.eclipse.rest.model.IRestModelRoot;
import com.privavik.eclipse.rest.model.RestPath;
import com.privavik.eclipse.rest.ui.model.PresentationMode;

/**
 * Builds the REST Resources view's flat and tree presentations of one model.
 */
public class PresentationCreatorTest {

	private static <T> T element(Class<T> type, Object... answers) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < answers.length; i += 2) {
			map.put((String) answers[i], answers[i + 1]);
		}
		return type.cast(Proxy.newProxyInstance(PresentationCreatorTest.class.getClassLoader(), new Class<?>[] { type },
				(p, m, a) -> {
					if (m.getName().equals("hashCode")) return System.identityHashCode(p);
					if (m.getName().equals("equals")) return p == a[0];
					if (m.getName().equals("toString")) return String.valueOf(map.get("getPath"));
					Object v = map.get(m.getName());
					return v != null || !List.class.isAssignableFrom(m.getReturnType()) && !java.util.Collection.class.isAssignableFrom(m.getReturnType()) ? v : Collections.emptyList();
				}));
	}

	private static String render(List<ModelPresentationNode> nodes) {
		StringBuilder b = new StringBuilder();
		for (ModelPresentationNode node : nodes) {
			b.append('[').append(node.getPath()).append(':').append(node.getModelElements().size());
			b.append(render(new java.util.ArrayList<ModelPresentationNode>(node.getChildren()))).append(']');
		}
		return b.toString();
	}

	private final IRestMethod listBooks = element(IRestMethod.class, "getPath", new RestPath("/books"));
	private final IRestMethod getBook = element(IRestMethod.class, "getPath", new RestPath("/books/{id}"));
	private final IRestContainer book = element(IRestContainer.class, "getPath", new RestPath("/books/{id}"),
			"getMethods", Arrays.asList(getBook));
	private final IRestContainer books = element(IRestContainer.class, "getPath", new RestPath("/books"),
			"getMethods", Arrays.asList(listBooks), "getSubContainers", Arrays.asList(book));
	private final IRestContainer orders = element(IRestContainer.class, "getPath", new RestPath("/orders"));

	private IRestModelRoot model() {
		TreeMap<String, Object> nodes = new TreeMap<String, Object>();
		nodes.put("/books", books);
		nodes.put("/books/{id}", book);
		nodes.put("/orders", orders);
		return element(IRestModelRoot.class, "getRootNodes", Arrays.asList(books, orders), "getNodesMap", nodes);
	}

	@Test
	public void flatListsEachResourceClassWithRelativePaths() {
		IPresentationCreator creator = PresentationCreatorFactory.create(PresentationMode.FLAT, model());

		assertEquals("[/books:1[:1][{id}:1[:1]]][/orders:1]", render(creator.getPresentation()));
	}

	@Test
	public void treeGroupsPathsBySegmentUnderOneRoot() {
		IPresentationCreator creator = PresentationCreatorFactory.create(PresentationMode.HIERARCHICAL, model());

		assertEquals("[/:0[books:1[{id}:1]][orders:1]]", render(creator.getPresentation()));
	}

	@Test
	public void treeKeepsAPathApartFromOneThatExtendsItsLastSegment() {
		IRestContainer archive = element(IRestContainer.class, "getPath", new RestPath("/books-archive"));
		TreeMap<String, Object> nodes = new TreeMap<String, Object>();
		nodes.put("/books", books);
		nodes.put("/books-archive", archive);
		nodes.put("/books/{id}", book);
		IRestModelRoot root = element(IRestModelRoot.class, "getNodesMap", nodes);

		assertEquals("[/:0[books:1[{id}:1]][books-archive:1]]",
				render(PresentationCreatorFactory.create(PresentationMode.HIERARCHICAL, root).getPresentation()));
	}

	@Test
	public void treeOfEmptyModelIsEmpty() {
		IRestModelRoot empty = element(IRestModelRoot.class, "getNodesMap", new TreeMap<String, Object>());

		assertTrue(PresentationCreatorFactory.create(PresentationMode.HIERARCHICAL, empty).getPresentation().isEmpty());
	}

	@Test
	public void methodWithSeveralContributorsShowsOneChildEach() {
		IRestMethodContributor a = element(IRestMethodContributor.class);
		IRestMethodContributor b = element(IRestMethodContributor.class);
		IRestMethod shared = element(IRestMethod.class, "getPath", new RestPath("/books"), "getContributors",
				Arrays.asList(a, b));
		IRestContainer cls = element(IRestContainer.class, "getPath", new RestPath("/books"), "getMethods",
				Arrays.asList(shared));
		IRestModelRoot root = element(IRestModelRoot.class, "getRootNodes", Arrays.asList(cls));

		assertEquals("[/books:1[:1[:1][:1]]]",
				render(PresentationCreatorFactory.create(PresentationMode.FLAT, root).getPresentation()));
	}
}
