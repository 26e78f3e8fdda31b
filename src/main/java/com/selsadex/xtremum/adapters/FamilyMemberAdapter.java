/*
 * Shows Member rows whose visible controls depend on fragmentName, compared case-insensitively
 * with the simple class names of MyFamilyFragment and FamilyListFragment. Each bind subscribes the
 * adapter to the member's PatientMRNList, so changes to that list arrive at updateOnChangeInList,
 * which refreshes the list on the UI thread. Profile photos come from bytes stored on the member
 * or, when none are stored, from XtrImageHandler. Its imageLoaded callback decodes the bytes,
 * shows them only if the row still belongs to that member, and stores them on the member. The edit
 * button acts only after setFragment supplies the fragment.
 */
package com.selsadex.xtremum.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.imageloader.XtrImageHandler;
import com.selsadex.model.Constants;
import com.selsadex.model.Member;
import com.selsadex.model.PatientMRNList;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.utils.XtrBitmapUtil;
import com.selsadex.view.custom.XtrRoundedImageView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.fragment.FamilyListFragment;
import com.selsadex.xtremum.fragment.MyFamilyContainerFragment;
import com.selsadex.xtremum.fragment.MyFamilyFragment;
import com.selsadex.xtremum.fragment.ProfileCompletionTabFragment;

import java.util.ArrayList;

public class FamilyMemberAdapter extends BaseAdapter implements XtrImageHandler.ImageLoaderListener, XtrListObserver {

	private ArrayList<Member> members = new ArrayList<Member>();

	private LayoutInflater inflater;

	private Context context;
	/**
	 * Simple class name of the hosting fragment; it selects which row controls getView shows.
	 */
	private String fragmentName;
	private Activity activity;
	/**
	 * Expected to be a MyFamilyFragment nested in a MyFamilyContainerFragment, since the edit
	 * click casts it to both.
	 */
	private BaseFragment fragment;
	
	public FamilyMemberAdapter(Activity activity, String fragmentName, ArrayList<Member> members) {
		this.activity = activity;
		this.context = activity.getApplicationContext();
		this.members = members;
		this.inflater = LayoutInflater.from(this.context);
		this.fragmentName = fragmentName;
	}

