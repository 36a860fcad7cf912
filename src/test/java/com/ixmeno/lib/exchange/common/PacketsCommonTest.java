/*
 * Checks that PacketsCommon.getMessage returns the entry at a zero-based index of the packet's
 * messages array, and returns null past the end and for text that is not JSON.
 */
package com.ixmeno.lib.exchange.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sytedor.widcst.AppTestBase;

import org.junit.Test;

public class PacketsCommonTest extends AppTestBase {

	@Test
	public void getMessageGivesTheNthOrNull() throws Exception {
		String sPacket = "{\"messages\":[{\"a\":\"one\"},{\"a\":\"two\"}]}";
		assertEquals("two", PacketsCommon.getMessage(sPacket, 1).getString("a"));
		assertNull(PacketsCommon.getMessage(sPacket, 2));
		assertNull(PacketsCommon.getMessage("not json", 0));
	}
}
