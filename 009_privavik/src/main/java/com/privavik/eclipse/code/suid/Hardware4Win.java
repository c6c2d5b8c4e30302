/*
 * Reads hardware serial numbers on Windows by running the wmic command-line tool, and caches each
 * result in a static field so that later calls skip the process. Both getters take the same path.
 * Each starts the process, closes its stdin, and scans the whitespace-separated tokens of its
 * stdout for the "SerialNumber" header. The token after that header becomes the trimmed value, and
 * the stream is then closed. An I/O failure, or output without that header, surfaces as an
 * unchecked RuntimeException and leaves the cache null, so the next call runs wmic again.
 */
package com.privavik.eclipse.code.suid;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Scanner;

public class Hardware4Win
{

  /**
   * Stays null until a BIOS lookup succeeds, then short-circuits every later call; the baseboard
   * field below works the same way.
   */
  private static String serialNumber = null;
  private static String baseboardNumber = null;
  
  public static final String getSerialNumber() {
    if (serialNumber != null) return serialNumber;
    
    String serial = null;

    Process process = null;
    Runtime runtime = Runtime.getRuntime();
    final InputStream inputStream;
    try {
      process = runtime.exec(new String[] { "wmic", "bios", "get", "serialnumber" });
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    OutputStream outputStream = process.getOutputStream();
    inputStream = process.getInputStream();
    try {
      // Closes the child's stdin right away so the child is not left waiting for input while its
      // output is read.
      outputStream.close();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    Scanner scanner = new Scanner(inputStream);
    try {
      for (;;) {
        if (!scanner.hasNext()) break;
        // Scanner splits on whitespace, so the value is the single token after the header, and a
        // serial containing spaces yields only its first word. If the header is the last token,
        // next() throws NoSuchElementException.
        if ("SerialNumber".equals(scanner.next())) {
          serial = scanner.next();
          serialNumber = serial.trim();
          break;
        }
      }
    } finally {
      try {
        inputStream.close();
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }
    // Reached with a null cache when the output ended without any "SerialNumber" token.
    if (serialNumber == null) {
      throw new RuntimeException("Cannot find computer SN");
    }
    return serialNumber;
  }

  public static final String getBaseboardNumber() {
    if (baseboardNumber != null) return baseboardNumber;
    
    String serial = null;

    Process process = null;
    Runtime runtime = Runtime.getRuntime();
    final InputStream inputStream;
    try {
      process = runtime.exec(new String[] { "wmic", "baseboard", "get", "serialnumber" });
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    OutputStream outputStream = process.getOutputStream();
    inputStream = process.getInputStream();
    try {
      outputStream.close();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    Scanner scanner = new Scanner(inputStream);
    try {
      for (;;) {
        if (!scanner.hasNext()) break;
        // Same token scan as the BIOS lookup. A failure here reports the same "Cannot find
        // computer SN" message, so the message alone does not tell the two lookups apart.
        if ("SerialNumber".equals(scanner.next())) {
          serial = scanner.next();
          baseboardNumber = serial.trim();
          break;
        }
      }
    } finally {
      try {
        inputStream.close();
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }
    if (baseboardNumber == null) {
      throw new RuntimeException("Cannot find computer SN");
    }
    return baseboardNumber;
  }
}
