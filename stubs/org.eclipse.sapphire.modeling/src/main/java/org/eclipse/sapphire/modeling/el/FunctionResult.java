/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire, the element API of org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.modeling.el;

/** The result of a function in a context, computed each time it is asked. */
public abstract class FunctionResult {
    private final Function function;
    private final FunctionContext context;

    protected FunctionResult(Function function, FunctionContext context) {
        this.function = function;
        this.context = context;
    }

    public Function function() { return function; }
    public FunctionContext context() { return context; }

    protected abstract Object evaluate();

    public Object value() { return evaluate(); }
}
