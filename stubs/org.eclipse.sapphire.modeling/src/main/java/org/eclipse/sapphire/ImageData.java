/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire, the element API of org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire;

/** An image as its encoded bytes (GIF, PNG, ...). */
public final class ImageData {
    private final byte[] contents;

    public ImageData(byte[] contents) { this.contents = contents.clone(); }

    public byte[] contents() { return contents.clone(); }

    /** The image at a path of a class loader, or a failure when it is not there. */
    public static Result<ImageData> readFromClassLoader(ClassLoader loader, String path) {
        String p = path.startsWith("/") ? path.substring(1) : path;
        try (java.io.InputStream in = loader.getResourceAsStream(p)) {
            if (in == null) return Result.failure(new IllegalArgumentException("image not found: " + path));
            return Result.success(new ImageData(in.readAllBytes()));
        } catch (java.io.IOException e) {
            return Result.failure(new IllegalStateException(e));
        }
    }
}
