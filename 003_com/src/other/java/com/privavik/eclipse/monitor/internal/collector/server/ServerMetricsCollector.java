/*
 * Collects usage metrics for the server, keeps them in a properties file under the plugin state
 * location, and uploads them as a gzipped multipart POST. Records made through the base collector
 * are seeded from the saved properties. saveToFile runs from the periodic save job and from
 * stopMonitoring; it merges live record values with environment, license and proxy facts and
 * rewrites the file. manageUpload asks shouldUpload whether to send, merges stored range metrics
 * with the current map, and resets state when the upload is acknowledged or keeps failing.
 * startMonitoring must run before any save, because it creates the count and period records that
 * saving increments.
 */
package com.privavik.eclipse.monitor.internal.collector.server;

import com.privavik.eclipse.core.LicenseUtil;
import com.privavik.eclipse.core.PointsListener;
import com.privavik.eclipse.core.ViperCore;
import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.monitor.DataType;
import com.privavik.eclipse.monitor.IMetricsContainer;
import com.privavik.eclipse.monitor.collector.DataTarget;
import com.privavik.eclipse.monitor.collector.IMetricsBooleanRecord;
import com.privavik.eclipse.monitor.collector.IMetricsLongIntRecord;
import com.privavik.eclipse.monitor.collector.IMetricsStringRecord;
import com.privavik.eclipse.monitor.collector.IOnSendServerMetricsProvider;
import com.privavik.eclipse.monitor.internal.MetricsManager;
import com.privavik.eclipse.monitor.internal.MonitorPlugin;
import com.privavik.eclipse.monitor.internal.collector.MetricsCollector;
import com.privavik.eclipse.monitor.internal.collector.MetricsDataRecord;
import com.privavik.eclipse.monitor.internal.providers.PartUsageMetricsProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.spec.X509EncodedKeySpec;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.osgi.signedcontent.InvalidContentException;
import org.eclipse.osgi.signedcontent.SignedContent;
import org.eclipse.osgi.signedcontent.SignedContentEntry;
import org.eclipse.osgi.signedcontent.SignedContentFactory;
import org.eclipse.osgi.signedcontent.SignerInfo;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.prefs.BackingStoreException;

public class ServerMetricsCollector extends MetricsCollector {
    
    /**
     * Not final so the debug block can override it; the default is 1,800,000 ms.
     */
    private static long RECORD_DELAY = 30 * 60 * 1000L; //30 minutes
    /**
     * Accumulated period, in milliseconds, that forces an upload; 144,000,000 ms is 40 hours and
     * can be overridden in debug.
     */
    private static long USAGE_THRESHOLD = 144000000L; //40 hours
    /**
     * shouldUpload picks this interval or the weekly one below by comparing it with the time
     * elapsed since the last upload.
     */
    private static final long INTERVAL_THRESHOLD_TRIAL = 24 * 60 * 60 * 1000L; // 24 hours
    private static final long INTERVAL_THRESHOLD_REGISTERED = 7 * 24 * 60 * 60 * 1000L; // 1 week
    private static final String USAGE_URL_ME = "https://metrics.example/check.php";
    private static final String USAGE_URL_WEBCLIPSE = "https://metrics.example/ws/check-web.php";
    private static final String UPLOAD_TIME = "last.upload.time";
    private static final String PRO_CODER_UPLOADED = "pro.coder.uploaded";
    
    /**
     * The count record is incremented once per save; the period record accumulates the
     * milliseconds between saves.
     */
    private static final IPath PATH_COUNT = new Path("misc/count");
    private static final IPath PATH_PERIOD = new Path("misc/period");
    private static final IPath PATH_EDITOR_TIME = PartUsageMetricsProvider.PATH_EDITOR.append("time");

    private static final IPath WEBCLIPSE_PREFIX = new Path( "webclipse" );

    /**
     * Filled by addOnSendMetricsProvider, which skips any provider already present by equals.
     */
    private List<IOnSendServerMetricsProvider> onSendMetricsProviders = new ArrayList<IOnSendServerMetricsProvider>();

