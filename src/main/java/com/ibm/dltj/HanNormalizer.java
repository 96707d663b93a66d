/*
 * Turns a span of a CharacterIterator into a normalized number or date string for indexing.
 * Numbers are handed wholly to the numeral normalizer. Han dates also pass through that
 * normalizer, so their numerals become Arabic digits, and are then split on year, month and day
 * markers. Alphanumeric dates are read digit by digit into up to three separator-delimited fields
 * and reordered to year-month-day. normalizeWithPrefix marks date results so they can be told
 * apart from plain numbers.
 */
package com.ibm.dltj;

import java.text.CharacterIterator;

/**
 * The `HanNormalizer` class is used to convert various 
 * types of Han numeral and date expressions into a normalized
 * form, so that the expressions can be correctly indexed and searched.
 * <p>
 * For example, it converts Chinese date expressions such as
 * "2005年11月2日" into "2005-11-2".
 *  
 */
public final class HanNormalizer {

	public static final String COPYRIGHT =
		"\n" + "\n(C) Copyright Sample Vendor Ltd. 2003, 2009.\n" + "\n";

	/**
	 * Default for any date field the input does not mention, so text with only year and month
	 * markers still yields three fields ending in "-0".
	 */
	private static final String ZERO = "0";
	private static final String HYPHEN = "-";

    /**
     * Parallel arrays: the era prefix at position k pairs with the year at position k, so both
     * must keep the same length and order. Earlier entries are tried first.
     */
    private final static String [] ERA = {"民国", "民國", "明治", "大正", "昭和", "平成"};
    private final static int [] ERA_YEAR = {1912, 1912, 1868, 1912, 1926, 1989};

	/** Special value that indicates the type of string is a normalized number. **/
	public final static int NUMBER = 1;

	/** Special value that indicates the type of string is a alphanumeric-number date. **/
	public final static int ALNUM_DATE = 2;

	/** Special value that indicates the type of string is a Han-number date. **/
	public final static int HAN_DATE = 3;
	
	/** 
	 * Special prefix that indicates the type of string is a normalized date expression. 
	 */
	public final static String NORMALIZED_DATE_PREFIX = "date!";

	/** 
	* HanNormalizer: constructor
	*/ 
	public HanNormalizer(HanNumeralCharacterClassfier classfier) {
		this.normalizer = new HanNumeralCharacterNormalizer(classfier);
	}

	/**
	 * Shared by all three paths. normalizeHanDate relies on it to turn Han numerals into digits
	 * before it looks for date markers.
	 */
	private final HanNumeralCharacterNormalizer normalizer;
     
    /**
     * Unknown type codes fall back to number normalization here, whereas normalizeWithPrefix
     * returns null for them.
     */
    public final String normalize(CharacterIterator src, int start, int end, int type) {
        String result = null;
        switch (type) {
        case NUMBER:
            result = normalizeNumber(src, start, end);
            break;
        case ALNUM_DATE:
            result = normalizeAlnumDate(src, start, end);
            break;
        case HAN_DATE:
            result = normalizeHanDate(src, start, end);
            break;
        default:
            result = normalizeNumber(src, start, end);
        }
        return result;
    }

	/**
	 * normalizeWithPrefix: Normalize that identifies normalized string with
	 *                      a prefix. And, the prefix is configured
	 *                      according to the types of the given normalized string 
	 */
    public final String normalizeWithPrefix(CharacterIterator src, int start, int end, int type) {
        String result = null;
        switch (type) {
        case NUMBER:
            result = normalizeNumber(src, start, end);
            break;
        case ALNUM_DATE:
            result = normalizeAlnumDate(src, start, end);
            // Only date results get the prefix. A null parse result stays null rather than
            // becoming a bare prefix.
            if (result != null) {
				result = NORMALIZED_DATE_PREFIX + result;
			}
            break;
        case HAN_DATE:
            result = normalizeHanDate(src, start, end);
            if (result != null) {
				result = NORMALIZED_DATE_PREFIX + result;
			}            
            break;
        default:
            result = null;
        }
        return result;
    }

	/**
	 * normalizeNumber: Normalize the number like "百五十二" into "152"
	 */
    public final String normalizeNumber(CharacterIterator src, int start, int end) {
        return normalizer.normalize(src, start, end);
    }

