package com.privavik.eclipse.springframework.preference;

import static org.junit.Assert.assertEquals;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

public class SpringProjectPropertiesPageTest {

	private final Shell shell = new Shell(Display.getDefault());

	@After
	public void close() {
		shell.dispose();
	}

	@Test
	public void aProjectOutsideTheBeansModelShowsNoSpringVersion() {
		SpringProjectPropertiesPage page = new SpringProjectPropertiesPage();
		page.setElement(new IAdaptable() {
			public <T> T getAdapter(Class<T> adapter) {
				return null;
			}
		});
		page.createControl(shell);
		Composite content = (Composite) page.getControl();
		Label version = (Label) ((Composite) content.getChildren()[0]).getChildren()[0];
		assertEquals("Spring version: n/a", version.getText());
	}
}