    /**
     * Kept parallel to pathModifierPatternSegments: both lists grow together, so index i in each
     * refers to the same pattern.
     */
    private List<String> serverMetricsPathModifierPatterns = new ArrayList<String>();
    
    /**
     * StringUtils.split drops empty tokens, so "a//b/" is stored as ["a","b"].
     */
    private List<String[]> pathModifierPatternSegments = new ArrayList<String[]>();
    
    /**
     * Shared formatter for the misc/timestamp value: the default locale's date-time style,
     * rendered in GMT.
     */
    private static final DateFormat dateFormat;
    
    static {
        dateFormat = DateFormat.getDateTimeInstance();
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }
    
    private static final boolean DEBUG;
    private static final boolean DEBUG_NO_UPLOAD;
    
	static {
        // DEBUG needs both plugin debugging and the debug option; DEBUG_NO_UPLOAD also needs the
        // noUpload option. An absent option parses as false.
        boolean isDebugging = MonitorPlugin.getDefault().isDebugging();
        DEBUG = 
            ( isDebugging && 
              Boolean.parseBoolean(Platform.getDebugOption("com.privavik.eclipse.monitor/debug")) );
        DEBUG_NO_UPLOAD =
            ( DEBUG && 
                Boolean.parseBoolean(Platform.getDebugOption("com.privavik.eclipse.monitor/debug/noUpload")) );
        if (DEBUG) {
            // In debug mode the delay drops to one minute. If the recordDelay option is absent or
            // not numeric, parseLong throws, the exception is swallowed and that minute stays.
            RECORD_DELAY = 60 * 1000L;
            try {
            	RECORD_DELAY = Long.parseLong(Platform.getDebugOption("com.privavik.eclipse.monitor/debug/recordDelay"));
            } catch (Exception ex) {
            }
            // The same fallback applies here: without a parseable usageThreshold option, the
            // 40-hour default is kept.
            try {
            	USAGE_THRESHOLD = Long.parseLong(Platform.getDebugOption("com.privavik.eclipse.monitor/debug/usageThreshold"));
            } catch (Exception ex) {
            }
        }
	}
	
	private File usageFile;
	private Properties currentData;
	private String systemId;
	private IMetricsLongIntRecord count;
	private IMetricsLongIntRecord period;
	/**
	 * Time of the previous persist; saveToFile adds the gap since it to the period record.
	 */
	private long lastSave;
	private long uploadTime;
	/**
	 * Counts upload calls since the last reset; manageUpload resets it once the data is discarded.
	 */
	private int uploadAttempts;
	private boolean proCoderPointsUploaded;

    public ServerMetricsCollector() {
        super(DataTarget.SERVER);
        // Upload time is read or stamped first, then saved data is loaded so
        // createMetricsDataRecord can seed records from it.
        usageFile = new File(MonitorPlugin.getDefault().getStateLocation()
                .toFile(), "myeclipse-usage.properties");
        updateUploadTime();
        loadCurrentFile();
        proCoderPointsUploaded = getNode().getBoolean(PRO_CODER_UPLOADED, false);
        // Whenever points change, the listener may force an early save-job run to push the
        // one-time points upload.
        LicenseUtil.addPointsListener(new PointsListener() {
            @Override
            public void pointsUpdated() {
        		uploadProCoderPointsIfNeeded();
            }
        });
        try {
            // Fills the cached system ids early. Any Throwable is logged so construction still
            // completes.
            getSystemId();
            LicenseUtil.getSystemUID();
            } catch (Throwable t) { MonitorPlugin.getDefault().log(t); }        
    }
    
    /**
     * currentData always ends up non-null. A missing file leaves it empty, and a read error is
     * logged; keys read before the error stay loaded.
     */
    private void loadCurrentFile() {
        currentData = new Properties();
        if (!usageFile.exists()) {
            return;
        }
        try {
            FileInputStream istream = new FileInputStream(usageFile);
            try {
                currentData.load(istream);
            } finally {
                try { istream.close(); } catch(Exception ex) {};
            }
        } catch(Exception ex) {
        	MonitorPlugin.getDefault().log(ex);
        }
    }
    
