package com.privavik.eclipse.core.activation;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.jniwrapper.util.ProcessorInfo;
import com.jniwrapper.win32.io.FileSystem;

import java.io.File;
import java.net.InetAddress;

public class SystemIdFactory {

  private static final int ZERO = 0;

  private static MACAddressUtil macAddressUtil = new MACAddressUtil();

  /**
   * Creates identifying set for the system the code is running on.
   */
  public static SystemId create() {
    // Returns null for the host name part on the Mac platform. The other three parts fall back to
    // fixed filler values, so this never throws for missing system data.
    return new SystemId( 1, 
        getHostNameCode(), getProcessorCode(), 
        getMacAddress(), getDiskSerialCode() );
  }

  /**
   * Generates a System ID from code.
   * @throws PrivavikCoreException if the code is empty or invalid.
   */
  public static SystemId fromCode( String code ) throws PrivavikCoreException {
    SystemId id = null;
    try {
      // Any failure while parsing, including a runtime exception from bad input, is wrapped so
      // callers handle one checked type.
      id = SystemId.fromCode( code );
    } catch( Exception e ) {
      throw new PrivavikCoreException( e );
    }
    return id;
  }
  
  public static boolean matches( String stringId ) {
    boolean matched = false;
    try {
      // A code that cannot be parsed counts as a non-match rather than an error.
      matched = matches( SystemId.fromCode( stringId ) );
    } catch( Exception e ) {}
    return matched;
  }
  
  /**
   * Validates the given ID matches this system.
   */
  public static boolean matches( SystemId systemId ) {
    // A full match is tried first. Failing that, a matching MAC address alone or a matching disk
    // serial alone is enough, so one changed component does not invalidate the ID.
    if( create().matches( systemId )  )
      return true;
    if( systemId.hasMACAddr() && hasMacAddress( systemId.getMACAddr() ) )
      return true;
    if( systemId.hasHDSerialId() && matchesDiskSerial( systemId.getHDSerialId() ) )
      return true;
    return false;
  }

  /**
   * Returns the hash of the host name, encoded in HEX.
   */
  private static String getHostNameCode() {
    if( PlatformUtil.isMacPlatform() )
      return null;
    String hostName = null;
    try {
      hostName = InetAddress.getLocalHost().getHostName();
    } catch ( Exception e ) {} 
    int hashCode = PlatformUtil.isNullOrEmpty( hostName ) ? ZERO : Math.abs(hostName.hashCode());
    // Keeps the hash to one byte, 0..255, so it fits two hex chars. Example: hash 1000 gives 1000
    // % 256 = 232, formatted "E8".
    int result = hashCode % (1 << 8 /*2 chars in Hex*/);
    return String.format( "%02X", new Integer(result) ); //$NON-NLS-1$
  }
  
  /**
   * Returns a processor code.
   * <br> It's 7 chars length and contains family, model, stepping and frequency CPU attributes encoded in HEX.
   * 1 hex char each for the first three and the rest 4 hex chars for the frequency.
   */
  private static String getProcessorCode() {
    ProcessorInfo procInfo = ProcessorInfo.getInstance();
    if( procInfo != null ) {
      // Each of family, model and stepping keeps only its low 4 bits, one lowercase hex char.
      // Example: family 22 gives "6".
      final String familyStr = Integer.toHexString( procInfo.getFamily() % (1 << 4 /*1 char in Hex*/) );
      final String modelStr = Integer.toHexString( procInfo.getModel() % (1 << 4 /*1 char in Hex*/) );
      final String steppingStr = Integer.toHexString( procInfo.getStepping() % (1 << 4 /*1 char in Hex*/) );
      final String txt = new StringBuilder(familyStr)
                              .append(modelStr)
                              .append(steppingStr)
                              .append( String.format( "%04X", new Long( procInfo.getFrequency() % (1 << 16) ) ) ) // 4 chars in Hex
                              .toString(); //$NON-NLS-1$
      return txt;
    }
    // zero processor info
    return "0000000"; //$NON-NLS-1$
  }
  
