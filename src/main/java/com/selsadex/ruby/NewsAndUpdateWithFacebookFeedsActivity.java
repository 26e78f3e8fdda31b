/*
 * Shows stored Facebook feed posts, newest first, and opens a dialog with the full post when a row
 * is tapped. onCreate fills the shared feeds list from the local database and binds the inner
 * adapter, which reads that field on every call. onResume starts LoadFacebookFeed, whose
 * onFacebookFeedLoad callback replaces the list, re-sorts it and then refreshes or hides the list.
 * Each row either decodes image bytes already stored on the feed or asks XtrImageHandler to fetch
 * the picture URL, and imageLoaded stores the returned bytes on the feed so later binds decode
 * them locally. Tapping a row marks the feed VIEWED in memory and, on a background thread, in the
 * database, which hides the row's NEW badge.
 */
package com.selsadex.ruby;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsadex.BaseActivity;
import com.selsadex.PrxLogger;
import com.selsadex.controller.imageloader.XtrImageHandler;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.FacebookFeed;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrButton;
import com.selsadex.view.custom.XtrHeaderView;
import com.selsadex.view.custom.XtrListView;
import com.selsadex.xtremum.controller.LoadFacebookFeed;
import com.selsadex.xtremum.controller.OnFacebookFeedLoadListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class NewsAndUpdateWithFacebookFeedsActivity extends BaseActivity implements XtrImageHandler.ImageLoaderListener, XtrHeaderView.HeaderViewActionListener, OnFacebookFeedLoadListener  {
	
	private Context applicationContext;
	
	private XtrHeaderView headerView;
	
	private XtrListView listView;
	
	private TextView noDataView;
	/**
	 * Backing list for the adapter; onCreate and onFacebookFeedLoad replace it rather than change
	 * it, which works because the adapter reads this field on every call instead of keeping its
	 * own reference.
	 */
	private ArrayList<FacebookFeed> feeds;
	private NewsAndUpdateAdapter adapter;
	/**
	 * Status ordinal handed to LoadFacebookFeed, chosen in onResume from whether any feeds are
	 * already held.
	 */
	private int feedStatus;
	
	private final String logTag = NewsAndUpdateWithFacebookFeedsActivity.class.getSimpleName();
	
	protected ProgressBar loadingBar;
	
	private float screenHeight;
	private float listItemHeight;
	private int maxNewsLines;
	private float screenWidth;
	private Context activityContext;
	private FacebookFeed selectedFeed;
	Dialog detailsDialog;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DeviceUtilities.hideStatusBar(this);
		setContentView(R.layout.news_and_update);
		headerView = (XtrHeaderView) findViewById(R.id.inHeader);
		
		applicationContext = getApplicationContext();
		activityContext=this;
		loadingBar = (ProgressBar) findViewById(R.id.pbLoading);
		
		listView=(XtrListView) findViewById(R.id.lstNewsAndUpdate);
		noDataView = (TextView) findViewById(R.id.txtNoData);
		
		headerView.setActionListener(this);
		
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics ();
		display.getMetrics(outMetrics);
		float density  = getResources().getDisplayMetrics().density;
		 // Screen size in dp is pixels divided by density, so a screen 1080 pixels high at density
		 // 3 gives 360.
		 screenHeight = outMetrics.heightPixels / density;
		 screenWidth = outMetrics.widthPixels / density;
		 // Row height and title height are 40% and 15% of screenHeight, each passed through
		 // convertPxToDp; with screenHeight 640 the inputs are 256 and 96.
		 listItemHeight = DeviceUtilities.convertPxToDp(applicationContext, (float)(screenHeight * 0.40));
		 float titleHeight = DeviceUtilities.convertPxToDp(applicationContext, (float)(screenHeight * 0.15));
		 
		 PrxLogger.i("TAG", "DIMEN, titleHeight = "+titleHeight);
		 
		 // Lines of 14-unit text that fit in a row below the title: row height minus title height,
		 // divided by 14 converted the same way, truncated to an int.
		 maxNewsLines = (int) ((listItemHeight - titleHeight) / DeviceUtilities.convertPxToDp(applicationContext, 14f));
		 
		 
		 PrxLogger.i("TAG", "DIMEN, listViewElementHeight = "+listItemHeight);
		 PrxLogger.i("TAG", "DIMEN, maxNewsLines = "+maxNewsLines);
		 
		feeds = new ArrayList<FacebookFeed>();
		adapter = new NewsAndUpdateAdapter();
		
		// Reads every stored feed from the database handler and copies it into an ArrayList so it
		// can be sorted newest first before the adapter is attached.
		LinkedList<FacebookFeed> dataList = FacebookFeed.getHandler().getAll("", false);
        
		feeds.clear();
		feeds = new ArrayList<FacebookFeed>(dataList);
		
		Collections.sort(feeds, dateComparator);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{

				// The tapped feed is kept in selectedFeed, which the dialog code below reads.
				final FacebookFeed feed = adapter.getItem(position);
				
				selectedFeed = feed;
				// The database write, matched by feed_id, runs on its own thread so it does not
				// block the click; the in-memory status is set right after without waiting for it.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						PrxLogger.i("TAG", "DATA, updating database");
						PrxLogger.i("TAG", "DATA, recognition_id = "+feed.getFeed_id());
						ContentValues values = new ContentValues();
						values.put("status", DatabaseHandler.EventStatus.VIEWED.ordinal());
						values.put("feed_id", feed.getFeed_id());
						FacebookFeed.getHandler().updateRecord(values);
					}
				}).start();
				selectedFeed.setStatus(DatabaseHandler.EventStatus.VIEWED.ordinal());
				// A new dialog is built on every tap and kept in detailsDialog so the Close button
				// can dismiss it; the header's left image is hidden and its right button serves as
				// Close.
				detailsDialog=new Dialog(NewsAndUpdateWithFacebookFeedsActivity.this,R.style.DialogSlideAnimNewsAndUpdateDetails);
				detailsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				detailsDialog.setContentView(R.layout.news_and_update_details);
				RelativeLayout dialogContent=(RelativeLayout) detailsDialog.findViewById(R.id.relNewsAndUpdateDetails);
				dialogContent.setBackgroundColor(getResources().getColor(R.color.xtr_color_6));
				
				View header=detailsDialog.findViewById(R.id.inHeader);
				TextView txtHeaderText=(TextView) header.findViewById(R.id.txtHeader);
				ImageButton imgLeftButton=(ImageButton) header.findViewById(R.id.imgLeft);
				XtrButton rightButton=(XtrButton) header.findViewById(R.id.btnRight);
				
				
				imgLeftButton.setVisibility(View.GONE);
				rightButton.setText(getString(R.string.Close));
				rightButton.setVisibility(View.VISIBLE);
				
				txtHeaderText.setText(getString(R.string.health_bulletin_header));
			
				rightButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						detailsDialog.dismiss();
					}
				});
				
				ImageView imgNews=(ImageView) detailsDialog.findViewById(R.id.imgNews);
				TextView textNewsinfo=(TextView) detailsDialog.findViewById(R.id.txtNewsInfo);
				TextView txtdate=(TextView) detailsDialog.findViewById(R.id.txtNewsDate);
				
				// The date is reformatted from yyyy-MM-dd HH:mm:ss to a weekday, day, month and
				// year form when a created time is present, and the date view is hidden otherwise.
				textNewsinfo.setText(DeviceUtilities.replaceNewlineChars(selectedFeed.getMessage()));
				if (!TextUtils.isEmpty(selectedFeed.getCreatedTime())) {
					txtdate.setVisibility(View.VISIBLE);
					txtdate.setText(DeviceUtilities.changeDateFormat(selectedFeed.getCreatedTime(),
							"yyyy-MM-dd HH:mm:ss",
							"EEE, dd MMM, yyyy"));
				} else {
					txtdate.setVisibility(View.GONE);
				}
				// The dialog image comes from bytes already stored on the feed, for example by
				// imageLoaded after the row's thumbnail was downloaded.
				if (selectedFeed.getImageByte() != null)
				{
					
					setBitmapFromBytes(imgNews, selectedFeed.getImageByte());
				}
				else
				{
					String thumbUrl = selectedFeed.getPicture_url();
					
					
				}
				// Showing a dialog for a finishing activity would fail to attach its window, so
				// the dialog is shown only while the activity is live.
				if(!NewsAndUpdateWithFacebookFeedsActivity.this.isFinishing())
				{
				detailsDialog.show();
				}
				// Refreshing the rows hides the tapped row's NEW badge at once.
				adapter.getItem(position).setStatus(DatabaseHandler.EventStatus.VIEWED.ordinal());
			    adapter.notifyDataSetChanged();
				
			}
		});

	}
	
	@SuppressLint("NewApi")
	@Override
	public void onResume() 
	{
		// Every resume starts a new load and passes it the current list. With no feeds held, the
		// progress bar is shown and VIEWED is passed; otherwise the current rows stay visible and
		// NEW is passed.
		super.onResume();
		
		/* check if data is present for news and events or not */
		/* if already present then load it directly, otherwise show progressbar */
		if (feeds.size() == 0)
		{
			feedStatus = DatabaseHandler.EventStatus.VIEWED.ordinal();
			loadingBar.setVisibility(View.VISIBLE);
		}
		else
		{
			feedStatus = DatabaseHandler.EventStatus.NEW.ordinal();
		}
		
		/* load the feeds now */
		new LoadFacebookFeed(NewsAndUpdateWithFacebookFeedsActivity.this, loadingBar, feedStatus, feeds).execute();
		
	}
	
	@Override
	public void onBackPressed() 
	{
		finish();
	}

	/**
	 * Takes a View so it can serve as a layout click handler; like onBackPressed it only finishes
	 * the activity.
	 */
	public void BackPress(View view)
	{
		finish();
	}	
	
	// IMAGE DOWNLOAD
	public void downloadImage(ImageView imgview, String thumbUrl,Object object) {
		// The object argument is passed through to imageLoaded so the downloaded bytes can be
		// stored on the feed they belong to.
		XtrImageHandler.getInstance(applicationContext).getImageByURL(applicationContext, thumbUrl, imgview, NewsAndUpdateWithFacebookFeedsActivity.this,object);
}

	/**
	 * Decoding at inSampleSize 2 gives half the width and half the height, a quarter of the
	 * pixels; a null view is skipped.
	 */
	private static void setBitmapFromBytes(final ImageView imageView, final byte[] bytes) {
	    if(imageView != null) {
	        final BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inJustDecodeBounds = true;

	        options.inJustDecodeBounds = false;
	        options.inSampleSize=2;
	        options.inPurgeable = true;
	        imageView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options));
	    }
	}
	
	
	
	public class NewsAndUpdateAdapter extends BaseAdapter
	{
		private LayoutInflater inflater = null;
		private ViewHolder holder;

		public NewsAndUpdateAdapter()
		{
			inflater = (LayoutInflater) activityContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getItemViewType(int position) {
			// Even positions are type 0 and odd ones type 1, so 0 and 4 give 0 and 3 gives 1;
			// getViewTypeCount must stay 2 to cover both values.
			if(position==0 || (position>0 && position%2==0))
			{
				return 0;
			}
			else
			{
				return 1;
			}
		}
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public int getCount() 
		{
			return feeds.size();
		}

		@Override
		public FacebookFeed getItem(int position) 
		{
			return feeds.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click handler uses the position, not the id.
			return 0;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View vi = convertView;
			// New rows inflate the layout and keep their views in a ViewHolder on the tag.
			// Recycled rows reuse the holder and clear the old thumbnail so another feed's image
			// is not shown while this one loads.
			if (vi == null) 
			{
				holder = new ViewHolder();
				vi = inflater.inflate(R.layout.news_and_update_row, null);
				
				holder.statusLayout = (LinearLayout) vi.findViewById(R.id.lnrNewsStatus);
				

				holder.thumbView = (ImageView) vi.findViewById(R.id.imgNewsThumb);
				holder.infoView=(TextView) vi.findViewById(R.id.txtNewsInfo);
				holder.dateView=(TextView) vi.findViewById(R.id.txtNewsDate);
				
				vi.setTag(holder);
			} else
			{
				holder = (ViewHolder) vi.getTag();
				holder.thumbView.setImageBitmap(null);
			}
			
			FacebookFeed newsAndUpdate = getItem(position);
			
			// A null or empty message hides the text view instead of leaving a blank line.
			if(newsAndUpdate.getMessage() != null && !newsAndUpdate.getMessage().isEmpty())
			{
				holder.infoView.setVisibility(View.VISIBLE);
				holder.infoView.setText(DeviceUtilities.replaceNewlineChars(newsAndUpdate.getMessage()));
				
			}
			else
			{
				holder.infoView.setVisibility(View.GONE);
			}
			
			
			if (!TextUtils.isEmpty(newsAndUpdate.getCreatedTime())) {
				holder.dateView.setVisibility(View.VISIBLE);
				String createdTimeStamp = DeviceUtilities.changeDateFormat(newsAndUpdate.getCreatedTime(), 
						"yyyy-MM-dd HH:mm:ss", "EEE, dd MMM, yyyy");
				holder.dateView.setText(createdTimeStamp);
			} else {
				holder.dateView.setVisibility(View.GONE);
			}
			
			// Bytes stored on the feed are used first; otherwise a download starts when a
			// non-empty picture URL exists, or the thumbnail is left blank.
			if(newsAndUpdate.getImageByte() != null)
			{
				byte[] bytes = newsAndUpdate.getImageByte();
				setBitmapFromBytes(holder.thumbView, bytes);
			}
			else
			{
				String thumbUrl = newsAndUpdate.getPicture_url();
				PrxLogger.i(logTag, "DATAEVENT, newsAndUpdate.getThumbUrl() = "+thumbUrl);
				if ((thumbUrl!=null)&&(!thumbUrl.equals("")))
				{
					downloadImage(holder.thumbView, thumbUrl,newsAndUpdate);
				}
				else
				{
					holder.thumbView.setImageBitmap(null);
				}
			}
			
			
			
			// The status badge is visible only for NEW feeds, so a feed marked VIEWED loses it on
			// the next bind.
			if (newsAndUpdate.getStatus() == DatabaseHandler.EventStatus.NEW.ordinal())
				holder.statusLayout.setVisibility(View.VISIBLE);
			else
				holder.statusLayout.setVisibility(View.GONE);
			
			return vi;
		}
		
	}
	
	/**
	 * Sorts newest first by comparing createdTime strings in reverse. The yyyy-MM-dd HH:mm:ss
	 * fields are fixed width and run from most to least significant, so string order matches time
	 * order. If either time is null, compareTo throws and the pair counts as equal.
	 */
	private Comparator<FacebookFeed> dateComparator = new Comparator<FacebookFeed>() {
		public int compare(FacebookFeed n1, FacebookFeed n2) {
			// newest first
			int a = 0;
			try {
				a = n2.getCreatedTime().compareTo(n1.getCreatedTime());
			} catch (Exception e) {
			}
			return a;
		}
	};
	
	 /**
	  * Row views kept on each row's tag so findViewById runs only when a row is inflated.
	  */
	 public class ViewHolder {
	        private LinearLayout statusLayout;
	        private ImageView thumbView;
	        private TextView infoView;
			private TextView dateView;
	    }
	 
		@Override
		protected void onDestroy() {
			super.onDestroy();
		}

		@Override
		public void onWindowFocusChanged(boolean hasFocus) 
		{
			super.onWindowFocusChanged(hasFocus);
			PrxLogger.i("TAG", "DATA, onWindowFocusChanged get called with hasFocus = "+hasFocus);
			// The rows refresh each time the window regains focus, for example after the details
			// dialog closes.
			if(hasFocus){
				adapter.notifyDataSetChanged();
			}
		}
		
		
		@Override
		public void onFacebookFeedLoad(ArrayList<FacebookFeed> feedList) {
			// The progress bar is hidden only when it exists and is showing.
			if (loadingBar != null)
			if (loadingBar.getVisibility() == View.VISIBLE) {
				loadingBar.setVisibility(View.GONE);
			}
			
			// Takes the loader's list as the new backing list and sorts it the same way. An empty
			// result hides the list and shows the no-data text; a later result shows the list again.
			feeds = feedList;
			Collections.sort(feeds, dateComparator);
			
			if (feeds.size() > 0) {
				listView.setVisibility(View.VISIBLE);
				noDataView.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
			} else {
				listView.setVisibility(View.INVISIBLE);
				noDataView.setVisibility(View.VISIBLE);
			}
		
		}


		@Override
		public void onBack() {
			onBackPressed();
		}

		@Override
		public void onProfileImageClick() {
			
		}

		@Override
		public void onAddressLabelClick() {
			
		}

		@Override
		public void onRightImageActionClick() {
			
		}
		
		@Override
		public void onRightImageExtraActionClick() {
			
		}

		@Override
		public void onLeftButtonActionClick() {
			
		}

		@Override
		public void onRightButtonActionClick() {
			
		}
		@Override
		public void imageLoaded(final ImageView imageView, final byte[] imageBytes,final Object object) {
			
			
			// The callback may arrive off the UI thread, so the byte storing and the view update
			// are posted to it. Storing the bytes on the FacebookFeed lets the next getView and
			// the details dialog decode them instead of downloading again.
			runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					if (object instanceof FacebookFeed)
					{
						((FacebookFeed)object).setImageByte(imageBytes);
					}
					setBitmapFromBytes(imageView, imageBytes);
				}
			});
		}

}
