/*
 * Hooks into the flattening of a virtual component: once the flat resource list is built, it walks
 * every entry, descending into folders. Each JSP, HTML or CSS file whose extension and support
 * flag match is replaced by an instrumenting wrapper. A file is wrapped only when it adapts to a
 * workspace IFile. Every wrapper gets the same toCleanUp list, publish listener and deploy mode.
 * Files gathered in toCleanUp are deleted when this participant is garbage-collected.
 */
package com.privavik.eclipse.code.livepreview.deploy;

import com.privavik.eclipse.code.livepreview.Activator;
import com.privavik.eclipse.code.livepreview.common.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.wst.common.componentcore.internal.flat.AbstractFlattenParticipant;
import org.eclipse.wst.common.componentcore.internal.flat.FlatVirtualComponent;
import org.eclipse.wst.common.componentcore.internal.flat.IFlatFile;
import org.eclipse.wst.common.componentcore.internal.flat.IFlatFolder;
import org.eclipse.wst.common.componentcore.internal.flat.IFlatResource;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;

@SuppressWarnings("restriction")
public class LivepreviewFlattenParticipant extends AbstractFlattenParticipant {
	
	/**
	 * Shared with every wrapper created here, and walked in finalize() to delete the instrumented
	 * temporary files.
	 */
	List<File> toCleanUp = new ArrayList<File>();

	int filesCounter = 0;

	private ServerPublishListener publishing;

	private String deployMode;
	
	public LivepreviewFlattenParticipant(ServerPublishListener publishing, String deployMode) {
		this.publishing = publishing;
		this.deployMode = deployMode;
	}

	/**
	 * Runs only when the garbage collector reclaims this object, so the moment of cleanup is not
	 * fixed; the result of each delete is ignored.
	 */
	protected void finalize() throws Throwable {
		// delete the temporary instrumented files
		for (File next : toCleanUp) {
			next.delete();
		}
	}

	@Override
	public void finalize(IVirtualComponent component,
			FlatVirtualComponent.FlatComponentTaskModel dataModel, List<IFlatResource> resources) {
		for (int i = 0; i < resources.size(); i++) {
			IFlatResource resource = resources.get(i);
			IFlatResource finished = finalize(resource);
			// The list entry is replaced only when the recursion returned a different object,
			// meaning the file was wrapped.
			if (finished != resource) {
				resources.set(i, finished);
			}
		}
	}

	private IFlatResource finalize(IFlatResource resource) {
		if (resource instanceof IFlatFolder) {
			IFlatResource[] member = ((IFlatFolder) resource).members();
			for (int i = 0; i < member.length; i++) {
				IFlatResource child = member[i];
				IFlatResource updated = finalize(child);
				// The wrapped child is written back into the array returned by members().
				if (updated != child)
					member[i] = updated;
			}
			return resource;
		} else if (resource instanceof IFlatFile) {
			return injectIfNeeded((IFlatFile) resource);
		}
		return resource;
	}

	private IFlatFile injectIfNeeded(IFlatFile file) {
		String name = file.getName().toLowerCase();
		int loc = name.lastIndexOf('.');
		if (loc == -1)
			return file;
		
		String ext = name.substring(loc + 1);
		// The branches are exclusive: a JSP-eligible file whose adapter yields no IFile is
		// returned unchanged and never tried as HTML or CSS.
		if (Activator.getDefault().hasJSPSupport() && FileUtil.isJSPInstrumentationSupported(ext)) {
			IFile sourceFile = file .getAdapter(IFile.class);
			if (sourceFile != null) {
				return new InjectJSPIDsFlatFile(sourceFile, file.getName(),
						file.getModuleRelativePath(), toCleanUp, file
								.getModificationStamp(), publishing, deployMode);
			}
		} else if (Activator.getDefault().hasHTMLSupport()
				&& FileUtil.isHTMLInstrumentationSupported(ext)) {
			IFile sourceFile = file .getAdapter(IFile.class);
			if (sourceFile != null) {
				return new InjectHTMLIDsFlatFile(sourceFile, file.getName(),
						file.getModuleRelativePath(), toCleanUp, file
								.getModificationStamp(), publishing, deployMode);
			}
		} else if ("css".equals(ext) && Activator.getDefault().hasCSSSupport()) {
			IFile sourceFile = file .getAdapter(IFile.class);
			if (sourceFile != null) {
				return new InjectCSSIDFlatFile(sourceFile, file.getName(),
						file.getModuleRelativePath(), toCleanUp, file
								.getModificationStamp(), publishing, deployMode);
			}
		}

		// Files with an unsupported extension, a disabled support flag or no backing IFile pass
		// through untouched.
		return file;
	}

}
