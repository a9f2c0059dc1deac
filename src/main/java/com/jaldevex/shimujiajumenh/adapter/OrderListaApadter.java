/*
 * Lists the goods of an order as rows, each showing the item's title, price, one shared count and
 * a thumbnail. The caller passes the goods list to the constructor and may call setCounts. getView
 * then reads both, reusing inflated rows through a ViewHolder kept in the view tag. The thumbnail
 * source depends on the item's media type string: types "0" and "1" load the first icon URL, type
 * "2" loads the video cover URL, and the default drawable is used when that source is missing.
 */
package com.jaldevex.shimujiajumenh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.protocol.result.BussnissItem;
import com.jaldevex.shimujiajumenh.utils.ImageLoader;

import java.util.ArrayList;

/**
 *
 * 订单详情adapter
 * 订单详情商品列表
 *
 */

public class OrderListaApadter extends BaseAdapter {

    private Context viewContext;
    private ArrayList<BussnissItem> goodsList;
    /**
     * One count for the whole adapter, shown unchanged on every row; it stays 0 until setCounts is
     * called.
     */
    private int counts;

    public OrderListaApadter(Context context, ArrayList<BussnissItem> goodsList) {
        this.viewContext = context;
        this.goodsList = goodsList;
    }

    public void setCounts(int counts) {
        this.counts = counts;
    }

    @Override
    public int getCount() {
        // The row count comes straight from the list given to the constructor, so that list must
        // be non-null.
        return goodsList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A fresh row is inflated and its four child views are looked up once; a recycled row gets
        // them back from its tag and skips findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(viewContext, R.layout.activity_createorder_listitem, null);

            holder.imv_productimg = (ImageView) convertView.findViewById(R.id.imv_createorder_productimg);
            holder.tv_createorder_content = (TextView) convertView.findViewById(R.id.tv_createorder_content);
            holder.tv_createorder_price = (TextView) convertView.findViewById(R.id.tv_createorder_price);
            holder.tv_createorder_counts = (TextView) convertView.findViewById(R.id.tv_createorder_counts);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_createorder_content.setText(goodsList.get(position).title);
        holder.tv_createorder_price.setText(goodsList.get(position).price);
        // Every row shows the same value here, e.g. after setCounts(3) each row reads "3".
        holder.tv_createorder_counts.setText(String.valueOf(counts));

        if (goodsList.get(position).getMediaType().equals("0")) {
            // The first icon URL is used only if the array exists, is non-empty and its first
            // entry is longer than five characters, so an entry such as "a.jpg" (5 characters)
            // falls to the default image below.
            if (goodsList.get(position).iconURL != null && goodsList.get(position).iconURL.length > 0 && goodsList.get(position).iconURL[0].length() > 5) {

                if (holder.imv_productimg != null) {
                    // The requested height comes from the mult_ima_height dimension, converted to
                    // pixels.
                    ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager("" + goodsList.get(position).iconURL[0], holder.imv_productimg, viewContext.getResources().getDimensionPixelSize(R.dimen.mult_ima_height), 0));
                }
            } else {
                // Setting the default drawable also replaces whatever picture a recycled row still
                // showed.
                holder.imv_productimg.setImageResource(R.drawable.info_default);
                holder.imv_productimg.invalidate();
            }

        } else if (goodsList.get(position).getMediaType().equals("1")) {
            if (goodsList.get(position).iconURL != null && goodsList.get(position).iconURL.length > 0 && goodsList.get(position).iconURL[0].length() > 5) {

                if (holder.imv_productimg != null) {
                    ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager("" + goodsList.get(position).iconURL[0], holder.imv_productimg, viewContext.getResources().getDimensionPixelSize(R.dimen.mult_ima_height), 0));
                }
            } else {
                holder.imv_productimg.setImageResource(R.drawable.info_default);
                holder.imv_productimg.invalidate();
            }
        } else if (goodsList.get(position).getMediaType().equals("2")) {
            // Video items take their cover from getVideoImgUrl instead of the icon array, and only
            // a null URL leads to the default image.
            if (goodsList.get(position).getVideoImgUrl() != null) {
                if (holder.imv_productimg != null) {
                    ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(goodsList.get(position).getVideoImgUrl(), holder.imv_productimg, viewContext.getResources().getDimensionPixelSize(R.dimen.mult_ima_height), 0));
                }
            } else {
                holder.imv_productimg.setImageResource(R.drawable.info_default);
                holder.imv_productimg.invalidate();
            }

        }
        return convertView;
    }

    /**
     * Holds the row's child views so they are found once per inflated view.
     */
    class ViewHolder {
        private ImageView imv_productimg;
        private TextView tv_createorder_content;
        private TextView tv_createorder_price;
        private TextView tv_createorder_counts;
    }
}
