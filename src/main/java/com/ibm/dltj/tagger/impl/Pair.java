package com.ibm.dltj.tagger.impl;

/**
 * An immutable pair of a key and a value, equal to another pair holding equal members.
 *
 * @param <K> the class of the key.
 * @param <V> the class of the value.
 */
class Pair<K, V>
{
   final K key;

   final V value;

   /**
    * Constructor.
    *
    * @param key the key, may be null.
    * @param value the value, may be null.
    */
   public Pair (K key, V value)
   {
      this.key = key;
      this.value = value;
   }

   /*
    * (non-Javadoc)
    * @see java.lang.Object#equals(java.lang.Object)
    */
   public boolean equals (Object obj)
   {
      if (!(obj instanceof Pair))
         return false;
      Pair<?, ?> other = (Pair<?, ?>) obj;
      return (key == null ? other.key == null : key.equals (other.key))
         && (value == null ? other.value == null : value.equals (other.value));
   }

   /*
    * (non-Javadoc)
    * @see java.lang.Object#hashCode()
    */
   public int hashCode ()
   {
      // Null members hash as 0, so two pairs that equals treats as equal, nulls included, always
      // get the same hash. Multiplying the key by 31 makes (a, b) and (b, a) usually hash apart.
      return (key == null ? 0 : key.hashCode ()) * 31 + (value == null ? 0 : value.hashCode ());
   }
}