    @Override
    public void startMonitoring() {
        super.startMonitoring();
        // The records are fetched after super.startMonitoring, and the first periodic save is
        // scheduled one minute later.
        count = getMetricsLongIntRecord(PATH_COUNT);
        period = getMetricsLongIntRecord(PATH_PERIOD);
        lastSave = System.currentTimeMillis();
        saveJob.schedule(1 * 60 * 1000L);
    }
    
    @Override
    public void stopMonitoring() {
        // Cancels the pending periodic run, then persists once synchronously. An IO failure is
        // only logged, so monitoring still stops.
        saveJob.cancel();
        try {
            saveToFile();
        } catch(IOException ex) {
            MonitorPlugin.getDefault().log(ex);
        }
        super.stopMonitoring();
    }
    
    public void addOnSendMetricsProvider(IOnSendServerMetricsProvider provider) {
        lock(false);
        try {
            checkMonitoring(false);
            if ( ! onSendMetricsProviders.contains(provider) ) {
                onSendMetricsProviders.add(provider);
                }
            } finally {
                unlock(false);
            }
        }

    public void addServerMetricsPathModifierPatterns(String pattern) {
        lock(false);
        try {
            checkMonitoring(false);
            // Duplicate patterns are ignored, which keeps the two pattern lists the same length.
            if ( ! serverMetricsPathModifierPatterns.contains(pattern) ) {
                serverMetricsPathModifierPatterns.add(pattern);
                pathModifierPatternSegments.add(StringUtils.split(pattern,'/'));
                }
            } finally {
                unlock(false);
            }
        }
    
    /**
     * Writes each record's saveToString under its path string. A null result removes the key, so a
     * cleared record does not keep a stale value in the file.
     */
    private void updateCurrentDataMap() {
        lock(true);
        try {
            updateLiveModel();
            synchronized( dataRecords ) {
                for( MetricsDataRecord rec: dataRecords.values() ) {
                    String value = rec.saveToString();
                    if ( value != null ) {
                        currentData.put( rec.getPath().toString(), value );
                        } else {
                            currentData.remove( rec.getPath().toString() );
                        }
                    }
                }
            } finally {
                unlock(true);
            }
        }
    
    @Override
    protected MetricsDataRecord createMetricsDataRecord(IPath path,
            DataType dataType) {
        MetricsDataRecord record = super.createMetricsDataRecord(path,
                dataType);
        // Seeds a new record from the value saved earlier. For example, "42" at a LONG_INT path
        // sets 42; "4x" is logged and the record keeps its default.
        String curData = (String) currentData.get(path.toString());
        if (curData != null) {
        	switch(dataType) {
        	case STRING:
        		((IMetricsStringRecord)record).setValue(curData);
        		break;
        	case LONG_INT:
        		try {
        			((IMetricsLongIntRecord)record).setValue(
        					Long.parseLong( curData ) );
        		} catch(NumberFormatException ex) {
        			MonitorPlugin.getDefault().log(
        			        "Cannot convert stored value {0} at path {1} to long int.", 
        			        ex, new String[]{ curData, path.toString() } );
        		}
        		break;
        	case BOOLEAN:
        		((IMetricsBooleanRecord)record).setValue(
        				Boolean.parseBoolean(curData) );
        	}
        }
        return record;
    }
    
