/*
 * Maps news-and-update records to a local table and keeps them in step with the server.
 * fetchNewsAndUpdate reads the newest stored timestamp and requests everything newer on a
 * background thread. The reply arrives in onResponse, and parseResponse stores each parsed record
 * through parseJSONForAdd. It then hands the parsed list to each subscribed observer with
 * Action.GET. The query helpers read rows through the inherited getAll, filter by type and quote
 * values with sqlLiteral. Observers are held per instance, so only those subscribed to the
 * instance that started the fetch are told of the result.
 */
package com.selsadex.model;

import android.content.Context;

import com.android.volley.VolleyError;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.json.XtrJsonBuilder;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.subject.XtrListSubject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements the API response listener so that the fetch started here delivers its reply back to
 * the same object.
 */
public class Recognition extends XtrSQLWrapper implements XtrAPIRequestHandler.XtrAPIResponseListener,
																											XtrListSubject
{
	private int recognitionId;
	private String	recognitionName;
	private String accountId;
	private int recogntionTypeId;
	private String recognitionDescription;
	
	private String thumbnailImage;
	private String image;
	private String lastTimestamp;
	private boolean isDeleted;
	private byte[] imageByte;
	private String eventDate;
	private String recognitionDate;
	private int status;

	/**
	 * Shared instance that getHandler creates on first use and returns on every later call.
	 */
	private static Recognition tableHandler;
	
	public enum EventStatus{
		NEW, NOT_VIEWED, VIEWED
	};
	
	@Override
	public String getPrimaryKey()
	{
		return "recognitionId";
	}
	
	@Override
	public String getPrimaryKeyValue()
	{
		return String.valueOf(recognitionId);
	}
	
	@Override
	public String[] getPojoFields()
	{
		// Each name matches a field declared above; imageByte and eventDate are not in the list.
		String pojoFields[] = new String[] { "recognitionId", 
																				"recognitionName", 
																				"accountId", 
																				"recogntionTypeId",
																				"recognitionDescription", 
																				"image", 
																				"lastTimestamp", 
																				"isDeleted",
																				"thumbnailImage",
																				"recognitionDate", "status" };
		
		return pojoFields;
	}

	public int getRecognition_id()
	{
		return recognitionId;
	}

	public void setRecognition_id(int recognition_id)
	{
		this.recognitionId = recognition_id;
	}

	public String getRecognition_name()
	{
		return recognitionName;
	}

	public void setRecognition_name(String recognition_name)
	{
		this.recognitionName = recognition_name;
	}
	
	public String getAccount_id()
	{
		return accountId;
	}

	public void setAccount_id(String account_id)
	{
		this.accountId = account_id;
	}
	
	public int getRecognition_type()
	{
		return recogntionTypeId;
	}
	
	public void setRecognition_type(int recognition_type){
		this.recogntionTypeId= recognition_type;
	}

	public String getDescription()
	{
		return recognitionDescription;
	}

	public void setDescription(String description)
	{
		this.recognitionDescription = description;
	}
	
	public String getImage()
	{
		return image;
	}

	public void setImage(String image)
	{
		this.image = image;
	}
	
	public String getLast_timestamp()
	{
		return lastTimestamp;
	}

	public void setLast_timestamp(String last_timestamp)
	{
		this.lastTimestamp = last_timestamp;
	}

	public boolean getIsDeleted()
	{
		return isDeleted;
	}

	public void setIsDeleted(boolean isDeleted)
	{
		this.isDeleted = isDeleted;
	}
	
	public byte[] getImageByte()
	{
		return imageByte;
	}

	public void setImageByte(byte[] imageByte)
	{
		this.imageByte = imageByte;
	}
	
	/**
	 * Both accessors read and write recognitionDate; the eventDate field is not touched by them.
	 */
	public String getEventDate()
	{
		return recognitionDate;
	}
	
	public void  setEventDate(String date) {
		this.recognitionDate=date;
	}

	public String getThumbUrl()
	{
		return thumbnailImage;
	}

	public void setThumbUrl(String thumbnailImage)
	{
		this.thumbnailImage = thumbnailImage;
	}
	
	public int getStatus()
	{
		return status;
	}

	public void  setStatus(int status){
		this.status=status;
	}
		
	public ArrayList<Recognition> getAllNewsAndUpdate(String newsType, boolean fromServer)
	{
		// Only rows not flagged deleted are kept, and the type is quoted by sqlLiteral, so a
		// newsType of "2" gives recogntionTypeId='2'.
		String whereClause = " where recogntionTypeId="	+ sqlLiteral(newsType) + " and isDeleted=0";
		Recognition newsImp = new Recognition();
		// fromServer is passed unchanged to getAll, which decides where the rows come from.
		LinkedList<XtrSQLWrapper> wrappList = newsImp.getAll(whereClause, fromServer);
		ArrayList<Recognition> newsList = new ArrayList<Recognition>();
		for (XtrSQLWrapper wrapper : wrappList)
		{
			newsList.add(Recognition.class.cast(wrapper));
		}
		return newsList;
	}


	public ArrayList<String> getNewEventIdList(String eventType)
	{
		ArrayList<String> eventIdList = new ArrayList<String>();
		// No isDeleted filter here, and getAll is called with false, so every local row of that
		// type counts, deleted ones included.
		String getRecognitionIdList = " where recogntionTypeId = "+sqlLiteral(eventType);
		Recognition recognition = new Recognition();
		LinkedList<XtrSQLWrapper> eventList = recognition.getAll(getRecognitionIdList, false);
		for (XtrSQLWrapper wrapper : eventList)
		{
			Recognition recognizedEvent = Recognition.class.cast(wrapper);
			// Ids are returned as decimal strings, so id 15 becomes "15".
			eventIdList.add("" + recognizedEvent.getRecognition_id());
		}
		return eventIdList;
	}


	public void fetchNewsAndUpdate(final Context context)
	{
		// Network work runs off the calling thread, so this returns at once and results only
		// arrive later through onResponse.
		Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				// The passed Context must be a CoreSystemContext or this cast throws.
				CoreSystemContext cSystem = (CoreSystemContext) context;
				
				// Asking for the newest stored timestamp of this class lets the server send only
				// records changed after it.
				String timeStamp = cSystem.getDbHandler().getMaxTimeStampFor(0L, 0L, Recognition.class.getSimpleName());
				String params = "enterpriseCode="+ Constants.enterpriseCode + "&lastTimestamp="+ timeStamp;
				XtrAPIRequestHandler requestHandler = new XtrAPIRequestHandler();
				requestHandler.setAPIAction("news_updates");
				// Passing Recognition.this routes the reply to this instance's onResponse and from
				// there to its observers.
				requestHandler.GET(context, "account", null, null, params, Recognition.this);
			}
		});
		thread.start();

	}


	@Override
	public XtrSQLWrapper getInstance()
	{
		return new Recognition();
	}

	@Override
	public void onResponse(String response, String action)
	{
		//Parsing response
		parseResponse(response);
	}

	@Override
	public void onError(VolleyError error)
	{
		
	}


	/**
	 * Per-instance list: subscribing to one Recognition does not hear fetches started on another.
	 */
	protected ArrayList<XtrListObserver> xtrListObservers = new ArrayList<XtrListObserver>();
	
	@Override
	public void subscribe(XtrListObserver xtrListObserver) 
	{
		xtrListObservers.add(xtrListObserver);
	}

	@Override
	public void unsubscribe(XtrListObserver xtrListObserver) 
	{
		xtrListObservers.remove(xtrListObserver);
		
	}

	@Override
	public void notifyChangeInList(ArrayList<?> modifiedItems, Action action) 
	{
		for (XtrListObserver xtrListObserver : xtrListObservers)
		{
			// Every observer gets the same list and action, with the third argument fixed at 0.
			xtrListObserver.updateOnChangeInList(modifiedItems, action, 0);
		}
	}


	@Override
	protected void parseResponse(String response)
	{
		ArrayList<Recognition> arrayRecognition = new ArrayList<Recognition>();
		// A fresh Recognition does the parsing, so this instance's own fields are left unchanged.
		List<XtrSQLWrapper> object = new Recognition().parseJSONResponse(response);
		for (XtrSQLWrapper wrap : object)
		{
			String jsonString = XtrJsonBuilder.buildJSON((Recognition) wrap) + "";
			arrayRecognition.add((Recognition) wrap);

			// Each record is serialized alone and wrapped into a one-element JSON array, the form
			// parseJSONForAdd takes.
			jsonString = "[" + jsonString + "]";
			String[] jsonArray = new String[] {jsonString};

			if (arrayRecognition.size() > 0)
			{
				Recognition rec = arrayRecognition.get(0);
				rec.parseJSONForAdd(jsonArray);
			}
		}
		// Observers are notified once, after the loop, and still get an empty list when the reply
		// holds no records.
		notifyChangeInList(arrayRecognition, Action.GET);		 

	}
	
	/**
	 * Stores this object's current field values on a background thread by serializing it and
	 * feeding it to parseJSONForAdd, the same path parseResponse uses.
	 */
	public void updateStatus(){
		final  Recognition recognition=this;
		Thread thread = new Thread(new Runnable() 
		{
			public void run()
			{
				String jsonString = XtrJsonBuilder.buildJSON(recognition) + "";
				jsonString = "[" + jsonString + "]";
				String[] jsonArray = new String[]
				{ jsonString };
				recognition.parseJSONForAdd(jsonArray);
			}
		});
		thread.start();
	}
	
	
	/**
	 * Lazily creates the shared instance on the first call.
	 */
	public static Recognition getHandler()
	{
		if (tableHandler == null)
		{
			tableHandler = new Recognition();
		}
		return tableHandler;
	}

	/**
	 * Quotes a value for SQL by doubling embedded single quotes: O'Neil becomes 'O''Neil', and
	 * null becomes the bare word null.
	 */
	private static String sqlLiteral(String value)
	{
		return value == null ? "null" : "'" + value.replace("'", "''") + "'";
	}


}
