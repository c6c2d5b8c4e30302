package com.privavik.eclipse.springframework.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.springframework.Messages;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

public class TransitionalSpringBeansViewTest {

	private final Shell shell = new Shell(Display.getDefault());

	@After
	public void close() {
		shell.dispose();
	}

	@Test
	public void showsALinkToTheSpringExplorer() {
		new TransitionalSpringBeansView().createPartControl(shell);
		Link link = (Link) ((Composite) shell.getChildren()[0]).getChildren()[0];
		assertEquals(Messages.TransitionalSpringBeansView_description_beans_view_na, link.getText());
		// the part the user clicks to open the Spring Explorer
		assertTrue(link.getText().matches(".*<a>[^<]+</a>.*"));
	}
}
