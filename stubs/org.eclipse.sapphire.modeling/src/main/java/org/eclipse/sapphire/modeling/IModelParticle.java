/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.modeling;

/** Anything that sits in a model tree: elements, lists and handles. */
public interface IModelParticle {
    IModelParticle parent();
    IModelParticle root();
    Resource resource();
    <T> T nearest(Class<T> type);
}
