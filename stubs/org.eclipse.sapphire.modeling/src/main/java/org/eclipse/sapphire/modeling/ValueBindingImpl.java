/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.modeling;

public abstract class ValueBindingImpl extends BindingImpl {
    public abstract String read();
    public abstract void write(String value);
}
