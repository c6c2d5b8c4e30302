/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire, the element API of org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire;

/** An image as its encoded bytes (GIF, PNG, ...). */
public final class ImageData {
    private final byte[] contents;

    public ImageData(byte[] contents) { this.contents = contents.clone(); }

    public byte[] contents() { return contents.clone(); }
}
