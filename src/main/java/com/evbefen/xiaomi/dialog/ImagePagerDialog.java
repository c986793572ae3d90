/*
 * The URL list is set from outside before showing. onCreateView builds one shared set of image
 * options and the pager, and ImagePagerAdapter inflates a page for each URL as the pager asks for
 * it. The same clickListener sits on the root and on every page.
 */
package com.evbefen.xiaomi.dialog;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.DialogBase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Shows certificate images full screen, one page each, swiped sideways. An empty or null URL
 * gets the default image. A tap on an image closes the dialog.
 */
public class ImagePagerDialog extends DialogBase {

	private ArrayList<String> imageUrls;

	private ViewGroup rootView;
	private ViewPager pager;
	private LayoutInflater inflater;
	private DisplayImageOptions options;

	public void setImageUrls(ArrayList<String> imageUrls) {
		// The adapter reads this list as pages are created; a null list gives a pager with no
		// pages.
		this.imageUrls = imageUrls;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No title, and the platform's translucent theme keeps the activity behind visible around
		// the images.
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		// One placeholder covers loading, an empty URI and a failed load; memory and disk caching
		// mean a page swiped back to need not be fetched again.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_image_layer)
				.showImageForEmptyUri(R.drawable.default_image_layer).showImageOnFail(R.drawable.default_image_layer)
				.cacheInMemory(true).cacheOnDisk(true).build();

		rootView = (ViewGroup) inflater.inflate(R.layout.dialog_image_pager, null);
		pager = (ViewPager) rootView.findViewById(R.id.view_content);
		pager.setAdapter(new ImagePagerAdapter());
		rootView.setOnClickListener(clickListener);
		return rootView;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Null counts as zero pages instead of failing on size().
			return imageUrls == null ? 0 : imageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity check is
			// enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// attachToRoot is false because the page is added to the container by hand below, as
			// ViewPager expects inside instantiateItem.
			View item = inflater.inflate(R.layout.image_pager_item, container, false);
			ImageView image = (ImageView) item.findViewById(R.id.dialog_img);
			ImageLoader.getInstance().displayImage(imageUrls.get(position), image, options);
			// The page covers the root, so without its own listener a tap on the image would not
			// reach the dialog's close handler.
			item.setOnClickListener(clickListener);
			container.addView(item);
			return item;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages that leave the pager's kept range are taken out so their views can be freed.
			container.removeView((View) object);
		}
	}
}