	/**
	 * normalizeHanDate: Normalize the number like "昭和四十六年四月二十二日"
	                     into "1971-4-22"
	 */
    public final String normalizeHanDate(CharacterIterator src, int start, int end) {
        int oldIndex = src.getIndex();
        src.setIndex(start);
        StringBuilder result = new StringBuilder();
        String string = normalizer.normalize(src, start, end);

		try {
			String era = null;
			int era_year = 0;
			int year = 0;
			int i = 0;
			// If no era prefix matches, i ends equal to ERA.length and era_year stays 0, so the
			// year is used as written. Otherwise era_year becomes the table value minus one, so
			// era year n maps to ERA_YEAR + n - 1. For example, 昭和 with year 46 gives 1925 + 46 =
			// 1971.
			for (; i < ERA.length; i++) {
				era = ERA[i];
				if (string.startsWith(era)) {
					era_year = ERA_YEAR[i];
					era_year--;
					break;
				}
			}

			String str_year  = ZERO;
			String str_month = ZERO;
			String str_day   = ZERO;

			// l marks where the current field's text begins. It first skips the era prefix, and
			// each marker moves it past itself, so a field is the text between two markers.
			int l = 0;
			if (i != ERA.length) {
				l = era.length();
			}

			for (int j = l; j < string.length(); j++) {
				char ch = string.charAt(j);
				switch (ch) {
					// Day markers: the day is the non-whitespace text between the previous marker
					// and this one. Month and day text is copied as a string and never parsed.
					case '\uc77c':
					case '\u65e5':
					case '\u53f7':
						{
							str_day = getNonSpaceString(string.substring(l, j));
							l = j + 1;
						}
						break;

					// Each of these single characters carries a whole month, so the month is set
					// to the fixed number in its case and no preceding text is read.
					case '\u32ca':
						str_month = "11";
						l = j+1;
						break;
					case '\u32c7':
						str_month = "8";
						l = j+1;
						break;
					case '\u32c4':
						str_month = "5";
						l = j+1;
						break;
					case '\u32c9':
						str_month = "10";
						l = j+1;
						break;			
					case '\u32c6':
						str_month = "7";
						l = j+1;
						break;
					case '\u32c1':
						str_month = "2";
						l = j+1;
						break;
					case '\u32c0':
						str_month = "1";
						l = j+1;
						break;
					case '\u32cb':
						str_month = "12";
						l = j+1;
						break;
					case '\u32c3':
						str_month = "4";
						l = j+1;
						break;
					case '\u32c8':
						str_month = "9";
						l = j+1;
						break;
					case '\u32c5':
						str_month = "6";
						l = j+1;
						break;
					case '\u32c2':
						str_month = "3";
						l = j+1;
						break;
					case '\uc6d4':
					case '\u6708':
						{
							str_month = getNonSpaceString(string.substring(l, j));
							l = j + 1;
						}
						break;

					// Year markers: only the year is parsed as an integer, so a non-numeric year
					// throws NumberFormatException, which is caught below.
					case '\uB144':
					case '\u5E74':
						{
							String temp = getNonSpaceString(string.substring(l, j));
							if ("\u5143".equals(temp)) { // first year of the era
								str_year = Integer.toString(era_year + 1);
							} else {
								str_year = Integer.toString(era_year + Integer.parseInt(temp));
							}
							l = j + 1;
						}
						break;
				}
			}  // loop j

			src.setIndex(oldIndex);

			// Output is year-month-day whatever order the markers had. A later marker of the same
			// kind overwrites an earlier one.
			result.append(str_year).append(HYPHEN);
			result.append(str_month).append(HYPHEN);
			result.append(str_day);
			
			result.trimToSize();
		} catch (NumberFormatException e) {
			// On a non-numeric year the numeral-normalized text is returned instead of a date.
			src.setIndex(oldIndex);
			return string;
		}

		return result.toString();
    }

