/*
 * Wraps a services.xml file as an XMLFile model and edits its service entries in place.
 * updateServiceDescriptor looks up the service element whose name child matches the service's
 * local name. When there is none, it creates one and appends it under the document root.
 * MEXMLServiceElement then rewrites the element, only that element is reformatted, and the model
 * is saved. The three-argument overload can hand this work to SWTUtil.invokeOnDisplayThread.
 */
package com.privavik.eclipse.ws.xfire;

import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.j2eedt.xml.XMLFile;
import com.privavik.eclipse.ws.xfire.generator.MEXMLServiceElement;

import org.eclipse.core.resources.IFile;
import org.eclipse.wst.sse.core.internal.format.IStructuredFormatPreferences;
import org.eclipse.wst.sse.core.internal.format.IStructuredFormatProcessor;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.format.FormatProcessorXML;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings("restriction")
public class XFireServicesFile extends XMLFile {
	public XFireServicesFile(IFile file) {
		super(file, false);
	}

	/*
	 * Returns xml service element matching the supplied service name
	 */
	public Node getServiceElement(String serviceName) {
		// getElementsByTagName searches the whole document, so service elements at any depth are
		// candidates and the first match wins. The name must be the exact value of the first child
		// node, so surrounding whitespace or a leading comment prevents a match.
		IDOMDocument document = getXMLModel().getDocument();
		NodeList beans = document.getElementsByTagName("service");
		for (int i = 0; i < beans.getLength(); i++) {
			Node node = beans.item(i);
			Node nameNode = findNode(node, "name");
			if (nameNode != null) {
				Node temp = nameNode.getFirstChild();
				if (temp != null) {
					if (serviceName.equals(temp.getNodeValue())) {
						return node;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Searches direct children only, comparing the full node name including any prefix, and
	 * returns the first hit or null.
	 */
	public static Node findNode(Node parent, String name) {
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (name.equals(child.getNodeName())) {
				return child;
			}
		}
		return null;
	}

	public static void format(Node element) {
		try {
			// An anonymous FormatProcessorXML that turns on clearing of all blank lines before
			// formatting the node. Any formatting failure is logged, not thrown.
			IStructuredFormatProcessor formatProcessor = new FormatProcessorXML() {
				public IStructuredFormatPreferences getFormatPreferences() {
					IStructuredFormatPreferences prefs = super.getFormatPreferences();
					prefs.setClearAllBlankLines(true);
					return prefs;

				}
			};
			formatProcessor.formatNode(element);
		} catch (Exception e) {
			XFireCore.getDefault().log("Could not format element", e);
		}
	}

	/*
	 * Computes and updates the xml for the input service in the services.xml file.
	 */
	public static boolean updateServiceDescriptor(XFireProject project, final MEXMLServiceElement service, boolean runInUI) {
		IFile servicesFile = project.getServicesFile();
		if (servicesFile != null && servicesFile.exists()) {
			final XFireServicesFile servicesModel = new XFireServicesFile(servicesFile);
			if (runInUI) {
				SWTUtil.invokeOnDisplayThread(new Runnable() {
					public void run() {
						updateServiceDescriptor(servicesModel, service);
					}
				});
			} else {
				updateServiceDescriptor(servicesModel, service);
			}
			return true;
		} else {
			XFireCore.getDefault().log("Services XML file could not be located");
			return false;
		}
	}

	public static void updateServiceDescriptor(XFireServicesFile servicesModel, final MEXMLServiceElement service) {
		// The lookup uses only the local part of the service's qualified name, so services that
		// differ only by namespace map to the same element.
		Node element = servicesModel.getServiceElement(service.getName().getLocalPart());
		Document doc = servicesModel.getXMLModel().getDocument();

		if (element == null) {
			// create new element node for new service
			element = doc.createElement("service");
			doc.getDocumentElement().appendChild(element);
		}

		service.editElement(element, doc);

		// make sure using the same format style
		format(element);

		// The whole model is saved, not just the edited element.
		servicesModel.save();

	}

}
