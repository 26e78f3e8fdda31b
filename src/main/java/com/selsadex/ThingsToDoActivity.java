/*
 * Builds and shows a swipeable list of to-do cards. The cards are assembled once during creation
 * from three sources: cached action cards held by the application context, stored push
 * notifications, and reminders with their times. loadActionCards fills actionCardItems before the
 * adapter is created, so the adapter starts with the complete list. Swiping a card away removes it
 * through the adapter and switches to the no-data view when none remain. The Close button and the
 * back key both go through returnToPrevious, which may open the master screen before finishing.
 * Every stored notification is consumed: its status-bar entry is cancelled and its stored row
 * deleted once it becomes a card.
 */
package com.selsadex;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.selsadex.controller.ThingsToDoAdapter;
import com.selsadex.model.Constants;
import com.selsadex.model.FamilyMemberList;
import com.selsadex.model.Member;
import com.selsadex.model.PushNotification;
import com.selsadex.model.Reminder;
import com.selsadex.model.ReminderTime;
import com.selsadex.subject.TransitionAnimation;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrHeaderView;
import com.selsadex.view.custom.actioncards.XtrActionCardItem;
import com.selsadex.view.custom.actioncards.XtrNotificationActionCardItem;
import com.selsadex.view.custom.actioncards.XtrReminderActionCardItem;
import com.selsadex.view.custom.swipelistview.XtrBaseSwipeListViewListener;
import com.selsadex.view.custom.swipelistview.XtrSwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

public class ThingsToDoActivity extends BaseActivity implements XtrHeaderView.HeaderViewActionListener {
    private final static String className = ThingsToDoActivity.class.getSimpleName();
    protected XtrHeaderView header;
    private Context appContext;
    XtrSwipeListView thingsListView;
    ThingsToDoAdapter adapter;
    /**
     * Cards in display order, filled by loadActionCards and passed to the adapter when it is
     * created.
     */
    private LinkedList<XtrActionCardItem> actionCardItems ;
    private ProgressBar loadingBar;
    View noDataView;
    /**
     * Value of the "from" intent extra, or null when the extra is missing; returnToPrevious treats
     * null the same as "Notification".
     */
    private String fromSource;
    
    
    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        setAnimationType(TransitionAnimation.UP_DOWN);
        super.onCreate(savedInstanceState);
    
        DeviceUtilities.hideStatusBar(this);
            
        setContentView(R.layout.activity_things_to_do);
    
