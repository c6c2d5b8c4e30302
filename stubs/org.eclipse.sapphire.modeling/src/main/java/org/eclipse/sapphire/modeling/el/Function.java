/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire, the element API of org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.modeling.el;

/** A function that expressions of a definition can call by its name. */
public abstract class Function {
    public abstract String name();

    public abstract FunctionResult evaluate(FunctionContext context);
}
