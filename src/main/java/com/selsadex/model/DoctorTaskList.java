/*
 * Keeps an in-memory view of a user's doctor tasks, fed by REST replies and the local database,
 * and reports changes to subscribed XtrListObserver objects. init stores the user id and starts a
 * GET. onResponse then routes each reply, by the inherited action field, to addTasksFromResponse,
 * removeCurrentTask or handleAddOrUpdateResponse. deleteTask and addOrUpdateTask set action and
 * currentTask before sending, because those handlers read both. Every stored task passes through
 * addTask, which indexes it in tasksById and files it into the completed, pending, overdue and
 * today lists by completion flag and due date.
 */
package com.selsadex.model;

import android.content.Context;

import com.android.volley.VolleyError;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.json.XtrJsonBuilder;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.subject.XtrListSubject;
import com.selsadex.utils.DeviceUtilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

public class DoctorTaskList extends XtrAPIRequestHandler implements XtrAPIRequestHandler.XtrAPIResponseListener, XtrListSubject {

    private Context context;
    /**
     * Changed only through setState; nothing in this class assigns it.
     */
    private DoctorTaskListState state;
    private String requestQuery;
    private long userId;
    private String lastFetchTimestamp;
    private String logTag = "DoctorTaskList";
    private String defaultAccess = "DefaultAccess";
    private String apiActionName = "tasks";
    private String deleteActionName = "deleteToDoTask";
    private String completionActionName = "setToDoTaskCompletionStatus";
    private String statusKey = "status";
    private ArrayList<XtrListObserver> observers = new ArrayList<XtrListObserver>();
    private ArrayList<DoctorTask> completedTasks = new ArrayList<DoctorTask>();
    private ArrayList<DoctorTask> pendingTasks = new ArrayList<DoctorTask>();
    private ArrayList<DoctorTask> overdueTasks = new ArrayList<DoctorTask>();
    private ArrayList<DoctorTask> todaysTasks = new ArrayList<DoctorTask>();
    /**
     * Maps taskId to the stored object; removeTaskFromLists uses it to find the earlier copy of a
     * re-fetched task, which may be a different object from the incoming one.
     */
    private LinkedHashMap<Long, DoctorTask> tasksById = new LinkedHashMap<Long, DoctorTask>();
    private DatabaseHandler dbHandler;
    private SharedPreferenceManager preferenceManager;
    /**
     * Target of the pending DELETE, ADD or UPDATE reply; addTask also sets it for tasks marked
     * deleted, replacing whatever a request stored.
     */
    private DoctorTask currentTask;

    public enum DoctorTaskListState {
        IDLE, DATA_LOADING
    }

    /**
     * The context must be a CoreSystemContext, or the cast that fetches the database handler
     * throws ClassCastException.
     */
    public DoctorTaskList(Context context) {
        this.context = context;
        preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(this.context);
        dbHandler = ((CoreSystemContext) this.context).getDbHandler();
    }

    @Override
    protected String getAPIAction() {
        return this.apiActionName;
    }


    public DoctorTaskListState getState() {
        return state;
    }

    public void setState(DoctorTaskListState state) {
        this.state = state;
    }

    public void init(long userId) {
        this.userId = userId;
        this.fetchFromRestServer(userId);
    }


    public void fetchFromRestServer(long userId) {
        lastFetchTimestamp = dbHandler.getMaxTimeStampFromUserId(userId, "DoctorTask");
        // With no stored timestamp, takes the current date and time and changes only the year to
        // 1970, so month, day and clock time stay today's, then formats it as dd MMM, yyyy
        // hh:mm:ss a.
        if (lastFetchTimestamp == null) {
            Calendar epoch = Calendar.getInstance();
            epoch.set(Calendar.YEAR, 1970);
            lastFetchTimestamp = DeviceUtilities.changeDateFormat(epoch.getTime(), "dd MMM, yyyy hh:mm:ss a");
        }

        requestQuery = "lastTimestamp=" + lastFetchTimestamp;
        GET(context, "user", null, null, requestQuery, null);
    }

    private void addTasksFromResponse(String response) {
        ArrayList<DoctorTask> docTasks = new ArrayList<DoctorTask>();

        // A null or blank response still notifies observers, with an empty list and Action.GET. A
        // non-blank response that parses to no tasks reaches addAll with an empty list, which
        // notifies nobody.
        if (response != null && response.trim().length() > 0) {
            Iterator<?> itr = new DoctorTask().parseJSONResponse(response).iterator();
            while (itr.hasNext()) {
                DoctorTask task = ((DoctorTask.class).cast(itr.next()));

                // keep the locally stored reminder setting for tasks already in the database
                DoctorTask existingTask = task.getDoctorTaskByTaskId(task.getTaskId());
                if (existingTask != null) {
                    task.setReminderEnabled(existingTask.isReminderEnabled());
                }

                // Serialises the task after the reminder copy and wraps it as a one-element JSON
                // array string, the form passed to parseJSONForAdd here.
                String json = XtrJsonBuilder.buildJSON(task) + "";
                String[] jsonArr = {"[" + json + "]"};

                task.parseJSONForAdd(jsonArr);
                docTasks.add(task);
            }

            addAll(docTasks);
        } else {
            notifyChangeInList(docTasks, Action.GET);
        }
    }