    /**
     * Order matters: period and count are incremented before updateCurrentDataMap, so this save's
     * new values reach the map. Example: last save at 10:00, now 10:30, so period grows by
     * 1,800,000 ms.
     */
    private void saveToFile() throws FileNotFoundException, IOException {
        log( "Persisting", null );
        long oldTime = lastSave;
        lastSave = System.currentTimeMillis();
        period.inc( lastSave - oldTime );
        count.inc( 1L );
        updateCurrentDataMap();
        currentData.put("misc/timestamp", dateFormat.format(new Date()));
        String productId = PlatformUtil.getProductId();
        if (productId != null) {
        	currentData.put( "misc/product/" + productId, "1" );
        }
        currentData.put( "misc/installmode/standalone", 
                PrivavikProduct.isStandaloneIDE() ? "1" : "0" );
        currentData.put( "misc/installmode/stable", 
                PrivavikProduct.isStableStream() ? "1" : "0" );

        addEclipseVersionMetrics();
        PrivavikProduct currentProduct = PrivavikProduct.getCurrentProduct();
        // The enum constant name is turned into a key segment, for example A_B becomes
        // misc/productType/a-b.
        String productName = currentProduct.name().replace("_","-").toLowerCase();
        currentData.put( "misc/productType/" + productName, "1" );
        currentData.put( "misc/os", Platform.getOS() );
        currentData.put( "misc/arch", Platform.getOSArch() );
        currentData.put( "misc/ws", Platform.getWS() );
        currentData.put( "misc/locale", Platform.getNL() );
        currentData.put( "misc/core_version", getBundleVersion("com.privavik.eclipse.core") );
        // Stores the String.hashCode of the instance location URL, so the same workspace location
        // always yields the same number.
        currentData.put("misc/workspace_hash", 
		               Integer.toString( Platform.getInstanceLocation().getURL().toString().hashCode() ) );
        if ( DEBUG ) {
            currentData.put("misc/internal", "1");
            }
        String licensee = LicenseUtil.getCurrentLicensee();
        // A null or empty licensee gives has_license "false", and no license-type key is written.
        Boolean hasLicense = ! PlatformUtil.isNullOrEmpty(licensee);
        currentData.put("misc/has_license", hasLicense.toString());
        if ( hasLicense ) {
        	currentData.put("misc/licensee", licensee);
            String licenseCode = LicenseUtil.getCurrentLicenseCode();
            boolean isBlue = LicenseUtil.isBlue(licensee, licenseCode);
            boolean isSpring = LicenseUtil.isSpring(licensee, licenseCode);
            String licenseType;
            // Precedence is both flags, then blue, then spring, then pro, else std. Exactly one
            // misc/<type> key is set per save.
            if ( isBlue && isSpring ) {
            	licenseType = "bling"; //blue and spring combined
            } else if ( isBlue ) {
            	licenseType = "blue";
            } else if ( isSpring ) {
            	licenseType = "spring";
			} else if ( LicenseUtil.isPro(licensee, licenseCode) ) {
				licenseType = "pro";
            } else {
            	licenseType = "std";
            }
            currentData.put("misc/" + licenseType, "1");
        }
        currentData.put("misc/systemId", getSystemId());
        currentData.put("misc/systemUID", LicenseUtil.getSystemUID());
        currentData.put("misc/install-id", LicenseUtil.getInstallationId());
        currentData.put("misc/points/current", String.valueOf(LicenseUtil.getCurrentMonthPoints()));
        currentData.put("misc/points/total", String.valueOf(LicenseUtil.getTotalPoints()));
        currentData.put("misc/coreOK", isCoreOK() ? "1" : "0");

        // A failing proxy lookup is treated like no proxy ("disabled"); proxy data without a type
        // is recorded as "na".
        String proxyType = null;
        IProxyData proxyData = null;
        try {
        	proxyData = ViperCore.getDefault().getProxyData();
        } catch(Exception ex) {}
        if (proxyData != null) {
        	proxyType = proxyData.getType();
        	if (proxyType == null) {
        		proxyType = "na";
        	}
        } else {
        	proxyType = "disabled";
        }
        currentData.put("misc/proxy", proxyType);
        
        boolean isWebclipse = PrivavikProduct.WEBCLIPSE == currentProduct;
        // Overwrites the whole file with the full map on every save; only the header comment
        // depends on the product.
        FileOutputStream ostream = new FileOutputStream(usageFile);
        try {
            currentData.store( ostream, 
                    isWebclipse ? "Webclipse Usage Data" : "MyEclipse Usage Data" );
        } finally {
            ostream.close();
        }
    }

	/**
	 * Falls back from the eclipse.buildId system property to the platform bundle version, then to
	 * "unknown", and records the result as a flag-style key.
	 */
	private void addEclipseVersionMetrics() {
		String eclipseVersion = System.getProperty("eclipse.buildId");
		if (PlatformUtil.isNullOrEmpty(eclipseVersion)) {
			eclipseVersion = getBundleVersion("org.eclipse.platform");
		}
        if (PlatformUtil.isNullOrEmpty(eclipseVersion)) {
        	eclipseVersion = "unknown";
        }
        currentData.put("misc/eclipseVersion/" + eclipseVersion, "1");
	}
	
