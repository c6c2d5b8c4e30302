package com.privavik.eclipse.struts.editor.multipage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.action.RefreshFlowViewAction;
import com.privavik.eclipse.struts.editor.modeler.core.StrutsEditor;
import com.privavik.eclipse.struts.editor.xml.SourceEditor;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.texteditor.IStatusField;
import org.eclipse.ui.texteditor.ITextEditorActionDefinitionIds;
import org.junit.Test;

/**
 * The Struts Config Editor's contributor hands the shared action bars to the page shown: on the flow page the
 * page's own undo, redo, delete and Refresh Flow View; on the source page the text editor's actions and its
 * content assist.
 */
public class MultiPageActionContributorTest {

    /** The source page's actions by id (the page is made without the workbench's editors plug-in). */
    private static final Map<String, IAction> SOURCE_ACTIONS = new HashMap<String, IAction>();
    private static IActionBars bars;

    public static class SourcePage extends SourceEditor {
        public IAction getAction(String id) {
            return SOURCE_ACTIONS.get(id);
        }

        public void setStatusField(IStatusField field, String category) {
        }

        public IEditorSite getEditorSite() {
            return (IEditorSite) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IEditorSite.class },
                    (proxy, method, args) -> method.getName().equals("getActionBars") ? bars : null); //$NON-NLS-1$
        }
    }

    public static class FlowPage extends StrutsEditor {
        public FlowPage(StrutsConfigEditor editor) {
            super(editor);
        }

        void makeActions() {
            createActions();
        }
    }

    private final Map<String, IAction> handlers = new HashMap<String, IAction>();

    @Test
    public void theBarsFollowThePageShown() throws Exception {
        Display.getDefault();
        new StrutsPlugin() {
            protected void initializeImageRegistry(ImageRegistry reg) {
                // no bundle to read the icons from
            }
        };
        for (String id : new String[] { ActionFactory.UNDO.getId(), ActionFactory.REDO.getId(), ActionFactory.DELETE.getId(),
                SourceEditor.CONTENT_ASSIST_PROPOSALS })
            SOURCE_ACTIONS.put(id, new Action(id) {
            });
        java.lang.reflect.Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe"); //$NON-NLS-1$
        unsafe.setAccessible(true);
        SourceEditor source = (SourceEditor) ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(SourcePage.class);
        StrutsConfigEditor editor = new StrutsConfigEditor();
        FlowPage flow = new FlowPage(editor);
        flow.makeActions();
        ActionRegistry registry = (ActionRegistry) flow.getAdapter(ActionRegistry.class);

        MenuManager menuBar = new MenuManager();
        MenuManager editMenu = new MenuManager("Edit", IWorkbenchActionConstants.M_EDIT); //$NON-NLS-1$
        editMenu.add(new GroupMarker(IWorkbenchActionConstants.FIND_EXT));
        menuBar.add(editMenu);
        MultiPageActionContributor contributor = new MultiPageActionContributor();
        bars = bars(menuBar);
        contributor.init(bars, page());
        contributor.setActiveEditor(editor);

        contributor.setActivePage(flow);
        for (String id : new String[] { ActionFactory.UNDO.getId(), ActionFactory.REDO.getId(), ActionFactory.DELETE.getId(),
                RefreshFlowViewAction.ID }) {
            assertNotNull(id, registry.getAction(id));
            assertSame(id, registry.getAction(id), handlers.get(id));
        }
        IAction contentAssist = contentAssist(menuBar);
        assertFalse(contentAssist.isEnabled());

        contributor.setActivePage(source);
        for (String id : new String[] { ActionFactory.UNDO.getId(), ActionFactory.REDO.getId(), ActionFactory.DELETE.getId() })
            assertSame(id, SOURCE_ACTIONS.get(id), handlers.get(id));
        assertTrue(contentAssist.isEnabled());

        contributor.setActivePage(flow);
        assertSame(registry.getAction(ActionFactory.UNDO.getId()), handlers.get(ActionFactory.UNDO.getId()));
        assertFalse(contentAssist.isEnabled());
    }

    /** Edit > Content Assist, which the contributor retargets to the page's content assist. */
    private static IAction contentAssist(MenuManager menuBar) {
        IMenuManager edit = menuBar.findMenuUsingPath(IWorkbenchActionConstants.M_EDIT);
        for (IContributionItem item : edit.getItems()) {
            if (item instanceof org.eclipse.jface.action.ActionContributionItem) {
                IAction action = ((org.eclipse.jface.action.ActionContributionItem) item).getAction();
                if (ITextEditorActionDefinitionIds.CONTENT_ASSIST_PROPOSALS.equals(action.getActionDefinitionId()))
                    return action;
            }
        }
        throw new AssertionError("no Content Assist in the Edit menu"); //$NON-NLS-1$
    }

    private IActionBars bars(MenuManager menuBar) {
        ToolBarManager toolBar = new ToolBarManager();
        StatusLineManager statusLine = new StatusLineManager();
        return (IActionBars) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IActionBars.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "setGlobalActionHandler": //$NON-NLS-1$
                        handlers.put((String) args[0], (IAction) args[1]);
                        return null;
                    case "getGlobalActionHandler": //$NON-NLS-1$
                        return handlers.get(args[0]);
                    case "getMenuManager": //$NON-NLS-1$
                        return menuBar;
                    case "getToolBarManager": //$NON-NLS-1$
                        return toolBar;
                    case "getStatusLineManager": //$NON-NLS-1$
                        return statusLine;
                    default:
                        return null;
                    }
                });
    }

    private IWorkbenchPage page() {
        return (IWorkbenchPage) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IWorkbenchPage.class },
                (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null);
    }
}