    public ArrayList<DoctorTask> getCompletedTaskList() {
        return completedTasks;
    }

    /**
     * Sorts the live list in place on each call and returns it, so the caller holds the same
     * object that addTask later changes.
     */
    public ArrayList<DoctorTask> getPendingTaskList() {
        sortByDueDate(pendingTasks);
        return pendingTasks;
    }

    public ArrayList<DoctorTask> getOverdueTaskList() {
        sortByDueDate(overdueTasks);
        return overdueTasks;
    }

    /**
     * Returned unsorted, in filing order; it can hold completed tasks, since isTodaysTask ignores
     * completion.
     */
    public ArrayList<DoctorTask> getTodaysTaskList() {
        return todaysTasks;
    }

    /**
     * Null or empty input does nothing, not even a notification; otherwise every task is filed
     * first and observers are then notified once with the incoming list.
     */
    public void addAll(ArrayList<DoctorTask> tasks) {
        if (tasks != null && tasks.size() > 0) {
            for (DoctorTask task : tasks) {
                addTask(task);
            }
            notifyChangeInList(tasks, Action.GET);
        }
    }

    /**
     * Any earlier copy with the same id is cleared first, so a re-fetched task appears once.
     * Pending and overdue are exclusive through isOverdue; today's list can overlap both.
     * completedTasks receives the completed ones.
     */
    private void addTask(DoctorTask task) {
        if (task != null) {

            if (!task.isDeleted()) {
                // Clearing by id first keeps a task from being listed twice when a fetch returns
                // one already held.
                removeTaskFromLists(task);

                if (task.getIsCompleted())
                    completedTasks.add(task);
                tasksById.put(task.getTaskId(), task);

                // A task with a blank or unparseable due date is never overdue, so if it is not
                // completed it lands in pending.
                if (!isOverdue(task) && !task.getIsCompleted() )
                    pendingTasks.add(task);

                if (isOverdue(task) && !task.getIsCompleted())
                    overdueTasks.add(task);

                if (isTodaysTask(task))
                    todaysTasks.add(task);
            } else {
                // removeCurrentTask works on currentTask, so it is set here, overwriting any value
                // a pending request stored.
                currentTask = task;
                removeCurrentTask();
            }

        }
    }

    /**
     * No-op for an unknown id. It removes the stored object found by id rather than the argument,
     * so a fresh copy with the same id still clears the old entries.
     */
    private void removeTaskFromLists(DoctorTask task) {
        if (tasksById.containsKey(task.getTaskId())) {
            DoctorTask existingTask = tasksById.get(task.getTaskId());

            completedTasks.remove(existingTask);
            pendingTasks.remove(existingTask);
            overdueTasks.remove(existingTask);
            todaysTasks.remove(existingTask);
            tasksById.remove(existingTask.getTaskId());
        }
    }

    // sorts by due date, latest first
    private void sortByDueDate(ArrayList<DoctorTask> tasks) {
        Collections.sort(tasks, new Comparator<DoctorTask>() {
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH);

            @Override
            public int compare(DoctorTask obj1, DoctorTask obj2) {
                int result = 0;
                Date obj1Date;

                try {
                    try {
                        if (obj1.getDueDate() != null && obj2.getDueDate() != null) {
                            obj1Date = sdf.parse(obj1.getDueDate());
                            Date obj2Date = sdf.parse(obj2.getDueDate());

                            // The reversed comparison puts the latest first: a task due 10:00 AM
                            // against one due 12:00 PM on the same day gives a positive result, so
                            // the noon task sorts ahead.
                            result = obj2Date.compareTo(obj1Date);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Stays zero when either due date is null or fails to parse, so such a task
                // compares equal to any other.
                return result;
            }
        });
    }

    /**
     * Compares calendar days only: today and the due date are both reduced to dd MMM, yyyy text
     * and parsed back, so a task due at 11:30:00 PM today matches. A null or blank due date
     * returns false.
     */
    public boolean isTodaysTask(DoctorTask task) {
        boolean isTodaysTask = false;
        Calendar today = Calendar.getInstance();
        today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DATE), 0, 0, 0);

        if (task.getDueDate() != null && task.getDueDate().trim().length() > 0) {
            String todaysDateStr = DeviceUtilities.changeDateFormat(
                    today.getTime(), "dd MMM, yyyy");
            String taskDueDate = DeviceUtilities.changeDateFormat(
                    task.getDueDate(), "dd MMM, yyyy hh:mm:ss a",
                    "dd MMM, yyyy");

            Date date1 = DeviceUtilities.getDateObjectFromString(todaysDateStr, "dd MMM, yyyy");
            Date date2 = DeviceUtilities.getDateObjectFromString(taskDueDate, "dd MMM, yyyy");

            Calendar date1Cal = Calendar.getInstance();
            Calendar date2Cal = Calendar.getInstance();
            date1Cal.setTime(date1);
            date2Cal.setTime(date2);

            if (date1Cal.equals(date2Cal)) {
                System.out.println("Date1 is equal Date2");
                isTodaysTask = true;
            }
        }
        return isTodaysTask;
    }

