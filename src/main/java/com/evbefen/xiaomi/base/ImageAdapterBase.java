/*
 * Adapter base that loads images asynchronously through Universal Image Loader, using one
 * placeholder drawable for the loading, empty-URL and failed cases. The display options are cached
 * in a static field shared by all instances, and each instance rebuilds them when its requested
 * resource differs from the one it last used.
 */
package com.evbefen.xiaomi.base;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evbefen.xiaomi.R;

public abstract class ImageAdapterBase<E> extends AdapterBase<E>
{
	private static DisplayImageOptions options;

	/**
	 * Starts at -1, so the first call from each instance rebuilds the options.
	 */
	private int nRes = -1;

	protected final DisplayImageOptions getDisplayImageOptions(int nRes)
	{
		// For example, an instance that last used resource A and now asks for B builds new options
		// with memory and disk caching; they replace the shared static copy.
		if (options == null || this.nRes != nRes)
		{
			this.nRes = nRes;
			options = new DisplayImageOptions.Builder().showStubImage(nRes).showImageForEmptyUri(nRes).showImageOnFail(nRes)
					.cacheInMemory(true).cacheOnDisc(true).build();
		}
		return options;
	}

	protected final void getAsyncBitMap(ImageView imgView, String picUrl)
	{
		// Uses default_image_layer as the placeholder.
		getAsyncBitMap(imgView, picUrl, R.drawable.default_image_layer);
	}

	protected final void getAsyncBitMap(ImageView imgView, String picUrl, int nRes)
	{
		ImageLoader.getInstance().displayImage(picUrl, imgView, getDisplayImageOptions(nRes));
	}
}
