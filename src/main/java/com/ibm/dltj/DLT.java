/*
 * Holds process-wide library state. init builds a single CapMatrix from a data path and marks the
 * library initialized, and all its overloads end in init(String). The version helpers unpack the
 * packed int VERSION into a dotted string. cm and the initialized flag are guarded by the mutex
 * object, except in getCapMatrix, which locks on the class instead.
 */
package com.ibm.dltj;


public class DLT {
  public static final String  copyright =
    "\n\nLicensed Materials - Property of Example Software Co.\nASW16ZZ\n" +
    "(C) Copyright Example Software Co. 2003, 2009. All Rights Reserved.\n" +
    "US Government Users Restricted Rights - Use, duplication or\n" +
    "disclosure restricted by GSA ADP Schedule Contract with Example Software Co.\n\n";

  public static final int VERSION = 0x07010101;

  private static final String BUILD_TYPE = "";

  static CapMatrix cm = null;
  static Object mutex = new Object();
  private static volatile boolean initialized = false;

  private DLT() {}
  public static boolean isInitialized() {
    synchronized(mutex) {
      return initialized;
    }
  }


  public static final boolean init() throws DLTException {
    return init(System.getProperty("dlt.data.spec", "./*.dic"));
  }

  public static final boolean init(String path) throws DLTException {
    synchronized(mutex) {
      cm = new CapMatrix(path);
      initialized = true;
    }
    return true;
  }
  
  /**
   * diagDir is ignored here, and the three-argument form ignores type as well.
   */
  public static final boolean init(String path, String diagDir) throws DLTException {
    return init(path);
  }

  public static final boolean init(String type, String path, String diagDir) throws DLTException {
    return init(path,diagDir);
  }

  public static final int getVersion() throws DLTException {
    return VERSION;
  }

  public static final String getStrVersion() throws DLTException {
    StringBuffer sb = new StringBuffer(8 + BUILD_TYPE.length());
    buildVersionString( VERSION, sb );
    sb.append( BUILD_TYPE );
    return sb.toString();
  }

  public static String buildVersionString(int version) {
     StringBuffer sb = new StringBuffer(8);
     buildVersionString(version,sb);
     return sb.toString();
  }

  private static void buildVersionString(int version, StringBuffer sb) {
     sb.append(version >> 24);
     sb.append('.');
     sb.append((version & 0x00ff0000) >> 16);
     sb.append('.');
     sb.append((version & 0x0000ff00) >> 8);
     sb.append('.');
     sb.append((version & 0x000000ff));
  }
  
  
  public static final String[] getLanguages() throws DLTException {
    synchronized(mutex) {
      // Returns an empty array when init has not built a matrix yet.
      return (cm != null)? cm.getAvailableLangs(): new String[]{};
    }
  }
  
  public synchronized static CapMatrix getCapMatrix(){
    return cm;
  }
}
