/*
 * Shows a list of nearby products. Each location fix is stored in startPoint and loads the type
 * list into the dropdown filters. Pages of products are then requested for the current city, type
 * and order, ten at a time. Every product request reads startPoint, so none goes out before the
 * first fix. Requests leave through getListData and come back to listActionListener and
 * parseProductList. A footer "load more" appends the page; any other load replaces the shown list.
 * The isUpdate and isLoadMore flags and pageIndex tell these cases apart. Picking a city, a type
 * or an order reloads page 1, a "main_lbs" broadcast re-runs init to restart location, and a
 * banner cycles the home result's advertisements and opens one in a web view when tapped.
 */
package com.jaldevex.shimujiajumenh.view.ecommerce;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.WiseSiteApplication;
import com.jaldevex.shimujiajumenh.adapter.AdvListAdapter;
import com.jaldevex.shimujiajumenh.adapter.DropDownListewArrayListAdapter;
import com.jaldevex.shimujiajumenh.object.LBSmappingObject;
import com.jaldevex.shimujiajumenh.protocol.action.LbsAction;
import com.jaldevex.shimujiajumenh.protocol.base.ProtocolManager;
import com.jaldevex.shimujiajumenh.protocol.base.SoapAction;
import com.jaldevex.shimujiajumenh.protocol.result.Adv;
import com.jaldevex.shimujiajumenh.protocol.result.AdvResult;
import com.jaldevex.shimujiajumenh.protocol.result.BussnissItem;
import com.jaldevex.shimujiajumenh.protocol.result.HomeResult;
import com.jaldevex.shimujiajumenh.protocol.result.LbsResult;
import com.jaldevex.shimujiajumenh.protocol.task.GetLbsProductListTask;
import com.jaldevex.shimujiajumenh.utils.CycledThread;
import com.jaldevex.shimujiajumenh.utils.ImageLoader;
import com.jaldevex.shimujiajumenh.utils.NetStateUtil;
import com.jaldevex.shimujiajumenh.utils.Util;
import com.jaldevex.shimujiajumenh.widget.PullRefenceList;
import com.jaldevex.shimujiajumenh.widget.dropview.DropDownListView;
import com.jaldevex.shimujiajumenh.widget.dropview.DropDownListewAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LbsActivity extends Activity {

    /**
     * Each init run that finds a home result creates this client anew and registers BDListener on
     * it; onPause, onResume and onDestroy stop, restart and release it.
     */
    private LocationClient mLocationClient;

    /**
     * City code sent with every product request; init and onActivityResult fall back to "440300"
     * when no city arrives.
     */
    private String cityId = "";
    /**
     * Type list behind the type dropdown; after a successful type load it begins with the
     * all-types entry of id 0 from addAllItem, so its positions match the dropdown rows.
     */
    private ArrayList<LbsItem> items = new ArrayList<LbsItem>();
    /**
     * Current filters, sent as order and lbsid. selectOrderId is a row of orderslist and
     * selectLbsId a type id, where 0 stands for all types.
     */
    private int selectOrderId = 0;
    private int selectLbsId = 0;
    /**
     * Page last requested: getListData stores its page argument here before sending, footer taps
     * raise it and a failed load-more lowers it again.
     */
    private int pageIndex = 1;
    /**
     * Set by pull-to-refresh and by load-more before their request and cleared when the answer or
     * error arrives, so parseProductList knows whether to replace or append; with both false the
     * answer is a first or filter-change load.
     */
    private boolean isUpdate = false;
    private boolean isLoadMore = false;
    /**
     * Home result from the application; when it is null, init sets up no location client and
     * initSmallAdv leaves the banner hidden.
     */
    private HomeResult home;
    private View smallAd;
    protected CycledThread mSlidAdvThread;
    private DropDownListView dropView_type, dropView_order;
    private DropDownListewArrayListAdapter dropdownTypeAdapter;
    private DropDownListewAdapter dropdownOrderAdapter;
    private ProgressDialog mProgressDialog;
    private ArrayList<BussnissItem> lbsProductListitemList = new ArrayList<BussnissItem>();
    private Button spir_type, spir_order;
    /**
     * Last fix in integer microdegrees (degrees times 1E6), e.g. latitude 22.5 is stored as
     * 22500000; getListData divides back to degrees.
     */
    private GeoPoint startPoint;
    private BMapManager mapManager;
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("main_lbs".equals(action)) {
                init();
            }
            // abortBroadcast keeps an ordered broadcast from reaching lower-priority receivers;
            // the filter registered in onCreate lets only "main_lbs" through.
            abortBroadcast();
        }
    };
    private PullRefenceList pullListview;
    /**
     * Levels from LBSmappingObject; when present, the first entry is the type id preselected once
     * the type list loads.
     */
    private ArrayList<Integer> levels;
    BDLocationListener BDListener = new BDLocationListener() {

        @Override
        public void onReceivePoi(BDLocation arg0) {
        }

        @Override
        public void onReceiveLocation(BDLocation result) {
            // Degrees are scaled to microdegrees and cast to int, which drops any fraction below
            // one microdegree.
            startPoint = new GeoPoint((int) (result.getLatitude() * 1E6), (int) (result.getLongitude() * 1E6));
            // Until the listener is unregistered, every fix reloads the type list and rebuilds
            // both dropdowns.
            setListEvent();
            String city = result.getCity();
            ((TextView) findViewById(R.id.lbs_city)).setText(city);
            if (city != null && !city.equals("")) {
                // The handler unregisters this listener, so later fixes stop reloading the type
                // list and products.
                stopReqCityHandler.sendEmptyMessage(GETCITY_RESULT);
            }
            // Requests with the current type, order and pageIndex; on the first fix these are 0, 0
            // and 1.
            getListData(selectLbsId, selectOrderId, pageIndex);
        }
    };
    /**
     * Position of the next advertisement the slide thread shows, wrapped back to 0 at the end of
     * advs.
     */
    protected int index = 0;
    /**
     * Message codes for stopReqCityHandler: GETCITY_RESULT detaches BDListener once a city name
     * has arrived, LOCATION asks the client for a fix.
     */
    private final int GETCITY_RESULT = 100;
    private final int LOCATION = 101;
    /**
     * Created on the main thread with the no-argument constructor, so its messages are handled
     * there in the order sent.
     */
    private Handler stopReqCityHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case GETCITY_RESULT:
                mLocationClient.unRegisterLocationListener(BDListener);
                break;
            case LOCATION:
                mLocationClient.requestLocation();
                break;
            }
        }

    };
    /**
     * The position in this array is the order id sent to the server, since selectOrderId is set to
     * the clicked row, so entries must not be reordered.
     */
    String[] orderslist = new String[] { "默认排序", "距离最近", "价格从低到高", "价格从高到低" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapManager = WiseSiteApplication.getContext().getBMapMan();
        // When the application has no map manager yet, one is created there but this field stays
        // null, so onPause and onDestroy skip it.
        if (mapManager == null) {
            WiseSiteApplication.getContext().initMapManager();
        } else {
            if (mapManager.start()) {
                mapManager.start();
            }
        }
        setContentView(R.layout.ec_main_lbs);

        // init runs before initSmallAdv, which reads the home result it loads; the receiver
        // registered next can run init again.
        init();
        IntentFilter filter = new IntentFilter("main_lbs");
        registerReceiver(mBroadcastReceiver, filter);
        initSmallAdv();
        setSelectCityEvent();
        setSearchEvent();
        // findViews must come before setViewEvent, which sets listeners on the buttons it finds.
        findViews();
        setViewEvent();
    }

    /**
     * Reads the home result and only when it exists sets up and starts a location client with
     * BDListener, picks the city and shows the loading dialog that parseProductList dismisses
     * after the first successful answer. Runs from onCreate and again for each "main_lbs"
     * broadcast.
     */
    private void init() {
        home = WiseSiteApplication.getContext().getHomeResult();
        if (home != null) {
            // A refresh replaces the client and the dialog of the previous run: stop those first.
            if (mLocationClient != null) {
                mLocationClient.unRegisterLocationListener(BDListener);
                mLocationClient.stop();
            }
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            mLocationClient = new LocationClient(WiseSiteApplication.getContext());
            mLocationClient.setAK("YOUR_BAIDU_LOCATION_AK");
            LocationClientOption option = new LocationClientOption();
            option.setPriority(2);
            option.setAddrType("all");
            option.setCoorType("bd09ll");
            option.setScanSpan(500);
            option.disableCache(true);
            option.setPoiExtraInfo(true);
            option.setScanSpan(3000);
            mLocationClient.setLocOption(option);
            mLocationClient.registerLocationListener(BDListener);
            if (mLocationClient != null && !mLocationClient.isStarted()) {
                mLocationClient.start();
            }
            // Handled after this method returns, so requestLocation runs on a client already
            // started above.
            stopReqCityHandler.sendEmptyMessage(LOCATION);
            findViewById(R.id.title_search).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LbsActivity.this, SearchActivity.class);
                    LbsActivity.this.startActivity(intent);
                }
            });
            levels = LBSmappingObject.getInstance().getLevels();
            // The city from the launching intent wins; when Util.isEmpty reports it empty the
            // default code is used.
            cityId = getIntent().getStringExtra("cityId");
            if (Util.isEmpty(cityId)) {
                cityId = "440300";
            }
            // Cancelable, so back closes it without waiting for the answer.
            mProgressDialog = ProgressDialog.show(this, null, this.getString(R.string.loading));
            mProgressDialog.setCancelable(true);
        }
    }

    @Override
    protected void onResume() {
        // Restarts the client that onPause stops; there is none when init found no home result.
        if (mLocationClient != null && !mLocationClient.isStarted()) {
            mLocationClient.start();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Stops the map manager and the location client while the screen is hidden.
        if (mapManager != null) {
            mapManager.stop();
        }
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1 is the area screen started by setSelectCityEvent.
        switch (requestCode) {
        case 1:
            // A null result intent only resets cityId; the city label, the filters and the shown
            // list stay as they are.
            if (intent == null) {
                cityId = "440300";
            } else {
                cityId = intent.getStringExtra("cityId");
                if (TextUtils.isEmpty(cityId)) {
                    cityId = "440300";
                }
                String cityName = intent.getStringExtra("cityName");
                if (!Util.isEmpty(cityName)) {
                    ((TextView) findViewById(R.id.lbs_city)).setText(cityName);
                }
                // Reloads page 1 with all types and the default order, which the selections and
                // the button labels then show too.
                selectLbsId = 0;
                selectOrderId = 0;
                spir_type.setText(R.string.lbs_all_type);
                spir_order.setText(R.string.lbs_default_order);
                // Before the first location fix there is no position to send; that fix loads the
                // list for the city chosen here.
                if (startPoint != null) {
                    getListData(0, 0, 1);
                }
            }
            break;
        }
    }

    /**
     * Prepares the banner adapter and tap handler; only when the home result has advertisements
     * and the network is available does the banner become visible and start cycling.
     */
    private void initSmallAdv() {
        smallAd = findViewById(R.id.adv_small);
        mAdvAdapter = new AdvListAdapter(this);
        View.OnClickListener adClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tapped view's tag is the Adv the slide thread showed last; an ad without url
                // does nothing, and any exception, such as a tag of another type, is caught so the
                // tap has no effect.
                try {
                    Adv ad = (Adv) v.getTag();
                    if (ad != null && ad.url != null) {
                        Intent intent = new Intent(LbsActivity.this, WebViewActivity.class);
                        intent.putExtra("url", ad.url);
                        intent.putExtra("title", ad.title);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                }
            }
        };
        mAdvAdapter.setAdClick(adClick);
        // Offline or without a home result, advs stays null, so the banner stays hidden and no
        // slide thread starts.
        if (home != null && NetStateUtil.isConnectivityAvailable(this)) {
            advs = home.getLbs().getAdvs();
        }
        if (advs != null && advs.size() != 0) {
            mAdvAdapter.setList(advs);
        }
        if (advs != null && advs.size() != 0 && smallAd != null) {
            smallAd.setVisibility(View.VISIBLE);
            startAutoSlidAdv();
            smallAd.setOnClickListener(adClick);
        }
    }

    protected AdvResult adResult;
    protected AdvListAdapter mAdvAdapter;
    private ArrayList<Adv> advs;

    /**
     * The null check allows one cycling thread per activity, which onDestroy stops. The work goes
     * through runOnUiThread because it changes the banner view.
     */
    protected void startAutoSlidAdv() {
        if (mSlidAdvThread == null) {
            mSlidAdvThread = new CycledThread(new Runnable() {

                @Override
                public void run() {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                if (advs != null && advs.size() > 0) {
                                    // With three advs, index runs 0, 1, 2 and is reset to 0 after
                                    // the third; an ad without imageUrl still uses up its turn.
                                    Adv adv = advs.get(index++);
                                    if (adv.imageUrl != null) {
                                        // The loaded bitmap becomes the banner background, and the
                                        // Adv is stored as the tag the tap handler reads.
                                        Bitmap b = ImageLoader.getInstance().getBitmap(new ImageLoader.Imager(adv.imageUrl, null));
                                        BitmapDrawable bd = new BitmapDrawable(b);
                                        smallAd.setBackgroundDrawable(bd);
                                        smallAd.setTag(adv);
                                    }
                                    if (index >= advs.size()) {
                                        index = 0;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

            }, 6000);
            mSlidAdvThread.start();
        }
    }

    /**
     * Requests the "LbsType" type list. On success it prepends the all-types entry, rebuilds both
     * dropdowns and, when levels holds a preset, selects the type whose id equals its first entry
     * and loads its page 1. An error leaves the dropdowns as they were.
     */
    private void setListEvent() {
        LbsAction lbsAction = new LbsAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "LbsType");
        lbsAction.setActionListener(new SoapAction.ActionListener<LbsResult>() {

            @Override
            public void onSucceed(LbsResult result) {
                items = result.getItems();
                if (items != null && !items.isEmpty()) {
                    addAllItem();
                    initDropdownView();
                    if (levels != null && !levels.isEmpty()) {
                        // Runs over the list with the all-types entry already in front, so j is
                        // also the dropdown row; e.g. levels [7] with items [all(0), A(5), B(7)]
                        // matches j = 2 and passes getLbsItemId(2) as the type.
                        for (int j = 0; j < items.size(); j++) {
                            if (levels.get(0).intValue() == items.get(j).getId()) {
                                selectLbsId = dropdownTypeAdapter.getLbsItemId(j);
                                getListData(selectLbsId, selectOrderId, 1);
                                spir_type.setText(items.get(j).getName());
                                if (dropView_type != null && dropView_type.isShowing()) {
                                    dropView_type.dismiss();
                                    spir_type.setBackgroundResource(R.drawable.spinner_defalut);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(int resultCode) {
            }
        });
        ProtocolManager.getProtocolManager().submitAction(lbsAction);
    }

    /**
     * Puts an entry with id "0" before the server types, so row 0 means all types and server rows
     * shift down by one: [A, B] becomes [all, A, B]. If building its JSON fails, the new list
     * holds the server types alone.
     */
    private void addAllItem() {
        ArrayList<LbsItem> itemsArrayList = new ArrayList<LbsItem>();
        JSONObject itemJsonObject = new JSONObject();
        try {
            itemJsonObject.put("id", "0");
            itemJsonObject.put("name", "全部分类");
            itemJsonObject.put("mark", "");
            itemsArrayList.add(new LbsItem(itemJsonObject));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < items.size(); i++) {
            itemsArrayList.add(items.get(i));
        }
        items = itemsArrayList;
    }

    private void setSelectCityEvent() {
        findViewById(R.id.select_city).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(LbsActivity.this, LbsAreaActivity.class);
                // Request code 1 routes the chosen city to the matching case in onActivityResult.
                startActivityForResult(i, 1);
            }
        });
    }

    private void setSearchEvent() {
        findViewById(R.id.title_search).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LbsActivity.this, SearchActivity.class);
                LbsActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the map manager, the receiver registered in onCreate, the banner thread and the
        // location client.
        if (mapManager != null) {
            mapManager.destroy();
            mapManager = null;
        }
        unregisterReceiver(mBroadcastReceiver);
        if (mSlidAdvThread != null) {
            mSlidAdvThread.stop();
        }
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(BDListener);
            mLocationClient.stop();
        }
        super.onDestroy();
    }

    private void findViews() {
        spir_type = (Button) findViewById(R.id.lbs_spralltype);
        spir_order = (Button) findViewById(R.id.lbs_sort);
    }

    /**
     * A press shows the dropdown under its button with the pressed background; while it is already
     * showing, or before the type list has built it, a press only restores the default background.
     */
    private void setViewEvent() {
        spir_type.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dropView_type != null && !dropView_type.isShowing()) {
                    dropView_type.showAsDropDown(v, 0, 0);
                    spir_type.setBackgroundResource(R.drawable.spinner_press);
                } else {
                    spir_type.setBackgroundResource(R.drawable.spinner_defalut);
                }
            }
        });
        spir_order.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dropView_order != null && !dropView_order.isShowing()) {
                    dropView_order.showAsDropDown(v, 0, 0);
                    spir_order.setBackgroundResource(R.drawable.spinner_press);
                } else {
                    spir_order.setBackgroundResource(R.drawable.spinner_defalut);
                }
            }
        });
    }

    /**
     * Builds both popups from the current items and orderslist, so it runs again on every
     * successful type load. Picking a row stores it as that filter, reloads page 1 with the other
     * filter kept and labels the button.
     */
    private void initDropdownView() {
        initTypeView();
        initOrderView();
        dropView_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectLbsId = dropdownTypeAdapter.getLbsItemId(position);
                getListData(selectLbsId, selectOrderId, 1);
                spir_type.setText(items.get(position).getName());
                if (dropView_type != null && dropView_type.isShowing()) {
                    dropView_type.dismiss();
                    spir_type.setBackgroundResource(R.drawable.spinner_defalut);
                }
            }
        });
        dropView_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The order id sent is the row position in orderslist.
                selectOrderId = position;
                getListData(selectLbsId, selectOrderId, 1);
                spir_order.setText(orderslist[position]);
                if (dropView_order != null && dropView_order.isShowing()) {
                    dropView_order.dismiss();
                    spir_order.setBackgroundResource(R.drawable.spinner_defalut);
                }
            }
        });
        dropView_type.setViewDimssListener(spir_type);
        dropView_order.setViewDimssListener(spir_order);
    }

    private void initTypeView() {
        dropView_type = new DropDownListView(this);
        // Each popup is half the screen wide and a third of it high; on a 1080 by 1920 display
        // that is 540 by 640 pixels.
        dropView_type.setViewAttribute(getWindowManager().getDefaultDisplay().getWidth() / 2, getWindowManager()
                .getDefaultDisplay().getHeight() / 3);
        dropdownTypeAdapter = new DropDownListewArrayListAdapter(this, items, R.layout.dropdownlistview_item);
        dropView_type.setAdapter(dropdownTypeAdapter);
        dropView_type.setAnimtions(R.style.SpinnerDropDownViewAnimtion);
        dropView_type.setPoupwindowBackDrawble(getResources().getDrawable(R.drawable.supplydetail_dropdownbackcolor));
    }

    private void initOrderView() {
        dropView_order = new DropDownListView(this);
        dropView_order.setViewAttribute(getWindowManager().getDefaultDisplay().getWidth() / 2, getWindowManager()
                .getDefaultDisplay().getHeight() / 3);
        dropdownOrderAdapter = new DropDownListewAdapter(this, orderslist, null, R.layout.dropdownlistview_item);
        dropView_order.setAdapter(dropdownOrderAdapter);
        dropView_order.setAnimtions(R.style.SpinnerDropDownViewAnimtion);
        dropView_order.setPoupwindowBackDrawble(getResources().getDrawable(R.drawable.supplydetail_dropdownbackcolor));
    }

    /**
     * Precondition: startPoint is set, since its coordinates are read here. Sends city, type,
     * coordinates, order, page and a page size of 10; the answer goes to listActionListener.
     * pageIndex is set first, so both callbacks see the page in flight.
     */
    private void getListData(int typeId, int orderid, int page) {
        pageIndex = page;
        pullListview = (PullRefenceList) findViewById(R.id.listview);
        GetLbsProductListTask getLbsProductListTask = new GetLbsProductListTask(this, listActionListener);
        getLbsProductListTask.setCityID(cityId);
        getLbsProductListTask.setLbsid(String.valueOf(typeId));
        // Microdegrees go back to degrees, e.g. 22500000 is sent as "22.5".
        getLbsProductListTask.setLatitude(String.valueOf(startPoint.getLatitudeE6() / 1E6));
        getLbsProductListTask.setLongitude(String.valueOf(startPoint.getLongitudeE6() / 1E6));
        getLbsProductListTask.setOrder(String.valueOf(orderid));
        getLbsProductListTask.setPage(String.valueOf(page));
        getLbsProductListTask.setPagesize("10");
        getLbsProductListTask.execute();
    }

    /**
     * Success hands the raw text to parseProductList; an error only settles a pending load-more or
     * refresh.
     */
    private SoapAction.ActionListener<String> listActionListener = new SoapAction.ActionListener<String>() {

        @Override
        public void onSucceed(String result) {
            parseProductList(result);
        }

        @Override
        public void onError(int resultCode) {
            if (isLoadMore) {
                // This branch only runs when isLoadMore is true, so the expression yields false
                // and clears the flag; the same holds for isUpdate below and in the catch block.
                // The page did not arrive, so pageIndex goes back to the last one shown.
                isLoadMore = !isLoadMore;
                pageIndex--;
                pullListview.hiddenFoot();
            } else if (isUpdate) {
                isUpdate = !isUpdate;
                pullListview.onRefreshComplete();
            }
        }
    };

    /**
     * Expects a JSON array of product objects. Load-more appends them; a refresh or any other load
     * clears the list first. It then builds a new adapter, shows or hides the footer and sets the
     * row, refresh and footer listeners again on every successful parse.
     */
    private void parseProductList(String result) {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            JSONArray productListJson = new JSONArray(result);
            if (isLoadMore) {
                isLoadMore = !isLoadMore;
                for (int i = 0; i < productListJson.length(); i++) {
                    BussnissItem lbsProductListitemObject = new BussnissItem();
                    lbsProductListitemObject.parse(productListJson.getJSONObject(i));
                    lbsProductListitemList.add(lbsProductListitemObject);
                }
            } else if (isUpdate) {
                isUpdate = !isUpdate;
                pullListview.onRefreshComplete();
                lbsProductListitemList.clear();
                for (int i = 0; i < productListJson.length(); i++) {
                    BussnissItem lbsProductListitemObject = new BussnissItem();
                    lbsProductListitemObject.parse(productListJson.getJSONObject(i));
                    lbsProductListitemList.add(lbsProductListitemObject);
                }
            } else {
                lbsProductListitemList.clear();
                for (int i = 0; i < productListJson.length(); i++) {
                    BussnissItem lbsProductListitemObject = new BussnissItem();
                    lbsProductListitemObject.parse(productListJson.getJSONObject(i));
                    lbsProductListitemList.add(lbsProductListitemObject);
                }
            }
            // isNull(0) is true for an empty array, so a page with no products hides the footer
            // and a non-empty page shows it below.
            if (productListJson.isNull(0)) {
                pullListview.hiddenFoot();
            }

            ListAdapter listAdapter = new ListAdapter(lbsProductListitemList, LbsActivity.this);
            pullListview.setAdapter(listAdapter);
            pullListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(LbsActivity.this, ECSupplyDetailsActivity.class);
                    // The row position is lowered by one before the lookup, so row n opens product
                    // n-1.
                    intent.putExtra("info.entry", lbsProductListitemList.get(position - 1));
                    startActivity(intent);
                }
            });

            if (!productListJson.isNull(0)) {
                pullListview.showFoot();
            }

            pullListview.setonRefreshListener(new PullRefenceList.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    // Refresh restarts from page 1, and its answer replaces the list.
                    isUpdate = true;
                    pageIndex = 1;
                    getListData(selectLbsId, selectOrderId, pageIndex);
                }
            });
            pullListview.setFootOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // E.g. with page 2 shown, a tap requests page 3 and appends it; if that
                    // request fails, pageIndex goes back to 2.
                    isLoadMore = true;
                    pageIndex++;
                    getListData(selectLbsId, selectOrderId, pageIndex);
                }
            });
        } catch (JSONException e) {
            // When the text is not a JSON array, the flags are still set here: on page 1 the list
            // is emptied and the footer hidden, then the pending load-more or refresh is settled
            // as in onError.
            if (pageIndex == 1) {
                lbsProductListitemList.clear();
                ListAdapter listAdapter = new ListAdapter(lbsProductListitemList, LbsActivity.this);
                pullListview.setAdapter(listAdapter);
                pullListview.hiddenFoot();
            }
            if (isLoadMore) {
                isLoadMore = !isLoadMore;
                pageIndex--;
                pullListview.hiddenFoot();
            } else if (isUpdate) {
                isUpdate = !isUpdate;
                pullListview.onRefreshComplete();
            }
        }
    }

    /**
     * Takes kilometres: below 1 it shows metres, from 1 to 50 kilometres, above 50 ">50km". E.g.
     * 0.5 gives "500.0m", 2.5 gives "2.5km" and 80.0 gives ">50km".
     */
    private void setDistance(Double distance, TextView tv) {
        if (distance < 1) {
            tv.setText(distance * 1000 + "m");
        } else if (distance >= 1 && distance <= 50) {
            tv.setText(distance + "km");
        } else {
            tv.setText(">50km");
        }
    }

    /**
     * Its items field holds products, unlike the outer type list of the same name; it keeps the
     * list it is given, and parseProductList builds a new adapter after each load.
     */
    class ListAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<BussnissItem> items;

        public ListAdapter(ArrayList<BussnissItem> items, Context context) {
            this.items = items;
            this.context = context;
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Fills one row: title into title, description into the view with id phone, and the price
         * with the "￥:" prefix into the view with id addr.
         */
        public View getView(int position, View v, ViewGroup parent) {
            BussnissItem item = items.get(position);
            View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.ec_shop_list_item, null);

            ImageView image = (ImageView) view.findViewById(R.id.shop_icon);
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(item.title);

            TextView description = (TextView) view.findViewById(R.id.phone);
            description.setText(item.description);

            TextView price = (TextView) view.findViewById(R.id.addr);
            price.setText("￥:" + item.price);

            view.findViewById(R.id.distance_container).setVisibility(View.VISIBLE);
            // distance arrives in metres; convert to kilometres
            Double distance = Integer.parseInt(item.distance) / 1000.0;
            // E.g. "2500" becomes 2.5 and shows as "2.5km"; a value that is not an integer string
            // makes parseInt throw.
            setDistance(distance, (TextView) view.findViewById(R.id.distance));

            // Media types "0" and "1" load the first icon URL when it is longer than five
            // characters, "2" loads the video thumbnail, and a missing URL shows info_default; any
            // other type leaves the image as inflated.
            if (item.getMediaType().equals("0")) {
                if (item.iconURL != null && item.iconURL.length > 0 && item.iconURL[0].length() > 5) {
                    if (image != null) {
                        ImageLoader.getInstance()
                                .DisplayImage(new ImageLoader.Imager("" + item.iconURL[0], image, getResources().getDimensionPixelSize(R.dimen.mult_ima_height), 0));
                    }
                } else {
                    image.setImageResource(R.drawable.info_default);
                    image.invalidate();
                }
            } else if (item.getMediaType().equals("1")) {
                if (item.iconURL != null && item.iconURL.length > 0 && item.iconURL[0].length() > 5) {
                    if (image != null) {
                        ImageLoader.getInstance()
                                .DisplayImage(new ImageLoader.Imager("" + item.iconURL[0], image, getResources().getDimensionPixelSize(R.dimen.mult_ima_height), 0));
                    }
                } else {
                    image.setImageResource(R.drawable.info_default);
                    image.invalidate();
                }
            } else if (item.getMediaType().equals("2")) {
                if (item.getVideoImgUrl() != null) {
                    if (image != null) {
                        ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(item.getVideoImgUrl(), image, getResources().getDimensionPixelSize(R.dimen.mult_ima_height), 0));
                    }
                } else {
                    image.setImageResource(R.drawable.info_default);
                    image.invalidate();
                }
            }
            return view;
        }
    }
}