	public void setFragment(BaseFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Member getItem(int index) {
		return members.get(index);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FamilyMemberViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_family_member_list, parent, false);

			holder = new FamilyMemberViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.txtMemberName);
			holder.sharedStatusText = (TextView) convertView.findViewById(R.id.txtSharedStatus);
			holder.editButton = (Button) convertView.findViewById(R.id.btnEdit);
			holder.shareButton = (Button) convertView.findViewById(R.id.btnShare);
			holder.profileImage = (XtrRoundedImageView) convertView.findViewById(R.id.imgProfileImage);
			holder.completionBar = (ProgressBar) convertView.findViewById(R.id.pbProfileCompletion);
			holder.nextButton=(ImageButton) convertView.findViewById(R.id.imgNext);
			convertView.setTag(holder);
		} else {
			holder = (FamilyMemberViewHolder) convertView.getTag();
		}

		final Member member = getItem(position);
		
		// My-family rows show the edit button; the completion bar gets its max and progress but
		// stays hidden.
		if(fragmentName.equalsIgnoreCase(MyFamilyFragment.class.getSimpleName())) {
			holder.nextButton.setVisibility(View.GONE);
			holder.completionBar.setVisibility(View.GONE);
			holder.editButton.setVisibility(View.VISIBLE);
			holder.shareButton.setVisibility(View.GONE);
			holder.completionBar.setMax(Constants.MAX_PROFILE_COMPLETION);
			holder.completionBar.setProgress(member.getProfileCompletionProgress());
			
		} else if(fragmentName.equalsIgnoreCase(FamilyListFragment.class.getSimpleName())) {
			// The next button is hidden here and shown again below, so family-list rows end with
			// it visible alongside the shared status text.
			holder.nextButton.setVisibility(View.GONE);
			holder.editButton.setVisibility(View.GONE);
			holder.shareButton.setVisibility(View.GONE);
			holder.completionBar.setVisibility(View.GONE);
			holder.nextButton.setVisibility(View.VISIBLE);
			holder.sharedStatusText.setVisibility(View.VISIBLE);
			
		}  else {
			// Any other fragment shows only the next button; the shared status text visibility is
			// not changed here.
			holder.editButton.setVisibility(View.GONE);
			holder.shareButton.setVisibility(View.GONE);
			holder.completionBar.setVisibility(View.GONE);
			holder.nextButton.setVisibility(View.VISIBLE);
		}
		holder.nameText.setText(member.getFullName());

		
		
		holder.editButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Without a fragment the click does nothing. The activity must be an
				// XtrMasterScreen, and an open member list dialog is dismissed before the
				// container switches to the profile completion tab for this member's person id.
				if(fragment != null) {
					((XtrMasterScreen)activity).setButtonVisibility(View.GONE);
					if(((MyFamilyFragment)fragment).memberListDialog.isShowing()) {
						((MyFamilyFragment)fragment).memberListDialog.dismiss();
					}
					//Open profile completion fragment
					ProfileCompletionTabFragment fragment2 = new ProfileCompletionTabFragment(String.valueOf(member.getPersonId()));
					final MyFamilyContainerFragment containerFragment = (MyFamilyContainerFragment) fragment.getParentFragment();
					containerFragment.switchBetweenNestedFragment(fragment2);
				}
				
				
			}
		});


		holder.nameText.setText(member.getFullName());
		// The context must be a CoreSystemContext. The row shows the MRN count: 2 gives "2 linked
		// hospitals" and 0 gives "No linked hospitals".
		PatientMRNList patientMrns = ((CoreSystemContext)context).getPatientMrnsFromStorage(member.getPatientId());
		// Subscribing here lets a later change to this member's MRN list trigger
		// updateOnChangeInList.
		patientMrns.subscribe(this);
		int size = patientMrns.size();
		if(size > 0){
			String mrns = String.valueOf(size)+" linked hospitals";
			holder.sharedStatusText.setText(mrns);
		}else{
			holder.sharedStatusText.setText("No linked hospitals");
		}

		byte[] imageByte = member.getImageBytes();
		// The image view is tagged with the member so imageLoaded can tell whether the view was
		// recycled for another member before loading finished.
		holder.profileImage.setTag(member);
		if(imageByte == null) {
			holder.profileImage.setImageResource(XtrBitmapUtil.getFamilyPlaceHolder(member.getRelation(), member.getGender()));
			// The placeholder, picked by relation and gender, stays until the loader calls
			// imageLoaded.
			XtrImageHandler.GET_IMAGE(context, "patient", String.valueOf(member.getPatientId()), "photo", null, holder.profileImage, member, this);
		} else {
			Bitmap imageBitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
			// If the stored bytes do not decode, the placeholder is shown.
			if(imageBitmap != null) {
				holder.profileImage.setImageBitmap(imageBitmap);
			} else {
				holder.profileImage.setImageResource(XtrBitmapUtil.getFamilyPlaceHolder(member.getRelation(), member.getGender()));
			}
		}
		return convertView;
	}

	final class FamilyMemberViewHolder {

		TextView nameText, sharedStatusText;
		Button editButton, shareButton;
		ImageButton nextButton;
		XtrRoundedImageView profileImage;
		ProgressBar completionBar;
		

	}
	
	/**
	 * Called through the MRN list subscription; it moves to the UI thread and refreshes only when
	 * the changed list is non-empty, and does nothing if activity is null.
	 */
	@Override
	public void updateOnChangeInList(final ArrayList<?> list, Action event,
			long timeStamp) {
		if(activity != null){
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(list.size()>0){
						notifyDataSetChanged();
					}
				}
			});
		}
		
	}

	/**
	 * Does nothing for a null tag or null bytes; the tag must be the Member passed to GET_IMAGE.
	 */
	@Override
	public void imageLoaded(final ImageView imageView, final byte[] imageBytes, final Object tag) {
		if(tag!=null){
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run(){
					Member member=(Member) tag;
					// Identity check: if the view now shows a different member, the image is not
					// applied, yet bytes that decode are still stored on the member.
					boolean stillBound = imageView.getTag() == member;
					PrxLogger.i("TAG", "BITMAP, imageBytes = " + imageBytes);
					if(imageBytes != null) {
						Bitmap imageBitamp = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
						PrxLogger.i("TAG", "BITMAP, imageBitmap = " + imageBitamp);
						if(imageBitamp == null) {
							if(stillBound) {
								imageView.setImageResource(XtrBitmapUtil.getFamilyPlaceHolder(member.getRelation(), member.getGender()));
							}
							PrxLogger.i("TAG", "BITMAP, in else = " + imageBitamp);
						} else {
							if(stillBound) {
								((XtrRoundedImageView)imageView).setImageBitmap(imageBitamp);
							}
							// Only bytes that decode are set on the member, which getView reads on
							// its next bind; member.add() is called after setting them.
							member.setImageBytes(imageBytes);
							member.add();	
						}
					}
				}
			});
		
		}
	}

}
