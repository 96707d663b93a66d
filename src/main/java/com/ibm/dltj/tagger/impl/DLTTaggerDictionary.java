/*
 * Keeps a set of named resources in memory and stores them as a JAR file found through a file URL.
 * open reads the manifest's main attributes into the shared description, then loads a properties
 * entry that maps each JAR entry name to a resource class. For each entry it creates an instance
 * of that class and streams the entry into it. save does the reverse: it renames any existing file
 * to a timestamped backup, writes a new manifest and properties entry, copies untouched entries
 * from the backup and rewrites every resource held in memory. The resource map is the state that
 * all methods share; addResource, getResource and removeResource change it directly between open
 * and save.
 */
package com.ibm.dltj.tagger.impl;

import com.ibm.dltj.tagger.Resource;
import com.ibm.dltj.tagger.Streamable;
import com.ibm.dltj.tagger.TaggerDictionary;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.jar.Attributes;
import java.util.jar.Attributes.Name;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

public class DLTTaggerDictionary implements TaggerDictionary
{
   /**
    * The fully qualified name of the TaggerDictionary interface, so getId returns the same value
    * for every instance, not anything derived from the URL.
    */
   private final String                      id = TaggerDictionary.class.getName();
   /**
    * Located as a file on both open and save, so it must be an absolute file: URL.
    */
   private final URL                         url;
   /**
    * Filled from manifest attributes by open and written back into the manifest by save; it keeps
    * its previous value for any attribute the manifest lacks.
    */
   private final com.ibm.dltj.tagger.TaggerDictionary.Description description = new DLTTaggerDictionaryDescriptionImpl ();
   /**
    * Resources keyed by JAR entry name; save uses the same key both in the properties entry and as
    * the entry name, so a later open rebuilds the same map.
    */
   private final Map<String,Resource> map = new HashMap<String,Resource>();

   /**
    * Every manifest attribute this class reads or writes shares this prefix; the Properties
    * attribute names the entry that lists the resources.
    */
   private static final String POSTAGGER_PREFIX               = "LanguageWare-POSTaggerDictionary-";
   private static final String POSTAGGER_RESOURCE_PROPERTIES  = POSTAGGER_PREFIX + "Properties";
   private static final String POSTAGGER_RESOURCE_NAME        = POSTAGGER_PREFIX + "Name";
   private static final String POSTAGGER_RESOURCE_ALGORITHM   = POSTAGGER_PREFIX + "Algorithm";
   private static final String POSTAGGER_RESOURCE_PROVIDER    = POSTAGGER_PREFIX + "Provider";
   private static final String POSTAGGER_RESOURCE_COPYRIGHT   = POSTAGGER_PREFIX + "Copyright";
   private static final String POSTAGGER_RESOURCE_BUILD_NUMBER= POSTAGGER_PREFIX + "BuildNumber";
   private static final String POSTAGGER_RESOURCE_CREATION_DATE = POSTAGGER_PREFIX + "CreationDate";
   /**
    * save always uses this entry name for the resource list, while open follows whatever name the
    * manifest attribute holds.
    */
   private static final String DEFAULT_PROPERTIES_FILE        = "META-INF/tagger.properties";
   private static final String DEFAULT_POS_TAGGER_RESOURCE_COMMENTS = "POS Tagger Resource Properties";

   static String getCopyright ()
   {
      return
      "\n" +
      "\n(C) Copyright Sample Works 2003, 2009.\n" +
      "\n";
   }

   public DLTTaggerDictionary (URL url)
   {
      this.url = url;
   }

   public String getId ()
   {
      return id;
   }

   public URL getUrl ()
   {
      return url;
   }

   public Description getDescription ()
   {
      return description;
   }

   void load () throws IOException
   {
      open ();
   }

