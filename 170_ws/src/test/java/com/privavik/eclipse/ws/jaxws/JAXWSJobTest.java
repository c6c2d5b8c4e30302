package com.privavik.eclipse.ws.jaxws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.ws.jaxws.wizard.NewJAXWSTopDownWizardPage;
import com.sun.tools.ws.processor.model.Port;
import com.sun.tools.ws.processor.model.Service;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The top-down JAX-WS job's generation step: wsimport (the web-services tools) reads the WSDL the
 * wizard names and writes the service, its port interface and the schema beans to the job's
 * temporary folder; the job's modeler keeps each service with its ports (SOAP 1.2 ones are marked).
 */
public class JAXWSJobTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final String WSDL = "<definitions xmlns='http://schemas.xmlsoap.org/wsdl/' xmlns:soap='http://schemas.xmlsoap.org/wsdl/soap/'"
			+ " xmlns:tns='urn:calc' xmlns:xsd='http://www.w3.org/2001/XMLSchema'"
			+ " targetNamespace='urn:calc' name='CalcService'><types><xsd:schema targetNamespace='urn:calc' elementFormDefault='qualified'>"
			+ "<xsd:element name='add'><xsd:complexType><xsd:sequence><xsd:element name='a' type='xsd:int'/><xsd:element name='b' type='xsd:int'/>"
			+ "</xsd:sequence></xsd:complexType></xsd:element><xsd:element name='addResponse'><xsd:complexType><xsd:sequence>"
			+ "<xsd:element name='sum' type='xsd:int'/></xsd:sequence></xsd:complexType></xsd:element></xsd:schema></types>"
			+ "<message name='add'><part name='parameters' element='tns:add'/></message>"
			+ "<message name='addResponse'><part name='parameters' element='tns:addResponse'/></message>"
			+ "<portType name='Calc'><operation name='add'><input message='tns:add'/><output message='tns:addResponse'/></operation></portType>"
			+ "<binding name='CalcBinding' type='tns:Calc'><soap:binding transport='http://schemas.xmlsoap.org/soap/http' style='document'/>"
			+ "<operation name='add'><soap:operation soapAction=''/><input><soap:body use='literal'/></input><output><soap:body use='literal'/></output></operation></binding>"
			+ "<service name='CalcService'><port name='CalcPort' binding='tns:CalcBinding'><soap:address location='http://localhost:8080/calc/CalcService'/></port>"
			+ "</service></definitions>";

	/** A folder of the workspace that only knows where it lies on disk. */
	static IFolder folder(final File dir) {
		return (IFolder) Proxy.newProxyInstance(IFolder.class.getClassLoader(), new Class<?>[] { IFolder.class },
				(proxy, method, args) -> {
					if (method.getName().equals("getLocation")) {
						return new Path(dir.getPath());
					}
					return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
				});
	}

	/** The wizard's top-down page as the user filled it in: a local WSDL, a package, default options. */
	static NewJAXWSTopDownWizardPage page(final String wsdl, final IContainer output) {
		return new NewJAXWSTopDownWizardPage(null, 0) {
			public String getWSDLLocation() { return wsdl; }
			public String getWSDLURL() { return new File(wsdl).toURI().toString(); }
			public String getWSDLHost() { return null; }
			public IContainer getOutputLocation() { return output; }
			public String getPackage() { return "calc"; }
			public String getExternalBinding() { return ""; }
			public boolean generateClient() { return true; }
		};
	}

	@Test
	public void wsimportGeneratesTheServiceAndKeepsItsPorts() throws Exception {
		File wsdl = tmp.newFile("Calc.wsdl");
		Files.write(wsdl.toPath(), WSDL.getBytes(StandardCharsets.UTF_8));
		File out = tmp.newFolder("gen");
		JAXWSJob job = new JAXWSJob(page(wsdl.getPath(), folder(tmp.getRoot())));
		job.tempOutput = folder(out);

		IStatus status = job.wsImport(SubMonitor.convert(null, 40));

		assertNotNull("the import was aborted", status);
		assertTrue(status.isOK());
		for (String file : new String[] { "CalcService.java", "Calc.java", "Add.java", "AddResponse.java", "ObjectFactory.java" }) {
			assertTrue(file, new File(out, "calc/" + file).isFile());
		}
		assertEquals("[calc.CalcService]", job.serviceInterfaces.toString());
		Service service = (Service) job.servicePortsMap.keySet().iterator().next();
		List<?> ports = (List<?>) job.servicePortsMap.get(service);
		assertEquals(1, ports.size());
		assertEquals("calc.Calc", ((Port) ports.get(0)).getJavaInterface().getName());
		assertEquals("getCalcPort", ((Port) ports.get(0)).getPortGetter());
		assertTrue("a SOAP 1.1 port", job.soap12PortSet.isEmpty());
	}

	@Test
	public void wsimportArgumentsNameTheUsersBindingAndPackageOnlyWhenGiven() {
		JAXWSJob job = new JAXWSJob(page("/w/Calc.wsdl", folder(tmp.getRoot())));
		job.bindingFile = "/w/my binding.xml";
		assertEquals("[/w/Calc.wsdl, -extension, -p, calc, -b, \"/w/my binding.xml\"]", job.getCommonArgList(true).toString());
		job.packageName = null;
		job.bindingFile = "";
		assertEquals("[/w/Calc.wsdl, -extension]", job.getCommonArgList(false).toString());
	}

	@Test
	public void enterOnAToolWarningIgnoresThatWarningOnly() {
		MEConsoleErrorReporter.WSErrorDialog dialog = new MEConsoleErrorReporter(System.out).new WSErrorDialog(IStatus.WARNING,
				new Status(IStatus.WARNING, "com.privavik.eclipse.ws.xfire", "a warning of wsimport"));
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			assertEquals(IDialogConstants.IGNORE_LABEL, dialog.getShell().getDefaultButton().getText());
		} finally {
			dialog.close();
		}
	}
}
