package com.privavik.eclipse.theming.icon.designer.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.ExpressionInfo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

/**
 * The Icons Designer view's Cut, Copy and Paste handlers are active only while one of its two icon
 * tables has the focus; the expression asks to be re-evaluated when the focus moves.
 */
public class ControlExpressionTest {

	private final Shell shell = new Shell(Display.getDefault());

	@After
	public void closeShell() {
		shell.dispose();
	}

	@Test
	public void theHandlersFollowTheFocusOfTheViewsTables() throws Exception {
		Table icons = new Table(shell, SWT.NONE);
		Table related = new Table(shell, SWT.NONE);
		ControlExpression expression = new ControlExpression(icons, related);

		assertEquals(EvaluationResult.TRUE, expression.evaluate(focusOn(icons)));
		assertEquals(EvaluationResult.TRUE, expression.evaluate(focusOn(related)));
		assertEquals(EvaluationResult.FALSE, expression.evaluate(focusOn(new Text(shell, SWT.NONE))));
		assertEquals(EvaluationResult.FALSE, expression.evaluate(focusOn(null)));

		ExpressionInfo info = new ExpressionInfo();
		expression.collectExpressionInfo(info);
		assertTrue(java.util.Arrays.asList(info.getAccessedVariableNames()).contains("activeFocusControl"));
	}

	private static EvaluationContext focusOn(Object control) {
		EvaluationContext context = new EvaluationContext(null, new Object());
		if (control != null) {
			context.addVariable("activeFocusControl", control);
		}
		return context;
	}
}