    /**
     * The window runs from the last upload time to 23:59:59.999 yesterday, local time. Example:
     * last upload three days ago at 14:00 covers that moment through the end of yesterday. If the
     * last upload was today, start is not before end, so only currentData is sent.
     */
    private byte[] getMetrics() throws IOException {
    	Date start = new Date(uploadTime);
        GregorianCalendar end = new GregorianCalendar();
        end.add( Calendar.DATE, -1 );
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 59);
        end.set(Calendar.MILLISECOND, 999);
        Properties props = null;
        if ( start.before( end.getTime() ) ) {
	    	IMetricsContainer node = MetricsManager.getInstance().
	    								getRootNode(start, end.getTime(), true);
	    	if ( node != null ) {
				RangeMetricsVisitor visitor = 
	    			new RangeMetricsVisitor(this, start, end.getTime());
	            node.visitChildren(visitor);
	            props = visitor.getProperties();
	            // An empty array tells manageUpload there is nothing to send: the window is reset
	            // and no request is made.
	            if ( PlatformUtil.isWebclipse() && ! visitor.hasWebclipseMetrics() ) {
	                return new byte[ 0 ];
	                }
	            }
            }
        if ( props == null ) {
            props = new Properties();
            }
        //add the current data last to overwrite anything that may
        // have leaked into it
        props.putAll(currentData);
        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
        try {
            props.store( byteOutput, 
                    "MyEclipse Usage Data" );
        } catch(Exception ex) {
            log("Error adding client metrics", ex);
            return FileUtils.readFileToByteArray(usageFile);
            }
        return byteOutput.toByteArray();
        }
    
    /**
     * Instance-scope node holding the last upload time and the points-uploaded flag.
     */
    private IEclipsePreferences getNode() {
        return InstanceScope.INSTANCE.getNode("com.privavik.eclipse.monitor");
    }
    
    private void updateUploadTime() {
        // -1 marks a first run. Stamping now makes the interval threshold count from that moment
        // rather than from the epoch.
        uploadTime = getNode().getLong(UPLOAD_TIME, -1);
        if (uploadTime == -1) {
            setUploadTime();
        }
        log("Upload time is: " + uploadTime, null);
    }
    
    private void setUploadTime() {
        uploadTime = System.currentTimeMillis();
        getNode().putLong(UPLOAD_TIME, uploadTime );
        try {
            getNode().flush();
        } catch (BackingStoreException ex) {
            log("Could not save upload time", ex);
        }
    }

    /**
     * Once the points upload is done, this does nothing. Otherwise it drops the pending save-job
     * run and schedules one immediately.
     */
    private void uploadProCoderPointsIfNeeded() {
        if (proCoderPointsUploaded) {
        	return;
        }
        saveJob.cancel();
        saveJob.schedule();
	}	
    
    /**
     * Empty data resets the window without sending. Otherwise data is discarded when the upload is
     * acknowledged, when period reaches threshold plus two record delays (147,600,000 ms by
     * default), or from the third attempt on, because upload has already raised uploadAttempts to
     * 3. In any other case everything is kept for a later retry.
     */
    private void manageUpload() throws IOException {
        if ( shouldUpload() ) {
            byte[] data = getMetrics();
            if ( data.length == 0 ) { //no metrics to upload
                setUploadTime();
                cleanRecords();
                } else {
                if ( upload(data) ||
                        period.getValue() >= (USAGE_THRESHOLD + (RECORD_DELAY*2)) ||
		            	uploadAttempts > 2) {
                    try {
                        usageFile.delete();
                    } catch(Exception ex) {
                        log("Error deleting usage file: ", ex);
                    }
                    uploadAttempts = 0;
                    setUploadTime();
                    cleanRecords();
                    currentData.clear();
                    }
                }
            }
        }
    
    private boolean shouldUpload() {
    	// The points check comes first, so it triggers regardless of period or elapsed time.
    	if (!proCoderPointsUploaded && LicenseUtil.getTotalPoints() > 1000) {
    		log("Need Pro Coder metrics upload.", null);
    		return true;
    	}
        log(MessageFormat.format("Period is {0} minutes.", period.getValue() / 1000 / 60), null );
        if ( period.getValue() >= USAGE_THRESHOLD ) {
            return true;
        }
        long uploadDiff = System.currentTimeMillis()-uploadTime;
        log( MessageFormat.format(
        		"Upload difference is: {0} minutes.", uploadDiff / 1000 / 60), null );
        // Uses the weekly interval when not on the web product and vU.TT__11232323lkjasdf()
        // returns false; otherwise the 24-hour one. Example: 30 hours since the last upload is
        // enough under 24 hours but not under a week.
        long threshold = 
        		( ! PlatformUtil.isWebclipse() && ! vU.TT__11232323lkjasdf() ) 
        		?
        		INTERVAL_THRESHOLD_REGISTERED
        		:
        		INTERVAL_THRESHOLD_TRIAL;
        if ( uploadDiff >= threshold ) {
        	return true;
        }
        return false;
    }
    

    /**
     * Fetched once and then cached for later saves and uploads.
     */
    private String getSystemId() {
    	if (systemId == null) {
    		systemId = LicenseUtil.getSystemId();
        }
        return systemId;
    }

    private boolean upload(byte[] data) {
    	// Counted before any other check, so the oversized-file path also counts as an attempt.
    	uploadAttempts++;
        // The size test uses the file on disk, not the data argument. True makes manageUpload
        // discard everything.
        if ( usageFile.length() > 200000L ) { //too big so we just spoof success and discard
            return true;
            }
        log("Upload initiated", null);
        // The points flag is persisted before the network send, so it stays set even if the send
        // then fails.
        if (!proCoderPointsUploaded && LicenseUtil.getTotalPoints() > 1000) {
            log("Performing Pro Coder metrics upload", null);
            proCoderPointsUploaded = true;
            getNode().putBoolean(PRO_CODER_UPLOADED, true);
            try {
            	getNode().flush();
            } catch(BackingStoreException ex) {
            	log("Error flushing prefs for pro coder metrics upload", ex);
            }
        }
        boolean result = false;
        ByteArrayOutputStream baOS = new ByteArrayOutputStream();
        GZIPOutputStream gzOS = null;
        try {
           // The gzip stream is closed before baOS is read, so the GZIP trailer is included in the
           // bytes written or sent.
           gzOS =  new GZIPOutputStream( baOS );
           gzOS.write(data);
           gzOS.close();
           // With noUpload debugging, the compressed bytes go to a timestamped file in the state
           // location and count as success.
           if ( DEBUG_NO_UPLOAD ) {
                File outputFile = new File(
                        MonitorPlugin.getDefault().getStateLocation().toFile(), 
                        "metrics-debug-" + System.currentTimeMillis() + ".gz" );
                log( "Saving metrics to: " + outputFile.getAbsolutePath(), null );
                FileOutputStream fos = new FileOutputStream(outputFile);
                fos.write(baOS.toByteArray());
                fos.close();
                result = true;
            } else {
	           MultipartEntity entity = new MultipartEntity();
	           byte[] bArray = baOS.toByteArray();
	           entity.addPart("file", new ByteArrayBody(
	        		   bArray, "myeclipse-usage.gz"));
	           entity.addPart("systemId", new StringBody(getSystemId()));
	           entity.addPart("systemUID", 
	        		   new StringBody(LicenseUtil.getSystemUID()));
	           String url = PlatformUtil.isWebclipse()
	        		   ? USAGE_URL_WEBCLIPSE
	        		   : USAGE_URL_ME;
			   IProxyData proxyData = ViperCore.getDefault().getProxyData();
			   log( "Trying upload.", null );
			   String response = null;
			   // The first try uses the configured proxy, and its IOException is only logged. Only
			   // when proxy data exists is a direct retry made; that retry's IOException reaches
			   // the outer catch and yields false.
			   try {
			       response = sendEntity( url, entity, proxyData );
			       } catch(IOException ex) {
			           log( "Upload failed: " + ex.getMessage(), ex );
			           }
			   if ( response == null && proxyData != null ) {
			           log("Upload thorugh proxy failed. Trying upload without proxy data.", null);
			           response = sendEntity( url, entity, null );
			       }
			   if ( response != null ) {
			       // Success needs the server to acknowledge exactly the compressed byte count.
			       // Example: 5120 bytes sent and response "OK\n5120", so parseResponse returns
			       // 5120 and the result is true.
			       long bytesAcknowledged = 
			       		parseResponse( response );
			       result = bytesAcknowledged == bArray.length;
			       if ( result ) {
			           log( "Upload succesful", null );
			           } else {
			               log(
			                   "Upload failed. Invalid number " +
			                   "returned in response: " + response, null );
			               }
			       } else {
			           log( "Upload failed. Empty response.", null );
			           }
               }
        } catch(IOException ex) {
            log("Upload failed: " + ex.getMessage(), ex );
        } finally {
            try {
                if ( gzOS != null ) {
                    gzOS.close();
                    }
                baOS.close();
                } catch(IOException ex) {}
            }
        return result;
    	}
    
    /**
     * Returns the first line that parses entirely as a long, or -1 when none does. The -1 can
     * never equal a byte count, so it means failure.
     */
    private static long parseResponse(String response) {
    	long result = -1;
	    String[] lines = response.split("\n");
	    for( String line: lines ) {
	    	try {
	    		result = Long.parseLong( line );
	    		break;
	    	} catch(NumberFormatException ex) {}
	    }
	    return result;
    }
    
    /**
     * Streams the multipart body with a fixed length taken from the entity. Any status other than
     * 200 becomes an IOException, and the connection is disconnected in every case.
     */
    private static String sendEntity(
    		String url, MultipartEntity entity, IProxyData data) 
    		throws MalformedURLException, IOException {
        String result = null;
        HttpURLConnection connection = ViperCore.getDefault().createURLConnection(
                new URL(url), data);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setFixedLengthStreamingMode(
        		(int)(entity.getContentLength()));
        connection.setRequestProperty(entity.getContentType().getName(), 
                entity.getContentType().getValue());
        try {
            OutputStream os = connection.getOutputStream();
            try {
                entity.writeTo( os );
            } finally {
                os.close();
            }
            connection.connect();
            if ( connection.getResponseCode() == 200 ) {
            	InputStream stream = connection.getInputStream();
            	try {
            		result = IOUtils.toString(stream);
            	} finally {
            		stream.close();
            		}
            	} else {
            	throw new IOException( "Invalid response code: " + 
            			connection.getResponseCode(), null );
            	}
        } finally {
            connection.disconnect();
        }
        return result;
    }
    
    private static String getBundleVersion(String bundleId) {
        Bundle b =  Platform.getBundle(bundleId);
        // A missing bundle yields the literal "<unknown>" instead of null, so the Properties.put
        // calls that use it never get a null value.
        return b != null ? b.getVersion().toString() : "<unknown>";
    }
    
    /**
     * Messages are dropped unless DEBUG is on; when logged, they get a "[Metrics]" prefix and INFO
     * severity.
     */
    private static void log(String message, Exception e) {
        if ( DEBUG ) {
            MonitorPlugin.getDefault().log( 
                    "[Metrics] " + message, e, 
                    IStatus.INFO );
        }
    }
    
    /**
     * Hex form of the X.509-encoded RSA public key that isCoreOK compares against the signer
     * certificate chain.
     */
    private static final String privavikPublicKeyHex = 
			"30820122300d06092a864886f70d01010105000382010f003082010a0282010100b731ce4f1b036e12" + 
			"0cd44d61178e7ffb47e6875a0ab007000f8d7502aa0c52982bdb0b588caf434dff38a7d85d4f51bb73" + 
			"d8bd9fbcde11908fb1095d860afa3a681fd0dd6eb39e858dd43c3d2bad5641464fb1fa595b7682ac49" + 
			"0b0d88d8ebc11f7569cafef2d817a9fe0cc43b556571adfb6106fd827d2a56179daa223ed7b5f53ebb" + 
			"34111bd52a15d5adafa6ed547d65685a7ed26495a89d8afe4a5c3cfa8961f58aa0994e64048c02ab22" + 
			"ac6a5e53e5895eccc5a9a5c969bce15cee275fcaab1e62be6ba9770c0cf2cfb723e7ff6da3b428e721" + 
			"0cfca19eeba19d4254bf30f13653d328816788ada1c555be469f9c70211943375a576b0841bccb0669" + 
			"04790203010001";
	
	/**
	 * Returns true only when the core bundle is signed, every entry verifies, every signer
	 * certificate is currently valid, the first signer is trusted and its chain contains the
	 * embedded key. Any Throwable, including a missing bundle or a SecurityException from
	 * checkContent, gives false.
	 */
	private boolean isCoreOK() {
		Bundle core = Platform.getBundle("com.privavik.eclipse.core");

		BundleContext bundleContext = null;
		ServiceReference<SignedContentFactory> certRef = null;
		try {		
			bundleContext = core.getBundleContext();
			certRef = bundleContext.getServiceReference(SignedContentFactory.class);
			SignedContentFactory certFactory = (SignedContentFactory)
	                bundleContext.getService(certRef);
			SignedContent verifier = certFactory.getSignedContent(core);
			if (!verifier.isSigned()) {
				return false;
			}


			try {
				// Validity problems arrive here as CertificateException subclasses; tampered
				// entries throw SecurityException, which the outer Throwable catch turns into
				// false.
				checkContent(verifier);
			} catch (CertificateException e) {
				// content is not signed/verified
				return false;
			}

			SignerInfo[] certChains = verifier.getSignerInfos();
			// Only the first signer is examined; further signers only pass through checkContent's
			// validity check.
			SignerInfo chain = certChains[0];
			if (!chain.isTrusted()) {
				return false;
			}

        	PublicKey publicKey;
			try {
				byte[] thePublicKeyBytes = Hex.decodeHex(
				                                privavikPublicKeyHex.toCharArray());
		        X509EncodedKeySpec spec = new X509EncodedKeySpec(thePublicKeyBytes);
		        KeyFactory kf = KeyFactory.getInstance("RSA");
		        publicKey = kf.generatePublic(spec);
			} catch (Exception e) {
				throw new InvalidKeyException(e);
			}
            boolean isOurKey = false;
            Certificate[] certs = chain.getCertificateChain();
            // The loop stops at the first certificate whose public key equals the embedded one.
            for (int i = 0; i < certs.length && !isOurKey; i++) {
            	isOurKey = certs[i].getPublicKey().equals(publicKey);
            }
			return isOurKey;
		} catch (Throwable e) {
			return false;
		} finally {
			// Releases the factory service obtained above on every path out, including the early
			// false returns.
			if (bundleContext != null && certRef != null) {
				bundleContext.ungetService(certRef);
			}
		}
	}


	/**
	 * Verifies each signed entry and turns content or IO errors into an unchecked
	 * SecurityException. It then checks each signer's certificate validity, which may throw the
	 * declared expired or not-yet-valid exceptions.
	 */
	public void checkContent(SignedContent signedContent) throws CertificateExpiredException, CertificateNotYetValidException {
		SignedContentEntry[] entries = signedContent.getSignedEntries();
		for (int i = 0; i < entries.length; i++) { //Check that the content has not been tampered with
			try {
				entries[i].verify();
			} catch (InvalidContentException e) {
				throw (SecurityException) new SecurityException(e.getMessage()).initCause(e);
			} catch (IOException e) {
				throw (SecurityException) new SecurityException(e.getMessage()).initCause(e);
			}
		}
		SignerInfo[] infos = signedContent.getSignerInfos();
		for (int i = 0; i < infos.length; i++) //Check certificates validity
			signedContent.checkValidity(infos[i]);
	}


	/**
	 * As an instance field initializer it runs before the constructor body, so saveJob already
	 * exists when the points listener or startMonitoring uses it.
	 */
	private PeriodicSaveJob saveJob = new PeriodicSaveJob(this);
}
