package com.selsadex.model;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.android.volley.VolleyError;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.observer.XtrFileUploadObserver;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.view.custom.XtrListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Places lab orders, uploads their attachments and searches health packages page by page. It
 * handles its own responses and feeds the upload data for the attachment being posted.
 */
public class PatientLabOrderController extends XtrAPIRequestHandler implements XtrAPIRequestHandler.XtrAPIResponseListener, XtrFileUploadObserver {

	private Context context;
	private String searchQuery;
	private int cityId;
	private String fromAge;
	private String toAge;
	/**
	 * Paging starts at page 1 with 15 items; the scroll listener raises pageNo as the user nears
	 * the end of the list.
	 */
	private int pageNo = 1;
	private int pageSize = 15;
	private ArrayList<HealthPackages> healthPackages;
	private byte[] fileData;
	private String fileName;
	private XtrObjectNotifyListener notifyListener;
	protected DatabaseHandler dbHandler;
	private String objectTypeId;
	private String attachmentCategoryId;
	private PatientLabOrder labOrder;
	private final String labPackageKey = "lab_package";
	private final String objectAttachmentKey = "objectAttachment";
	private final String searchKey = "search";
	private final String testPackageKey = "test_package";
	private final String serviceFeaturesKey = "service_features";
	private boolean uploadingAttachments = false;
	/**
	 * Indexes of attachments whose POST has not been answered yet. Each POST's tag carries its
	 * index, so a response is matched to its own attachment, in any order.
	 */
	private ArrayList<Integer> pendingAttachmentIndexes = new ArrayList<>();
	private Activity activity;
	BaseAdapter searchHealthPackageAdapter;
	private XtrListView listView;
	private XtrListObserver listObserver;
	private boolean pageLoading = false;
	/**
	 * canLoadMore is set only after a touch scroll; pageLoading blocks a second page request until
	 * the first one is answered.
	 */
	private boolean canLoadMore = false;

	public PatientLabOrderController(Activity activity)
	{
		this.activity = activity;
		this.context = activity.getApplicationContext();
		// The application context must be a CoreSystemContext, or this cast throws.
		dbHandler = ((CoreSystemContext)context).getDbHandler();
		// Mlov ids are kept as strings because the attachment setters take them that way.
		objectTypeId = Mlov.getHandler().getMlovIdByMlovCode("ENC")+"";
		attachmentCategoryId = Mlov.getHandler().getMlovIdByMlovCode("ENC_ATTACH")+"";
	}
	
	/**
	 * it will set the listener notified about lab order results
	 * @param notifyListener
	 */
	public void setXtrObjectNotifyListener(XtrObjectNotifyListener notifyListener)
	{
		this.notifyListener = notifyListener;
	}
	
	/**
	 * it will return Search field coming from UI
	 * @return
	 */
	public String getSearchQuery() {
		return searchQuery;
	}
	
	/**
	 * it will set Search field coming from UI to this Controller object
	 * @param searchQuery
	 */
	public void setSearchQuery(String searchQuery) {
		this.searchQuery = searchQuery;
	}
	
	/**
	 * it will return City Id coming from UI
	 * @return
	 */
	public long getCityId() {
		return cityId;
	}
	
	/**
	 * it will set City Id coming from UI to this Controller object
	 * @param cityId
	 */
	public void setCityId(int cityId) {
		this.cityId = cityId;
	}
	
	/**
	 * it will return From Age coming from UI
	 * @return
	 */
	public String getFromAge() {
		return fromAge;
	}
	
	/**
	 * it will set From Age coming from UI to this Controller object
	 * @param fromAge
	 */
	public void setFromAge(String fromAge) {
		this.fromAge = fromAge;
	}
	
	/**
	 * it will return To Age coming from UI
	 * @return
	 */
	public String getToAge() {
		return toAge;
	}
	
	/**
	 * it will set To Age coming from UI to this Controller object
	 * @param toAge
	 */
	public void setToAge(String toAge) {
		this.toAge = toAge;
	}
	
