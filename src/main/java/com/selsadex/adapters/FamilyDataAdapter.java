/*
 * Base list adapter for the patient-record lists: it inflates one shared row layout, caches the
 * row's views in a holder and supports a sharing mode in which rows are picked by primary key.
 * Subclasses call getView first and then fill the row through the holder field, which that call
 * points at the current row. Picks are toggled with addOrRemoveSharingId. Calling
 * setChangedItemPosition before notifyDataSetChanged marks the one row whose checkbox animates;
 * every other row's checkbox is set without animation.
 */
package com.selsadex.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsadex.R;
import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrFlipCheckBox;

import java.util.ArrayList;

public class FamilyDataAdapter<T> extends BaseAdapter {
	
	
	
	
	
	/**
	 * Sentinel meaning that no row is waiting for an animated checkbox change.
	 */
	public static int NO_POSITION=-1;	
	protected LayoutInflater inflater;
	public class ListViewHolder{
		public TextView titleName;
		 public TextView subTitle1;
		 public TextView subTitle2;
		 public TextView rightTitle;
		 public ImageView stateImage;
		 public ImageView verifiedImage;
		 public TextView subTitle3;
		 public LinearLayout leftImageContainer;
		 RelativeLayout flipCheckBoxContainer;
		 XtrFlipCheckBox checkBox;
	}
	
	
	/**
	 * Primary keys of the rows picked for sharing; null until setSharingEnabled(true) or
	 * setSharingIds supplies a list.
	 */
	private ArrayList<String> sharingIds;
	
	/**
	 * Toggles membership, so two calls with the same id restore the earlier state; sharingIds must
	 * be non-null.
	 */
	public void addOrRemoveSharingId(String sharingId){
		if(sharingIds.contains(sharingId))
			sharingIds.remove(sharingId);
		else
			sharingIds.add(sharingId);
		
	}
	
	public void setSharingIds(ArrayList<String> sharingIds){
		this.sharingIds=sharingIds;
		
	}
	
	public ArrayList<String> getShareIds(){
		return this.sharingIds;
	}
	
	public boolean isSharingEnabled() {
		return sharingEnabled;
	}

	/**
	 * Enabling replaces the list with a new empty one, which drops earlier picks; disabling keeps
	 * the list.
	 */
	public void setSharingEnabled(boolean sharingEnabled) {
		this.sharingEnabled = sharingEnabled;
		if(sharingEnabled)
			sharingIds=new ArrayList<>();
	}

	protected boolean sharingEnabled;
	protected ArrayList<T> items;
    protected Context context;
    /**
     * Reassigned on every getView call, so subclasses must read it after super.getView and within
     * the same call.
     */
    protected FamilyDataAdapter<T>.ListViewHolder holder=null;
	 public FamilyDataAdapter(Context context,ArrayList<T> items){
		 this.inflater=LayoutInflater.from(context.getApplicationContext());
		 this.context=context;
		 this.items=items;
	 }
	
	 @Override
	 public int getCount() {
		 return items.size();
	 }

	 @Override
	 public T getItem(int position) {
		 return items.get(position);
	 }

	 @Override
	 public long getItemId(int position) {
		 return 0;
	 }
	 
	 private int selectedPosition=NO_POSITION;
	 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view=convertView;
		
		if (view == null) {
			view = inflater.inflate(R.layout.row_fragment_list, parent, false);  
			holder = new ListViewHolder();
			holder.titleName = (TextView) view.findViewById(R.id.txtTitleName);
			holder.subTitle1 = (TextView) view.findViewById(R.id.txtSubTitle1);
			holder.subTitle2 = (TextView) view.findViewById(R.id.txtSubTitle2);
			holder.stateImage = (ImageView) view.findViewById(R.id.imgState);
			holder.verifiedImage=(ImageView)view.findViewById(R.id.imgVerified);
			holder.subTitle3 = (TextView) view.findViewById(R.id.txtSubTitle3);
			holder.rightTitle = (TextView) view.findViewById(R.id.txtRightTitle);
			holder.flipCheckBoxContainer=(RelativeLayout) view.findViewById(R.id.llFlipCheckBoxConatiner);
			holder.checkBox=(XtrFlipCheckBox) holder.flipCheckBoxContainer.findViewById(R.id.flipCheckBox);
			holder.leftImageContainer=(LinearLayout)view.findViewById(R.id.llLeftImage);
			 
			view.setTag(holder);      
		}else{
			// view exists, get it from holder using tag.. 
			holder = (ListViewHolder) view.getTag();
		}
		// A recycled row can carry a previous item's visibility, so the optional views are hidden
		// here and subclasses show the ones they need.
		holder.subTitle3.setVisibility(View.GONE);
		holder.subTitle1.setVisibility(View.GONE);
		holder.subTitle2.setVisibility(View.GONE);
		holder.stateImage.setVisibility(View.GONE);
		holder.leftImageContainer.setVisibility(View.VISIBLE);
		if(sharingEnabled)
		holder.flipCheckBoxContainer.setVisibility(View.VISIBLE);
		else
		holder.flipCheckBoxContainer.setVisibility(View.GONE);
		// The background is reset to white on each call; picked rows get the selection colour
		// below.
		view.setBackgroundColor(context.getResources().getColor(R.color.xtr_white));
		if(sharingIds!=null && sharingEnabled){
			
			// In sharing mode, every item is cast to XtrSQLWrapper and matched by its primary key.
			XtrSQLWrapper wrapper=(XtrSQLWrapper)getItem(position);
			String primaryKey=wrapper.getPrimaryKeyValue();
			if(primaryKey!=null && sharingIds.contains(primaryKey)){
				view.setBackgroundColor(context.getResources().getColor(R.color.sharing_select_background));
				// animate only the row whose state was just changed
				if(position==selectedPosition)
					holder.checkBox.setChecked(true);
				else
					holder.checkBox.setCheckedInmediate(true);
			}else{
				if(position==selectedPosition)
					holder.checkBox.setChecked(false);
				else
					holder.checkBox.setCheckedInmediate(false);
			}
			
		}
		
		return view;
		
	}
	 
	 public SpannableString  getDateSuffix(String date){
		
		 // Expects at least three space-separated parts with a numeric day first, e.g. "12 Mar
		 // 2020"; the suffix goes right after the day.
		 String dateParts[]=date.split(" ");
		
		 String newdate=dateParts[0]+DeviceUtilities.getDayNumberSuffix(Integer.parseInt(dateParts[0]))+" "+dateParts[1]+" "+dateParts[2];
		 SpannableString ss1=new SpannableString(newdate);
			// Characters 2 to 4 are raised and drawn at half size, which lines up with a
			// two-character suffix after a two-digit day.
			ss1.setSpan(new SuperscriptSpan(), 2, 4, 0); 
			ss1.setSpan(new RelativeSizeSpan((float) (0.5)), 2, 4, 0); 
			return ss1;
		
	}
	 private boolean positionChanged;
	 /**
	  * Call before notifyDataSetChanged so that the next redraw animates only this position.
	  */
	 public void setChangedItemPosition(int pos){
			 selectedPosition = pos;
			 positionChanged=true;
		
	 }
	 @Override
	public void notifyDataSetChanged() {
		// Any other refresh clears the marked position so it isn't animated again; the flag holds
		// for a single call only.
		if(!positionChanged)
		selectedPosition=NO_POSITION;
		positionChanged=false;
		super.notifyDataSetChanged();
	}

}
