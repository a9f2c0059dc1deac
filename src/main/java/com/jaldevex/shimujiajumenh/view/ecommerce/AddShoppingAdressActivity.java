/*
 * Form for creating or editing a shopping address: receiver name, phone, postcode and street text,
 * plus a province, city and district picked from three chained spinners. Area data is a JSON array
 * of provinces, each with a "sub" array of cities that may hold their own "sub" array of
 * districts. It comes from a SharedPreferences cache or from the "getChinaArea" request, is parsed
 * into provinceList, and UIhandler then builds the spinners. The selection listeners assemble one
 * nested JSONObject that is sent as the address string. Saving needs a logged-in user and posts
 * its outcome to handler, which reports it and closes the form on success.
 */
package com.jaldevex.shimujiajumenh.view.ecommerce;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.object.CityObject;
import com.jaldevex.shimujiajumenh.object.ProvinceObject;
import com.jaldevex.shimujiajumenh.object.RegionalObject;
import com.jaldevex.shimujiajumenh.protocol.action.RequestAction;
import com.jaldevex.shimujiajumenh.protocol.base.ProtocolManager;
import com.jaldevex.shimujiajumenh.protocol.base.SoapAction;
import com.jaldevex.shimujiajumenh.protocol.result.LoginResult;
import com.jaldevex.shimujiajumenh.protocol.task.ShoppingAddressTask;
import com.jaldevex.shimujiajumenh.utils.DataCache;
import com.jaldevex.shimujiajumenh.utils.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddShoppingAdressActivity extends Activity {

	private ImageButton imgbtn_back;
	private ProgressDialog mProgressDialog;
	private Button imv_save;
	private EditText et_adress;
	private EditText et_userName;
	private EditText et_phoneNumber;
	private EditText et_postcode;
	private Spinner spinner_province;
	private Spinner spinner_city;
	private Spinner spinner_regional;
	private String province;
	/**
	 * Shares the value 100 with SAVE_SUCESS without clashing, since each is only handled by its
	 * own Handler.
	 */
	private final int UPDATE_SPINNER = 100;
	private final String ADDRESSFILE = "addressfile";
	private final String addAddressActionStr = "setShoppingAddress";
	private final String updateAddressActionStr = "updateShoppingAddress";
	private final int SAVE_SUCESS = 100;
	private final int SAVE_FAILE = 101;
	private JSONArray adressArray;
	private ArrayList<ProvinceObject> provinceList;
	private ArrayList<CityObject> cityList;
	private ArrayList<RegionalObject> reigonalList;
	/**
	 * Root of the nested address, shaped as {name, id, sub: {name, id, sub: {name, id}}}. It stays
	 * null until the spinners are built, and saveAddress relies on that null check.
	 */
	private JSONObject receiveProvinceAddress;
	private JSONObject receiveCityAddress;
	private JSONObject receiveRegionalAddress;
	/**
	 * Set from the "isupdate" extra; it picks the update action and turns on preselection of the
	 * intent's province, city and district.
	 */
	private boolean isUpdate = false;
	/**
	 * Null when the intent carries no "addressId", and it is passed to the task as it is.
	 */
	private String addressid ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addaddress);
		findViews();
		// Must run before initAddressInfo, because building the spinners reads isUpdate and the
		// edit-mode extras.
		initViews();
		setViewEvent();
		initAddressInfo();
	}

	private void findViews() {
		imv_save = (Button) findViewById(R.id.btn_buy);
		et_adress = (EditText) findViewById(R.id.receiver_address);
		et_userName = (EditText) findViewById(R.id.receiver_name);
		et_phoneNumber = (EditText) findViewById(R.id.receiver_phonenumber);
		et_postcode = (EditText) findViewById(R.id.receiver_postcode);
		spinner_province = (Spinner) findViewById(R.id.spinner_province);
		spinner_city = (Spinner) findViewById(R.id.spinner_city);
		spinner_regional = (Spinner) findViewById(R.id.spinner_district);
		imgbtn_back = (ImageButton) findViewById(R.id.ec_back);
		((TextView)findViewById(R.id.ec_title)).setText("新增收货信息");
	}

	private void initViews() {
		findViewById(R.id.title_share).setVisibility(View.GONE);
		findViewById(R.id.title_comment).setVisibility(View.GONE);
		findViewById(R.id.title_share).setVisibility(View.GONE);
		findViewById(R.id.title_collect).setVisibility(View.GONE);
		Intent dataIntent = getIntent();
		isUpdate = dataIntent.getBooleanExtra("isupdate", false);
		addressid = dataIntent.getStringExtra("addressId");
		if (isUpdate) {
			et_adress.setText(dataIntent.getStringExtra("addressdetail"));
			et_userName.setText(dataIntent.getStringExtra("name"));
			et_phoneNumber.setText(dataIntent.getStringExtra("phonenumber"));
			et_postcode.setText(dataIntent.getStringExtra("postcode"));
		}
	}

	/**
	 * Uses the cached area data if present, otherwise requests it from the server.
	 */
	private void initAddressInfo() {
		SharedPreferences pref = this.getSharedPreferences(ADDRESSFILE, this.MODE_PRIVATE);
		String addressInfo = pref.getString("addressinfo", "");
		// The empty default stands for "nothing cached yet", which triggers the network request.
		if (addressInfo.equals("")) {
			RequsetAddressChoose();
		} else {
			parseAddressInfo(addressInfo);
		}

	}

	private void setViewEvent() {

		imv_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isUpdate){
					saveAddress(updateAddressActionStr);
				}else{
					saveAddress(addAddressActionStr);
				}
			}
		});

		imgbtn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void saveAddress(String actionStr) {
		// The login result is looked up in DataCache under "isLogined". Without it the user is
		// sent to the login screen and this form is closed, so the typed input is lost.
		LoginResult lr = (LoginResult) DataCache.getInstance().get("isLogined");
		if (lr == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			this.finish();
		} else {
			if (!Util.checkPhoneNumber(et_phoneNumber.getText().toString().trim())) {
				Toast.makeText(this, "手机号码不合法", Toast.LENGTH_SHORT).show();
			}else if (this.receiveProvinceAddress == null) {
				// The area data never arrived, so no spinner was built and nothing is selected.
				Toast.makeText(this, "请选择所在地区", Toast.LENGTH_SHORT).show();
			}else {
				// The assembled JSON is sent as a string, alongside the separate street-detail
				// text.
				String addressJson = this.receiveProvinceAddress.toString();
				String addressDetail = et_adress.getText().toString();
				String addressUserName = et_userName.getText().toString();
				String addressPhoneNumber = et_phoneNumber.getText().toString();
				String addressPostCode = et_postcode.getText().toString();
				// The task gets the action name, so the same setup serves both adding and updating
				// an address.
				ShoppingAddressTask addressTask = new ShoppingAddressTask(AddShoppingAdressActivity.this, saveAddressActionListener, actionStr);
				addressTask.setPersonId(String.valueOf(lr.id));
				addressTask.setDetailAddress(addressDetail);
				addressTask.setAddress(addressJson);
				addressTask.setId(addressid);
				addressTask.setUserName(addressUserName);
				addressTask.setPhoneNumber(addressPhoneNumber);
				addressTask.setPostCode(addressPostCode);
				addressTask.execute("");
			}
		}
	}

	/**
	 * Requests the area data, caches it and fills the spinners.
	 */
	private void RequsetAddressChoose() {
		// The dialog is created once and only re-shown on later calls.
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, null, getString(R.string.loading));
		} else if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		RequestAction action = new RequestAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "getChinaArea");
		action.setActionListener(new SoapAction.ActionListener<String>() {
			@Override
			public void onSucceed(String result) {
				// The raw response is cached only once it parses as an array, so a bad response is
				// asked for again next time.
				SharedPreferences pref = getSharedPreferences(ADDRESSFILE, AddShoppingAdressActivity.this.MODE_PRIVATE);
				parseAddressInfo(result);
				if (adressArray != null) {
					pref.edit().putString("addressinfo", result).commit();
				}
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}

			@Override
			public void onError(int resultCode) {

				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				Toast.makeText(AddShoppingAdressActivity.this, R.string.connection_timeout, Toast.LENGTH_LONG).show();
			}
		});
		ProtocolManager.getProtocolManager().submitAction(action);
	}

	private void parseAddressInfo(String result) {
		try {
			// Text that is not a JSON array throws here, leaving adressArray and provinceList
			// null. That blocks caching in onSucceed and the spinner message in finally.
			adressArray = new JSONArray(result);
			provinceList = new ArrayList<ProvinceObject>();
			// Every province needs "id" and "name"; a missing key throws and ends the loop with
			// the provinces read so far.
			for (int nprovince = 0; nprovince < adressArray.length(); nprovince++) {
				ProvinceObject provinceddto = new ProvinceObject();
				provinceddto.setProvince_id(adressArray.getJSONObject(nprovince).getString("id"));
				provinceddto.setProvince_text(adressArray.getJSONObject(nprovince).getString("name"));
				provinceList.add(provinceddto);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Sent from finally, so the spinners are built even when parsing stops early, using
			// whatever provinces were read by then; text that is no array at all builds none.
			if (provinceList != null) {
				UIhandler.sendEmptyMessage(UPDATE_SPINNER);
			}
		}
	}

	private void updateSpinner() {
		// Fresh objects on every rebuild, so choices made earlier do not carry over.
		receiveProvinceAddress = new JSONObject();
		receiveCityAddress = new JSONObject();
		receiveRegionalAddress = new JSONObject();
		// A Spinner reports its first selection after layout, so the listener set just below still
		// receives position 0, or the preset index. That event starts the chain: the province
		// builds the cities, and the city builds the districts.
		updateProvinceSpinner();
		spinner_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Called first because it sets the province field that the next line stores as the
				// name.
				updateCitySpinner(position);
				setJsonProvinceAddress("name", province);
				setJsonProvinceAddress("id", provinceList.get(position).getProvince_id());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		spinner_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Builds the districts from the province field stored by the last province
				// selection.
				updateRegionalSpinner(position);
				setJsonCityAddress("name", cityList.get(position).getCity_text());
				setJsonCityAddress("id", cityList.get(position).getCity_id());
				// A city without districts fires no district selection, so the city is nested here
				// and an earlier city's district is dropped; a district selection adds its own.
				receiveCityAddress.remove("sub");
				setJsonProvinceAddress("sub", receiveCityAddress);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		spinner_regional.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The city is nested under the province when it is selected; the district is
				// nested under the city here.
				setJsonReigonalAddress("name", reigonalList.get(position).getRegional_text());
				setJsonReigonalAddress("id", reigonalList.get(position).getRegional_id());
				setJsonCityAddress("sub", receiveRegionalAddress);
				setJsonProvinceAddress("sub", receiveCityAddress);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}
	
	/**
	 * Created as a field on the main thread, so updateSpinner always runs there, whatever thread
	 * parseAddressInfo was called on.
	 */
	Handler UIhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_SPINNER:
				updateSpinner();
				break;

			default:
				break;
			}
		}
	};

	private void updateProvinceSpinner() {
		ArrayList<String> provinceArrayList = new ArrayList<>();
		int updateSelectIndex = 0;
		// Preselection matches by display name against the "selectproince" extra. The last match
		// wins, and with no match or no extra the index stays 0.
		for (int nprovne = 0; nprovne < provinceList.size(); nprovne++) {
			provinceArrayList.add(provinceList.get(nprovne).getProvince_text());
			if (provinceList.get(nprovne).getProvince_text().equals(getIntent().getStringExtra("selectproince"))) {
				updateSelectIndex = nprovne;
			}
		}
		ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, provinceArrayList);
		spinner_province.setAdapter(adapter);
		// In add mode the spinner keeps its default first item.
		if (this.isUpdate) {
			spinner_province.setSelection(updateSelectIndex);
		}
	}

	private void updateCitySpinner(int position) {
		// Cities are found by province name, not id, so two provinces sharing a name would have
		// their cities merged.
		cityList = getCityByProvince(adressArray, provinceList.get(position).getProvince_text());
		province = provinceList.get(position).getProvince_text();
		ArrayList<String> cityArrayList = new ArrayList<>();
		int updateSelectIndex = 0;
		for (int ncitypne = 0; ncitypne < cityList.size(); ncitypne++) {
			cityArrayList.add(cityList.get(ncitypne).getCity_text());
			if (cityList.get(ncitypne).getCity_text().equals(getIntent().getStringExtra("selectcity"))) {
				updateSelectIndex = ncitypne;
			}
		}
		ArrayAdapter adapters = new ArrayAdapter(this, android.R.layout.simple_spinner_item, cityArrayList);
		spinner_city.setAdapter(adapters);
		if (this.isUpdate) {
			spinner_city.setSelection(updateSelectIndex);
		}
	}

	private void updateRegionalSpinner(int position) {
		ArrayList<String> RegionalList = new ArrayList<>();
		// Districts are found by the names of the province and city, not their ids.
		reigonalList = getRegionalByProvince(adressArray, province, cityList.get(position).getCity_text());
		int updateSelectIndex = 0;
		for (int nreigonalindex = 0; nreigonalindex < reigonalList.size(); nreigonalindex++) {
			RegionalList.add(reigonalList.get(nreigonalindex).getRegional_text());
			if (reigonalList.get(nreigonalindex).getRegional_text().equals(getIntent().getStringExtra("selectregional"))) {
				updateSelectIndex = nreigonalindex;
			}
		}
		ArrayAdapter adapters = new ArrayAdapter(this, android.R.layout.simple_spinner_item, RegionalList);
		spinner_regional.setAdapter(adapters);
		if (this.isUpdate) {
			spinner_regional.setSelection(updateSelectIndex);
		}

	}

	private void setJsonProvinceAddress(String key, Object value) {
		try {
			receiveProvinceAddress.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void setJsonCityAddress(String key, Object value) {
		try {
			receiveCityAddress.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void setJsonReigonalAddress(String key, Object value) {
		try {
			receiveRegionalAddress.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * For example, with [{"id":"1","name":"A","sub":[{"id":"11","name":"B"}]}] and province "A",
	 * this returns one CityObject with id "11", text "B" and province id "1". A matching province
	 * without "sub" throws and returns the cities gathered so far.
	 */
	private ArrayList<CityObject> getCityByProvince(JSONArray jsonArray, String province) {
		ArrayList<CityObject> cityddto = new ArrayList<CityObject>();
		try {
			for (int nprovinceindex = 0; nprovinceindex < jsonArray.length(); nprovinceindex++) {
				if (province.equals(jsonArray.getJSONObject(nprovinceindex).getString("name"))) {
					JSONArray citysubArray = jsonArray.getJSONObject(nprovinceindex).getJSONArray("sub");
					for (int ncityjsonindex = 0; ncityjsonindex < citysubArray.length(); ncityjsonindex++) {
						CityObject cityInfo = new CityObject();
						cityInfo.setCity_id(citysubArray.getJSONObject(ncityjsonindex).getString("id"));
						cityInfo.setCity_text(citysubArray.getJSONObject(ncityjsonindex).getString("name"));
						cityInfo.setProvince_id(jsonArray.getJSONObject(nprovinceindex).getString("id"));
						cityddto.add(cityInfo);
					}
				}
			}
			return cityddto;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only after a JSONException, returning the partial list instead of null.
		return cityddto;
	}

	private ArrayList<RegionalObject> getRegionalByProvince(JSONArray jsonArray, String province, String city) {
		ArrayList<RegionalObject> RegionalList = new ArrayList<RegionalObject>();
		try {
			for (int nprovinceindex = 0; nprovinceindex < jsonArray.length(); nprovinceindex++) {
				if (province.equals(jsonArray.getJSONObject(nprovinceindex).getString("name"))) {
					JSONArray citysubArray = jsonArray.getJSONObject(nprovinceindex).getJSONArray("sub");
					for (int ncityjsonindex = 0; ncityjsonindex < citysubArray.length(); ncityjsonindex++) {
						if (city.equals(citysubArray.getJSONObject(ncityjsonindex).getString("name"))) {
							// Districts are optional: a city without "sub" yields an empty list,
							// so the district spinner stays empty and fires no selection.
							if (citysubArray.getJSONObject(ncityjsonindex).has("sub")) {
								JSONArray regionalsubArray = citysubArray.getJSONObject(ncityjsonindex).getJSONArray("sub");
								for (int nreigonalindex = 0; nreigonalindex < regionalsubArray.length(); nreigonalindex++) {
									RegionalObject reigonalObject = new RegionalObject();
									reigonalObject.setCity_id(citysubArray.getJSONObject(ncityjsonindex).getString("id"));
									reigonalObject.setRegional_id(regionalsubArray.getJSONObject(nreigonalindex).getString("id"));
									reigonalObject.setRegional_text(regionalsubArray.getJSONObject(nreigonalindex).getString("name"));
									RegionalList.add(reigonalObject);
								}
							}
						}
					}
				}
			}
			// Returns an empty list, never null, when nothing matches.
			return RegionalList;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return RegionalList;
	}

	private SoapAction.ActionListener<String> saveAddressActionListener = new SoapAction.ActionListener<String>() {

		@Override
		public void onSucceed(String result) {
			// Only the exact text "ok" counts as success; any other reply is shown as the failure
			// reason.
			if (result.equals("ok")) {
				Message message = Message.obtain();
				message.what = SAVE_SUCESS;
				message.obj = "保存成功";
				handler.sendMessage(message);
			} else {
				Message message = Message.obtain();
				message.what = SAVE_FAILE;
				message.obj = result;
				handler.sendMessage(message);
			}
		}

		@Override
		public void onError(int resultCode) {
			Message message = Message.obtain();
			message.what = SAVE_FAILE;
			// Network errors carry no server text, so a fixed message is shown instead.
			message.obj = "保存失败";
			handler.sendMessage(message);
		}

	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SAVE_SUCESS:
				Toast.makeText(AddShoppingAdressActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				// Result code 1 with no data tells the calling screen that an address was saved.
				AddShoppingAdressActivity.this.setResult(1,null);
				AddShoppingAdressActivity.this.finish();
				break;
			case SAVE_FAILE:
				// On failure the form stays open with its input, so the user can correct it and
				// save again.
				Toast.makeText(AddShoppingAdressActivity.this, "保存失败：" + msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
}
