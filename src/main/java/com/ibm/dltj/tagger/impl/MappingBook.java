/*
 * Maps tags of one tag set to tags of another and stores the mapping as UTF-8 text made of header
 * lines and tab-separated pairs. Two tag handlers convert between tag objects and their text: the
 * input handler parses and prints keys, and the output handler does the same for values. load
 * creates any missing handler from the header values at the first pair line, and save writes
 * headers derived from the handlers, then the pairs sorted by key text. get falls back to the
 * first element of a non-ambiguous input tag when no exact key is found.
 */
package com.ibm.dltj.tagger.impl;

import com.ibm.dltj.tagger.TagHandler;
import com.ibm.dltj.tagger.feature.DefaultTagHandler;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

class MappingBook<T1,T2> extends DefaultResource
{
   /**
    * Keyed by input tag; when a key is repeated, only the last value put is kept.
    */
   private final Map <T1,T2>  book = new HashMap<T1,T2>();
   /**
    * Both handlers must be set before save, and the input handler before a get that misses, either
    * through the setters or by load.
    */
   private          TagHandler<T1> handler1;
   private          TagHandler<T2> handler2;

   /**
    * The default id, which DefaultResource also uses as the file path.
    */
   public static final String ID                    = "mapping.lst";

   /**
    * #tag-set= and #tag-handler= set input and output at once; the input- and output- variants set
    * only one side and override it when they come later.
    */
   private static final String TAG_SET_HEADER         = "#tag-set=";
   private static final String TAG_HANDLER_HEADER     = "#tag-handler=";
   private static final String INPUT_TAG_SET_HEADER     = "#input-tag-set=";
   private static final String INPUT_TAG_HANDLER_HEADER = "#input-tag-handler=";
   private static final String OUTPUT_TAG_SET_HEADER    = "#output-tag-set=";
   private static final String OUTPUT_TAG_HANDLER_HEADER = "#output-tag-handler=";

   static String getCopyright ()
   {
      return
      "\n" +
      "\n(C) Copyright Sample Works 2003, 2009.\n" +
      "\n";
   }

   public MappingBook ()
   {
      this (ID);
   }

