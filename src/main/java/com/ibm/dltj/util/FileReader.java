/*
 * Reads a whole file and decodes it with the given charset; on any failure it prints the stack
 * trace and a localized message naming the file, then rethrows the same exception.
 */
package com.ibm.dltj.util;

import com.ibm.dltj.Messages;

import java.io.DataInputStream;
import java.io.FileInputStream;

public class FileReader {
    
    static String getCopyright()
    {
        return "\n\n" + "(C) Copyright Example Vendor " + "2003, 2009" + ".\n\n";
    }

    public static String fileToText(String fname, String charset)
        throws Exception
    {
        try {
            FileInputStream fstream;
            fstream = new FileInputStream(fname);

            DataInputStream in = new DataInputStream(fstream);

            // The buffer size comes from available() before any read, so the file is read in one
            // readFully call of that many bytes.
            byte[] fileinput = new byte[in.available()];

            in.readFully(fileinput);
            in.close();

            String instring = new String(fileinput, 0, fileinput.length,
                    charset);
            return instring;
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println(Messages.format("error.filename", fname));
            throw e;
        }
    }

}
