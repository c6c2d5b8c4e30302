package com.privavik.eclipse.ws.jaxws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.ws.jaxws.wizard.NewJAXWSBottomUpWizardPage;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaProject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The bottom-up JAX-WS job's generation step: wsgen (the web-services tools) models the Java bean
 * the wizard names, on the project's classpath, and writes the WSDL of the service and port the
 * user named (SOAP 1.1, or SOAP 1.2 when the user chose it), with the request/response wrapper
 * beans, to the job's temporary folder.
 */
public class JaxWSBUJobTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The bean's classes on a classpath, and the job for the wizard page filled in for it. */
	private JaxWSBUJob job(final boolean soap12, File out) throws Exception {
		File src = tmp.newFolder("src", "p");
		File bean = new File(src, "Greeter.java");
		Files.write(bean.toPath(), ("package p;\n@javax.jws.WebService\npublic class Greeter {\n"
				+ "    public String hello(String name) { return \"Hello \" + name; }\n}\n").getBytes(StandardCharsets.UTF_8));
		final File classes = tmp.newFolder("classes");
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", System.getProperty("java.class.path"),
				"-d", classes.getPath(), bean.getPath()));
		NewJAXWSBottomUpWizardPage page = new NewJAXWSBottomUpWizardPage() {
			public String getClasspath() { return classes.getPath(); }
			public boolean generateWSDL() { return true; }
			public boolean soap12Binding() { return soap12; }
			public String getTargetNamespace() { return "urn:greet"; }
			public String getPortName() { return "GreeterPort"; }
		};
		JaxWSBUJob job = new JaxWSBUJob(page);
		job.tempOutput = JAXWSJobTest.folder(out);
		return job;
	}

	private String wsdl(File out) throws Exception {
		return new String(Files.readAllBytes(new File(out, "GreeterService.wsdl").toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void wsgenWritesTheWsdlOfTheBean() throws Exception {
		File out = tmp.newFolder("gen");

		IStatus status = job(false, out).wsGen("p.Greeter", "GreeterService", null);

		assertTrue(status != null && status.isOK());
		String wsdl = wsdl(out);
		assertTrue(wsdl, wsdl.contains("<service name=\"GreeterService\">"));
		assertTrue(wsdl, wsdl.contains("<port name=\"GreeterPort\""));
		assertTrue(wsdl, wsdl.contains("targetNamespace=\"urn:greet\""));
		assertTrue(wsdl, wsdl.contains("http://schemas.xmlsoap.org/wsdl/soap/"));
		// the wrapper beans of the operation, as sources and classes
		assertTrue(new File(out, "p/jaxws/Hello.java").isFile());
		assertTrue(new File(out, "p/jaxws/HelloResponse.class").isFile());
	}

	@Test
	public void aSoap12ServiceGetsASoap12Binding() throws Exception {
		File out = tmp.newFolder("gen");

		job(true, out).wsGen("p.Greeter", "GreeterService", null);

		String wsdl = wsdl(out);
		assertTrue(wsdl, wsdl.contains("http://schemas.xmlsoap.org/wsdl/soap12/"));
		assertFalse(wsdl, wsdl.contains("http://schemas.xmlsoap.org/wsdl/soap/\""));
	}

	@Test
	public void aDelegateWithoutAClassNameIsNamedForItsBean() {
		IPath[] asked = new IPath[1];
		ImplClassGenerator generator = new ImplClassGenerator((IJavaProject) model(IJavaProject.class, asked),
				(IContainer) model(IContainer.class, asked));
		generator.setSourceClassName("p.Greeter", false);
		generator.setServiceDetails("GreeterService", "GreeterPort", "urn:greet", null);

		generator.generate();

		assertEquals("p/GreeterImpl.java", asked[0].toString());
	}

	/** The project's model as the generator sees it: the bean Greeter; the file the generator asks for is kept. */
	private static Object model(Class<?> type, IPath[] asked) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			Class<?> r = method.getReturnType();
			if (method.getName().equals("getFile"))
				asked[0] = (IPath) args[0];
			if (method.getName().equals("getElementName"))
				return "Greeter";
			if (r == boolean.class)
				return method.getName().equals("exists");
			if (r.isArray())
				return Array.newInstance(r.getComponentType(), 0);
			return r.isInterface() ? model(r, asked) : null;
		});
	}
}