	/**
	 * normalizeAlnumDate: Normalize the number like "3/14/97" or "14/03/97"
	                       into a hyphen-separated form such as "97-3-14".
	                       The fields may be separated by '/', '.' or '-'.
	 */
    public final String normalizeAlnumDate(CharacterIterator src, int start, int end) {
        int oldIndex = src.getIndex();

        char zeracher[] = {'\'', '\u2019', '\u02bc'};    // ASCII apostrophe, right single quotation mark and modifier letter apostrophe
        // Records which field (0 to 2) held an apostrophe, with -1 meaning none. A marked field is
        // read as a two-digit year.
        int zeracher_index = -1;
        int field_index = 0;
        // Iterator positions of the first two separators. Their distances give the field lengths
        // used below to choose the field order.
        int first_sep_pos = 0;
        int second_sep_pos = 0;
        int thirdField = 0, secondField = 0, firstField = 0, value = 0;
        int i = start;
        src.setIndex(start);
        // Stops at end, at any character that is not a digit, apostrophe or separator, or once
        // three fields are closed. Any early stop leaves i below end, and the method returns null.
        while ((i < end) && (field_index < 3)) {
            char ch = src.current();
                boolean isMatch = false;
                for (int j = 0; j < zeracher.length; j++) {
                    if (zeracher[j] == ch) {
                        zeracher_index = field_index;
                        isMatch = true;
                        break;
                    }
                }

                if (isMatch == true) {
                } else if (('0' <= ch) && (ch <= '9')) { // ASCII
                    value = value * 10 + (ch - '0');
                } else if (('\uff10' <= ch) && (ch <= '\uff19')) { //Unicode Number(0-9)
                    value = value * 10 + (ch - '\uff10');
                } else if ((ch == '/') || (ch == '.') || (ch == '-') || (('\uff0d' <= ch) && (ch <= '\uff0f'))) { // handle any one of these as a delimiter!
                    if (field_index == 0) {
                        firstField = value;
                        first_sep_pos = i;
                    } else if (field_index == 1) {
                        secondField = value;
                        second_sep_pos = i;
                    }
                    value = 0;
                    field_index++;
                } else {
					break;
				}

            src.next();
            ++i;
        }

        if (i == end) {
            int first = 0;
            // Two-digit year rule: 29 or less means the 2000s, otherwise the 1900s. For example,
            // 97 gives 1997 and 05 gives 2005.
            if (zeracher_index == 0) {
                 first = (firstField <= 29 ? firstField + 2000 : firstField + 1900);
            } else if (zeracher_index == 2) {
                 first = (value <= 29 ? value + 2000 : value + 1900);
            } else {
                 // Without an apostrophe the last field is the year as written, with no century
                 // added. If the first field exceeds 31, or the separators fall in the tested
                 // layout, the first field is the year instead. zeracher_index then becomes 0, so
                 // 2005/11/2 gives 2005-11-2.
                 if ((firstField <= 31) && !(((first_sep_pos - start) >= 2) && ((second_sep_pos - first_sep_pos) == 1) &&
                              ((end - second_sep_pos) == 1))) {
                    if ((value <= 31) && !(((first_sep_pos - start) == 1) && ((second_sep_pos - first_sep_pos) == 1) && ((end - second_sep_pos) <= 2))) {
                        first = value;
                    } else {
                        first = value;
                    }
                 } else {
                    first = firstField;
                    zeracher_index = 0;
                 }
            }

            int second = 0, third = 0;
            // For year-first input the rest is month then day. Otherwise a second field above 12
            // must be the day, so 3/14/97 gives 97-3-14. When it is 12 or less, one-digit first
            // and second fields are read month-first (3/4/97 gives 97-3-4), and other layouts
            // day-first (14/03/97 gives 97-3-14).
            if (zeracher_index == 0) {
                second = secondField;
                third = value;
            } else {
                if (secondField <= 12) {
                    if (((first_sep_pos - start) == 1) && ((second_sep_pos - first_sep_pos) == 2)) {
                        second = firstField;
                        third = secondField;
                    } else {
                        second = secondField;
                        third = firstField;
                    }
                } else {
                    second = firstField;
                    third = secondField;
                }
            }

            src.setIndex(oldIndex);
            return first + HYPHEN + second + HYPHEN + third;
        } else {
            src.setIndex(oldIndex);
        }

        return null;
    }

	/**
	 * Removes every whitespace character, inside the text as well as at its ends.
	 */
	private String getNonSpaceString(String src) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < src.length(); i++) {
            char item = src.charAt(i);
            if (Character.isWhitespace(item))
                continue;
            result.append(item);
        }
        result.trimToSize();
        return result.toString();
    }
	
}
// end class HanNormalizer
