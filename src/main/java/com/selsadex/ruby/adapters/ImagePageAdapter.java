/*
 * Pages through a list of Recognition objects in a ViewPager, showing each one's image bytes in
 * its own ImageView at reduced resolution. instantiateItem adds a view to the pager and
 * destroyItem removes it. isViewFromObject compares by identity, because the page key returned is
 * the view itself.
 */
package com.selsadex.ruby.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selsadex.model.Recognition;

import java.util.ArrayList;

public class ImagePageAdapter extends PagerAdapter {

	private Context context;
	private ArrayList<Recognition> recognitions;

	public ImagePageAdapter(Context context,
			ArrayList<Recognition> recognitions) {

		this.context = context;
		this.recognitions = recognitions;
	}

	public ImagePageAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return recognitions.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((ImageView) object);
	}

	@Override
	public Object instantiateItem(View container, int position) {

		Bitmap bm = null;
		BitmapFactory.Options o = new BitmapFactory.Options();
		// The decoder rounds 5 down to the power of two 4, so a 2000x1600 image decodes to
		// 500x400.
		o.inSampleSize = 5;
		
		recognitions.get(position).getImage().split("/");
		bm = BitmapFactory.decodeByteArray(recognitions.get(position).getImageByte(), 0, recognitions.get(position).getImageByte().length, o);
		
		ImageView mImageView = new ImageView(context);
		
		// Bytes that cannot be decoded give a null bitmap, and the page then shows an empty
		// ImageView.
		if (bm != null) {
			mImageView.setImageBitmap(bm);
		}

		((ViewPager) container).addView(mImageView, 0);
		return mImageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((ImageView) object);
	}
}
