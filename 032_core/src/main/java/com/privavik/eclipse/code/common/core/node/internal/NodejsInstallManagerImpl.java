/*
 * Keeps one in-memory map of Node.js installs keyed by id, plus a default id, and saves the
 * user-added part of that map as XML. The shared instance is built on the first getInstance call.
 * Its constructor fills the map in a fixed order: non-native Tern installs first, then the
 * built-in system entry, then entries read from the preference file. Callers change the map and
 * the default through the add, remove and set methods. Nothing is written to disk until
 * savePreferences turns the map into a memento and overwrites the file.
 */
package com.privavik.eclipse.code.common.core.node.internal;

import com.privavik.eclipse.code.common.core.internal.CodeCommonCore;
import com.privavik.eclipse.code.common.core.node.INodejsInstall;
import com.privavik.eclipse.code.common.core.node.INodejsInstallManager;
import com.privavik.eclipse.code.common.core.node.NodejsInstall;
import com.privavik.eclipse.code.common.core.node.NodejsInstallManager;
import com.privavik.eclipse.code.common.core.node.TernNodejsInstall;
import com.privavik.eclipse.code.common.core.node.TernNodejsInstallManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;
import org.w3c.dom.DOMException;

public class NodejsInstallManagerImpl implements INodejsInstallManager {
    private static NodejsInstallManagerImpl instance;
    private Map<String, INodejsInstall> nodeJSInstalls = new HashMap<String, INodejsInstall>();
    private String defaultNodeJSId = null;
    /**
     * Resolved against the plugin state location, where the leading .. steps into a sibling
     * folder; loading and saving use this same path.
     */
    private static final String NODEJS_INSTALL_PREF_FILENAME = "../com.privavik.eclipse.javascript.debug.wip.core/nodejs-installs.xml";    

	private NodejsInstallManagerImpl() {
		initNodeJSInstalls();
	}
	    
    public synchronized static INodejsInstallManager getInstance() {
        if (instance == null){
            instance = new NodejsInstallManagerImpl();
        }
        return instance;
    }
    
    /**
     * Order matters: the system entry replaces any registry install with the same id, and the
     * preference loader skips ids already present, so entries from the first two steps win over
     * saved ones. A saved DefaultId that names no loaded install falls back to system-node-js.
     */
    private void initNodeJSInstalls(){
        loadNodeJSInstallsFromRegistry();
        nodeJSInstalls.put("system-node-js", new NodejsInstall("system-node-js", "System default Node.js", NodejsInstallManager.NODEJS_EXECUTABLE, true));
        
        loadNodeJSInstallPreferences(NODEJS_INSTALL_PREF_FILENAME);
        
        if (defaultNodeJSId == null || !nodeJSInstalls.containsKey(defaultNodeJSId))
            defaultNodeJSId = "system-node-js";
    }
    
    private void loadNodeJSInstallsFromRegistry(){
    	
    	for (TernNodejsInstall install : TernNodejsInstallManager.getManager().getNodejsInstalls()) {
			// Native Tern installs are skipped; each other one becomes an entry with the same id,
			// name and path string.
			if (!install.isNative()) {
	            INodejsInstall nodeJSInstall =  new NodejsInstall(install.getId(), install.getName(), install.getPath().toString(), true);
	            nodeJSInstalls.put(nodeJSInstall.getId(), nodeJSInstall);
			}
		}
    }
    
    private void loadNodeJSInstallPreferences(String nodejsInstallPrefFilename){
        
        String filename = CodeCommonCore.getDefault().getStateLocation().append(nodejsInstallPrefFilename).toOSString();
        File prefFile = new File(filename);
        if (!prefFile.exists())
            return; //Nothing to read yet
        
        
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(prefFile));
           
            // Expects a root element whose NodeJSInstall children carry Id, Name and InstallPath,
            // the layout generateMementoFromCache writes.
            XMLMemento root = XMLMemento.createReadRoot(reader);
            for (IMemento memento : root.getChildren("NodeJSInstall")){
                String id = memento.getString("Id");
                String name = memento.getString("Name");
                String installPath = memento.getString("InstallPath");
                
                if (!nodeJSInstalls.containsKey(id))
                    nodeJSInstalls.put(id, new NodejsInstall(id, name, installPath, false));
            }
            