   /*
    * (non-Javadoc)
    * @see com.ibm.dltj.tagger.TaggerDictionary#open()
    */
   public void open () throws IOException
   {
      // URI.create throws IllegalArgumentException for a URL whose string form is not a valid URI,
      // such as one with an unescaped space, and new File(URI) rejects anything but an absolute
      // file: URI.
      File         file = new File (URI.create (url.toString ()));

      // A missing file is reported as FileNotFoundException carrying its canonical path.
      if (!file.exists ())
         throw new FileNotFoundException (file.getCanonicalPath ());

      JarFile      jar  = null;

      try
      {
         jar = new JarFile (file);

         Properties   properties = new Properties ();
         Manifest     manifest   = jar.getManifest ();
         InputStream  istream    = null;
         String       value;

         // Without a manifest no properties are loaded, so the loop below adds nothing and the
         // description keeps its current values.
         if (manifest != null)
         {
            Attributes attributes = manifest.getMainAttributes ();

            // The attribute value names a JAR entry in java.util.Properties format, where each key
            // is a resource entry name and each value a class name.
            if ((value = attributes.getValue (POSTAGGER_RESOURCE_PROPERTIES)) != null)
            {
               try
               {
                  // The stream is closed in finally, so a malformed properties entry does not
                  // leave it open when the JarFile is closed below.
                  istream = jar.getInputStream (new JarEntry (value));
                  properties.load (istream);
               }
               finally
               {
                  if (istream != null)
                     istream.close ();
               }
            }
            if ((value = attributes.getValue (POSTAGGER_RESOURCE_PROVIDER)) != null)
               description.setProvider (value);
            if ((value = attributes.getValue (POSTAGGER_RESOURCE_COPYRIGHT)) != null)
               description.setCopyrightStatement (value);
            if ((value = attributes.getValue (POSTAGGER_RESOURCE_NAME)) != null)
               description.setName (value);
            if ((value = attributes.getValue (POSTAGGER_RESOURCE_ALGORITHM)) != null)
               description.setAlgorithm (value);
            if ((value = attributes.getValue (POSTAGGER_RESOURCE_BUILD_NUMBER)) != null)
               description.setBuildNumber (value);
            // The value must be in a form W3CDateTimeFormat parses; a ParseException surfaces as
            // an IOException from the outer catch.
            if ((value = attributes.getValue (POSTAGGER_RESOURCE_CREATION_DATE)) != null)
               description.setCreationDate (W3CDateTimeFormat.parse (value));
         }

         // Resource classes are resolved through this class's own loader, so they must be visible
         // to it and need an accessible no-argument constructor for newInstance.
         ClassLoader loader = this.getClass ().getClassLoader ();

         for (Map.Entry<Object,Object> entry : properties.entrySet ())
         {
            String      id      = (String)entry.getKey ();
            String      cname   = (String)entry.getValue (); // resource class name
            Resource    rsrc    = null;

            try
            {
               // A class that does not implement Resource fails here, and one that does not
               // implement Streamable fails at the cast below; both throw ClassCastException, not
               // IOException.
               rsrc = (Resource)loader.loadClass (cname).newInstance ();
            }
            catch (ClassNotFoundException e)
            {
               // Reflection failures are rethrown as IOException that carries only the original
               // message.
               throw new IOException (e.getMessage ());
            }
            catch (IllegalAccessException e)
            {
               throw new IOException (e.getMessage ());
            }
            catch (InstantiationException e)
            {
               throw new IOException (e.getMessage ());
            }

            InputStream is = null;

            // Each resource reads the entry named by its properties key, and that stream is closed
            // before the next resource is loaded.
            try
            {
               is = jar.getInputStream (new JarEntry (id));
               ((Streamable)rsrc).load (new DataInputStream (is));
            }
            finally
            {
               if (is != null)
                  is.close ();
            }

            // The map is not cleared first, so opening again replaces resources with the same key
            // and keeps any others already present.
            map.put (id, rsrc);
         }
      }
      catch (ParseException e)
      {
         throw new IOException (e.getMessage ());
      }
      finally
      {
         // The JarFile is closed only after every entry stream has been read and closed, whether
         // loading succeeded or threw.
         if (jar != null)
            jar.close ();
      }
   }

