/*
 * Base class for resources that read and write themselves through Data streams. It gives them
 * file-based open and save in which the resource id doubles as the file path. Subclasses supply
 * only the stream-level load and save.
 */
package com.ibm.dltj.tagger.impl;

import com.ibm.dltj.tagger.Resource;
import com.ibm.dltj.tagger.Streamable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class DefaultResource implements Resource, Streamable
{
   /**
    * Serves both as the identifier and as a file path, which is resolved against the working
    * directory when it is relative.
    */
   protected final String   id;

   /**
    * The shared text encoding, and the byte order mark character that text-based subclasses strip
    * from input lines.
    */
   protected static final String   ENCODING  = "utf-8";
   protected static final int      BOM       = 0xFEFF;

   static String getCopyright ()
   {
      return
      "\n" +
      "\n(C) Copyright Sample Works 2003, 2009.\n" +
      "\n";
   }

   public DefaultResource (String id)
   {
      this.id = id;
   }

   /*
    * (non-Javadoc)
    * @see com.ibm.dltj.tagger.Resource#getId()
    */
   public String getId ()
   {
      return id;
   }

   abstract public void load (DataInputStream istream) throws IOException;
   abstract public void save (DataOutputStream ostream) throws IOException;

   /*
    * (non-Javadoc)
    * @see com.ibm.dltj.tagger.Resource#open()
    */
   public void open () throws IOException
   {
      String  filePath = id;
      File    file = new File (filePath);

      // A missing file is not an error: open returns and the resource keeps its current contents.
      if (!file.exists ())
         return;

      DataInputStream istream = null;

      try
      {
         istream = new DataInputStream (new BufferedInputStream (new FileInputStream (file)));

         load (istream);
      }
      finally
      {
         if (istream != null)
            istream.close ();
      }
   }
   /*
    * (non-Javadoc)
    * @see com.ibm.dltj.tagger.Resource#save()
    */
   public void save () throws IOException
   {
      DataOutputStream  ostream = null;

      try
      {
         String  filePath = id;
         File    file = new File (filePath);

         // Creates or truncates the file; parent directories are not created, so a missing
         // directory makes FileOutputStream throw.
         ostream = new DataOutputStream (new BufferedOutputStream (new FileOutputStream (file)));
         save (ostream);
      }
      finally
      {
         if (ostream != null)
         {
            // Flushes before closing so buffered bytes reach the file even when save threw.
            ostream.flush();
            ostream.close();
         }
      }
   }   
}
