/*
 * Stand-in for the WebSphere Application Server admin client (com.ibm.ws.admin.client), which no
 * registry serves. The admin client commands a remote WebSphere server; that is not rebuilt here:
 * no server can be reached, so connecting fails and the project's code runs its error paths.
 * Only the members the project's parts call.
 */
package com.ibm.websphere.management;

import com.ibm.websphere.management.exception.ConnectorException;

import java.util.Set;

import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;

/** A connection to a server's MBeans. */
public interface AdminClient {

	Session isAlive() throws ConnectorException;

	ObjectName getServerMBean() throws ConnectorException;

	Object getAttribute(ObjectName name, String attribute) throws Exception;

	MBeanInfo getMBeanInfo(ObjectName name)
			throws InstanceNotFoundException, IntrospectionException, ReflectionException, ConnectorException;

	Object invoke(ObjectName name, String operation, Object[] params, String[] signature)
			throws InstanceNotFoundException, MBeanException, ReflectionException, ConnectorException;

	Set<?> queryNames(ObjectName name, QueryExp query) throws ConnectorException;

	void addNotificationListener(ObjectName name, NotificationListener listener, NotificationFilter filter,
			Object handback) throws InstanceNotFoundException, ConnectorException;

	void removeNotificationListener(ObjectName name, NotificationListener listener)
			throws InstanceNotFoundException, ListenerNotFoundException, ConnectorException;
}
