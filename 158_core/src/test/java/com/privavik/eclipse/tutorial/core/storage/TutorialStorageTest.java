package com.privavik.eclipse.tutorial.core.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.internal.registry.RegistryProviderFactory;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.privavik.eclipse.tutorial.core.TutorialCore;
import com.privavik.eclipse.tutorial.core.model.Tutorial;
import com.privavik.eclipse.tutorial.core.model.TutorialReference;
import com.privavik.eclipse.tutorial.core.model.TutorialReference.ReferenceType;

/**
 * Opens tutorials from a directory and from a zip file, with this part's plugin.xml in the
 * extension registry (a tutorial reads its requirement contributors from it).
 */
public class TutorialStorageTest {

	private static final String TUTORIAL_MD = "# Hello Tutorial\n\n### settings\n:project web:web/\n\n"
			+ "### :intro: Getting Started\n:view-text Welcome\n\n### :more: Next steps\n:view-text::\nline one\nline two\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void registry() throws Exception {
		Object master = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, master, null);
		try (InputStream in = new FileInputStream("158_core/plugin.xml")) {
			registry.addContribution(in, ContributorFactorySimple.createContributor(TutorialCore.PLUGIN_ID), false,
					"plugin.xml", null, master);
		}
		// Another test class of the run may have set its own registry first.
		RegistryProviderFactory.releaseDefault();
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
	}

	@Test
	public void aTutorialDirectoryIsParsedAndItsStepContentVisited() throws Exception {
		File dir = tmp.newFolder("tut");
		Files.write(new File(dir, "tutorial.md").toPath(), TUTORIAL_MD.getBytes(StandardCharsets.UTF_8));
		File page = new File(dir, "intro/web/index.html");
		page.getParentFile().mkdirs();
		Files.write(page.toPath(), "<p/>".getBytes(StandardCharsets.UTF_8));

		DirectoryTutorialStorage storage = new DirectoryTutorialStorage(dir,
				new TutorialReference("hello", "Hello", dir.getPath(), ReferenceType.DIRECTORY));
		assertTrue(storage.isValid());
		AtomicReference<Tutorial> shown = new AtomicReference<>();
		storage.connectTo(shown::set);
		storage.disconnect();

		Tutorial tutorial = shown.get();
		assertEquals("Hello Tutorial", tutorial.getTitle());
		assertEquals(2, tutorial.getSteps().size());
		assertEquals("Welcome", tutorial.getStep(1).getViewText());
		assertEquals("\nline one\nline two", tutorial.getStep(2).getViewText());
		assertEquals("web", tutorial.getProjects().get(0).getProjectName());
		assertEquals("/index.html", tutorial.getPathInProject("/web/index.html"));

		List<String> visited = new ArrayList<>();
		tutorial.visit("intro", (path, content) -> visited.add(path.toString()));
		assertEquals(List.of("/web/index.html"), visited);
	}

	@Test
	public void aZipTutorialVisitsOnlyTheEntriesOfItsStepFolder() throws Exception {
		File zip = tmp.newFile("tut.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String name : new String[] { "tutorial.md", "intro/web/a.txt", "introduction/b.txt" }) {
				out.putNextEntry(new ZipEntry(name));
				out.write((name.equals("tutorial.md") ? TUTORIAL_MD : "x").getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
		CompressedFileTutorialStorage storage = new CompressedFileTutorialStorage(zip,
				new TutorialReference("hello", "Hello", zip.getPath(), ReferenceType.FILE));
		AtomicReference<Tutorial> shown = new AtomicReference<>();
		storage.connectTo(shown::set);
		try {
			List<String> visited = new ArrayList<>();
			shown.get().visit("intro", (path, content) -> visited.add(path.toString()));
			assertEquals(List.of("web/a.txt"), visited);
		} finally {
			storage.disconnect();
		}
	}

	@Test
	public void theParserRejectsTextOutsideABlockWithItsLineNumber() throws Exception {
		assertParseError("# T\n### :a: A\n:view-text x\nstray text\n", "line 4");
		assertParseError(":view-text x\n", "line 1");
		assertParseError("### :a: A\n:other x\n", "view-text");
		assertParseError("### nocolon\n:view-text x\n", "Illegal block ID");
	}

	@Test
	public void aSettingWithoutAValueParsesAsEmpty() throws Exception {
		Tutorial tutorial = new Tutorial();
		new TutorialParser(tutorial).parse(new BufferedReader(new StringReader("### :a: A\n:view-text\n")));
		assertEquals("", tutorial.getStep(1).getViewText());
	}

	private static void assertParseError(String md, String expected) throws Exception {
		try {
			new TutorialParser(new Tutorial()).parse(new BufferedReader(new StringReader(md)));
			fail("parsed: " + md);
		} catch (IllegalStateException | IllegalArgumentException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(expected));
		}
	}
}
