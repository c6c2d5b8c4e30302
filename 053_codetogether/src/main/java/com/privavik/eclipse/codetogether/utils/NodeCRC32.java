/*
 * Computes a 32-bit CRC over byte arrays with a 256-entry lookup table for the reflected
 * polynomial 0xedb88320, built once per instance.
 */
package com.privavik.eclipse.codetogether.utils;

public class NodeCRC32 {

	private static int[] getTable() {
        int a, b;
        int[] table = new int[256];
        int crc;
        for (b = 0; b < 256; b++) {
            crc = b;
            for (a = 8; a > 0; a--) {
                if ((crc & 1) == 1) {
                    crc = (crc >>> 1) ^ 0xedb88320;
                } else {
                    crc >>>= 1;
                }
            }
            table[b] = crc;
        }
        return table;
    }
	
	final int [] TABLE = getTable();
	
    public int crc32l(byte [] buf, int previous) {
        // A previous of 0 starts the register at 0; any other value resumes from its complement,
        // so an earlier result can be chained.
        int crc = previous == 0 ? 0 : ~previous;
        for (int n = 0; n < buf.length; n++) {
            // The 0xff mask drops the sign extension of negative bytes.
            crc = TABLE[(crc ^ buf[n]) & 0xff] ^ (crc >>> 8);
        }
        return  (~crc) ;
    }
    
    public static void main(String [] args) throws Exception {
    	NodeCRC32 crc32 = new NodeCRC32();
    	System.out.println("CRC32 " + crc32.crc32l("123456".getBytes("UTF-8"), 0));
    		
    }
}
