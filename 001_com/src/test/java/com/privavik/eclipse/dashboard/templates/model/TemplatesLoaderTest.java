package com.privavik.eclipse.dashboard.templates.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.List;

import org.junit.Test;

public class TemplatesLoaderTest {

	/** The dashboard's templates tab: the bundled list split into recommended and other templates. */
	@Test
	public void bundledTemplatesSplitIntoRecommendedAndRest() throws Exception {
		TemplatesHolder holder;
		try (Reader reader = new FileReader("001_com/templates/templates.json")) {
			holder = TemplatesLoader.readTemplates(reader);
		}
		List<Template> recommended = holder.getRecommended("jee", 0);
		assertEquals(1, recommended.size());
		assertEquals("landing-page", recommended.get(0).getKey());
		List<Template> rest = holder.getRest(recommended);
		assertEquals(1, rest.size());
		assertEquals("blank-web", rest.get(0).getKey());
		assertTrue(rest.get(0).getDownloadUrl().endsWith(".zip"));
	}

	private static TemplatesHolder read(String json) {
		return TemplatesLoader.readTemplates(new StringReader(json));
	}

	private static final String THREE = "{\"version\":\"2\",\"templateList\":[{\"key\":\"a\"},{\"key\":\"b\"},{\"key\":\"c\"}],"
			+ "\"recommendations\":{\"r\":[\"c\",\"a\",\"a\"],\"bad\":\"x\"}}";

	@Test
	public void recommendedFollowsListOrderAndCapsTheNumber() {
		TemplatesHolder holder = read(THREE);
		List<Template> all = holder.getRecommended("r", 0);
		assertEquals(2, all.size());
		assertEquals("a", all.get(0).getKey());
		assertEquals("c", all.get(1).getKey());
		assertEquals(1, holder.getRecommended("r", 1).size());
	}

	@Test
	public void unknownOrNonArrayKeyGivesTheFirstTemplates() {
		TemplatesHolder holder = read(THREE);
		assertEquals(3, holder.getRecommended("none", 0).size());
		// a key whose value is no array is left out of the map by the adapter
		assertEquals(2, holder.getRecommended("bad", 2).size());
		assertEquals("a", holder.getRecommended("bad", 2).get(0).getKey());
	}
}
