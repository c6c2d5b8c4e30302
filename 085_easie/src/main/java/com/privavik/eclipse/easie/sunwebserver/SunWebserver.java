/*
 * Drives a Sun Java System Web Server configuration through its service scripts or Windows
 * services, edits its server.xml debug flag, and copies its error log into an Eclipse console. All
 * paths come from the SUN_WS_CONFIG preference: the start and stop commands, config/server.xml,
 * bin/reconfig and logs/errors are all resolved beneath it. start and shutdown each wait for the
 * other's last process to exit before launching their own. They then hand the new process to one
 * shared InputReadJob, which tails the error log into the console until the shutdown process has
 * exited. Subclasses supply the preference store and the admin service name.
 */
package com.privavik.eclipse.easie.sunwebserver;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.easie.core.IRuntimeLauncher;
import com.privavik.eclipse.easie.sun.Sun;
import com.privavik.eclipse.easie.sun.SunLauncherPlugin;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * This class is used to start and stop a Sun Java System Web Server and to
 * publish web apps to it.
 * 
 */
public abstract class SunWebserver extends Sun implements IRuntimeLauncher {
	protected static final String SERVICE_START= "start";
	protected static final String SERVICE_STOP= "stop";
	protected static final String CONSOLE_NAME= "Sun Java System Webserver";
	/**
	 * Built once per instance against the shared launcher plugin; startServerByCommand and
	 * stopServerByCommand delegate to it.
	 */
	private SunWebserverManager webserverManager;
	/**
	 * Kept so start can wait for a stop that is still running, and so the log job knows which
	 * process ends its loop.
	 */
	private Process shutdownProcess;
	/**
	 * Kept so shutdown can wait for it, and so getJob clears the console only when given the start
	 * process.
	 */
	private Process startProcess;
	private boolean isDebug= false;
    /**
     * Created lazily by getJob and reused for every start and stop, so its log file is fixed by
     * the configuration location at first use.
     */
    private InputReadJob readJob;
	
	public SunWebserver(SunLauncherPlugin thePlugin){
		super(thePlugin);
		webserverManager= new SunWebserverManager(SunWebserverLauncherPlugin.getInstance());
	}

	public boolean useSuffixOnExplodedDirs() {
		return false;
	}
   
	public String getRelativePackagedDeploymentLocation() {
		return "auto-deploy";
	}

	public String getInstallationDirectoryPathString(){
		IPreferenceStore prefStore= getPreferenceStore();
		return prefStore.getString("SUN_WS_HOME");
	}
	
	public String getBaseDeploymentLocation(){
		IPreferenceStore prefStore= getPreferenceStore();
		return prefStore.getString(SunWebserverConstant.SUN_WS_CONFIG_KEY);
	}
	
	/**
	 * isConfigured returns a prompt message when the home or configuration directory is not an
	 * existing directory; that message becomes the exception text.
	 */
	public void validateConfiguration() throws PrivavikCoreException {
		String errorMsg= ((SunWebserverLauncherPlugin) getLauncherPlugin()).isConfigured();
		if (errorMsg!=null)
			throw new PrivavikCoreException(errorMsg);
	}

	/**
	 * Throws before any state change if the configuration is invalid; any later failure is only
	 * logged, and the state still moves from 0 to 1.
	 */
	public void start(boolean isDebug) throws PrivavikCoreException {
		validateConfiguration();
		setServerState(0);
		try{
			// Waiting here keeps the start command from running while a stop command is still
			// running.
			if(shutdownProcess!=null){
				shutdownProcess.waitFor();
			}
			setDebug(isDebug);
			// server.xml is rewritten before launch so the file already holds the new debug value
			// when the start command runs.
			changeDebugOption(isDebug);
			startProcess= startServerByCommand(getServiceCommand(SERVICE_START));
	        getJob(startProcess).schedule();
		}catch(Exception e){
			getLauncherPlugin().log(e);
		}
		setServerState(1);
	}

	/**
	 * Unlike start, a failed configuration check is logged rather than thrown, and the log job is
	 * still scheduled afterwards.
	 */
	public void shutdown() {
		try{
			setServerState(2);
			validateConfiguration();
			if(startProcess!=null){
				startProcess.waitFor();
			}
			shutdownProcess= stopServerByCommand(getServiceCommand(SERVICE_STOP));
		}catch(Exception e){
			getLauncherPlugin().log(e);
		}
		setServerState(3);
		getJob(shutdownProcess).schedule();
	}
	
	public PrivavikPlugin getLauncherPlugin() {
		return SunWebserverLauncherPlugin.getInstance();
	}
	
	public Process startServerByCommand(String command) throws IOException{
		return getManager().startServer(command);
	}
	
