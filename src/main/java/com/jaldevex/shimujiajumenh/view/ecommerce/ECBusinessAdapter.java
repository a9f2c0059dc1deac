/*
 * Feeds paged BussnissItem results from one BusinessAction into a ListView. The constructor
 * creates the action for a server method and moves it to the first page. setTypeId, setKeyword and
 * setSearchType set its parameters, and loadData submits it through ProtocolManager and then
 * replaces or appends the rows. setListView attaches the adapter and, for a PullRefenceList, wires
 * pull-to-refresh and the "more" footer. Paging state lives only in mAction, so a moveTo call must
 * come before the matching loadData.
 */
package com.jaldevex.shimujiajumenh.view.ecommerce;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.adapter.ArrayListAdapter;
import com.jaldevex.shimujiajumenh.protocol.action.BusinessAction;
import com.jaldevex.shimujiajumenh.protocol.base.ProtocolManager;
import com.jaldevex.shimujiajumenh.protocol.base.SoapAction.ACTION_TYPE;
import com.jaldevex.shimujiajumenh.protocol.base.SoapAction.ActionListener;
import com.jaldevex.shimujiajumenh.protocol.base.SoapItem;
import com.jaldevex.shimujiajumenh.protocol.result.BussinesItemsResult;
import com.jaldevex.shimujiajumenh.protocol.result.BussnissItem;
import com.jaldevex.shimujiajumenh.utils.ImageLoader;
import com.jaldevex.shimujiajumenh.utils.ImageLoader.Imager;
import com.jaldevex.shimujiajumenh.utils.Log;
import com.jaldevex.shimujiajumenh.widget.PullRefenceList;
import com.jaldevex.shimujiajumenh.widget.PullRefenceList.OnRefreshListener;

/**
 * 供求/产品列表：按页加载 BussnissItem，每行以其商品为 tag
 */
public class ECBusinessAdapter extends ArrayListAdapter<SoapItem> {
	/**
	 * Holds both the paging position and the query parameters. It is reused for every load made by
	 * this adapter.
	 */
	private BusinessAction mAction;
	private OnClickListener mOnClickListener;

	public enum BUSINESS_TYPE {
		/** 供应（货源） */
		SALE_TYPE
	}

	public ECBusinessAdapter(BUSINESS_TYPE type, Context context, String method) {
		super(context);
		// ACTION_COMMON with the given method name, for example "gqlist" from CatalogActivity.
		mAction = new BusinessAction(ACTION_TYPE.ACTION_COMMON, method);
		mAction.moveToFristPage();
	}

	@Override
	public void moveToFristPage() {
		mAction.moveToFristPage();
	}

	@Override
	public void moveToNextPage() {
		mAction.moveToNextPage();
	}

	public void setTypeId(int id) {
		mAction.setTypeId(id);
	}

	public void setKeyword(String keyword) {
		mAction.setKeyword(keyword);
	}

	/** 搜索类型：1 货源，2 采购，3 商家 */
	public void setSearchType(int searchType) {
		// Sent as the JSON parameter "type", next to the type id and keyword already held by the
		// action.
		mAction.addJsonParam("type", searchType);
	}

	public void setOnClickListener(OnClickListener mOnClickListener) {
		this.mOnClickListener = mOnClickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call instead of reusing convertView, so each row's tag
		// and listener always match its position.
		View view = inflater.inflate(R.layout.ec_shop_list_item, null);
		// mList is typed as SoapItem. The cast holds because loadData fills the list only from
		// BussinesItemsResult.list.
		BussnissItem item = (BussnissItem) mList.get(position);
		view.setTag(item);
		((TextView) view.findViewById(R.id.title)).setText(item.title);
		((TextView) view.findViewById(R.id.phone)).setText(item.description);
		((TextView) view.findViewById(R.id.addr)).setText("￥:" + item.price);
		View vip = view.findViewById(R.id.vip_icon);
		if (vip != null) {
			vip.setVisibility(View.GONE);
		}
		ImageView image = (ImageView) view.findViewById(R.id.shop_icon);
		// 0、1 显示第一张图，2 显示视频截图
		String url = null;
		if ("2".equals(item.getMediaType())) {
			url = item.getVideoImgUrl();
		} else if (item.iconURL != null && item.iconURL.length > 0) {
			url = item.iconURL[0];
		}
		// A URL of 5 characters or fewer counts as absent, and the default drawable is shown
		// instead.
		if (url != null && url.length() > 5) {
			ImageLoader.getInstance().DisplayImage(new Imager(url, image));
		} else {
			image.setImageResource(R.drawable.info_default);
		}
		if (mOnClickListener != null) {
			// Every row shares one listener, which finds its product through the row's tag.
			view.setOnClickListener(mOnClickListener);
		}
		return view;
	}

	@Override
	public void setListView(ListView listView) {
		super.setListView(listView);
		// The adapter attaches itself here, so callers only need setListView.
		this.mListView.setAdapter(this);
		if (this.mListView instanceof PullRefenceList) {
			PullRefenceList list = (PullRefenceList) this.mListView;
			list.setonRefreshListener(new OnRefreshListener() {

				@Override
				public void onRefresh() {
					// Order matters: clear the rows, reset the action to page one, hide the
					// footer, then load with add false so the first page replaces the list.
					removeAll();
					moveToFristPage();
					((PullRefenceList) mListView).hiddenFoot();
					loadData(false);
				}
			});
			list.setFootOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The page is advanced before the request, so the appended results belong to
					// the next page.
					moveToNextPage();
					loadData(true);
				}
			});
		}
	}

	/**
	 * @param add true 追加下一页，false 替换列表
	 */
	public void loadData(final boolean add) {
		showProgress();
		// Each call sets a new listener on the shared action. The add flag is captured per call,
		// so a later call's listener replaces an earlier one.
		mAction.setActionListener(new ActionListener<BussinesItemsResult>() {

			@Override
			public void onSucceed(BussinesItemsResult result) {
				// A null result or null list leaves the rows untouched and ends the refresh with
				// null.
				if (result != null && result.list != null) {
					if (add) {
						addItems(result.list);
					} else {
						setList(result.list);
					}
					refenceComplete(result.list);
				} else {
					refenceComplete(null);
				}
			}

			@Override
			public void onError(int resultCode) {
				// Errors are only logged, and then the refresh is ended.
				Log.w("BusinessAction", "resultCode" + resultCode);
				refenceComplete(null);
			}
		});
		ProtocolManager.getProtocolManager().submitAction(mAction);
	}
}