            String defaultId = root.getString("DefaultId");
            if (defaultId != null)
                defaultNodeJSId = defaultId;
            
        }
        catch (Exception ex){
            CodeCommonCore.getDefault().log("Error while trying to retreive Node.js installs from preference file", ex);        
        }
        finally {
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (IOException ex) {
                    CodeCommonCore.getDefault().log("Error while trying to retreive Node.js installs from preference file", ex);
                }
            }
        }
    }
    
    @Override
    public INodejsInstall[] getNodejsInstalls() {
        // Returns a fresh array in HashMap order, so there is no stable ordering.
        return nodeJSInstalls.values().toArray(new INodejsInstall[nodeJSInstalls.size()]);
	}
    
    @Override
    public INodejsInstall findNodejsInstall(String id){
    	return nodeJSInstalls.get(id);
    }

    @Override
    public void removeNodeJSInstall(String id){
        nodeJSInstalls.remove(id);
    }

	/**
	 * Only the argument is trimmed, so stored names with surrounding spaces never match. The first
	 * hit in HashMap order is returned, and a null name throws NullPointerException once the loop
	 * reaches an entry.
	 */
	public INodejsInstall findNodejsInstallWithName(String name) {
    	for (INodejsInstall nodejsInstall : nodeJSInstalls.values())
    		if (nodejsInstall.getName().equals(name.trim()))
    			return nodejsInstall;
		return null;
	}
    
	@Override
	public String getDefaultNodeJSInstallId(){
        return defaultNodeJSId;
    }
    
    @Override
    public INodejsInstall getDefaultNodeJSInstall(){
        // Returns null when the stored default id is unknown or its install was removed.
        return findNodejsInstall(defaultNodeJSId);
    }
    
    @Override
    public void setDefaultNodeJSInstallId(String id){
        defaultNodeJSId = id;
    }
    
    @Override
    public void addNodeJSInstall(INodejsInstall selectedElement) {
        // An install whose id is already present replaces the old entry.
        nodeJSInstalls.put(selectedElement.getId(), selectedElement);
    }
    
	@Override
	public boolean isJSDTBased() {
		return false;
	}

    @Override
    public void savePreferences(){
        XMLMemento memento = generateMementoFromCache();
        if (memento != null)
            saveMemento(memento);        
    }
    
    /**
     * Installs reporting isReadOnly true are left out, so they must come back from their own
     * sources on the next start.
     */
    private XMLMemento generateMementoFromCache() {
        if (nodeJSInstalls.size() < 0)
            return null;
        
        XMLMemento memento = XMLMemento.createWriteRoot("root");
        
        for (INodejsInstall install : nodeJSInstalls.values()){
            if (!install.isReadOnly()){
                try{
                    IMemento savedInstall = memento.createChild("NodeJSInstall");
                    savedInstall.putString("Id", install.getId());
                    savedInstall.putString("Name", install.getName());
                    savedInstall.putString("InstallPath", install.getPath());
                }
                catch (DOMException ex){
                    // Returning null makes savePreferences skip writing, so the previous file
                    // stays as it was.
                    memento = null;
                    CodeCommonCore.getDefault().log("Error while writing to Node.js preferences", ex);
                    return null;
                }
            }
        }
        
        // DefaultId is written only when it names an install in the map, even one left out of the
        // children above.
        if (nodeJSInstalls.containsKey(defaultNodeJSId))
            memento.putString("DefaultId", defaultNodeJSId);
        
        return memento;
    }
    
    private IStatus saveMemento(XMLMemento memento) {
        String filename = CodeCommonCore.getDefault().getStateLocation().append(NODEJS_INSTALL_PREF_FILENAME).toOSString();
        File outputFile = new File(filename);
        
        OutputStreamWriter writer = null;
        
        final String unableToStoreMsg = "Unable to store Node.js install preferences"; 
        try {
            // Make sure the parent folder exists
            if (!outputFile.getParentFile().exists())
                outputFile.getParentFile().mkdirs();

            // Opened without append, so each save replaces the whole file, and the writer encodes
            // it as UTF-8.
            FileOutputStream stream = new FileOutputStream(outputFile, false);
            writer = new OutputStreamWriter(stream, "utf-8");
            
            memento.save(writer);            
            return Status.OK_STATUS;
        } catch (IOException ex) {
            // Removes the file, which may be partly written, so a later load finds no file and
            // starts from the registry and system entries only.
            outputFile.delete();
            CodeCommonCore.getDefault().log(unableToStoreMsg, ex);
            return new Status(IStatus.ERROR, "com.privavik.eclipse.code.common.core", unableToStoreMsg, ex);
        }
        finally {
            // A failed close returns an error status, which replaces any status already returned
            // from the try block.
            try {
                if (writer != null)
                    writer.close();
            }
            catch (IOException ex) {
                CodeCommonCore.getDefault().log(unableToStoreMsg, ex);
                return new Status(IStatus.ERROR, "com.privavik.eclipse.code.common.core", unableToStoreMsg, ex);
            }
        }
    }
}