   public MappingBook (String id)
   {
      super (id);
   }
   /*
    * (non-Javadoc)
    * @see com.ibm.dltj.tagger.impl.DefaultResource#load(java.io.DataInputStream)
    */
   @Override
   public void load (DataInputStream istream) throws IOException
   {
      BufferedReader reader = null;

      try
      {
         String inputTagSet        = null;
         String outputTagSet       = null;
         String inputTagHandler    = null;
         String outputTagHandler   = null;
         String line;

         // Decodes the stream as UTF-8; closing this reader in finally also closes the stream
         // passed in.
         reader = new BufferedReader (new InputStreamReader (istream, ENCODING));

         while ((line = reader.readLine ()) != null)
         {
            // Empty lines are skipped.
            if (line.length () > 0 && line.charAt (0) == BOM)
               line = line.substring (1);  // strip byte order mark.
            // Checked after the mark is stripped, so a line that holds only the mark is skipped as
            // well.
            if (line.length () == 0)
               continue;

            // Headers only set local variables, which are read when a handler is still missing at
            // the first pair line; a header that comes after that line has no effect.
            if (line.startsWith (TAG_SET_HEADER))
            {
               outputTagSet = line.substring (TAG_SET_HEADER.length ());
               inputTagSet = outputTagSet;
               continue;
            }
            else if (line.startsWith (TAG_HANDLER_HEADER))
            {
               outputTagHandler = line.substring (TAG_HANDLER_HEADER.length ());
               inputTagHandler = outputTagHandler;
               continue;
            }
            else if (line.startsWith (INPUT_TAG_SET_HEADER))
            {
               inputTagSet = line.substring (INPUT_TAG_SET_HEADER.length ());
               continue;
            }
            else if (line.startsWith (INPUT_TAG_HANDLER_HEADER))
            {
               inputTagHandler = line.substring (INPUT_TAG_HANDLER_HEADER.length ());
               continue;
            }
            else if (line.startsWith (OUTPUT_TAG_SET_HEADER))
            {
               outputTagSet = line.substring (OUTPUT_TAG_SET_HEADER.length ());
               continue;
            }
            else if (line.startsWith (OUTPUT_TAG_HANDLER_HEADER))
            {
               outputTagHandler = line.substring (OUTPUT_TAG_HANDLER_HEADER.length ());
               continue;
            }

            // Handlers already set through the setters are kept and their header values ignored;
            // otherwise each one is created once, from the header values seen so far, which may be
            // null.
            if (handler1 == null)
               setInputHandler (DLTTagHandlerFactory.createHandler (inputTagSet, inputTagHandler));
            if (handler2 == null)
               setOutputHandler (DLTTagHandlerFactory.createHandler (outputTagSet, outputTagHandler));

            {   // store the mapping entry.

               // Splitting at the last tab lets the input tag itself contain tabs; for the line
               // NN<tab>noun, handler1 parses NN and handler2 parses noun.
               int   lastTab = line.lastIndexOf ('\t');
               T1    tag1    = handler1.parse (line.substring (0, lastTab));
               T2    tag2    = handler2.parse (line.substring (lastTab+1, line.length ()));

               book.put (tag1, tag2);
            }
         }
      }
      finally
      {
         if (reader != null)
            reader.close ();
      }
   }
   /*
    * (non-Javadoc)
    * @see com.ibm.dltj.tagger.impl.DefaultResource#save(java.io.DataOutputStream)
    */
   @Override
   public void save (DataOutputStream ostream) throws IOException
   {
      PrintWriter writer = null;

      try
      {
         // The writer is only flushed, never closed, so the caller's stream, such as a shared JAR
         // output stream, stays open for further entries.
         writer = new PrintWriter (new OutputStreamWriter (ostream, ENCODING));

         {   // print headers

            String inputTagSet    = handler1.getType ().getName ();
            String outputTagSet   = handler2.getType ().getName ();
            String inputTagHandler  = handler1.getClass ().getName ();
            String outputTagHandler = handler2.getClass ().getName ();

            // Writes one #tag-set= header when both handlers report the same type name and
            // separate input and output headers otherwise; load rebuilds either case.
            if (inputTagSet.equals (outputTagSet))
            {
               writer.print (TAG_SET_HEADER);
               writer.print (inputTagSet);
               writer.println ();
            }
            else
            {
               writer.print (INPUT_TAG_SET_HEADER);
               writer.print (inputTagSet);
               writer.println ();

               writer.print (OUTPUT_TAG_SET_HEADER);
               writer.print (outputTagSet);
               writer.println ();
            }

            // Handler class headers are left out for DefaultTagHandler, so load then passes a null
            // handler name to DLTTagHandlerFactory for that side.
            if (inputTagHandler.equals (outputTagHandler))
            {
               if (!inputTagHandler.equals (DefaultTagHandler.class.getName()))
               {
                  writer.print (TAG_HANDLER_HEADER);
                  writer.print (inputTagHandler);
                  writer.println ();
               }
            }
            else
            {
               if (!inputTagHandler.equals (DefaultTagHandler.class.getName()))
               {
                  writer.print (INPUT_TAG_HANDLER_HEADER);
                  writer.print (inputTagHandler);
                  writer.println ();
               }

               if (!outputTagHandler.equals (DefaultTagHandler.class.getName()))
               {
                  writer.print (OUTPUT_TAG_HANDLER_HEADER);
                  writer.print (outputTagHandler);
                  writer.println ();
               }
            }
         }

         {   // sort tags for consistent results.

            // Pairs are built from the handlers' text forms and sorted by key text, so the same
            // mapping always prints in the same order whatever the HashMap order; keys with equal
            // text keep their HashMap order because the sort is stable.
            ArrayList<Pair<String,String>> values = new ArrayList<Pair<String,String>> (book.size ());

            for (Map.Entry<T1,T2> entry : book.entrySet ())
            {
               T1    key   = entry.getKey ();
               T2    value   = entry.getValue ();

               values.add (new Pair<String,String>(handler1.toString (key), handler2.toString (value)));
            }

            Collections.sort (values, new Comparator<Pair<String,String>> ()
            {
               public int compare (Pair<String,String> tx, Pair<String,String> ty)
               {
                  return tx.key.compareTo (ty.key);
               }
            });

            // print ordered tags.

            for (Pair<String,String> value : values)
            {
               String key  = value.key;
               String value1  = value.value;

               writer.print (key);
               writer.print ('\t');
               writer.print (value1);
               writer.println ();
            }
         }
      }
      finally
      {
         if (writer != null)
            writer.flush ();
      }
   }

   /*
    * (non-Javadoc)
    * @see com.ibm.dltj.tagger.Resource#close()
    */
   public void close () throws IOException
   {
      // Unlike clear, also drops both handlers, so a later load creates them again from headers,
      // and save needs handlers set again first.
      book.clear ();
      handler1 = null;
      handler2 = null;
   }

   /*
    * (non-Javadoc)
    * @see com.ibm.dltj.tagger.Resource#clear()
    */
   public void clear ()
   {
      // Keeps the handlers, so the book can be refilled with add or load using the same tag types.
      book.clear ();
   }

   public TagHandler<T1> getInputHandler ()
   {
      return handler1;
   }

   public TagHandler<T2> getOutputHandler ()
   {
      return handler2;
   }

   public void setInputHandler (TagHandler<T1> handler)
   {
      this.handler1 = handler;
   }

   public void setOutputHandler (TagHandler<T2> handler)
   {
      this.handler2 = handler;
   }

   /**
    * Adds the argument (tag1, tag2) as map entry.
    *
    * @param  tag1 - element of Tag Set 1.
    * @param  tag2 - element of Tag Set 2.
    */
   public void add (T1 tag1, T2 tag2)
   {
      book.put (tag1, tag2);
   }

   /**
    * Returns the unique element in Tag Set 2 or <code>null</code>.
    *
    * @param  tag1 - element of Tag Set 1.
    * @return the unique element in Tag Set 2 or <code>null</code>.
    */
   public T2 get (T1 tag1)
   {
      // Exact lookup first; on a miss, including a key mapped to null, a tag that the input
      // handler reports as not ambiguous is tried again as handler1.first(tag1).
      T2 tag2 = book.get (tag1);

      if (tag2 == null && !handler1.isAmbiguous (tag1))
         tag2 = book.get (handler1.first (tag1));

      return tag2;
   }

   /**
    * Returns the number of mapping entries.
    *
    * @return the number of mapping entries.
    */
   public int size ()
   {
      return book.size ();
   }
}
