package com.privavik.eclipse.struts.editor.outline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.model.ModelManager;
import com.privavik.eclipse.struts.editor.model.StrutsModelElement;
import com.privavik.eclipse.struts.editor.model.StrutsModelUtils;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Struts config editor's outline: the elements of the config file as a tree, its context menu registered
 * under StrutsPlugin.OUTLINE_VIEW_ID (where Delete and the New ... wizard actions are contributed), and the
 * redraw after a document change (dampened, or at once while a wizard forces it).
 */
public class StrutsConfigOutlinePageTest {

    private static final String CONFIG = "<struts-config><form-beans><form-bean name=\"loginForm\" type=\"shop.LoginForm\"/>"
            + "</form-beans><action-mappings><action path=\"/login\" type=\"shop.LoginAction\"><forward name=\"ok\" path=\"/a.jsp\"/>"
            + "</action></action-mappings></struts-config>";

    private Shell shell;
    private final List<Object[]> registeredMenus = new ArrayList<Object[]>();
    private IDOMNode root;
    private ModelManager manager;
    private int revealed;

    @Before
    public void setUp() throws Exception {
        shell = new Shell(Display.getDefault());
        root = parse(CONFIG);
        StrutsConfigEditor editor = new StrutsConfigEditor() {
            public IDOMNode getRootNode() {
                return root;
            }

            public void selectAndReveal(int offset, int length) {
                revealed++;
            }
        };
        manager = new ModelManager(editor);
    }

    @After
    public void tearDown() {
        shell.dispose();
    }

    private StrutsConfigOutlinePage open() throws Exception {
        StrutsConfigOutlinePage page = new StrutsConfigOutlinePage(manager);
        page.init((IPageSite) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IPageSite.class },
                (proxy, method, args) -> {
                    if (method.getName().equals("registerContextMenu"))
                        registeredMenus.add(args);
                    return null;
                }));
        page.createControl(shell);
        return page;
    }

    private static String[] labels(TreeItem[] items) {
        String[] labels = new String[items.length];
        for (int i = 0; i < items.length; i++)
            labels[i] = items[i].getText();
        return labels;
    }

    @Test
    public void outlineShowsTheConfigElementsAndRegistersTheStrutsOutlineMenu() throws Exception {
        StrutsConfigOutlinePage page = open();
        try {
            assertSame(page, manager.getOutlinePage());
            Tree tree = (Tree) page.getControl();
            assertEquals("form-beans,action-mappings", String.join(",", labels(tree.getItems())));
            TreeItem action = tree.getItem(1).getItem(0);
            assertEquals("/login", action.getText());
            ((org.eclipse.jface.viewers.TreeViewer) registeredMenus.get(0)[2]).expandToLevel(action.getData(), 1);
            // an action (named by its path) shows its type attribute, then its forward (by name)
            assertEquals("shop.LoginAction,ok", String.join(",", labels(action.getItems())));

            assertEquals(1, registeredMenus.size());
            assertEquals(StrutsPlugin.OUTLINE_VIEW_ID, registeredMenus.get(0)[0]);
            assertTrue(registeredMenus.get(0)[1] instanceof MenuManager);
            ISelectionProvider viewer = (ISelectionProvider) registeredMenus.get(0)[2];
            // the menu's actions read the outline's selection, which is the viewer's
            viewer.setSelection(new org.eclipse.jface.viewers.StructuredSelection(action.getData()));
            assertTrue(((StrutsModelElement) ((org.eclipse.jface.viewers.IStructuredSelection) page.getSelection())
                    .getFirstElement()).isType(StrutsModelElement.ACTION_TAG));
            // selecting an element shows its text in the source page
            assertEquals(1, revealed);
        } finally {
            page.dispose();
        }
        assertEquals(null, manager.getOutlinePage());
    }

    @Test
    public void aDocumentChangeIsDrawnAtOnceOnlyWhileForced() throws Exception {
        StrutsConfigOutlinePage page = open();
        try {
            Tree tree = (Tree) page.getControl();
            root = parse("<struts-config><global-forwards><forward name=\"home\" path=\"/home.jsp\"/></global-forwards></struts-config>");
            manager.update(root);
            // dampened: the tree is redrawn later by the updater thread, not during the change
            assertEquals(2, tree.getItemCount());
            assertTrue(manager.isXmlModelDirty());

            page.setShouldForceRedraw(true);
            manager.update(root);
            assertEquals("global-forwards", String.join(",", labels(tree.getItems())));
            assertFalse(manager.isXmlModelDirty());
        } finally {
            page.dispose();
        }
    }

    @Test
    public void anElementHasAnExpandArrowJustWhenItShowsChildren() throws Exception {
        StrutsModelElement config = StrutsModelUtils.createStrutsModel(parse("<struts-config><data-sources><data-source key=\"k\"/>"
                + "</data-sources><action-mappings><action path=\"/x\"/></action-mappings></struts-config>"));
        StrutsConfigOutlineContentProvider provider = new StrutsConfigOutlineContentProvider();
        for (StrutsModelElement container : config.getChildren()) {
            StrutsModelElement element = container.getChildren()[0];
            assertEquals(element.getName(), provider.getChildren(element).length > 0, provider.hasChildren(element));
        }
    }

    /** The config as structured-model nodes: DOM nodes seen through IDOMNode. */
    private static IDOMNode parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return wrap(factory.newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
    }

    private static IDOMNode wrap(Node node) {
        if (node == null)
            return null;
        return (IDOMNode) Proxy.newProxyInstance(StrutsConfigOutlinePageTest.class.getClassLoader(),
                new Class<?>[] { IDOMNode.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getChildNodes": {
                        NodeList list = node.getChildNodes();
                        return Proxy.newProxyInstance(StrutsConfigOutlinePageTest.class.getClassLoader(),
                                new Class<?>[] { NodeList.class }, (p, m, a) -> m.getName().equals("item")
                                        ? wrap(list.item((Integer) a[0])) : list.getLength());
                    }
                    case "getAttributes": {
                        NamedNodeMap map = node.getAttributes();
                        return map == null ? null : Proxy.newProxyInstance(StrutsConfigOutlinePageTest.class.getClassLoader(),
                                new Class<?>[] { NamedNodeMap.class }, (p, m, a) -> m.getName().equals("item")
                                        ? wrap(map.item((Integer) a[0])) : map.getLength());
                    }
                    case "getParentNode":
                        return wrap(node.getParentNode());
                    case "getNextSibling":
                        return wrap(node.getNextSibling());
                    case "getStartOffset":
                    case "getEndOffset":
                        return 0;
                    case "hashCode":
                        return node.hashCode();
                    case "equals":
                        return proxy == args[0];
                    case "toString":
                        return node.toString();
                    default:
                        return method.invoke(node, args);
                    }
                });
    }
}
