/*
 * Holds a tagger dictionary's descriptive metadata in plain mutable fields, starting as empty
 * strings and the time of construction. DLTTaggerDictionary fills it from manifest attributes on
 * open and reads it back to write the manifest on save.
 */
package com.ibm.dltj.tagger.impl;

import com.ibm.dltj.tagger.TaggerDictionary;

import java.util.Date;

class DLTTaggerDictionaryDescriptionImpl implements TaggerDictionary.Description
{
   private static final String   EMPTY = "";
   private String                name = EMPTY;
   private String                algorithm = EMPTY;
   private String                provider = EMPTY;
   private String                copyrightStatement = EMPTY;
   private String                version = EMPTY;
   /**
    * Set to the construction time, so a description never filled from a manifest still reports a
    * date.
    */
   private Date                  creationDate = new Date ();


   static String getCopyright ()
   {
      return
      "\n" +
      "\n(C) Copyright Sample Works 2003, 2009.\n" +
      "\n";
   }

   /**
    * Resets every field to its initial state; the date becomes the time of this call.
    */
   public void clear ()
   {
      version = EMPTY;
      copyrightStatement = EMPTY;
      provider = EMPTY;
      algorithm = EMPTY;
      name = EMPTY;
      creationDate = new Date ();
   }

   public String getName ()
   {
      return name;
   }

   public String getAlgorithm ()
   {
      return algorithm;
   }

   public String getProvider ()
   {
      return provider;
   }

   public String getCopyrightStatement ()
   {
      return copyrightStatement;
   }

   /**
    * The build number lives in the field named version, which toString prints under the Version
    * label.
    */
   public String getBuildNumber ()
   {
      return version;
   }

   /**
    * Returns a copy, so callers cannot change the stored date through the returned object.
    */
   public Date getCreationDate ()
   {
      return new Date (creationDate.getTime()); // deep copy.
   }

   public void setName (String name)
   {
      this.name = name;
   }

   public void setAlgorithm (String algorithm)
   {
      this.algorithm = algorithm;
   }

   public void setProvider (String provider)
   {
      this.provider = provider;
   }

   public void setCopyrightStatement (String copyrightStatement)
   {
      this.copyrightStatement = copyrightStatement;
   }

   public void setBuildNumber (String version)
   {
      this.version = version;
   }

   public void setCreationDate (Date date)
   {
      // Stores a copy, so later changes to the caller's Date do not affect this object; a null
      // date throws NullPointerException.
      creationDate = new Date (date.getTime()); // deep copy.
   }

   @Override
   public String toString ()
   {
      // Each line ends with the platform line separator, so the text differs between operating
      // systems.
      String endl = System.getProperty ("line.separator");
      StringBuilder buffer = new StringBuilder();

      buffer.append     ("Name: ").append               (name).append                    (endl);
      buffer.append ("Provider: ").append               (provider).append             (endl);
      buffer.append("Copyright: ").append               (copyrightStatement).append     (endl);
      buffer.append  ("Version: ").append               (version).append               (endl);
      buffer.append("Creation Date: ").append           (W3CDateTimeFormat.format (creationDate)). append          (endl);

      buffer.trimToSize();

      return buffer.toString();
   }
}