    /**
     * True only when the due instant is before now: a task due one hour ago gives duration
     * 3,600,000 ms and returns true. A null, blank or unparseable due date leaves duration at 0
     * and returns false.
     */
    private static boolean isOverdue(DoctorTask task) {
        boolean isOverdue = false;
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH);
        SimpleDateFormat rawSdf = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH);
        Date dueDate = null;
        Date nowDate = new Date();
        long duration = 0;

        if (task.getDueDate() != null && task.getDueDate().trim().length() > 0) {
            try {
                dueDate = sdf.parse(task.getDueDate());
                sdf.parse(rawSdf.format(nowDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (dueDate != null)
                duration = nowDate.getTime() - dueDate.getTime();

            isOverdue = duration > 0;
        }

        return isOverdue;
    }

    /**
     * action and currentTask are set before sending because onResponse reads both when the reply
     * arrives; on success observers receive completedTasks, not the deleted task.
     */
    public void deleteTask(DoctorTask task) {
        this.action = Action.DELETE;
        this.currentTask = task;
        DELETE(context, task, "user", null, null, null, null);
    }

    /**
     * notifyListener must not be null, since handleAddOrUpdateResponse calls it after each reply
     * it handles; onResponse sends a reply there only when action is ADD or UPDATE.
     */
    public void addOrUpdateTask(DoctorTask task, XtrObjectNotifyListener notifyListener, Action action) {
        this.action = action;
        this.currentTask = task;
        this.objectNotifyListener = notifyListener;
        PUT(context, task, "user", null, null, null);
    }

    @Override
    public void onResponse(String response, String tag) {
        PrxLogger.i(logTag, " Task Response =" + completedTasks.size());

        // Replies for any other action are ignored.
        if (action == Action.GET) {
            addTasksFromResponse(response);
        } else if (action == Action.DELETE) {
            removeCurrentTask();
            notifyChangeInList(completedTasks, action);
        } else if (action == Action.UPDATE || action == Action.ADD) {
            handleAddOrUpdateResponse(response);
        }
    }

    /**
     * Deletes the local row with currentTask's id and then drops that id from every list;
     * currentTask must be set.
     */
    private void removeCurrentTask() {
        String where = "taskId=" + currentTask.getTaskId();
        currentTask.deleteByRow(where);
        removeTaskFromLists(currentTask);
    }

    private void handleAddOrUpdateResponse(String response) {
        String json = "";
        String[] jsonArr;
        DoctorTask task = null;
        ArrayList<DoctorTask> addedTask = new ArrayList<DoctorTask>();
        // For UPDATE the JSON comes from currentTask itself and addedTask stays empty, so
        // observers receive an empty list.
        if (action == Action.UPDATE) {
            json = XtrJsonBuilder.buildJSON(currentTask) + "";
        } else {
            // For ADD each task in the reply takes currentTask's reminder flag, and the JSON is
            // built from the last task parsed.
            Iterator<?> itr = new DoctorTask().parseJSONResponse(response).iterator();
            while (itr.hasNext()) {
                task = (DoctorTask.class).cast(itr.next());
                task.setReminderEnabled(currentTask.isReminderEnabled());
                addedTask.add(task);
            }

            json = XtrJsonBuilder.buildJSON(task) + "";
        }

        jsonArr = new String[]{"[" + json + "]"};
        // currentTask, not the parsed copy, receives that JSON and is the object addTask files.
        currentTask.parseJSONForAdd(jsonArr);

        addTask(currentTask);

        // Observers get the parsed reply tasks; then the single listener is told the action
        // succeeded.
        notifyChangeInList(addedTask, action);
        objectNotifyListener.notifyObjectOnSucess(action);

    }

    @Override
    public void onError(VolleyError error) {
        // GET failures show nothing; a failed request under any other action raises a toast.
        if (context != null && action != Action.GET)
            DeviceUtilities.showToast(context,
                    XtrErrorHelper.getMessage(error.getMessage()));
    }

    @Override
    public void subscribe(XtrListObserver observer) {
        // Duplicates are kept, so an observer subscribed twice is notified twice; each unsubscribe
        // call removes one occurrence.
        observers.add(observer);
    }

    @Override
    public void unsubscribe(XtrListObserver observer) {
        observers.remove(observer);
    }

    @Override
    public void notifyChangeInList(ArrayList<?> changedList, Action action) {
        for (XtrListObserver obj : observers) {
            // Every observer receives the same list object and 0L as the third argument.
            obj.updateOnChangeInList(changedList, action, 0L);
        }
    }

}
