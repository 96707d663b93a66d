package com.ibm.dltj.tagger.impl;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Formats and parses dates in the W3C date-time profile of ISO 8601, such as
 * <code>1997-07-16T19:20:30+01:00</code>.
 */
final class W3CDateTimeFormat
{
   /**
    * The patterns accepted by {@link #parse(String)}, from the most to the least precise.
    */
   private static final String[] PATTERNS = {
      "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
      "yyyy-MM-dd'T'HH:mm:ssXXX",
      "yyyy-MM-dd'T'HH:mmXXX",
      "yyyy-MM-dd",
      "yyyy-MM",
      "yyyy",
   };

   private W3CDateTimeFormat ()
   {
   }

   /**
    * Format a date in UTC, to the second.
    *
    * @param date the date.
    * @return the text, such as <code>2009-03-01T10:20:30Z</code>.
    */
   public static String format (Date date)
   {
      // Pattern 1 stops at the second, with no milliseconds. XXX prints a zero offset as "Z", so
      // UTC output ends in Z.
      SimpleDateFormat format = new SimpleDateFormat (PATTERNS[1]);
      format.setTimeZone (TimeZone.getTimeZone ("UTC"));
      return format.format (date);
   }

   /**
    * Parse a date in any precision of the W3C profile; a date without time is taken in UTC.
    *
    * @param text the text.
    * @return the date.
    * @throws ParseException when the text is in none of the forms.
    */
   public static Date parse (String text) throws ParseException
   {
      for (String pattern : PATTERNS)
      {
         SimpleDateFormat format = new SimpleDateFormat (pattern);
         // UTC applies only to the forms without an offset, such as "yyyy-MM-dd". An XXX offset in
         // the text overrides it.
         format.setTimeZone (TimeZone.getTimeZone ("UTC"));
         // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
         // into the next year.
         format.setLenient (false);
         ParsePosition position = new ParsePosition (0);
         Date date = format.parse (text, position);
         // A pattern may read only a prefix of the text, so the whole text must be consumed. For
         // example, "1997-07-16T19:20" matches "yyyy-MM-dd" up to index 10 and is rejected there.
         if (date != null && position.getIndex () == text.length ())
            return date;
      }
      throw new ParseException (text, 0);
   }
}
