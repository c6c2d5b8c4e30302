// Stand-in for JBoss Tools' Hibernate 3 XML editor (served by no registry): the mapping file edited as its XML text;
// the editor's tree and form pages (JBoss Tools' XModel) are not rebuilt.
package org.jboss.tools.hibernate.ui.xml.editor;

import org.eclipse.ui.editors.text.TextEditor;

public class Hibernate3CompoundEditor extends TextEditor
{
}
