package com.obvilor.utils.commonutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;

public class CollectionUtilTest
{

	@Test
	public void byteArrayHashAndCompare()
	{
		assertEquals(CollectionUtil.getHashCode(new byte[] { 1, 2 }), CollectionUtil.getHashCode(new byte[] { 2, 1 }));
		assertEquals(0, CollectionUtil.getHashCode(new byte[] { 5, 5 }));
		assertEquals(0, CollectionUtil.getHashCode(null));
		assertTrue(CollectionUtil.compareArrays(new byte[] { 1, 2 }, new byte[] { 1, 2 }));
		assertFalse(CollectionUtil.compareArrays(new byte[] { 1, 2 }, new byte[] { 1, 3 }));
		assertFalse(CollectionUtil.compareArrays(new byte[] { 1 }, new byte[] { 1, 2 }));
		assertFalse(CollectionUtil.compareArrays(null, null));
	}

	@Test
	public void vectorIsSharedOnlyWhenGivenAVector()
	{
		Vector v = new Vector(Arrays.asList("a"));
		assertSame(v, CollectionUtil.getVector(v));
		assertNotSame(v, CollectionUtil.getVector(Arrays.asList("a")));
		assertEquals(v, CollectionUtil.getVector(Arrays.asList("a")));
		assertTrue(CollectionUtil.getVector(null).isEmpty());
	}

	@Test
	public void mapLookupsByKeyAndByValue()
	{
		Map map = new HashMap();
		map.put(3, "c");
		map.put(1, "a");
		map.put(2, "c");
		assertEquals("a", CollectionUtil.getValueByKey(map, 1, 3));
		assertEquals("c", CollectionUtil.getValueByKey(map, 9, 3));
		assertNull(CollectionUtil.getValueByKey(map, 9, 8));
		assertEquals(2, CollectionUtil.getKeyByValue(map, "c", -1));
		assertEquals(-1, CollectionUtil.getKeyByValue(map, "z", -1));
		assertEquals(Arrays.asList(1, 3), CollectionUtil.getKeyList(map, 2));
		assertEquals(Arrays.asList("a", "c"), CollectionUtil.getValueList(map, 2));
		assertNull(CollectionUtil.getKeyList(null, 0));
	}

	@Test
	public void piecesAndSeparatedLists()
	{
		assertEquals("20", CollectionUtil.getPiece("10,20,30,", ',', 2));
		assertEquals("", CollectionUtil.getPiece("10,20", ',', 0));
		assertEquals(Arrays.asList(1, 2), CollectionUtil.getIntListFromStr("1,2,3", ','));
		assertEquals("1;2;", CollectionUtil.getStrFromIntList(Arrays.asList(1, "x", null, 2), ';'));
		assertEquals(Arrays.asList(4, 5), CollectionUtil.getIntListFromStr(
				CollectionUtil.getStrFromIntList(Arrays.asList(4, 5), ','), ','));
		assertEquals(Arrays.asList("a", "", "b"), CollectionUtil.getStrListFromStr("a,,b,c", ','));
		assertEquals("a,b,", CollectionUtil.getStrFromStrList(Arrays.asList("a", 1, "b"), ','));
		assertEquals(2, CollectionUtil.getCharCount("a,b,", ','));
	}
}