	/**
	 * it will return Page No coming from UI
	 * @return
	 */
	public int getPageNo() {
		return pageNo;
	}
	
	/**
	 * it will set Page No coming from UI to this Controller object
	 * @param pageNo
	 */
	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}
	
	/**
	 * it will return Page size coming from UI
	 * @return
	 */
	public int getPageSize() {
		return pageSize;
	}
	
	/**
	 * it will set Page size coming from UI to this Controller object
	 * @param pageSize
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	
	/**
	 * get health packages list using healthPackages object 
	 * 
	 */
	public ArrayList<HealthPackages> getHealthPackagesList()
	{
		return healthPackages;
	}

	/**
	 * set health packages list as healthPackages object 
	 * 
	 */
	public void setHealthPackagesList(ArrayList<HealthPackages> list)
	{
		healthPackages = list;
	}

	/**
	 * it will return SearchHealthPackage Adapter
	 * @return
	 */
	public BaseAdapter getSearchHealthPackageAdapter() {
		return searchHealthPackageAdapter;
	}
	
	/**
	 * it will set SearchHealthPackage Adapter to this Controller object
	 * @param searchHealthPackageAdapter
	 */
	public void setSearchHealthPackageAdapter(BaseAdapter searchHealthPackageAdapter) {
		this.searchHealthPackageAdapter = searchHealthPackageAdapter;
	}

	public void subscribed(XtrListObserver listObserver)
	{
		this.listObserver = listObserver;
	}

	public void unSubscribed()
	{
		listObserver = null;
	}

	/**
	 * send lab order request
	 * 
	 */
	public void sendLabOrderRequest(Context context, PatientLabOrder labOrder, XtrObjectNotifyListener xtrObjectNotifyListener)
	{
		this.notifyListener = xtrObjectNotifyListener;
		this.labOrder = labOrder;
		JSONObject jsonObject = labOrder.getJson();
		// onResponse routes on the base-class action and tag, so both are set before the POST.
		tag = labPackageKey;
		action = Action.ADD;
		POST(this.context.getApplicationContext(), jsonObject, "order", null, labPackageKey, null, this);
	}
	
	private void uploadLabOrderAttachments()
	{
		int count = 0;
		int totalCount = labOrder.getLabOrderAttachmentList().size();
		if(totalCount > 0)
		{
			// Flags the last item still to be uploaded so the response handler knows when the final
			// upload has been answered.
			for(int j=totalCount-1;j>=0;j--)
			{
				if(labOrder.getLabOrderAttachmentList().get(j).getObjectAttachmentId() <= 0)
				{
					labOrder.getLabOrderAttachmentList().get(j).setLastUpload(true);
					break;
				}
			}
		}
		for(int i=0;i<labOrder.getLabOrderAttachmentList().size();i++)
		{
			ObjectAttachment attachment = labOrder.getLabOrderAttachmentList().get(i);
			uploadingAttachments = true;
			// An id of 0 or less means the attachment has not been uploaded yet; attachments that
			// already have an id are only counted.
			if(attachment.getObjectAttachmentId() <= 0)
			{
				attachment.setEncounterId(labOrder.getEncounterId());
				// Needs non-null file data, since its length is read here.
				attachment.setFileLength(attachment.getFileData().length);
				attachment.setObjectId(labOrder.getEncounterId());
				attachment.setAttachmentCategoryId(attachmentCategoryId);
				attachment.setObjectTypeId(objectTypeId);
				tag = objectAttachmentKey + i;
				labOrder.getLabOrderAttachmentList().get(i).setEncounterId(labOrder.getEncounterId());
				labOrder.getLabOrderAttachmentList().get(i).setPatientId(labOrder.getPatientId());

				// Queued before the POST so the response can find this attachment.
				pendingAttachmentIndexes.add(i);
				
				// The upload observer getters read fileData and fileName, so they must hold this
				// attachment's file before the POST.
				fileData = attachment.getFileData();
				fileName = attachment.getFilename()+"."+attachment.getFileExtension();
				addXtrFileUploadObserver(this);
				JSONObject jsonObject = attachment.getJson();
				POST(context, jsonObject, "document", null, objectAttachmentKey, null, this);
			}
			else
			{
				count++;
			}
		}
		addXtrFileUploadObserver(null);
		// Success is reported here only when there was nothing to upload. Otherwise it waits for
		// the response to the flagged last upload.
		if(count == totalCount || totalCount <= 0){notifyListener.notifyObjectOnSucess(action);}	
	}
	
	/**
	 * searches health packages based on the search query, city id, from age and to age
	 * 
	 */
	public void searchHealthPackages()
	{
		// Example: page 2, cityId 5 and no other filters give "pageNo=2&pageSize=15&cityId=5".
		String queryString = "pageNo="+getPageNo()+"&pageSize="+getPageSize();
		if(!TextUtils.isEmpty(getSearchQuery()))
		{
			queryString = queryString+"&searchQuery="+Uri.encode(getSearchQuery());
		}
		// A cityId of 0 means no city filter.
		if(getCityId() != 0)
		{
			queryString = queryString+"&cityId="+getCityId();
		}
		if(!TextUtils.isEmpty(getFromAge()))
		{
			queryString = queryString+"&fromAge="+getFromAge();
		}
		if(!TextUtils.isEmpty(getToAge()))
		{
			queryString = queryString+"&toAge="+getToAge();
		}
		tag = searchKey;
		GET(context.getApplicationContext(), testPackageKey, null,  searchKey, queryString, this);
	}
	
	/**
	 * fetches health package details based on a particular test package id
	 * 
	 */
	public void fetchHealthPackageDetails(String testPackageId)
	{
		tag = serviceFeaturesKey;
		GET(context.getApplicationContext(), testPackageKey, testPackageId,  serviceFeaturesKey, null, this);
	}

	@Override
	public void onResponse(String response, String tag) {
		if(action == Action.ADD)
		{
			if(tag.equals(labPackageKey))
			{
				if(!TextUtils.isEmpty(response))
				{
					try
					{
						JSONObject jsonObject = new JSONObject(response);
						// A response without encounterId reports neither success nor error.
						if(jsonObject.has("encounterId"))
						{
							long encounterId = jsonObject.optLong("encounterId");
							labOrder.setEncounterId(encounterId);
							// Attachments need the encounterId just received, so they are uploaded
							// only after this point.
							if(labOrder.getLabOrderAttachmentList() != null && labOrder.getLabOrderAttachmentList().size() > 0)
							{
								uploadLabOrderAttachments();
							}
							else
							{
								notifyListener.notifyObjectOnSucess(action);
							}
						}
					}
					catch (JSONException e) 
					{
						e.printStackTrace();
						notifyListener.notifyObjectOnError(Action.ERROR);
					}
				}
			}
			else if(tag.startsWith(objectAttachmentKey))
			{
				try {
					JSONObject jsonObject = new JSONObject(response);
					long objAttchId = jsonObject.getLong("objectAttachmentId");
					int pendingIndex = Integer.parseInt(tag.substring(objectAttachmentKey.length()));
					ObjectAttachment attachment = labOrder.getLabOrderAttachmentList().get(pendingIndex);
					attachment.setObjectAttachmentId(objAttchId);
					pendingAttachmentIndexes.remove((Integer) pendingIndex);
					// Success is reported once, when the answer for the attachment flagged last
					// arrives.
					if(attachment.isLastUpload())
					{
						uploadingAttachments = false;
						notifyListener.notifyObjectOnSucess(action);
					}
				}catch (Exception e) {
					PrxLogger.e(this.tag, e.getMessage());
					if(!pendingAttachmentIndexes.isEmpty())
					{
						pendingAttachmentIndexes.remove(0);
					}
					notifyListener.notifyObjectOnError(Action.ERROR);
				}
			}
		}
		else if(action == Action.GET)
		{
			if(tag.equals(searchKey))
			{
				HealthPackages healthPackage = new HealthPackages();
				List<HealthPackages> itemList = healthPackage.parseJSONResponse(response);
				ArrayList<HealthPackages> notifyList = new ArrayList<HealthPackages>(itemList);
				PrxLogger.d(this.tag, "health package size : "+itemList.size());
				// A page loaded by scrolling is appended to the shown list. Any other result
				// replaces the list through the observer.
				if (canLoadMore && pageLoading) 
				{
					canLoadMore = false;
					pageLoading = false;
					// With no list to append to, the loaded page is dropped.
					if (healthPackages == null) { PrxLogger.d(this.tag, "itemList cant be null");
					} else 
					{
						healthPackages.addAll(healthPackages.size(),itemList);
						// The adapter is notified on the UI thread because this response can
						// arrive off it.
						activity.runOnUiThread(new Runnable() 
						{
							@Override
							public void run() 
							{
								if (searchHealthPackageAdapter != null) { searchHealthPackageAdapter.notifyDataSetChanged(); }
							}
						});
					}
				} 
				else 
				{
					notifyListChanged(notifyList);
				}
			}
			else if(tag.equals(serviceFeaturesKey))
			{
				try
				{
					JSONObject jsonObject = new JSONObject(response);
					JSONArray jsonArray = jsonObject.getJSONArray("serviceFeatures");
					HealthPackageTestDetails healthPackageTestDetails = new HealthPackageTestDetails();
					List<HealthPackageTestDetails> itemList = healthPackageTestDetails.parseJSONResponse(jsonArray.toString());
					notifyListChanged(new ArrayList<HealthPackageTestDetails>(itemList));

					// Both arrays must be present; if the notes are missing, getJSONArray throws
					// after the features have already been sent to the observer.
					jsonArray = jsonObject.getJSONArray("serviceFeatureNotes");
					HealthPackageInstructions healthPackageInstructions = new HealthPackageInstructions();
					List<HealthPackageInstructions> instructionList = healthPackageInstructions.parseJSONResponse(jsonArray.toString());
					notifyListChanged(new ArrayList<HealthPackageInstructions>(instructionList));
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onError(VolleyError error) {
		// Every failed request, whatever its tag, is reported as Action.ERROR.
		if(uploadingAttachments && !pendingAttachmentIndexes.isEmpty())
		{
			pendingAttachmentIndexes.remove(0);
		}
		if(pageLoading)
		{
			pageLoading = false;
			canLoadMore = false;
			setPageNo(getPageNo() - 1);
		}
		notifyListener.notifyObjectOnError(Action.ERROR);
	}

	
	private <T> void notifyListChanged(ArrayList<T> list) 
	{
		// With no subscribed observer, the result is dropped.
		if (listObserver != null)
			listObserver.updateOnChangeInList(list, Action.SUCCESS, 0);
	}
	
	@Override
	public String getFileNameWithExtension() {
		return fileName;
	}

	@Override
	public byte[] getFileData() {
		return fileData;
	}

	@Override
	public String getFILE_PART_NAME() {
		// Form part name under which the file bytes are sent.
		return "uploadedFile";
	}

	/**
	 * set health packages list view
	 * 
	 */
	public void addListView(XtrListView xtrListView, Context context) 
	{
		if (xtrListView == null) { throw new NullPointerException("ListView can't be null"); }
		listView = xtrListView;
		listView.setOnScrollListener(new AbsListView.OnScrollListener() 
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) 
			{
				// Waiting for a touch scroll keeps the onScroll calls made during layout from
				// loading pages.
				if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
					if (!canLoadMore)
						canLoadMore = true;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
			{
				// Loads when fewer than pageSize items remain below the view. Example: 15 items
				// with 8 visible from index 0 leave 7, so page 2 is requested.
				if ((totalItemCount - (firstVisibleItem + visibleItemCount)) < getPageSize()) 
				{
					if (canLoadMore && !pageLoading) 
					{
						// The page number is raised before the request, so searchHealthPackages
						// asks for the next page.
						setPageNo(getPageNo() + 1);
						pageLoading = true;
						searchHealthPackages();
					}
				}
			}
		});
	}

}
