/*
 * An expression that evaluates to true only while the context variable activeFocusControl refers
 * to one of the two controls given at construction. collectExpressionInfo declares its dependence
 * on that variable, and evaluate compares the variable against both controls.
 */
package com.privavik.eclipse.theming.icon.designer.views;

import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.ExpressionInfo;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Control;

/**
 * This class evaluates handler expression.
 * 
 */
public class ControlExpression extends Expression {

  /**
   * The two controls are matched by reference identity, not by equals.
   */
  private Control c1, c2;

  public ControlExpression(Control c1, Control c2) {
    this.c1 = c1;
    this.c2 = c2;
  }

  /* (non-Javadoc)
   * @see org.eclipse.core.expressions.Expression#collectExpressionInfo(org.eclipse.core.expressions.ExpressionInfo)
   */
  public void collectExpressionInfo(ExpressionInfo info) {
    // Reports that evaluation reads activeFocusControl, so the expression's dependency on focus is
    // known to the evaluation service.
    info.addVariableNameAccess("activeFocusControl");
  }

  /* (non-Javadoc)
   * @see org.eclipse.core.expressions.Expression#evaluate(org.eclipse.core.expressions.IEvaluationContext)
   */
  public EvaluationResult evaluate(IEvaluationContext context)
      throws CoreException {
    Object c = context.getVariable("activeFocusControl");
    // Example: with text widgets A and B, focus on A gives TRUE, and focus on any other control
    // gives FALSE.
    return EvaluationResult.valueOf((c == c1 || c == c2));
  }
}
