package com.obvilor.utils.commonutil;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

public class CollectionUtil {

	/*
	 *  return a hashcode for the argument byte array.
	 *  @param byteArray any byte array
	 */
	public static int getHashCode(byte[] byteArray) {

		int hashcode = 0;

		if (byteArray != null) {
			for(int i=0; i<byteArray.length; i++) {
				// XOR of the signed bytes, so the order of bytes does not matter and equal pairs
				// cancel: {1,2} and {2,1} hash alike, and {5,5} hashes to 0 like an empty or null
				// array.
				hashcode = hashcode ^ byteArray[i];
			}
		}

		return hashcode;

	} // end public static int getHashCode(byte[] byteArray)



	/*
	 *  return true if the two byte arrays are equivalent. If either of the array is null, return false.
	 *  @param leftArray any byte array
	 *  @param rightArray any byte array
	 */
	public static boolean compareArrays(byte[] leftArray, byte[] rightArray) {

		// Two null arrays are not equal here, so this is not symmetric with a null-tolerant
		// equals.
		if (leftArray == null || rightArray == null) {
			return false;
		}
		else {
			if (leftArray.length == rightArray.length) {
				if (leftArray == rightArray) {
					return true;
				}
				else {
					for(int i=0; i<leftArray.length; i++) {
						if (leftArray[i] != rightArray[i]) {
							return false;
						}
					}

					return true;
				}
			}
			else {
				return false;
			}
		}

	} // end public static boolean compareArrays(byte[] leftArray, byte[] rightArray)



	/*
	 * return a Vector object.
	 * @param inCollection a collection object.
	 * an empty Vector object if the collection parameter is null.
	 */
	public static Vector getVector(Collection inCollection) {

		if (inCollection == null) return new Vector();

		// A Vector argument is returned as the same object, not a copy, so changes to the result
		// change the caller's collection. Other collections are copied.
		if (inCollection instanceof Vector) {
			return (Vector) inCollection;
		}
		else {
			return new Vector(inCollection);
		}

	} // end getVector(...)



	/*
	 * get corresponding string value by using key==num (Integer);
	 * if no values are found, use key==dftNum (Integer);
	 * but if no values are found with key(s) is(are) given, return null.
	 */
	public static String getValueByKey(Map inMap, int num, int dftNum) {

		if (inMap == null) {
			System.err.println("Invalid map object!");
			return null;
		}

		// The keys must be Integer objects; a map keyed by Long or String never matches and gives
		// null.
		String str = (String) inMap.get(new Integer(num));

		if (str == null) str = (String) inMap.get(new Integer(dftNum));

		return str;

	} // end   public static String getValueByKey(Map inMap, int num, int dftNum)



	/*
	 * get corresponding Integer key value by using value==str (String);
	 * if no matching value is found (or the map is null), return dftNum.
	 */
	public static int getKeyByValue(Map inMap, String str, int dftNum) {

		if (inMap == null) {
			System.err.println("Invalid map object!");
			return dftNum;
		}

		// The keys are sorted first, so when several keys hold the same value the smallest key is
		// returned. Keys must be mutually comparable Integers; a null key makes the TreeSet throw.
		TreeSet keyset = new TreeSet(inMap.keySet());
		Iterator iter = keyset.iterator();

		Integer tmpInteger = null;

		while(iter != null && iter.hasNext()) {
			tmpInteger = (Integer) iter.next();
			if (tmpInteger != null) {
				// A null value stored under a key throws NullPointerException here, and so does a
				// null str when any key is present.
				if (((String)inMap.get(tmpInteger)).compareTo(str)==0)
					return tmpInteger.intValue();
			}
		}

		return dftNum;

	} // end   public static int getKeyByValue(Map inMap, String str, int dftNum)



	/*
	 * get a sorted collection of Integer key values from the given map,
	 * leaving out the key equal to excNum.
	 */
	public static Collection getKeyList(Map inMap, int excNum) {

		if (inMap == null) {
			System.err.println("Invalid map object!");
			return null;
		}

		TreeSet keyset = new TreeSet(inMap.keySet());
		Iterator iter = keyset.iterator();

		Integer tmpInteger = null;
		Vector retVector = new Vector();

		while(iter != null && iter.hasNext()) {
			tmpInteger = (Integer) iter.next();
			if (tmpInteger != null) {
				// The key equal to excNum is skipped; the result is always a new Vector in
				// ascending key order.
				if (tmpInteger.intValue() == excNum) continue;
				retVector.add(tmpInteger);
			}
		}

		return retVector;

	} // end   public static Collection getKeyList(Map inMap, int excNum)


	/*
	 * get a collection of the values of the given map, ordered by key,
	 * leaving out the value stored under the key equal to excNum.
	 */
	public static Collection getValueList(Map inMap, int excNum) {

		if (inMap == null) {
			System.err.println("Invalid map object!");
			return null;
		}

		Collection keyCollection = getKeyList(inMap, excNum);

		if (keyCollection != null) {

			Iterator iter = keyCollection.iterator();

			Integer num = null;
			Vector retVector = new Vector();

			while(iter != null && iter.hasNext()) {
				num = (Integer) iter.next();
				if (num != null) {
					// getKeyList has already removed excNum, so this check never skips anything.
					if (num.intValue() == excNum) continue;
					retVector.add(inMap.get(num));
				}
			}

			return retVector;

		} // end if (keyCollection != null) {

		return null;

	} // end   public static Collection getValueList(Map inMap, int excNum)



