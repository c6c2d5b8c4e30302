package com.privavik.eclipse.typescript.services.language;

/**
 * Where a symbol stands: the file that holds it and its span in that file.
 */
public interface ISymbolLocation {

    String getFileName();

    TextSpan getTextSpan();
}
