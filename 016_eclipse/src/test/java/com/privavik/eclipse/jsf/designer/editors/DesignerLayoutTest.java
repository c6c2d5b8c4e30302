package com.privavik.eclipse.jsf.designer.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.jsf.designer.JSFDesignerActivator;

import java.lang.reflect.Proxy;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.junit.Test;

/**
 * The layout buttons of the designer's toolbar lay out the sash editor that the designer editor makes: split one above
 * the other or side by side, the design view alone or the source alone, and back.
 */
public class DesignerLayoutTest {

	private static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler handler) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler));
	}

	private static final ISelectionProvider NO_SELECTION = proxy(ISelectionProvider.class, (p, m, a) -> null);

	/** The source page as the sash editor uses it (a text control): a text editor needs the running workbench. */
	public static class Source extends StructuredTextEditor {
		private IEditorSite site;

		public void init(IEditorSite site, IEditorInput input) {
			this.site = site;
			site.setSelectionProvider(NO_SELECTION);
		}

		public IWorkbenchPartSite getSite() {
			return site;
		}

		public IEditorSite getEditorSite() {
			return site;
		}

		public void createPartControl(Composite parent) {
			new Text(parent, SWT.MULTI);
		}

		public void addPropertyListener(IPropertyListener listener) {
		}

		public void setFocus() {
		}
	}

	/** The editor site the workbench gives the designer's page (no page references, no services). */
	private static IEditorSite site() {
		IWorkbenchPage page = proxy(IWorkbenchPage.class, (p, m, a) -> null);
		ISelectionProvider[] selection = new ISelectionProvider[1];
		return proxy(IEditorSite.class, (p, m, a) -> {
			switch (m.getName()) {
			case "getPage": return page;
			case "setSelectionProvider": selection[0] = (ISelectionProvider) a[0]; return null;
			case "getSelectionProvider": return selection[0];
			default: return null;
			}
		});
	}

	private static void press(Control control, String button) {
		if (control instanceof ToolBar) {
			for (ToolItem item : ((ToolBar) control).getItems())
				if (item.getData() instanceof ActionContributionItem && button.equals(((ActionContributionItem) item.getData()).getAction().getText()))
					((ActionContributionItem) item.getData()).getAction().run();
		} else if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren())
				press(child, button);
		}
	}

	@Test
	public void layoutButtonsSetTheSashEditorsOrientationAndMaximizedEditor() throws Exception {
		new JSFDesignerActivator() {
			private final IPreferenceStore store = new PreferenceStore();

			public IPreferenceStore getPreferenceStore() {
				return store;
			}

			public ImageRegistry getImageRegistry() {
				return new ImageRegistry();
			}
		};
		Shell shell = new Shell(Display.getDefault());
		try {
			java.lang.reflect.Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe"); //$NON-NLS-1$
			unsafe.setAccessible(true);
			StructuredTextEditor source = (StructuredTextEditor) ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(Source.class);
			IEditorInput input = proxy(IEditorInput.class, (p, m, a) -> m.getName().equals("getName") ? "page.xhtml" : null);
			JSFDesignerEditor editor = new JSFDesignerEditor() {
				public StructuredTextEditor getTextEditor() {
					return source;
				}

				public IEditorInput getEditorInput() {
					return input;
				}

				/** What the multi-page editor does with a page: its site, then its control. */
				public int addPage(IEditorPart page, IEditorInput pageInput) throws org.eclipse.ui.PartInitException {
					page.init(site(), pageInput);
					page.createPartControl(shell);
					return 0;
				}

				protected void setPageText(int index, String text) {
				}
			};
			editor.createPages();
			SashForm sash = (SashForm) shell.getChildren()[0];
			assertEquals(SWT.VERTICAL, sash.getOrientation());

			press(shell, "Split Horizontally");
			assertEquals(SWT.HORIZONTAL, sash.getOrientation());
			press(shell, "Design Only"); // the design view is the first pane
			assertEquals(0, sash.getWeights()[1]);
			press(shell, "Source Only");
			assertEquals(0, sash.getWeights()[0]);
			press(shell, "Split Vertically");
			assertEquals(SWT.VERTICAL, sash.getOrientation());
			assertTrue(sash.getWeights()[0] > 0 && sash.getWeights()[1] > 0);
		} finally {
			shell.dispose();
		}
	}
}