	public Process stopServerByCommand(String command) throws IOException{
		return getManager().stopServer(command);
	}
	
	protected SunWebserverManager getManager() {
		return webserverManager;
	}
	
	protected abstract IPreferenceStore getPreferenceStore();
	protected abstract String getAdminServiceName();
	
	/**
	 * Example: a configuration at /opt/ws/https-test gives the service name https-test; a
	 * configuration ending in admin-server uses the subclass's admin service name instead.
	 */
	protected String getServiceName() {
		return isAdminConfiguration() ? getAdminServiceName() : getConfigurationLocation().lastSegment();
	}
	
	protected IPath getConfigurationLocation() {
		return new Path(getPreferenceStore().getString(SunWebserverConstant.SUN_WS_CONFIG_KEY)); 
	}
	
	/**
	 * Example: /opt/ws/https-test/config/server.xml.
	 */
	protected IPath getServerConfigurationFile() {
	    return getConfigurationLocation().append("config").append("server.xml");
	}
	
	public boolean isAdminConfiguration() {
		return getConfigurationLocation().lastSegment().equals("admin-server"); //$NON-NLS-1$ 
	}

	/**
	 * On Windows this gives "net start https-test" or "net stop https-test"; elsewhere it gives
	 * the script path, e.g. /opt/ws/https-test/bin/startserv or .../bin/stopserv.
	 */
	protected String getServiceCommand(String process) {
		return PlatformUtil.isWindowsPlatform() ? new StringBuilder("net ").append(process).append(" ").append(getServiceName()).toString() : //$NON-NLS-1$ //$NON-NLS-2$
											 getConfigurationLocation().append("bin").append(process + "serv").toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}
   
	/**
	 * The admin configuration is skipped; other configurations have bin/reconfig (reconfig.bat on
	 * Windows) launched without waiting for it, and a launch failure is only logged.
	 */
	public void afterDeployment(IPath deploymentPath, boolean isExploded, int projectType) throws PrivavikCoreException {
		super.afterDeployment(deploymentPath, isExploded, projectType);
		if (isAdminConfiguration())
			return;
		
		IPath configurationLocation= getConfigurationLocation().append("bin"); //$NON-NLS-1$
		try {
			Runtime.getRuntime().exec(new String[] {configurationLocation.append(PlatformUtil.isWindowsPlatform() ? "reconfig.bat" : "reconfig").toString()}); //$NON-NLS-1$ //$NON-NLS-2$
		} catch( IOException e) {
			getLauncherPlugin().log( e);
		}
	}
   
	/**
	 * When several consoles share the name, the last one in the manager's list is used; a new one
	 * is added only when none exists, and the console is brought forward on every call.
	 */
	private MessageConsole getConsole(){
		MessageConsole messageConsole= null;
		IConsoleManager consoleManager= ConsolePlugin.getDefault().getConsoleManager();
		for(IConsole console : consoleManager.getConsoles()){
			if (CONSOLE_NAME.equals(console.getName())) {
				messageConsole= (MessageConsole)console;
			}
		}
		if(messageConsole==null){
			messageConsole= new MessageConsole(CONSOLE_NAME, null);
			consoleManager.addConsoles(new IConsole[]{messageConsole});
		}
		messageConsole.activate();
	    return messageConsole;
	}
	
