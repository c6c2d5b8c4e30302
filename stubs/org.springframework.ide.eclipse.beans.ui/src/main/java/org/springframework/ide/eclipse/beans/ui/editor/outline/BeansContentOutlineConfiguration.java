// Stand-in for Spring IDE's org.springframework.ide.eclipse.beans.ui (served by no registry): the outline
// configuration of the beans config editor, the XML outline of the config's DOM (its bean icons and decorations are
// not rebuilt).
package org.springframework.ide.eclipse.beans.ui.editor.outline;

import org.eclipse.wst.xml.ui.views.contentoutline.XMLContentOutlineConfiguration;

public class BeansContentOutlineConfiguration extends XMLContentOutlineConfiguration {
}
