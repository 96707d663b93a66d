/*
 * Tags each token by passing it to an interpreter loaded from the tagger's dictionary. open loads
 * the dictionary, requires its tag-map.lst resource and registers that resource as a feature, and
 * the setFeature override then also stores it in the interpreter field. process maps each token's
 * text and gloss to a tag through that interpreter.
 */
package com.ibm.dltj.tagger.impl;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.tagger.interpreter.Interpreter;

import java.io.IOException;
import java.net.URL;

class MappingBasedTagger<G, T> extends AbstractTagger<G, T>
{
   protected Interpreter<G, T> interpreter;

   protected static final String ENCODING = "utf-8";

   static String getCopyright ()
   {
      return
      "\n" +
      "\n(C) Copyright Sample Works 2003, 2009.\n" +
      "\n";
   }
   /*
    * (non-Javadoc)
    * @see com.ibm.dltj.tagger.impl.AbstractTagger#open(java.net.URL, int)
    */
   @Override
   protected void open (URL url, int mode) throws IOException
   {
      super.open (url, mode);

      // Loads every resource listed in the inherited dictionary before the interpreter is looked
      // up.
      dictionary.open ();

      // The resource is cast unchecked to Interpreter; if it is missing, open fails with an
      // IOException that names the resource and the URL.
      if ((interpreter = dictionary.getResource ("tag-map.lst")) == null)
         throw new IOException (Messages.getString ("error.io.resource.missing", "tag-map.lst", this.url.toString ()));
      setFeature ("com.ibm.dltj.tagger.properties.mapping-based.interpreter", interpreter);
   }
   /*
    * (non-Javadoc)
    * @see com.ibm.dltj.tagger.impl.AbstractTagger#save()
    */
   @Override
   public void save () throws IOException
   {
      super.save ();   
   }
   /*
    * (non-Javadoc)
    * @see com.ibm.dltj.tagger.impl.AbstractTagger#clear()
    */
   @Override
   public void clear ()
   {
      super.clear ();
   }
   /*
    * (non-Javadoc)
    * @see com.ibm.dltj.tagger.impl.AbstractTagger#close()
    */
   @Override
   public void close () throws IOException
   {
      super.close ();
      // Cleared after super.close, so a reopened tagger must load or be given a new interpreter.
      interpreter = null;
   }
   /*
    * (non-Javadoc)
    * @see com.ibm.dltj.tagger.impl.AbstractTagger#setFeature(java.lang.String, V)
    */
   @Override
   public <V> void setFeature (String feature, V value)
   {
      super.setFeature (feature, value);
      // The superclass records the feature first; only this key also replaces the interpreter,
      // through an unchecked cast.
      if (feature.equals ("com.ibm.dltj.tagger.properties.mapping-based.interpreter"))
         interpreter = (Interpreter<G, T>)value;
   }
   /*
    * (non-Javadoc)
    * @see com.ibm.dltj.tagger.impl.AbstractTagger#process()
    */
   public void process () throws DLTException
   {
      // Goes through the first size tokens; when the interpreter returns null, the existing tag at
      // that position is left untouched.
      for (int i=0; i<size; i++)
      {
         T _tag = interpreter.toTag (text (i), gloss[i]);

         if (_tag != null)
            tag[i] = _tag;
      }
   }
}
