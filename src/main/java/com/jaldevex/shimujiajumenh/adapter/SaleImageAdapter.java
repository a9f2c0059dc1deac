/*
 * Shows a list of image items as views whose pictures are app drawables. loadData submits a
 * "getImageItems" action through ProtocolManager and, on success, hands the result's list to
 * setList. getView then casts each entry of mList to ImageItem.
 */
package com.jaldevex.shimujiajumenh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.protocol.action.ImageItemsAction;
import com.jaldevex.shimujiajumenh.protocol.base.ProtocolManager;
import com.jaldevex.shimujiajumenh.protocol.base.SoapAction;
import com.jaldevex.shimujiajumenh.protocol.base.SoapItem;
import com.jaldevex.shimujiajumenh.protocol.result.ImageItem;
import com.jaldevex.shimujiajumenh.protocol.result.ImageItemsResult;

public class SaleImageAdapter extends ArrayListAdapter<SoapItem>{
	private LayoutInflater mInflater;
	public SaleImageAdapter(Context context) {
		super(context);
		mInflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public void moveToFristPage() {
		
	}

	@Override
	public void moveToNextPage() {
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call, and convertView is not reused.
		View  view = mInflater.inflate(R.layout.sale_view_image, null);
		ImageView image = (ImageView) view.findViewById(R.id.image);
		ImageItem item = (ImageItem) mList.get(position);
		// The item's iconURL text is parsed as an integer and used as a drawable resource id, so a
		// non-numeric value throws NumberFormatException.
		image.setImageResource(Integer.parseInt(item.iconURL));
		
		return view;
	}
	public void loadData() {
		ImageItemsAction action = new ImageItemsAction(SoapAction.ACTION_TYPE.ACTION_COMMON,"getImageItems");
		action.setActionListener(new SoapAction.ActionListener<ImageItemsResult>() {
			@Override
			public void onSucceed(ImageItemsResult result) {
				SaleImageAdapter.this.setList(result.getList());
			}
			@Override
			public void onError(int resultCode) {
				
			}
			
		});
		// The adapter's list is replaced only from onSucceed; an error leaves it as it was.
		ProtocolManager.getProtocolManager().submitAction(action);
	
	}
}
