/*
 * Supplies an endlessly looping image list for a banner. Whenever data exists, the count is
 * reported as Integer.MAX_VALUE, and each position maps back onto the data by remainder. Views are
 * recycled through a holder, and images load asynchronously through the base adapter. Taps are
 * forwarded to an optional listener with the item, its view type and the raw, unwrapped position.
 */
package com.evbefen.xiaomi.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ImageAdapterBase;
import com.evbefen.xiaomi.protocol.SysViews.SysViewsItem;

public class BannerAdapter extends ImageAdapterBase<SysViewsItem> {
    public interface OnBannerItemClickListener {
        void onBannerItemClick(SysViewsItem item, int type, int position);
    }

    private Context context;
    private OnBannerItemClickListener listener;

    public BannerAdapter(Context context) {
    	this.context = context;
    }


    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        this.listener = listener;
    }


    /**
     * An empty or null list gives 0, so the host never asks for a view that has no item behind it.
     */
    @Override
    public int getCount() {
    	// 无限轮播，返回一个极大的数字
        return datas != null && datas.size() > 0 ? Integer.MAX_VALUE : 0;
    }

    /**
     * Wraps the raw position onto the list: with three items, position 7 gives 7 % 3 = 1, the
     * second item. Returns null when there is no data.
     */
    @Override
    public SysViewsItem getItem(int position) {
    	return datas!=null && datas.size()>0? datas.get(position % datas.size()): null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

    	Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.home_banner_item, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // The item is non-null here, because getCount is zero for an empty list and so no view is
        // requested.
        final SysViewsItem item = getItem(position);
        getAsyncBitMap(holder.imageView, item.getView_url(), R.drawable.default_image_layer);
        // A new click listener is set on every bind, because a recycled view shows a different
        // item and position each time.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBannerItemClick(item, item.getView_type(), position);
                }
            }
        });

        return convertView;
    }

    private class Holder {
        public ImageView imageView;
    }
}
