package com.callavo.onyxxDriver.fileIO;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * These are plain text file helpers. readFile and writeFile are public and do not take the FileIO
 * lock themselves.
 */
public class OnyxxFileAccess
{
    public static String readFile(String path, String file) throws Exception {
    	String strFromFile = "";
    	BufferedReader br = null;
    	try
    	{
    		File valueFile = new File(path, file);
    		br = new BufferedReader(new FileReader(valueFile));
    		String line = br.readLine();
    		// Only the first line is returned, trimmed; an empty file gives "".
    		if (line != null) strFromFile = line.trim();
    	}
    	catch (IOException e)
    	{
    		 throw e;
    	}
    	finally
    	{
    		try
    		{
    			if (br != null) br.close();
    		}
    		catch (Exception finale)
    		{
    			throw new Exception("Error occured during buffered reader close method");
    		}
    	}
    	return strFromFile;
    }
 
    public static String writeFile(String data, String path, String file) throws Exception {
    	PrintWriter pw = null;
        try
    	{
    		File valueFile = new File(path, file);
    		// FileOutputStream without append truncates the file, so afterwards it holds only this
    		// data.
    		pw = new PrintWriter(new FileOutputStream(valueFile));
    		pw.print(data);
    		pw.flush();
    		// PrintWriter swallows I/O errors, so checkError is the only way a failed write
    		// surfaces.
    		if (pw.checkError()) throw new IOException("Error writing " + valueFile);
    	}
    	catch (IOException e)
    	{
        	throw e;
    	}
    	finally
    	{
    		try
    		{
    			if (pw != null) pw.close();
    		}
    		catch (Exception finale)
    		{
    			throw new Exception("Error occured during print writer close method");
    		}
    	}
    	// The fixed "0" tells callers of FileIO that the write succeeded.
    	return "0";
    }
 
    /**
     * Public method that finds out whether it is a file read request or file write request
     * and passes the call to the appropriate function.
     * 
     * @param path directory of the file
     * @param file name of the file
     * @param data text to write (ignored on read)
     * @param write true to write the file, false to read it
     * @return the trimmed first line on read, "0" on write
     * @throws Exception if the file cannot be read, written or closed
     */
    public static synchronized String FileIO(String path, String file, String data, boolean write) throws Exception {
        // The method is synchronized on the class, so all reads and writes that go through FileIO
        // run one at a time across threads.
        String returnValue = "";
        try
        {
            if( write ){
                returnValue = writeFile(data, path, file);
            }
            else {
                returnValue = readFile(path, file);
            }
        }
        catch (Exception e) {
        	throw e;
        }
        return returnValue;
    }

}