	/**
	 * Each call attaches a fresh console output stream to the same job and replaces its process;
	 * the console is cleared only for the start process, so stop output follows start output.
	 */
	protected InputReadJob getJob(Process process){
        MessageConsole console= getConsole();
        if(readJob==null){
	        readJob= new InputReadJob(getConfigurationLocation().append("logs").append("errors").toFile()); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if(console!=null && process==startProcess){
        	console.clearConsole();	
        }
        readJob.setOutputWriter(new BufferedWriter(new OutputStreamWriter(console.newOutputStream())));
        readJob.setProcess(process);
		return readJob;	
	}
	
	/**
	 * Tails the error log into the console, polling in a loop for as long as a process is set.
	 */
	private class InputReadJob extends Job {
		private File logFile;
		private BufferedWriter outputWriter;
		private Process process;
		
		private static final int WRITE_COUNT= 50;
		
		InputReadJob(File theFile){
			super("Read Log"); //$NON-NLS-1$
			logFile= theFile;
		}
		
		/**
		 * Reading begins at the log's current end, so only text written after the job starts
		 * appears.
		 */
		protected IStatus run(IProgressMonitor monitor) {
			if (!logFile.exists())
				return Status.OK_STATUS;
			long fileLength= logFile.length();	
			RandomAccessFile raFile= openFileAtTail(logFile);
			while(process!=null){
				try {
					// fileLength changes only on open or reopen, so growth never triggers this;
					// only a file shorter than that, such as a truncated log, makes it reopen from
					// the start.
					if (logFile.length() < fileLength ) {
						closeFile(raFile);
						raFile= openFileAtStart(logFile);
						fileLength= logFile.length();
					}
					Process current= process;
					// Exit is sampled before the read, so output written up to the shutdown
					// process's exit is still copied in this final pass.
					boolean stopped= current!=null && current==shutdownProcess && hasExited(current);
					readFileAndWrite(raFile, outputWriter);
					// Comparing with current keeps a process set through setProcess during this
					// pass from being dropped.
					if (stopped && process==current)
						process= null;
				} catch (IOException e) {
					continue;
				}
			}
			if (raFile!=null)
				closeFile(raFile);
			return Status.OK_STATUS;
		}

		public void setProcess(Process process){
			this.process= process;
		}
		
		public void setOutputWriter(BufferedWriter outputWriter){
			this.outputWriter= outputWriter;
		}
		
		private void closeFile( RandomAccessFile raFile) {
			try {
				raFile.close();
			} catch( IOException e) {
			}
		}
		
		/**
		 * exitValue throws IllegalThreadStateException while the process is still running, so the
		 * throw means it has not exited.
		 */
		private boolean hasExited(Process p) {
			try {
				p.exitValue();
				return true;
			} catch( IllegalThreadStateException e) {
				return false;
			}
		}
		
		/**
		 * Copies at most WRITE_COUNT chunks of up to 16 KiB per call, i.e. 50 × 16384 = 819200
		 * bytes, before the loop checks the process again.
		 */
		private int readFileAndWrite( RandomAccessFile raFile, BufferedWriter theWriter) throws IOException {
			int writes = 0;
			byte[] read= readFromFile(raFile);
			while( read != null && (writes < WRITE_COUNT)) {
				writes++;
				// Bytes are decoded with the platform default charset.
				theWriter.write(new String(read));
				theWriter.flush();
				read= readFromFile(raFile);
			}
			return writes;
		}
		
		/**
		 * Reads up to 16 KiB from the current position; at end of file the array is empty, and on
		 * an I/O error null is returned, which ends the caller's loop.
		 */
		private byte[] readFromFile( RandomAccessFile raFile) {
			try {
				long currentPos= raFile.getFilePointer();
				long remaining= raFile.length() - currentPos;
				long readAmount= Math.min(remaining, 16*1024);
	
				// The cast stays within int range because readAmount is at most 16384.
				byte[] buffer= new byte[(int)readAmount];
	
				raFile.read( buffer);
				return buffer;
			} catch( IOException e) {
				return null;
			}
		}
		
		/**
		 * Seeking to the length skips existing content; null is returned if the file cannot be
		 * opened.
		 */
		private RandomAccessFile openFileAtTail( File logFile) {
			try {
				RandomAccessFile raFile= new RandomAccessFile(logFile, "r");
				raFile.seek( raFile.length());
				return raFile;
			} catch( FileNotFoundException fne) {
			} catch( IOException ie) {
			}
			return null;
		}
		
		private RandomAccessFile openFileAtStart( File logFile) {
			try {
				return new RandomAccessFile(logFile, "r");
			} catch( FileNotFoundException e) {
			}
			return null;
		}
	}
	
	public boolean isDebug() {
		return isDebug;
	}

	public void setDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}
	
	/**
	 * Parses server.xml, sets the text of the first //server/jvm/debug node to "true" or "false",
	 * and writes the whole document back to the same path; without that node it logs a message and
	 * still rewrites the file. Parse and write errors are only logged.
	 */
	protected void changeDebugOption(boolean isDebug) {
		try {
			File file= getServerConfigurationFile().toFile();
			if( file != null && file.exists()) {
				DocumentBuilderFactory docBuilderFactory= DocumentBuilderFactory.newInstance();
				// do not resolve external entities or DTDs
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
				docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
				DocumentBuilder docBuilder= docBuilderFactory.newDocumentBuilder();
				Document doc= docBuilder.parse(file);
				
				XPath xPath= XPathFactory.newInstance().newXPath();

				Object debugNode= xPath.evaluate("//server/jvm/debug", doc, XPathConstants.NODE); //$NON-NLS-1$
				
				if (debugNode instanceof Node)
					((Node) debugNode).setTextContent(isDebug ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$
				else
					getLauncherPlugin().log(new StringBuilder("Unable to set the debug option in file").append(file.toString()).toString()); //$NON-NLS-1$ 
				
			    StreamResult streamResult= new StreamResult(file.getAbsolutePath());
			    TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), streamResult);
			}
		} catch (Exception e) {
			getLauncherPlugin().log(e);
		}
	}
}
