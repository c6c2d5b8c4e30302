package com.privavik.eclipse.dashboard.templates;

import static org.junit.Assert.assertEquals;

import com.privavik.eclipse.dashboard.templates.model.TemplatesHolder;
import com.privavik.eclipse.dashboard.templates.model.TemplatesLoader;

import java.io.StringReader;
import java.lang.reflect.Field;

import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

public class TemplatesCompositeTest {

	private final Shell shell = new Shell(Display.getDefault());

	@After
	public void tearDown() {
		shell.dispose();
	}

	private Gallery gallery(TemplatesComposite page, String name) throws Exception {
		Gallery gallery = new TemplatesGallery(shell, SWT.V_SCROLL);
		new GalleryItem(gallery, SWT.NONE);
		Field f = TemplatesComposite.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(page, gallery);
		return gallery;
	}

	/** A new template set replaces each gallery's root group, so every gallery keeps one group. */
	@Test
	public void setTemplatesReplacesTheRootGroups() throws Exception {
		// the page's constructor needs the running platform; its galleries are what setTemplates works on
		Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		TemplatesComposite page = (TemplatesComposite) ((sun.misc.Unsafe) unsafe.get(null))
				.allocateInstance(TemplatesComposite.class);
		Gallery recommended = gallery(page, "recommendedGallery");
		Gallery themes = gallery(page, "themesGallery");
		TemplatesHolder holder = TemplatesLoader
				.readTemplates(new StringReader("{\"version\":\"1\",\"templateList\":[],\"recommendations\":{}}"));

		page.setTemplates(holder);
		page.setTemplates(holder);

		assertEquals(1, recommended.getItemCount());
		assertEquals(1, themes.getItemCount());
	}
}
