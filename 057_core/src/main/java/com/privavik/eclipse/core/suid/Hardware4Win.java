/*
 * Runs the Windows wmic command to read either the BIOS serial number or the baseboard serial
 * number, and caches each result in a static field for the life of the class. Both methods take
 * the same steps. They return the cached value if one is set, start the process and close its
 * input. Then they scan its output for the SerialNumber header, take the token after it, and throw
 * if none was found. A failed run leaves the cache null, so the next call starts the process
 * again.
 */
package com.privavik.eclipse.core.suid;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Scanner;

public class Hardware4Win {
    /**
     * Null until a BIOS serial has been parsed; once it is set, it is returned without running the
     * command again.
     */
    private static String serialNumber = null;
    private static String baseboardNumber = null;
    
    public static final String getSerialNumber() {
        if( serialNumber != null )
            return serialNumber;
        
        Process process = null;
        InputStream in = null;
        OutputStream out = null;
        
        Runtime runtime = Runtime.getRuntime();

        try {
            process = runtime.exec(new String[]{"wmic","bios","get","serialnumber"});
        }
        catch( IOException ioex ) {
            throw new RuntimeException(ioex);
        }
        
        out = process.getOutputStream();
        in = process.getInputStream();
        
        try {
            // The command is given nothing to read, so its standard input is closed straight away.
            out.close();
        }
        catch( IOException ioex ) {
            throw new RuntimeException( ioex );
        }
        
        Scanner scanner = new Scanner(in);
        
        try {
            // Output is split on whitespace. The first token equal to SerialNumber is taken as the
            // column header, and the token after it as the value. If the header is the last token,
            // the second next call throws NoSuchElementException.
            while( scanner.hasNext() ) {
                if( "SerialNumber".equals(scanner.next()) ) {
                    serialNumber = scanner.next().trim();
                    break;
                }
            }
        }
        finally {
            try {
                in.close();
            }
            catch( IOException e ) {
                throw new RuntimeException(e);
            }
        }
        
        // Reached with a null value when the output never contained the header, for example when
        // the stream ended early.
        if( serialNumber == null ) {
            throw new RuntimeException("Cannot find computer SN");
        }
        
        return serialNumber;
    }
    
    /**
     * Follows the same steps as getSerialNumber but asks wmic for the baseboard instead of the
     * BIOS, and keeps the result in its own cache field.
     */
    public static final String getBaseboardNumber() {
        if( baseboardNumber != null )
            return baseboardNumber;
        
        Process process = null;
        InputStream in = null;
        OutputStream out = null;
        
        Runtime runtime = Runtime.getRuntime();
        
        try {
            process = runtime.exec(new String[]{"wmic","baseboard","get","serialnumber"});
        }
        catch( IOException ioex ) {
            throw new RuntimeException(ioex);
        }
        
        out = process.getOutputStream();
        in = process.getInputStream();
        
        try {
            out.close();
        }
        catch( IOException ioex ) {
            throw new RuntimeException( ioex );
        }
        
        Scanner scanner = new Scanner(in);
        
        try {
            while( scanner.hasNext() ) {
                if( "SerialNumber".equals(scanner.next()) ) {
                    baseboardNumber = scanner.next().trim();
                    break;
                }
            }
        }
        finally {
            try {
                in.close();
            }
            catch( IOException e ) {
                throw new RuntimeException(e);
            }
        }
        
        if( baseboardNumber == null ) {
            throw new RuntimeException("Cannot find computer SN");
        }
        
        return baseboardNumber;
    }
}
