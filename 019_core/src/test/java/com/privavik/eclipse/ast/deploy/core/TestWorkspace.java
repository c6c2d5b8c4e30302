package com.privavik.eclipse.ast.deploy.core;

import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.j2eedt.core.IJ2EEProject;
import com.privavik.eclipse.j2eedt.core.IWebProject;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

/**
 * Workspace resources for the tests, each a view of a file or directory below a root directory
 * (project "web" is root/web), and the plug-in with its preferences in memory.
 */
class TestWorkspace {

	/** The deployment core outside the framework: an in-memory store, logged errors kept. */
	static class Core extends DeploymentCore {
		final IPreferenceStore store = new PreferenceStore();
		final List<String> logged = new ArrayList<String>();

		public IPreferenceStore getPreferenceStore() {
			return store;
		}

		public void log(String message, Throwable t) {
			logged.add(message);
		}

		public void log(String message) {
			logged.add(message);
		}
	}

	final File root;
	final Map<IPath, List<IMarker>> markers = new HashMap<IPath, List<IMarker>>();

	TestWorkspace(File root) {
		this.root = root;
	}

	File file(IPath fullPath) {
		return new File(root, fullPath.toString());
	}

	IResource resource(final IPath fullPath) {
		File file = file(fullPath);
		Class<?> type = fullPath.segmentCount() == 1 ? IProject.class : file.isDirectory() ? IFolder.class : IFile.class;
		return resource(fullPath, type);
	}

	IResource resource(final IPath fullPath, final Class<?> type) {
		return (IResource) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { type }, (proxy, method, args) -> {
			File file = file(fullPath);
			switch (method.getName()) {
			case "getName": return fullPath.lastSegment();
			case "getFullPath": return fullPath;
			case "getProjectRelativePath": return fullPath.removeFirstSegments(1);
			case "getLocation": return new Path(file.getAbsolutePath());
			case "getProject": return resource(fullPath.uptoSegment(1), IProject.class);
			case "getType": return type == IFile.class ? IResource.FILE : type == IFolder.class ? IResource.FOLDER : IResource.PROJECT;
			case "exists": case "isAccessible": return file.exists();
			case "members": {
				List<IResource> members = new ArrayList<IResource>();
				for (String name : file.list())
					members.add(resource(fullPath.append(name)));
				return members.toArray(new IResource[members.size()]);
			}
			case "getFolder": return resource(fullPath.append(args[0] instanceof IPath ? (IPath) args[0] : new Path((String) args[0])), IFolder.class);
			case "getFile": return resource(fullPath.append(args[0] instanceof IPath ? (IPath) args[0] : new Path((String) args[0])), IFile.class);
			case "findMarkers": {
				List<IMarker> list = markers.get(fullPath);
				return list == null ? new IMarker[0] : list.toArray(new IMarker[list.size()]);
			}
			case "createMarker": return marker(fullPath);
			case "getAdapter": return null;
			case "hashCode": return fullPath.hashCode();
			case "equals": return args[0] instanceof IResource && fullPath.equals(((IResource) args[0]).getFullPath());
			case "toString": return fullPath.toString();
			default: throw new UnsupportedOperationException(method.getName());
			}
		});
	}

	private IMarker marker(final IPath path) {
		final Map<String, Object> attributes = new HashMap<String, Object>();
		IMarker marker = (IMarker) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { IMarker.class }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "setAttribute": attributes.put((String) args[0], args[1]); return null;
			case "getAttribute": return attributes.containsKey(args[0]) ? attributes.get(args[0]) : args.length > 1 ? args[1] : null;
			case "delete": markers.get(path).remove(proxy); return null;
			case "hashCode": return System.identityHashCode(proxy);
			case "equals": return proxy == args[0];
			default: throw new UnsupportedOperationException(method.getName());
			}
		});
		markers.computeIfAbsent(path, p -> new ArrayList<IMarker>()).add(marker);
		return marker;
	}

	/** A web project of the old model named name, its web root folder WebRoot, context root /name. */
	Object webProject(final String name, final Map<String, Object> settings) {
		final IPath projectPath = new Path("/" + name);
		return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { IWebProject.class, IJ2EEProject.class }, (proxy, method, args) -> {
			if (settings.containsKey(method.getName()))
				return settings.get(method.getName());
			switch (method.getName()) {
			case "getName": return name;
			case "getId": return name;
			case "getProjectType": return 2;
			case "getProject": return resource(projectPath, IProject.class);
			case "getProjectOSPath": return new Path(file(projectPath).getAbsolutePath());
			case "getWebRootPath": return new Path("WebRoot");
			case "getFullWebRootPath": return projectPath.append("WebRoot");
			case "getWebRootFolder": return resource(projectPath.append("WebRoot"), IFolder.class);
			case "getWebRootOSPath": return new Path(file(projectPath.append("WebRoot")).getAbsolutePath());
			case "getContextRoot": case "getWebContext": return "/" + name;
			case "getJarProjectNames": return new String[0];
			case "getSourceFolders": return new IContainer[0];
			case "getAdapter": return null;
			case "hashCode": return name.hashCode();
			case "equals": return proxy == args[0];
			case "toString": return name;
			default:
				if (method.getReturnType() == boolean.class)
					return false;
				throw new UnsupportedOperationException(method.getName());
			}
		});
	}

	/** An enabled app server with the id that also implements the extra interfaces through the handler. */
	static IAppServer server(final String id, final Map<String, Object> answers, Class<?>... extra) {
		Class<?>[] types = new Class[extra.length + 1];
		types[0] = IAppServer.class;
		System.arraycopy(extra, 0, types, 1, extra.length);
		return (IAppServer) Proxy.newProxyInstance(TestWorkspace.class.getClassLoader(), types, (proxy, method, args) -> {
			String name = method.getName();
			if (answers.containsKey(name)) {
				Object answer = answers.get(name);
				return answer instanceof java.util.function.Function ? ((java.util.function.Function<Object[], Object>) answer).apply(args) : answer;
			}
			switch (name) {
			case "getId": return id;
			case "getName": return "Server " + id;
			case "isEnabled": return true;
			case "hashCode": return id.hashCode();
			case "equals": return proxy == args[0];
			case "toString": return id;
			default:
				if (method.getReturnType() == void.class)
					return null;
				if (method.getReturnType() == boolean.class)
					return false;
				throw new UnsupportedOperationException(name);
			}
		});
	}
}
