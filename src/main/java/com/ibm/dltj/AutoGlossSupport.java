package com.ibm.dltj;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class AutoGlossSupport {
	  static String getCopyright() {
	    return "\n\n(C) Copyright Sample Lexica Ltd. 2003, 2009.\n\n";
	  }

	  private AutoGlossSupport() {

	  }

	  // Hash Code Calculation
	  static public int getHashCode(List value) {
	    // Starts at 17 and folds each element as 37 * result + hash, so order matters; a null list
	    // hashes to 17, while an empty list also gives 17.
	    int result = 17;
	    if (value == null) {
	      return result;
	    }
	    Iterator iterator = value.iterator();
	    while (iterator.hasNext()) {
	      // Overflow wraps silently as int arithmetic; a null element throws NullPointerException.
	      result = (37 * result) + iterator.next().hashCode();
	    }
	    return result;
	  }

	  // Restore StringTypeList
	  static public void readStringList(DataInputStream inputStream, List value) throws IOException {
	    // The list is cleared first, so its old content is lost even if reading then fails part
	    // way.
	    value.clear();
	    // Each list is stored as an int count followed by that many elements; a negative count
	    // reads nothing.
	    int listLength = inputStream.readInt();
	    while (listLength-- > 0) {
	      value.add(inputStream.readUTF());
	    }
	  }

	  // Stores StringTypeList
	  static public void writeStringList(DataOutputStream outputStream, List value) throws IOException {
	    outputStream.writeInt(value.size());
	    Iterator iterator = value.iterator();
	    while (iterator.hasNext()) {
	      String element = (String) iterator.next();
	      // Every element must be a String; writeUTF limits each encoded string to 65535 bytes.
	      outputStream.writeUTF(element);
	    }
	  }

	  // Restore BooleanTypeList
	  static public void readBooleanList(DataInputStream inputStream, List value) throws IOException {
	    value.clear();
	    int listLength = inputStream.readInt();
	    while (listLength-- > 0) {
	      value.add(readBoolean(inputStream));
	    }
	  }

	  // Store BooleanTypeList
	  static public void writeBooleanList(DataOutputStream outputStream, List value) throws IOException {
	    outputStream.writeInt(value.size());
	    Iterator iterator = value.iterator();
	    while (iterator.hasNext()) {
	      // Elements must be non-null Booleans, or unboxing throws.
	      boolean element = ((Boolean) iterator.next());
	      outputStream.writeBoolean(element);
	    }
	  }

	  // Restore Byte List
	  static public void readByteList(DataInputStream inputStream, List value) throws IOException {
	    value.clear();
	    int listLength = inputStream.readInt();
	    while (listLength-- > 0) {
	      value.add(new Byte((byte) inputStream.readByte()));
	    }
	  }

	  // Store ByteList
	  static public void writeByteList(DataOutputStream outputStream, List value) throws IOException {
	    outputStream.writeInt(value.size());
	    Iterator iterator = value.iterator();
	    while (iterator.hasNext()) {
	      byte element = ((Byte) iterator.next()).byteValue();
	      outputStream.writeByte(element);
	    }
	  }

	  // Restore Integer List
	  static public void readIntegerList(DataInputStream inputStream, List value) throws IOException {
	    value.clear();
	    int listLength = inputStream.readInt();
	    while (listLength-- > 0) {
	      value.add(new Integer(inputStream.readInt()));
	    }
	  }

	  // Store IntegerList
	  static public void writeIntegerList(DataOutputStream outputStream, List value) throws IOException {
	    outputStream.writeInt(value.size());
	    Iterator iterator = value.iterator();
	    while (iterator.hasNext()) {
	      int element = ((Integer) iterator.next()).intValue();
	      outputStream.writeInt(element);
	    }
	  }

	  // Restore Short List
	  static public void readShortList(DataInputStream inputStream, List value) throws IOException {
	    value.clear();
	    int listLength = inputStream.readInt();
	    while (listLength-- > 0) {
	      value.add(new Short((short) inputStream.readShort()));
	    }
	  }

	  // Store ShortList
	  static public void writeShortList(DataOutputStream outputStream, List value) throws IOException {
	    outputStream.writeInt(value.size());
	    Iterator iterator = value.iterator();
	    while (iterator.hasNext()) {
	      short element = ((Short) iterator.next()).shortValue();
	      outputStream.writeShort(element);
	    }
	  }

	  // Compare Lists
	  static public int compareList(List one, List two) {
	    // Shorter lists sort first regardless of content; only lists of equal size are compared
	    // element by element.
	    if (one.size() != two.size()) {
	      return one.size() - two.size();
	    }
	    Iterator iteratorOne = one.iterator();
	    Iterator iteratorTwo = two.iterator();

	    while (iteratorOne.hasNext()) {
	      // Elements must be mutually Comparable and non-null.
	      Comparable oneObject = (Comparable) iteratorOne.next();
	      Comparable twoObject = (Comparable) iteratorTwo.next();
	      int compareResult = oneObject.compareTo(twoObject);
	      if (compareResult != 0) {
	        return compareResult;
	      }
	    }
	    return 0;
	  }

	  // Compare Booleans
	  static public int compareBoolean(Boolean one, Boolean two) {
	    if (one.equals(two)) {
	      return 0;
	    }
	    // false sorts before true; a null first argument throws on equals.
	    if (one == false) {
	      return -1;
	    }
	    return 1;
	  }

	  /**
	   * Reads String Object from the given <code>inputStream</code>.
	   * 
	   * @param inputStream
	   * @throws IOException
	   */
	  static public String readString(DataInputStream inputStream) throws IOException {
	    return inputStream.readUTF();
	  }

	  /**
	   * Writes String Object to the given <code>outputStream</code>.
	   * 
	   * @param outputStream
	   * @param value
	   * @throws IOException
	   */
	  static public void writeString(DataOutputStream outputStream, String value) throws IOException {
	    outputStream.writeUTF(value);
	  }

	  /**
	   * Reads Boolean Object from the given <code>inputStream</code>.
	   * 
	   * @param inputStream
	   * @throws IOException
	   */
	  static public Boolean readBoolean(DataInputStream inputStream) throws IOException {
	    return (inputStream.readBoolean()) ? Boolean.TRUE : Boolean.FALSE;
	  }

	  /**
	   * Writes Boolean Object to the given <code>outputStream</code>.
	   * 
	   * @param outputStream
	   * @param value
	   * @throws IOException
	   */
	  static public void writeBoolean(DataOutputStream outputStream, Boolean value) throws IOException {
	    outputStream.writeBoolean(value.booleanValue());
	  }

	  /**
	   * Reads Byte Object from the given <code>inputStream</code>.
	   * 
	   * @param inputStream
	   * @throws IOException
	   */
	  static public Byte readByte(DataInputStream inputStream) throws IOException {
	    return new Byte(inputStream.readByte());
	  }

	  /**
	   * Writes Byte Object to the given <code>outputStream</code>.
	   * 
	   * @param outputStream
	   * @param value
	   * @throws IOException
	   */
	  static public void writeByte(DataOutputStream outputStream, Byte value) throws IOException {
	    outputStream.writeByte(value.byteValue());
	  }

	  /**
	   * Reads Integer Object from the given <code>inputStream</code>.
	   * 
	   * @param inputStream
	   * @throws IOException
	   */
	  static public Integer readInteger(DataInputStream inputStream) throws IOException {
	    return new Integer(inputStream.readInt());
	  }

	  /**
	   * Writes Integer Object to the given <code>outputStream</code>.
	   * 
	   * @param outputStream
	   * @param value
	   * @throws IOException
	   */
	  static public void writeInteger(DataOutputStream outputStream, Integer value) throws IOException {
	    outputStream.writeInt(value.intValue());
	  }

	  /**
	   * Reads Short Object from the given <code>inputStream</code>.
	   * 
	   * @param inputStream
	   * @throws IOException
	   */
	  static public Short readShort(DataInputStream inputStream) throws IOException {
	    return new Short(inputStream.readShort());
	  }

	  /**
	   * Writes Short Object to the given <code>outputStream</code>.
	   * 
	   * @param outputStream
	   * @param value
	   * @throws IOException
	   */
	  static public void writeShort(DataOutputStream outputStream, Short value) throws IOException {
	    outputStream.writeShort(value.shortValue());
	  }

	  /**
	   * Reads Long Object from the given <code>inputStream</code>.
	   * 
	   * @param inputStream
	   * @throws IOException
	   */
	  static public Long readLong(DataInputStream inputStream) throws IOException {
	    return new Long(inputStream.readLong());
	  }

	  /**
	   * Writes Long Object to the given <code>outputStream</code>.
	   * 
	   * @param outputStream
	   * @param value
	   * @throws IOException
	   */
	  static public void writeLong(DataOutputStream outputStream, Long value) throws IOException {
	    outputStream.writeLong(value.longValue());
	  }

	  /**
	   * Reads Float Object from the given <code>inputStream</code>.
	   * 
	   * @param inputStream
	   * @throws IOException
	   */
	  static public Float readFloat(DataInputStream inputStream) throws IOException {
	    return new Float(inputStream.readFloat());
	  }

	  /**
	   * Writes Float Object to the given <code>outputStream</code>.
	   * 
	   * @param outputStream
	   * @param value
	   * @throws IOException
	   */
	  static public void writeFloat(DataOutputStream outputStream, Float value) throws IOException {
	    outputStream.writeFloat(value.floatValue());
	  }

	  /**
	   * Reads Double Object from the given <code>inputStream</code>.
	   * 
	   * @param inputStream
	   * @throws IOException
	   */
	  static public Double readDouble(DataInputStream inputStream) throws IOException {
	    return new Double(inputStream.readDouble());
	  }

	  /**
	   * Writes Double Object to the given <code>outputStream</code>.
	   * 
	   * @param outputStream
	   * @param value
	   * @throws IOException
	   */
	  static public void writeDouble(DataOutputStream outputStream, Double value) throws IOException {
	    outputStream.writeDouble(value.doubleValue());
	  }
	}