  /**
   * Returns a 4-char serial code from system disk.
   */
  private static String getDiskSerialCode() {
	  String result = "0000"; //$NON-NLS-1$

	  String windir = System.getenv("windir");   //$NON-NLS-1$
	  if( windir != null && windir.length() >= 3 ) {
		  // Keeps only the drive root of the Windows directory, for example "C:\", whose volume
		  // serial is read.
		  windir = windir.substring(0,3);
		  final long serial = FileSystem.getSerialNumber( new File(windir) );
		  result = formatSerial( serial );
	  }
	  else {
		  //
		  // Solution for Unix/Linux systems
		  //
		  String key = System.getenv( "HOME" );
		  if( key != null ) {
			  // Uses only the first of HOME, USER, LOGNAME and SHELL that is set, as an unsigned
			  // decimal hash string.
			  result = Integer.toString( Math.abs( key.hashCode() ) );
		  } else  if ( (key = System.getenv( "USER" )) != null ) {
			  result = Integer.toString( Math.abs( key.hashCode() ) );
		  } else  if ( (key = System.getenv( "LOGNAME" )) != null ) {
			  result = Integer.toString( Math.abs( key.hashCode() ) );
		  } else  if ( (key = System.getenv( "SHELL" )) != null ) {
			  result = Integer.toString( Math.abs( key.hashCode() ) );
		  }
	  }
	  final int length = result.length();
	  // Forces the result to exactly SystemId.HD_FIELD_LENGTH chars. With a length of 4, "123456"
	  // becomes "1234" and "12" is padded to "12FE".
	  if (length > SystemId.HD_FIELD_LENGTH)
		  result = result.substring(0, SystemId.HD_FIELD_LENGTH);
	  else if (length < SystemId.HD_FIELD_LENGTH)
		  result += "FEED".substring(0, SystemId.HD_FIELD_LENGTH - length); //$NON-NLS-1$
	  return result;
  }
  
  private static String formatSerial( long serial ) {
    // Keeps the low 16 bits as four uppercase hex chars. Example: serial 0x1A2B3C4D gives "3C4D".
    return String.format( "%04X", new Long( serial % (1 << 16 /*4 chars in Hex*/) ) ); //$NON-NLS-1$
  }
  
  private static String getMacAddress() {
    return macAddressUtil.getMACAddress();
  }

  private static boolean hasMacAddress( String macAddress ) {
    return macAddressUtil.hasMACAddress( macAddress );
  } 

  private static boolean matchesDiskSerial( String serialId ) {
	  if( PlatformUtil.isNullOrEmpty( serialId ) )
		  return false;

	  String windir = System.getenv("windir");   //$NON-NLS-1$
	  if( windir != null && windir.length() >= 3 ) {
		  // Every file system root is checked, not only the Windows directory's drive, so a serial
		  // from any attached drive matches.
		  final File[] roots = File.listRoots();
		  for( final File root: roots ) {
			  long serial = FileSystem.getSerialNumber( root );
			  if( serialId.equals( formatSerial( serial ) ) )
				  return true;
		  }
		  return false;
	  }
	  else {
		  String key = "";
		  // Each variable is tried in turn, so a match on any set variable counts.
		  // getDiskSerialCode uses only the first one that is set.
		  if( (key = System.getenv( "HOME" )) != null && Integer.toString( Math.abs( key.hashCode() ) ).equalsIgnoreCase( serialId ) ) {
			  return true;
		  } else if ( (key = System.getenv( "USER" )) != null && Integer.toString( Math.abs( key.hashCode() ) ).equalsIgnoreCase( serialId ) ) {
			  return true;
		  } else if ( (key = System.getenv( "LOGNAME" )) != null && Integer.toString( Math.abs( key.hashCode() ) ).equalsIgnoreCase( serialId ) ) {
			  return true;
		  } else if ( (key = System.getenv( "SHELL" )) != null && Integer.toString( Math.abs( key.hashCode() ) ).equalsIgnoreCase( serialId ) ) {
			  return true;
		  }
	  }
	  return false;
  }  
}
