/*
 * Drives the address list and the add/edit address form against the local portal server. It covers
 * adding an address, phone validation, editing with the area spinners filled from cache while the
 * server is down, and deleting. Two further cases leave area data missing: no area list at all,
 * and a city with no districts. The static helpers read and fill the form. save() presses save,
 * returns the form's result code to the list by hand through the list's shadow, and then waits for
 * the reloaded rows.
 */
package com.jaldevex.shimujiajumenh.buy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.view.ecommerce.AddShoppingAdressActivity;
import com.jaldevex.shimujiajumenh.view.ecommerce.AddressActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import portal.server.PortalServer;

public class AddressTest extends BuyBase {

	/**
	 * Returns the spinner's selected item, or null when the spinner holds no entries; the tests
	 * compare it with area names or with null.
	 */
	static Object picked(AddShoppingAdressActivity a, int id) {
		return ((Spinner) a.findViewById(id)).getSelectedItem();
	}

	static void type(AddShoppingAdressActivity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Saves the form and hands its result back to the list, which reloads. */
	static ListView save(AddressActivity list, Intent req, AddShoppingAdressActivity a, int rows) {
		a.findViewById(R.id.btn_buy).performClick();
		await("saved", a::isFinishing);
		// The request intent must be the one peeked when the list started the form, so
		// receiveResult matches this request; only the result code is passed back, with no data.
		shadowOf(list).receiveResult(req, shadowOf(a).getResultCode(), null);
		// rows is the number of addresses expected after the reload, for example 2 after adding to
		// the one seeded address.
		return rows(list, R.id.lv_addaddress, rows);
	}

	@Test
	public void addressesListAddEditDeleteWithCachedAreaSpinners() throws Exception {
		login();
		AddressActivity list = open(AddressActivity.class, null);
		// One address comes from the server's seed data; its row shows name, phone, street and the
		// joined province, city and district.
		ListView lv = rows(list, R.id.lv_addaddress, 1);
		assertTrue(texts(lv).containsAll(List.of("张晓明", "13800138000", "科技园南区深南大道9988号A座1201", "广东省深圳市南山区")));

		list.findViewById(R.id.title_collect).performClick();
		Intent req = shadowOf(list).peekNextStartedActivityForResult().intent;
		AddShoppingAdressActivity add = follow(list, AddShoppingAdressActivity.class);
		// The form starts on the first province and its first city, so that city's first district
		// appears once the area list has loaded.
		await("areas", () -> "荔湾区".equals(picked(add, R.id.spinner_district)));
		((Spinner) add.findViewById(R.id.spinner_province)).setSelection(1);
		// Choosing province 1 on the line before refills the city and district spinners down to
		// that province's first district; district 2 is picked next.
		await("cities", () -> "东城区".equals(picked(add, R.id.spinner_district)));
		((Spinner) add.findViewById(R.id.spinner_district)).setSelection(2);
		type(add, R.id.receiver_name, "李四");
		// Ten digits: the save is refused with the invalid-phone toast and the form stays open.
		type(add, R.id.receiver_phonenumber, "1380013800");
		type(add, R.id.receiver_address, "中关村大街1号");
		add.findViewById(R.id.btn_buy).performClick();
		assertEquals("手机号码不合法", toast());
		assertFalse(add.isFinishing());
		type(add, R.id.receiver_phonenumber, "13900139000");
		lv = save(list, req, add, 2);
		// The new address is the second row, and its area text is province, city and district
		// joined without separators.
		assertTrue(texts(lv.getChildAt(1)).containsAll(List.of("李四", "13900139000", "北京市北京市海淀区")));

		// the area list is not asked for again: the edit form fills its spinners with the server down
		server.stop();
		// The edit button on row 0 opens the same form for result, filled from the seeded address.
		lv.getChildAt(0).findViewById(R.id.btn_addressmanager).performClick();
		req = shadowOf(list).peekNextStartedActivityForResult().intent;
		AddShoppingAdressActivity edit = follow(list, AddShoppingAdressActivity.class);
		await("cached areas", () -> "南山区".equals(picked(edit, R.id.spinner_district)));
		assertEquals("深圳市", picked(edit, R.id.spinner_city));
		assertEquals("张晓明", ((EditText) edit.findViewById(R.id.receiver_name)).getText().toString());
		// The server is started again before saving, because the save itself still needs it.
		server = PortalServer.start(PortalServer.DEFAULT_PORT);
		((Spinner) edit.findViewById(R.id.spinner_district)).setSelection(1);
		type(edit, R.id.receiver_address, "福田中心区1号");
		lv = save(list, req, edit, 1);
		assertTrue(texts(lv).containsAll(List.of("张晓明", "福田中心区1号", "广东省深圳市福田区")));

		// The long press asks for confirmation; the list must still be open while the dialog
		// waits.
		longPress(lv, 0);
		assertFalse(list.isFinishing());
		answer(AlertDialog.BUTTON_POSITIVE);
		rows(list, R.id.lv_addaddress, 0);
		assertEquals("删除成功", toast());
	}

	/**
	 * Fills a valid name, phone and street and presses save, leaving the area spinners as they
	 * are.
	 */
	static void fill(AddShoppingAdressActivity a) {
		type(a, R.id.receiver_name, "李四");
		type(a, R.id.receiver_phonenumber, "13900139000");
		type(a, R.id.receiver_address, "中关村大街1号");
		a.findViewById(R.id.btn_buy).performClick();
	}

	@Test
	public void saveWithoutAreaDataAsksForTheArea() {
		login();
		server.stop();
		AddShoppingAdressActivity add = open(AddShoppingAdressActivity.class, null);
		// The stopped server makes the area request fail; waiting until the latest dialog is no
		// longer showing lets that failure be handled before the form is filled.
		await("area request failed", () -> !ShadowDialog.getLatestDialog().isShowing());
		fill(add);
		// With no area data the spinners are empty, so the form refuses to save and stays open.
		assertEquals("请选择所在地区", toast());
		assertFalse(add.isFinishing());
	}

	@Test
	public void aCityWithoutDistrictsKeepsNoEarlierDistrict() throws Exception {
		// Reads the server's seed data so that one city can be stripped of its districts before
		// the server restarts on the changed copy.
		JSONObject seed = new JSONObject(new String(PortalServer.class.getResourceAsStream("/seed.json").readAllBytes(), StandardCharsets.UTF_8));
		// The path areas[0].sub[2] is the third city of the first province; removing its sub list
		// leaves that city with no districts.
		seed.getJSONArray("areas").getJSONObject(0).getJSONArray("sub").getJSONObject(2).remove("sub"); // 东莞市
		server.stop();
		server = PortalServer.start(PortalServer.DEFAULT_PORT, new ByteArrayInputStream(seed.toString().getBytes(StandardCharsets.UTF_8)));
		login();
		AddShoppingAdressActivity add = open(AddShoppingAdressActivity.class, null);
		await("areas", () -> "荔湾区".equals(picked(add, R.id.spinner_district)));
		((Spinner) add.findViewById(R.id.spinner_city)).setSelection(2);
		// Picking that city must clear the district spinner rather than keep the first city's
		// district, so the selection becomes null.
		await("no districts", () -> picked(add, R.id.spinner_district) == null);
		fill(add);
		// Waits for the server's reply toast, which starts with the save prefix, then checks that
		// it is the refusal.
		await("reply", () -> toast().startsWith("保存"));
		assertEquals("保存失败：请选择所在地区", toast()); // the server wants three levels
	}
}