	/*
	 * return the count of specific char in the input string.
	 */
	public static int getCharCount(String inString, char keyChar) {

		int keyCount = 0;

		if (inString != null && inString.length()>0) {

			for(int i=0; i<inString.length(); i++) {
				if (inString.charAt(i) == keyChar) keyCount++;
			}

		}

		return keyCount;

	} // end public static int getCharCount(String inString, char keyChar)



	/*
	 * return a token from the input string, which is separated by
	 * input key chars.
	 */
	public static String getPiece(String inString, char keyChar, int pieceIndex) {

		// A null input is treated as empty, so the result is "" for null, empty, or a pieceIndex
		// below 1.
		StringBuffer tmpSB = new StringBuffer(inString == null ? "" : inString);
		StringBuffer retSB = new StringBuffer();

		if (inString != null && inString.length()>0 && pieceIndex>0) {

			// Each separator seen before the wanted piece lowers pieceIndex, so piece n starts
			// after the (n-1)th keyChar. For "10,20,30," with ',' and index 2, the buffer becomes
			// "20,30," and the piece is "20".
			while(pieceIndex>1 && tmpSB.length()>0) {
				if (tmpSB.charAt(0) == keyChar) pieceIndex--;
				tmpSB.deleteCharAt(0);
			}

			for(int i=0; i<tmpSB.length(); i++) {
				if (tmpSB.charAt(i) == keyChar) break;
				retSB.append(tmpSB.charAt(i));
			}

		}

		return retSB.toString();

	} // end public static String getPiece(String inString, char keyChar, int pieceIndex)


	/*
	 * get a linear list of integers separated with specific key chars.
	 * return a Collection of get values.
	 */
	public static Collection getIntListFromStr(String inString, char keyChar) {

		int keyCount = getCharCount(inString, keyChar);

		Vector retVector = new Vector();

	  	Integer tmpValueInteger = null;

	  	// Only pieces ending in keyChar are read, so text after the last separator is dropped:
	  	// "1,2,3" gives [1,2] and "1,2,3," gives [1,2,3]. This matches getStrFromIntList, which
	  	// writes a trailing separator after every value.
	  	for(int i=1; i<=keyCount; i++) {

			// getPiece rescans the string from the start on each call, so the whole parse is
			// quadratic in the length of the input.
			int tmpValue = CommonUtil.s2i(getPiece(inString, keyChar, i));

			tmpValueInteger = new Integer(tmpValue);

			retVector.add(tmpValueInteger);

		}

		return retVector;

	 } // end public static Collection getIntListFromStr(String inString, char keyChar)


	/*
	 * build a string of the integers in the list, each followed by the key char.
	 * @param inList a collection of list values.
	 * @param keyChar a char indicating the divider.
	 * return generated string.
	 */
	public static String getStrFromIntList(Collection inList, char keyChar) {

		StringBuffer retSB = new StringBuffer();
		Iterator iter = null;

		if (inList != null) {
			iter = inList.iterator();
			while(iter!=null && iter.hasNext()) {
				Object tmpObj = iter.next();
				if (tmpObj instanceof Integer) {
					// Elements that are not Integer, including null, are silently skipped.
					retSB.append(((Integer)tmpObj).intValue());
					retSB.append(keyChar);
				}
			}
		}

		return retSB.toString();

	 } // 	public static String getStrFromIntList(Collection inList, char keyChar)


	/*
	 * get a linear list of string objects separated with specific key chars.
	 * return a Collection of get values.
	 */
	public static Collection getStrListFromStr(String inString, char keyChar) {

		int keyCount = getCharCount(inString, keyChar);

		Vector retVector = new Vector();

	  	// As in getIntListFromStr, text after the last keyChar is not returned, and an empty piece
	  	// between two adjacent separators is added as "".
	  	for(int i=1; i<=keyCount; i++) {

			String tmpValue = getPiece(inString, keyChar, i);
			retVector.add(tmpValue);

		}

		return retVector;

	 } // end  public static Collection getStrListFromStr(String inString, char keyChar)


	/*
	 * build a string of the strings in the list, each followed by the key char.
	 * @param inList a collection of list values.
	 * @param keyChar a char indicating the divider.
	 * return generated string.
	 */
	public static String getStrFromStrList(Collection inList, char keyChar) {

		StringBuffer retSB = new StringBuffer();
		Iterator iter = null;

		if (inList != null) {
			iter = inList.iterator();
			while(iter!=null && iter.hasNext()) {
				Object tmpObj = iter.next();
				// Elements that are not String, including null, are silently skipped, and each
				// String is followed by keyChar.
				if (tmpObj instanceof String) {
					retSB.append((String)tmpObj);
					retSB.append(keyChar);
				}
			}
		}

		return retSB.toString();

	 } // public static String getStrFromStrList(Collection inList, char keyChar)


}
