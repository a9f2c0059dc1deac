/*
 * Checks that FileCache keeps persisted entries across instances but not memory-only ones, and
 * which numbers checkPhoneNumber accepts. The cached value is a real HomeResult fetched through
 * ProtocolTest.call.
 */
package com.jaldevex.shimujiajumenh.utils;

import static org.junit.Assert.*;

import com.jaldevex.shimujiajumenh.AppTestBase;
import com.jaldevex.shimujiajumenh.WiseSiteApplication;
import com.jaldevex.shimujiajumenh.protocol.ProtocolTest;
import com.jaldevex.shimujiajumenh.protocol.action.HomeAction;
import com.jaldevex.shimujiajumenh.protocol.base.SoapAction.ACTION_TYPE;
import com.jaldevex.shimujiajumenh.protocol.result.HomeResult;

import org.junit.Test;

public class UtilTest extends AppTestBase {

	@Test
	public void fileCacheSurvivesANewInstance() {
		HomeResult home = ProtocolTest.call(new HomeAction(ACTION_TYPE.ACTION_COMMON, "gettype"));
		FileCache before = new FileCache(WiseSiteApplication.getContext());
		before.put("HomeAction", home, true);
		before.put("memoryOnly", "x", false);
		// A second instance on the same context can only see what the first one wrote out.
		FileCache after = new FileCache(WiseSiteApplication.getContext());
		HomeResult back = (HomeResult) after.get("HomeAction");
		// A different object with the same content shows the entry was read back, not shared in
		// memory.
		assertNotSame(home, back);
		assertEquals("卧室家具", back.getSupplyDemand().getMenus().get(1).getTitle());
		assertNull(after.get("memoryOnly"));
		assertNull(after.get("missing"));
	}

	@Test
	public void checkPhoneNumberAcceptsMainlandMobilesOnly() {
		for (String ok : new String[] { "13800138000", "15912345678", "19900001111" }) {
			assertTrue(ok, Util.checkPhoneNumber(ok));
		}
		// These are rejected for: null, empty, a second digit of 2, ten or twelve digits, a first
		// digit other than 1, a letter, and a country-code prefix.
		for (String bad : new String[] { null, "", "12800138000", "1380013800", "138001380001", "23800138000",
				"1380013800a", "+8613800138000" }) {
			assertFalse(bad, Util.checkPhoneNumber(bad));
		}
	}
}
