/*
 * File text as loaded, with its dirty flag, selection and capability names.
 */
package com.privavik.eclipse.codetogether.api;

import org.eclipse.lsp4j.Range;

public interface IFileResolvedContent {
    String getContent();
    boolean isDirty();
    Range getSelection();
    String[] getCapabilities();
}
