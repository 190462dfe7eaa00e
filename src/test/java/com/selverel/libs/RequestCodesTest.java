package com.selverel.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;

import org.junit.Test;

public class RequestCodesTest {

	@Test
	public void sameKeysSameCodeOtherKeysOtherCodesAllUnder16Bits() {
		HashSet<Integer> codes = new HashSet<Integer>();
		Object[][] keys = {
			{ new StringBuilder(), 0 }, { new StringBuilder(), 1 }, { "x" }, { String.class, "x" },
			{ String.class, new StringBuilder(), "x" }, { Integer.class, 1 }, { Integer.class, 2 }
		};
		for (Object[] key : keys) {
			int code = RequestCodes.nextCode(key);
			assertTrue(code > 0 && code < 0x10000);
			codes.add(code);
		}
		assertEquals(keys.length, codes.size());

		// an object counts by its class: a new instance gets the code back
		assertEquals(RequestCodes.nextCode(new StringBuilder(), 0), RequestCodes.nextCode(new StringBuilder(), 0));
		assertNotEquals(RequestCodes.nextCode(new StringBuilder(), 0), RequestCodes.nextCode(new StringBuilder(), 1));
	}
}