   /*
    * (non-Javadoc)
    * @see com.ibm.dltj.tagger.TaggerDictionary#save()
    */
   public void save () throws IOException
   {
      // Rebuilt from the map on every save as entry name to the resource's runtime class name,
      // which is exactly what open instantiates.
      Properties cioe_properties = new Properties ();

      for (Map.Entry<String, Resource> entry : map.entrySet ())
      {
         String   _id     = entry.getKey ();
         Resource _rsrc   = entry.getValue();
         String   _value  = _rsrc.getClass ().getName ();

         cioe_properties.put (_id, _value);
      }

      File  cioe_ofile  = new File (URI.create (url.toString ()));
      File  cioe_parent = cioe_ofile.getParentFile ();

      // Missing parent directories are created first; if that fails, save stops before any
      // existing file is touched.
      if (!cioe_parent.exists ())
         if (!cioe_parent.mkdirs ())
         {
            String cioe_message = Messages.getString ("error.io.file.mkdirs", cioe_parent.getCanonicalPath ());

            throw new IOException (cioe_message);
         }

      {
         File     cioe_backup = null;
         JarFile  cioe_ijar   = null;

         // An existing file is kept as a backup, not overwritten; the backup name is the URL plus
         // the current GMT time as year, month, day, a hyphen, then hour, minute, second and
         // millisecond, and then .bak.
         if (cioe_ofile.exists ())
         {
            SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMdd-HHmmssSSS", Locale.US);
            formatter.setTimeZone (TimeZone.getTimeZone ("GMT"));

            String cioe_backupPostfix = formatter.format (new Date (System.currentTimeMillis ()));

            cioe_backup = new File (URI.create (url.toString () + "." + cioe_backupPostfix + ".bak"));
            // renameTo reports failure by returning false rather than throwing, so the result is
            // checked; once the rename succeeds, the earlier contents exist only in the backup
            // until the new file is complete.
            if (!cioe_ofile.renameTo (cioe_backup))
            {
               String cioe_message = Messages.getString ("error.io.file.rename", cioe_backup.getCanonicalPath ());

               throw new IOException (cioe_message);
            }

            // If the backup cannot be opened as a JAR, save goes on with a fresh manifest and
            // copies no old entries.
            try
            {
               cioe_ijar = new JarFile (cioe_backup);
            }
            catch (IOException e)
            {
               cioe_ijar = null;
            }
         }

         {
            JarOutputStream   cioe_ojar         = null;
            Manifest          cioe_manifest     = null;

            if (cioe_ijar != null)
            {
               Manifest cioe_imanifest = cioe_ijar.getManifest ();

               // Copying the old manifest keeps its per-entry sections and any main attributes not
               // overwritten below.
               cioe_manifest = new Manifest (cioe_imanifest);
            }
            else
               cioe_manifest = new Manifest ();

            {
               Attributes cioe_attributes = cioe_manifest.getMainAttributes ();

               // These values overwrite any copied ones; the creation date is the time of this
               // save, not the date held in the description, and the properties attribute is
               // always set to the default entry name.
               cioe_attributes.put (Attributes.Name.MANIFEST_VERSION,            "1.0");
               cioe_attributes.put (new Name (POSTAGGER_RESOURCE_PROVIDER),       description.getProvider ());
               cioe_attributes.put (new Name (POSTAGGER_RESOURCE_COPYRIGHT),      description.getCopyrightStatement ());
               cioe_attributes.put (new Name (POSTAGGER_RESOURCE_NAME),           description.getName ());
               cioe_attributes.put (new Name (POSTAGGER_RESOURCE_ALGORITHM),      description.getAlgorithm ());
               cioe_attributes.put (new Name (POSTAGGER_RESOURCE_BUILD_NUMBER),   description.getBuildNumber ());
               cioe_attributes.put (new Name (POSTAGGER_RESOURCE_CREATION_DATE),  W3CDateTimeFormat.format (new Date ()));
               cioe_attributes.put (new Name (POSTAGGER_RESOURCE_PROPERTIES),     DEFAULT_PROPERTIES_FILE);
            }

            try
            {
               // JarOutputStream writes the given manifest as the JAR's first entry, ahead of the
               // properties entry.
               cioe_ojar = new JarOutputStream (new BufferedOutputStream (new FileOutputStream (cioe_ofile)), cioe_manifest);

               {   // write the properties file (first entry)

                  // Lists every map key with its class name, which is all open needs to rebuild
                  // the map.
                  cioe_ojar.putNextEntry (new JarEntry (DEFAULT_PROPERTIES_FILE));
                  cioe_properties.store (cioe_ojar, DEFAULT_POS_TAGGER_RESOURCE_COMMENTS);
                  cioe_ojar.flush ();
                  cioe_ojar.closeEntry ();
               }

               {
                  if (cioe_ijar != null)
                  {   /*
                       * Copy the contents of the old JAR file to the new with those exceptions:
                       *
                       *   1) the manifest is modified
                       *   2) the properties file is rewritten
                       *   3) the resources listed in the properties are rewritten from memory.
                       */
                     Enumeration<?> cioe_ijar_entries = cioe_ijar.entries ();

                     while (cioe_ijar_entries.hasMoreElements ())
                     {
                        // An old entry whose name is no longer a map key is still copied
                        // unchanged, but it is absent from the new properties, so open will not
                        // load it.
                        JarEntry cioe_ientry = (JarEntry)cioe_ijar_entries.nextElement ();
                        String cioe_ientry_name = cioe_ientry.getName ();

                        // Test 3 compares against the map keys, under which the resources below
                        // are written.
                        if (    (cioe_ientry_name.equals (JarFile.MANIFEST_NAME) == false)           // 1)
                             && (cioe_ientry_name.equals (DEFAULT_PROPERTIES_FILE) == false)         // 2)
                             && cioe_properties.containsKey (cioe_ientry.getName ()) == false)       // 3)
                        {
                           DataInputStream cioe_istream = null;

                           try
                           {
                              cioe_istream = new DataInputStream (new BufferedInputStream (cioe_ijar.getInputStream (cioe_ientry)));
                              // Copying the old JarEntry carries over its name and metadata, not
                              // just the name.
                              cioe_ojar.putNextEntry (new JarEntry (cioe_ientry));

                              {
                                 // Copies the entry's bytes in chunks of up to 1024 until read
                                 // returns -1.
                                 byte[] cioe_array = new byte[1024];
                                 int    cioe_count;

                                 while ((cioe_count = cioe_istream.read (cioe_array, 0, cioe_array.length)) != -1)
                                    cioe_ojar.write (cioe_array, 0, cioe_count);
                              }

                              cioe_ojar.flush ();
                              cioe_ojar.closeEntry ();
                           }
                           finally
                           {
                              if (cioe_istream != null)
                                 cioe_istream.close ();
                           }
                        }
                     }
                  }
               }

               {
                  // Resources are written last, from memory; each Streamable.save must leave the
                  // stream open, because the same JarOutputStream receives all the entries that
                  // follow.
                  for (Map.Entry<String, Resource> _entry : map.entrySet ())
                  {
                     Resource _rsrc = _entry.getValue ();

                     // Entry names come from the map keys, matching the properties written above.
                     cioe_ojar.putNextEntry (new JarEntry (_entry.getKey ()));
                     ((Streamable)_rsrc).save (new DataOutputStream (cioe_ojar));
                     cioe_ojar.flush ();
                     cioe_ojar.closeEntry ();
                  }
               }

               // finish completes the archive; the finally block closes the stream again, and any
               // error from that second close is ignored.
               cioe_ojar.finish ();
               cioe_ojar.close ();
            }
            finally
            {
               // Runs on both success and failure; errors while closing are swallowed so they do
               // not replace an exception already being thrown.
               if (cioe_ojar != null)
               {
                  try
                  {
                     cioe_ojar.flush ();
                     cioe_ojar.close ();
                  }
                  catch (IOException e) {}   // Ignore.
               }

               if (cioe_ijar != null)
               {
                  try
                  {
                     cioe_ijar.close ();
                  }
                  catch (IOException e) {}   // Ignore.
               }
            }
         }
      }
   }