        // Kept because loadActionCards casts it to CoreSystemContext and builds the notification
        // and reminder cards with it.
        appContext = getApplicationContext();
        actionCardItems = new LinkedList<XtrActionCardItem>();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if(extras.containsKey("from")){
                fromSource = extras.getString("from");
            }
        }
        
        // Must run before the adapter is built on the next line, which receives actionCardItems,
        // and before the emptiness check at the end of onCreate.
        loadActionCards();
        
        adapter = new ThingsToDoAdapter(this, actionCardItems);
        noDataView = findViewById(R.id.inNoData);

        thingsListView = (XtrSwipeListView)findViewById(R.id.lstThings);
        
        loadingBar = (ProgressBar) findViewById(R.id.pbLoading);
        
        header = (XtrHeaderView)findViewById(R.id.inHeader);
        header.setActionListener(this);
        header.setHomeHeaderEnable(false);
        header.setBackEnable(false);
        header.setRightButtonAction(getString(R.string.Close));
        header.setHeaderTitle(getString(R.string.ThingsToDo));
        
        thingsListView.setSwipeListViewListener(new XtrBaseSwipeListViewListener() {
            public void onOpened(int position, boolean toRight) {
            }
            
            public void onClosed(int position, boolean fromRight) {
            }
            
            public void onListChanged() {
            }
            
            public void onMove(int position, float x) {
            }
            
            public void onStartOpen(int position, int action, boolean right) {
                PrxLogger.d("swipe", String.format("onStartOpen %d - action %d", position, action));
            }
            
            public void onStartClose(int position, boolean right) {
                PrxLogger.d("swipe", String.format("onStartClose %d", position));
            }
            
            public void onClickFrontView(int position) {
                PrxLogger.d("swipe", String.format("onClickFrontView %d", position));
            }
            
            public void onClickBackView(int position) {
                PrxLogger.d("swipe", String.format("onClickBackView %d", position));
            }
            
            // Positions are removed in the order given. If they arrive highest first, e.g. {4, 1},
            // removing 4 first leaves index 1 still pointing at its original card.
            public void onDismiss(int[] reverseSortedPositions) {
                for (int position : reverseSortedPositions) {
                    adapter.removeActionCard(position);
                }
                // After the last card is dismissed, the list is hidden and the placeholder is
                // shown in its place.
                if(adapter.getCount() == 0){
                    thingsListView.setVisibility(View.GONE);
                    showNoDataView(noDataView, R.drawable.placeholder_cards,
                            R.string.no_task_available);
                }
                
            }
            
        });
               
        // The adapter is attached only when at least one card exists; otherwise the list stays
        // hidden behind the no-data view.
        if(actionCardItems.size() > 0){
            thingsListView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            thingsListView.setAdapter(adapter);
        }else{
            thingsListView.setVisibility(View.GONE);
            showNoDataView(noDataView, R.drawable.placeholder_cards, R.string.no_task_available);
        }
            
    }
    
    /**
     * Appends cards in three passes: cached cards grouped in ACTION_CARD_TYPE order, then one card
     * per stored notification, then reminder cards, each inserted at the front. For example,
     * cached card A, notification N and one reminder with times R1 and R2 give [R2, R1, A, N].
     */
    private void loadActionCards() {
        HashMap<String, HashMap<Long, Set<XtrActionCardItem>>> hash = ((CoreSystemContext) appContext).getActionCardItems();
        
        XtrActionCardItem.ACTION_CARD_TYPE[] type = XtrActionCardItem.ACTION_CARD_TYPE.values();
        for (int i = 0; i < type.length; i++) {
            // The outer map is keyed by each type's toString, and types with no entry are skipped.
            // Within a type, cards follow HashMap value order, which is not defined.
            HashMap<Long, Set<XtrActionCardItem>> actionHash = hash.get(type[i].toString());
            if (actionHash != null) {
                Iterator<Set<XtrActionCardItem>> actionSet = actionHash.values().iterator();
                while (actionSet.hasNext()) {
                    Set<XtrActionCardItem> actionCard = actionSet.next();
                    actionCardItems.addAll(actionCard);
                }

            }

        }
        
        PushNotification pokeNotification = new PushNotification();
        LinkedList<PushNotification> notifList = pokeNotification.getAll("", false);
        final android.app.NotificationManager mNotificationManager = (android.app.NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        for(final PushNotification notification : notifList){
            String action = notification.getAction();
            // Member sync and refresh notifications also start a background thread that reloads
            // that member's data off the main thread. The member is looked up in the family list
            // first and then by patient id; nothing is loaded if neither finds it. The card is
            // added either way and does not wait for the thread.
            if(action.equals(Constants.ACTION_MEMBER_SYNC) || action.equals(Constants.ACTION_MEMBER_REFRESH) ){
                new Thread(new Runnable() {
                    public void run() {
                        /*
                         * Load family member information
                         */
                        FamilyMemberList familyList = ((CoreSystemContext)appContext).getFamilyMemberList();
                        Member member = familyList.getFamilyMemberByPatientId(notification.getPatientId());
                        if(member == null){
                            member = new Member().getMemberByPatientId(notification.getPatientId());
                        }
                        
                        if(member != null){
                            member.loadMemberData(appContext);
                        }
                        
                    }
                }).start();
            }
            XtrNotificationActionCardItem actionCardItem = new XtrNotificationActionCardItem(appContext,notification);
            actionCardItems.add(actionCardItem);            
            // The status-bar entry is cancelled by its stored id and the stored row is deleted
            // right after the card is built, so each notification is turned into a card only once.
            mNotificationManager.cancel(notification.getNotificationId());
            notification.deleteByRow(null);
        }
        
    Reminder reminder = new Reminder();
    ArrayList<Reminder> reminderArray = reminder.getAllReminderToShow();
        
        for(Reminder unit : reminderArray){
            LinkedList<ReminderTime> reminderTimeList = unit.getReminderTime();
            // A reminder with a null or empty time list produces no card; otherwise each of its
            // times gets its own card.
            if(reminderTimeList != null && reminderTimeList.size() > 0){
                for(ReminderTime reminderObj : reminderTimeList) {
                    XtrReminderActionCardItem actionCardItem = new XtrReminderActionCardItem(appContext, unit, reminderObj);
                    
                    // Inserting at index 0 places reminders ahead of every other card and reverses
                    // their order of arrival.
                    actionCardItems.add(0, actionCardItem);
                }
            }
            
        }
        
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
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
    public void onBack() {
    }
    @Override
    public void onRightButtonActionClick() {
        returnToPrevious();
        
    }
    
    /**
     * If there is no "from" extra, or it equals "Notification" ignoring case, the master screen is
     * started by class name. CLEAR_TOP closes any activities above an existing instance of that
     * screen in its task. A failed lookup is only printed, and this activity finishes in every
     * case.
     */
    private void returnToPrevious(){
        
        if(TextUtils.isEmpty(fromSource) || fromSource.equalsIgnoreCase("Notification")){
            String className = "com.selsadex.xtremum.XtrMasterScreen";
            try    {
                // The class is resolved by name at runtime, so a missing class ends in the catch
                // blocks rather than in a crash.
                Class screenClass = Class.forName(className);
                Intent dashboardIntent = new Intent(appContext, screenClass);
                dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(dashboardIntent);
            }
            catch(ClassNotFoundException e)
            {
                e.printStackTrace();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        
        
        finish();               
        backPressAnim();
    }
    
    @Override
    public void onBackPressed()     {
        
        // The back key follows the same path as the Close button instead of the default back
        // behaviour.
        returnToPrevious();             
    }
}
