/*
 * Lists Groups rows by name and, while sharing is enabled, shows a flip checkbox and a highlight
 * for each group whose primary key is in groupIds. setSharingEnabled(true) creates new empty
 * shareIds and groupIds lists, so it or the matching setters must run before the addOrRemove
 * methods, which read those lists directly. Calling setChangedItemPosition and then
 * notifyDataSetChanged makes the toggled row call setChecked while every other row sets its
 * checkbox with setCheckedInmediate.
 */
package com.selsadex.xtremum.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selsadex.model.Groups;
import com.selsadex.view.custom.XtrFlipCheckBox;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;

import java.util.ArrayList;
import java.util.List;

public class GroupsAdapter<T> extends BaseAdapter {
	
	List<Groups> groups = new ArrayList<Groups>();
	
	private LayoutInflater inflater;
	
	Context context;
	protected boolean sharingEnabled;	
	protected boolean selectAll;
	/**
	 * Null until setSharingEnabled(true) or setSharingIds is called.
	 */
	private ArrayList<String> shareIds;
	private ArrayList<String> groupIds;
	
	/**
	 * True between setChangedItemPosition and the next notifyDataSetChanged, which keeps
	 * changedItemPosition for that one refresh.
	 */
	private boolean itemChanged;
	/**
	 * Row whose checkbox goes through setChecked on the next refresh; -1 means none.
	 */
	private int changedItemPosition = -1;
	
	public GroupsAdapter(Context context,List<Groups> groups){
		super();
		this.context = context;
		this.groups = groups;
		inflater = LayoutInflater.from(context.getApplicationContext());
	}
	
	public boolean isSharingEnabled() {
		return sharingEnabled;
	}

	public void setSharingEnabled(boolean sharingEnabled) {
		this.sharingEnabled = sharingEnabled;
		// Disabling sharing keeps the existing id lists.
		if(sharingEnabled){
			shareIds = new ArrayList<String>();
			groupIds = new ArrayList<String>();
		}
	}
	
	public void setIsSelectAll(boolean selectAll) {
		this.selectAll = selectAll;
	}
	
	public void setSharingIds(ArrayList<String> shareIds) {		
		this.shareIds = shareIds;		
	}
	
	public ArrayList<String> getShareIds() {		
		return shareIds;		
	}
	
	/**
	 * Toggles membership: a key already present is removed (first occurrence only) and an absent
	 * key is added.
	 */
	public void addOrRemoveSharingId(String primaryKey){		
		if(shareIds.contains(primaryKey)){
			shareIds.remove(primaryKey);
		}else{
			shareIds.add(primaryKey);
		}		
	}		
	
	public ArrayList<String> getGroupdIds() {		
		return groupIds;		
	}
	
	public void setGroupdIds(ArrayList<String> groupIds) {		
		this.groupIds = groupIds;		
	}	
	
	public void addOrRemoveGroupIds(String primaryKey){			
		if(groupIds.contains(primaryKey)){
			groupIds.remove(primaryKey);
		}else{
			groupIds.add(primaryKey);
		}
	}	
	
	public int getCount() {
		return groups.size();
	}

	@Override
	public Groups getItem(int index) {
		return groups.get(index);	
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ListViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_fragment_list, parent, false);
			
			holder = new ListViewHolder();
			holder.titleText = (XtrTextView) convertView.findViewById(R.id.txtTitleName);
			holder.subTitleText = (XtrTextView) convertView.findViewById(R.id.txtSubTitle1);
			holder.verifiedImage = (ImageView) convertView.findViewById(R.id.imgVerified);
			holder.stateImage = (ImageView) convertView.findViewById(R.id.imgState);
			holder.leftImageLayout = (LinearLayout) convertView.findViewById(R.id.llLeftImage);
			holder.checkBoxContainer = (RelativeLayout) convertView.findViewById(R.id.llFlipCheckBoxConatiner);
			holder.flipCheckBox = (XtrFlipCheckBox)holder.checkBoxContainer.findViewById(R.id.flipCheckBox);
			convertView.setTag(holder);
		} else {
			holder = (ListViewHolder) convertView.getTag();
		}

		final Groups group = getItem(position);
		holder.titleText.setText(group.getGroupName());
		holder.subTitleText.setVisibility(View.GONE);
		holder.verifiedImage.setVisibility(View.GONE);
		holder.stateImage.setVisibility(View.GONE);
		holder.leftImageLayout.setVisibility(View.VISIBLE);
		// With sharing off, the checkbox container is hidden and the background is reset to white.
		if(sharingEnabled){
			holder.checkBoxContainer.setVisibility(View.VISIBLE);
		}else{
			holder.checkBoxContainer.setVisibility(View.GONE);
			convertView.setBackgroundColor(context.getResources().getColor(R.color.xtr_white));
		}
		// The highlight and checkbox are updated only when groupIds exists; a selected group gets
		// the sharing background and a checked box.
		if(groupIds != null && sharingEnabled){			
			String primaryKey = getItem(position).getPrimaryKeyValue();
			if(primaryKey != null && groupIds.contains(primaryKey)){
				convertView.setBackgroundColor(context.getResources().getColor(R.color.sharing_select_background));
				// Only the row passed to setChangedItemPosition calls setChecked; rows that are
				// merely redrawn call setCheckedInmediate with the same state.
				if(position == changedItemPosition){
					holder.flipCheckBox.setChecked(true);
				} else {
					holder.flipCheckBox.setCheckedInmediate(true);
				}
			}else{
				convertView.setBackgroundColor(context.getResources().getColor(R.color.xtr_white));
				if(position == changedItemPosition){
					holder.flipCheckBox.setChecked(false);
				} else {
					holder.flipCheckBox.setCheckedInmediate(false);
				}
			}
		}
		return convertView;
	}
	
	public class ListViewHolder {

		XtrTextView titleText;
		XtrTextView subTitleText;
		ImageView verifiedImage;
		ImageView stateImage;
		RelativeLayout checkBoxContainer;
		XtrFlipCheckBox flipCheckBox;
		LinearLayout leftImageLayout;
	}
	
	/**
	 * Set changed/checked item for a particular position 
	 * @param changedItemPosition
	 */
	public void setChangedItemPosition(int changedItemPosition)
	{
		this.changedItemPosition = changedItemPosition;
		this.itemChanged = true;
	}
	
	/**
	 * Reset the changed item position to -1 unless it was just set.
	 */
	@Override
	public void notifyDataSetChanged() {
		
		// Trace: setChangedItemPosition(3) followed by a refresh keeps 3 for that refresh and
		// clears the flag; the next refresh without a new position resets it to -1.
		if(!this.itemChanged)
			this.changedItemPosition = -1;
		this.itemChanged = false;
		
		super.notifyDataSetChanged();
	}
	
	
}