   /*
    * (non-Javadoc)
    * @see com.ibm.dltj.tagger.TaggerDictionary#clear()
    */
   public void clear ()
   {
      // Each resource is cleared before the map drops all entries; the description is left
      // unchanged.
      Iterator<Resource>   it;

      // clear all resources.

      for (it = map.values ().iterator (); it.hasNext ();)
         ((Resource)it.next ()).clear ();
     // reset the map.

      map.clear ();
   }
   /*
    * (non-Javadoc)
    * @see com.ibm.dltj.tagger.TaggerDictionary#close()
    */
   public void close () throws IOException
   {
      Iterator<Resource>   it;
      // Close errors are collected so that one failing resource does not stop the others from
      // closing; the map is emptied even when some closes fail, and a single IOException whose
      // message lists every collected error is thrown at the end.
      List<IOException>    list = new ArrayList<IOException>();

      try
      {
         // close all resources (collect any pending I/O errors).

         for (it = map.values ().iterator (); it.hasNext ();)
         {
            Resource _rsrc = (Resource)it.next ();

            try
            {
               _rsrc.close ();
            }
            catch (IOException e)
            {
               list.add (e);
            }
         }
         // reset the map (there is no need to close the individual resources anymore).

         map.clear ();
      }
      finally
      {
         // report pending I/O errors.

         if (list.isEmpty () == false)
            throw new IOException (list.toString ());
      }
   }

   /**
    * Stores resource under id and returns the resource it replaced, or null; R is an unchecked
    * cast chosen by the caller, so a wrong type shows up as ClassCastException where the result is
    * assigned.
    */
   public <R> R addResource (String id, Resource resource)
   {
      return (R)map.put (id, resource);
   }

   /**
    * Returns null for an unknown id; R is taken from the caller's target type without any check.
    */
   public <R> R getResource (String id)
   {
      return (R)map.get (id);
   }

   /**
    * Returns the removed resource, or null if id was absent; the resource itself is neither
    * cleared nor closed.
    */
   public <R> R removeResource (String id)
   {
      return (R)map.remove (id);
   }
}
