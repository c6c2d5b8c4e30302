package com.privavik.eclipse.struts.editor.model;

import static org.junit.Assert.assertEquals;

import com.privavik.eclipse.j2eedt.core.builder.XMLProblem;
import com.privavik.eclipse.struts.editor.xml.SourceEditor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wst.sse.core.internal.model.ModelManagerImpl;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.junit.Test;

/**
 * The source page's validation (SourceEditor.basicAnnotateProblems runs it over the page's model): each problem is
 * placed on the line of its element; a nameless or duplicate element is an error, a forward without path a warning,
 * and an action whose form bean is not declared gets a warning.
 */
public class StrutsModelElementValidatorTest {

    private static final String CONFIG = "<struts-config>\n"
            + "<form-beans>\n"
            + "<form-bean name=\"logonForm\" type=\"a.LogonForm\"/>\n"
            + "<form-bean name=\"logonForm\" type=\"a.Other\"/>\n"
            + "</form-beans>\n"
            + "<global-forwards>\n"
            + "<forward name=\"home\" path=\"/index.jsp\"/>\n"
            + "<forward name=\"home\"/>\n"
            + "<forward path=\"/x.jsp\"/>\n"
            + "</global-forwards>\n"
            + "<action-mappings>\n"
            + "<action path=\"/logon\" name=\"logonForm\" type=\"a.LogonAction\"/>\n"
            + "<action path=\"/logon\" name=\"missingForm\" type=\"a.LogonAction\"/>\n"
            + "</action-mappings>\n"
            + "</struts-config>\n";

    private static StyledText text;

    public static class Page extends SourceEditor {
        public StyledText getStyleTextControl() {
            return text;
        }
    }

    @Test
    public void problemsOfTheConfigAreFoundOnTheirLines() throws Exception {
        Shell shell = new Shell(Display.getDefault());
        try {
            text = new StyledText(shell, 0);
            text.setText(CONFIG);
            // the validator reads only the page's text widget: a page made without the workbench's editors plug-in
            java.lang.reflect.Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe"); //$NON-NLS-1$
            unsafe.setAccessible(true);
            SourceEditor editor = (SourceEditor) ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(Page.class);
            IDOMModel model = (IDOMModel) ModelManagerImpl.getInstance().createUnManagedStructuredModelFor("org.eclipse.core.runtime.xml");
            model.getStructuredDocument().set(CONFIG);
            StrutsModelElementValidator validator = new StrutsModelElementValidator(editor);
            validator.loadModel(StrutsModelUtils.createStrutsModel((IDOMNode) model.getDocument()));

            List<String> found = new ArrayList<String>();
            for (XMLProblem problem : validator.getErrors())
                found.add(problem.getLine() + (problem.isError() ? " error " : " warning ") + problem.getMessage());
            assertEquals("[8 error Duplicate forward found: home (line 8), 8 warning Attribute path not defined, 9 error Attribute name not defined, "
                    + "4 error Duplicate form found: logonForm (line 4), 13 error Duplicate action found: /logon (line 12), 13 warning Form not found: missingForm]",
                    found.toString());
        } finally {
            shell.dispose();
        }
    }
}
