/*
 * Spring application context for bean definition XML whose locations are resolved against an
 * Eclipse project's folder. Relative paths and relative file URLs become paths under the project
 * location, while classpath: locations keep Spring's handling. The XML is parsed by a custom
 * document reader class. The bean factory it creates ignores failures while creating singletons
 * and skips null definitions, so a refresh goes on past them.
 */
package com.privavik.eclipse.hibernate.tool;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.UrlResource;
import org.springframework.util.Assert;

public class MEFileSystemXmlApplicationContext extends
		FileSystemXmlApplicationContext {
	private IProject project;

	public MEFileSystemXmlApplicationContext(IProject project,
			String[] locations) throws BeansException {
		// Passing false keeps the superclass from refreshing before project is set; refresh() here
		// then loads the definitions, and resolving their paths needs project.
		super(locations, false);
		this.project = project;
		refresh();
	}

	protected void initBeanDefinitionReader(XmlBeanDefinitionReader beanDefinitionReader) {
        // The document reader class is loaded by name once and kept in the static
        // parserClassCache, shared by all instances.
        Class c = parserClassCache;
        if (c == null) {
            try {
                c = Class.forName("com.privavik.eclipse.hibernate.tool.MEXMLBeanDefinitionParser");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            parserClassCache = c;
        }
        beanDefinitionReader.setDocumentReaderClass(c); // Spring 2.5.6: its setParserClass refuses every class
    }

	public Resource getResource(String location) {
		Assert.notNull(location, "Location must not be null");
		// classpath: locations bypass project resolution; anything that parses as a URL goes
		// through convertURL, and everything else is treated as a path.
		if (location.startsWith(CLASSPATH_URL_PREFIX)) {
			return super.getResource(location);
		}
		try {
			URL url = new URL(location);
			return new UrlResource(convertURL(url));
		} catch (MalformedURLException ex) {
			return getResourceByPath(location);
		}
	}

	static Class parserClassCache;

	protected Resource getResourceByPath(String path) {
		// The leading slash is removed, so /conf/app.xml and conf/app.xml both become the project
		// location plus /conf/app.xml.
		if (path != null && path.startsWith("/")) {
			path = path.substring(1);
		}
		path = new StringBuffer(project.getLocation().toString()).append("/")
				.append(path).toString();
		return new FileSystemResource(path);
	}

	private URL convertURL(URL url) {
		String file = url.getFile();
		if (file == null)
			return url;
		{
			IPath path = new Path(file);
			// Absolute URL paths are kept; a relative one such as file:conf/a.xml gets the project
			// location put in front, keeping protocol and host.
			if (path.isAbsolute()) {
				return url;
			} else {
				String loc = new StringBuffer(project.getLocation()
						.toString()).append("/").append(file).toString();
				try {
					url = new URL(url.getProtocol(), url.getHost(), loc);
				} catch (MalformedURLException e) {
					return null;
				}
				return url;
			}
		}
	}
	
	protected DefaultListableBeanFactory createBeanFactory() {
		return new DefaultListableBeanFactory(getInternalParentBeanFactory()) {
			public void preInstantiateSingletons()
					throws BeansException {
				// Exceptions from creating singletons are dropped, so refresh completes even when
				// some beans cannot be created.
				try {
					super.preInstantiateSingletons();
				} catch (Exception e){
					
				}
			}
			
			public void registerBeanDefinition(String beanName,
					BeanDefinition beanDefinition)
					throws BeanDefinitionStoreException {
				// A null definition is ignored instead of being passed to the superclass.
				if (beanDefinition == null)
					return;
				super.registerBeanDefinition(beanName, beanDefinition);
			}
		};
	}
}
