/*
 * Binds an array of address JSON objects to rows showing name, phone, detail address and a region
 * line, each with a button that opens AddShoppingAdressActivity to edit that address. getView
 * reads the entry into the shared addressJsonObject field and calls parseAddressJson, which also
 * sets the province, city and regioanl fields. It then copies those fields into the edit intent,
 * so the parse must run before the intent is built. The edit screen is started for a result with
 * request code 100, which needs the context to be an Activity. getAddressId returns an entry's
 * "id" for callers outside the row views.
 */
package com.jaldevex.shimujiajumenh.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.view.ecommerce.AddShoppingAdressActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 收货地址adapter
 *
 */
public class ReceiveAddressListapadter extends BaseAdapter {
    private Context viewContext;
    private JSONArray addressJsonArray;
    /**
     * Reused by every getView call; it holds the entry of the row bound last.
     */
    private JSONObject addressJsonObject;
    /**
     * Set by parseAddressJson for the row being bound and read right after into that row's intent.
     */
    private String province;
    private String city;
    private String regioanl;

    public ReceiveAddressListapadter(Context context, JSONArray addressJsonArray) {
        this.viewContext = context;
        this.addressJsonArray = addressJsonArray;
    }

    /**
     * Returns the "id" of the entry at position as a string, or "" when no array was given.
     */
    public String getAddressId(int position) {
        String addressId="";
        if(addressJsonArray!=null){
            JSONObject object=null;
            try {
                object=addressJsonArray.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            addressId= object.optString("id");
        }
        return addressId;
    }

    @Override
    public int getCount() {
        // Needs a non-null array, unlike getAddressId and getView, which check for null.
        return addressJsonArray.length();
    }

    @Override
    public Object getItem(int position) {
        Object object = null;
        try {
            object = addressJsonArray.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
            // When the entry cannot be read, the boxed position is returned in its place.
            object = position;
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView ==null){
            holder = new ViewHolder();
            convertView =View.inflate(viewContext, R.layout.activity_address_item, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_username);
            holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
            holder.tv_detailaddress = (TextView) convertView.findViewById(R.id.tv_address);
            holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address_more);
            holder.imv_arrow =  (Button) convertView.findViewById(R.id.btn_addressmanager);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Cleared first, so a row whose entry cannot be read keeps no edit button of the row this
        // view showed before.
        holder.imv_arrow.setOnClickListener(null);
        try {
            if(addressJsonArray!=null){
                addressJsonObject = null;
                addressJsonObject = addressJsonArray.getJSONObject(position);
            }

            if (addressJsonObject != null && !"".equals("addressJsonObject")) {
                holder.tv_name.setText(addressJsonObject.getString("name"));
                holder.tv_phone.setText(addressJsonObject.getString("tel"));
                holder.tv_detailaddress.setText(addressJsonObject.getString("detail_address"));
                // This call must stay ahead of the extras below, since it fills the province, city
                // and regioanl fields they read.
                holder.tv_address.setText(parseAddressJson(addressJsonObject.getString("address_json")));
                final Intent intent=new Intent(viewContext, AddShoppingAdressActivity.class);
                intent.putExtra("isupdate",true);
                intent.putExtra("name",addressJsonObject.getString("name"));
                intent.putExtra("phonenumber", addressJsonObject.getString("tel"));
                intent.putExtra("addressdetail", addressJsonObject.getString("detail_address"));
                // getString throws when a key such as post_code is absent, which jumps to the
                // catch before the listener is attached.
                intent.putExtra("postcode", addressJsonObject.getString("post_code"));
                intent.putExtra("selectproince", province);
                intent.putExtra("selectcity",city);
                intent.putExtra("selectregional", regioanl);
                intent.putExtra("addressId", addressJsonObject.getString("id"));
                // The intent is final and built per row, so each button opens the edit screen with
                // its own row's values.
                holder.imv_arrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Activity) viewContext).startActivityForResult(intent,100);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return convertView;
    }
    /**
     * 解析json解析地址
     *
     *
     */
    private String parseAddressJson(String addressJson){
        JSONObject jsonObject=null;
        StringBuffer address=new StringBuffer();
        try {
            // Cleared first, so values from the previous row never reach this row's intent when
            // parsing fails early.
            province=null; city=null; regioanl=null;
            jsonObject=new JSONObject(addressJson);
            province=jsonObject.getString("name");
            city=jsonObject.getJSONObject("sub").getString("name");
            regioanl=jsonObject.getJSONObject("sub").getJSONObject("sub").getString("name");
            // Appending starts only after all three names are read, so any missing level returns
            // an empty string. In that case the fields hold only the levels read, the rest null.
            address.append(province);
            address.append(city);
            address.append(regioanl);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return address.toString();
    }
    class ViewHolder {
        private TextView tv_name;
        private TextView tv_phone;
        private TextView tv_address;
        private TextView tv_detailaddress;
        private Button imv_arrow;

    }
}
