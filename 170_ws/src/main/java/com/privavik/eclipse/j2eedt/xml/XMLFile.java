package com.privavik.eclipse.j2eedt.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.core.internal.provisional.format.FormatProcessorXML;
import org.w3c.dom.Node;

/**
 * A workspace XML file opened through the shared structured model of the XML editor: subclasses
 * change its DOM (getXMLModel().getDocument()), then the file is saved and the model released.
 * A read-only file takes the model for read and is never saved.
 */
public class XMLFile {

  private final IFile file;
  private final boolean readOnly;
  private final boolean createIfMissing;
  private IStructuredModel model;
  private boolean loaded;

  public XMLFile(IFile file, boolean readOnly) {
    this(file, readOnly, false);
  }

  /** With createIfMissing, a file that does not exist is created empty before its model is taken. */
  public XMLFile(IFile file, boolean readOnly, boolean createIfMissing) {
    this.file = file;
    this.readOnly = readOnly;
    this.createIfMissing = createIfMissing;
  }

  public IFile getFile() {
    return file;
  }

  /** The XML model of the file, taken on first use; null when the file has none (or cannot be read). */
  public IDOMModel getXMLModel() {
    if (!loaded) {
      loaded = true;
      try {
        if (createIfMissing && !file.exists())
          file.create(new ByteArrayInputStream(new byte[0]), true, null);
        model = readOnly ? StructuredModelManager.getModelManager().getModelForRead(file)
            : StructuredModelManager.getModelManager().getModelForEdit(file);
      } catch (IOException | CoreException e) {
        model = null;
      }
    }
    return model instanceof IDOMModel ? (IDOMModel) model : null;
  }

  /** Writes the model back to the file; a read-only file is not saved. */
  public void save() {
    if (readOnly || model == null)
      return;
    try {
      model.save();
    } catch (IOException | CoreException e) {
      throw new IllegalStateException("Cannot save " + file.getFullPath(), e);
    }
  }

  /** Gives the model back to the model manager; the file can then be opened again. */
  public void release() {
    if (model != null) {
      if (readOnly)
        model.releaseFromRead();
      else
        model.releaseFromEdit();
    }
    model = null;
    loaded = false;
  }

  /** Indents the node and its element children as the XML formatter does. */
  public static void format(Node node) {
    new FormatProcessorXML().formatNode(node);
  }
}
