package com.privavik.eclipse.editor.model.integrated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.privavik.eclipse.editor.model.common.application.IApplicationPart;
import com.privavik.eclipse.editor.model.common.application.integrated.IIntegratedModule;
import com.privavik.eclipse.editor.model.stub.IApplication;
import com.privavik.eclipse.editor.model.stub.IIntegratedApplication;
import com.privavik.eclipse.editor.model.wst.component.IDeploymentAssembly;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.sapphire.modeling.xml.RootXmlResource;
import org.junit.Test;
import org.w3c.dom.Document;

/** How the modules of an application find their projects in the deployment assembly. */
public class RootIntegratedResourceTest {

	private static Document parse(String xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void onlyAProjectHandleNamesAProjectAndClearingAMissingEntryAddsNone() throws Exception {
		// A DTD-era application (the version-less model), with a library jar in the assembly under a non-project handle.
		IApplicationPart application = IApplication.TYPE.instantiate(new RootXmlResource(parse(
				"<application><module><java>client.jar</java></module><module><connector>ra.rar</connector></module></application>")));
		Document assemblyDoc = parse("<project-modules><wb-module deploy-name=\"EAR\">"
				+ "<dependent-module archiveName=\"client.jar\" deploy-path=\"/\" handle=\"module:/classpath/lib/client.jar\"/>"
				+ "</wb-module></project-modules>");
		IDeploymentAssembly assembly = IDeploymentAssembly.TYPE.instantiate(new RootXmlResource(assemblyDoc));
		IIntegratedApplication integrated = IIntegratedApplication.TYPE.instantiate(new RootIntegratedResource(application, IApplication.TYPE, assembly));

		IIntegratedModule client = integrated.getModules().get(0);
		IIntegratedModule adapter = integrated.getModules().get(1);
		assertEquals("java", client.getKind().getText());
		assertEquals("connector", adapter.getKind().getText());
		assertNull("a classpath handle names no project", client.getProject().getText());
		assertNull("no context root outside web modules", client.getContextRoot().getText());

		adapter.setProject(null);
		assertEquals(1, assembly.getDependentModules().size());
		adapter.setProject("Adapter");
		assertEquals("module:/resource/Adapter/Adapter", assembly.getDependentModules().get(1).getHandle().getText());
		assertEquals("ra.rar", assembly.getDependentModules().get(1).getArchiveName().getText());
	}
}
