/*
 * Shows the emergency contacts read from the local database as a segmented list. Each location
 * becomes a header line built from its name and address, followed by a segment of its service and
 * contact rows. Each row is a text entry of the form TYPE#text, split on the hash. Tapping a
 * CONTACT row dials its text. The click handler uses segment and row indexes from the tapped
 * view's tag to map back into emergencyLocations.
 */
package com.selsadex.ruby;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsadex.PrxLogger;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.Location;
import com.selsadex.ruby.adapters.ListDividerAdapter;
import com.selsadex.utils.DeviceUtilities;

import java.util.ArrayList;
import java.util.HashMap;

public class Emergency extends Activity implements AdapterView.OnItemClickListener {

    private ListView listView;
    /**
     * Kept after onCreate so onItemClick can map a segment index back to its location's contact
     * list; when the database returns null, no adapter is set.
     */
    private ArrayList<Location> emergencyLocations;
    private Context appContext, activityContext;
    private String logTag = "Emergency";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emergency);
        appContext = getApplicationContext();
        activityContext = Emergency.this;
        listView = (ListView) findViewById(R.id.listViewForEmergency);
        listView.setOnItemClickListener(this);
        DatabaseHandler dbInstance = DatabaseHandler.getInstance(appContext);
        emergencyLocations = dbInstance.getEmergencyContactList();
        if(emergencyLocations != null) {
            ArrayList<Location> list = emergencyLocations;
            ListDividerAdapter adapter = new ListDividerAdapter(
                activityContext);

            // Segments are added in list order, so segment i in the adapter matches index i in
            // emergencyLocations, which onItemClick relies on.
            for (int i = 0; i < list.size(); i++) {
                String header = "";
                header += list.get(i).getLocation_name() + " ";
                header += list.get(i).getStreet() + " ";
                header += list.get(i).getArea() + " ";
                header += list.get(i).getCity() + " ";
                header += list.get(i).getState() + " ";
                header += list.get(i).getCountry() + " ";
                header += list.get(i).getZipcode();
                PrxLogger.i(logTag, "Header for the list :- " + header);
                adapter.addSegmentBar(header, new EmergencyAdaptrer(list.get(i).getServiceContactList()));

            }
            listView.setAdapter(adapter);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
        long id) {
        // Only a view whose tag is a map with segment and row keys is handled; any other tag makes
        // the click do nothing.
        if (view.getTag() != null && view.getTag() instanceof HashMap) {
            @SuppressWarnings("unchecked")
            HashMap<String, Integer> map = (HashMap<String, Integer>) view
                .getTag();
            int segmentIndex = map.get("segment");
            int rowIndex = map.get("row");

            ArrayList<String> contactList = emergencyLocations.get(segmentIndex)
                .getServiceContactList();

            if(contactList != null){
                // An entry such as CONTACT#100 splits into CONTACT and 100, and 100 is dialed;
                // SERVICE rows and entries with no text after the hash are not dialed.
                String[] array = contactList.get(rowIndex).split("#");

                if (array != null && array.length > 1) {
                    if (array[1] != null && array[1].length() > 0 && array[0].equalsIgnoreCase("CONTACT")) {
                        // Calls at once with the CALL_PHONE permission, otherwise opens the dialer.
                        DeviceUtilities.dialCall(this, array[1]);
                    }
                }
            }
        }
    }

    /**
     * Holds a row's label and layout so getView can style them after inflating.
     */
    public class ViewHolder {
        private TextView nameView;
        private RelativeLayout rowLayout;
    }

    /**
     * Adapter for the rows of one location's segment, one TYPE#text entry per row.
     */
    public class EmergencyAdaptrer extends BaseAdapter {
        private ArrayList<String> rows;
        private ViewHolder holder;

        public EmergencyAdaptrer(ArrayList<String> rows) {
            this.rows = rows;
        }

        @Override
        public int getCount() {
            // A null list gives an empty segment.
            return rows == null ? 0 : rows.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row and ignores convertView, so no row view is reused.
            View row = LayoutInflater.from(activityContext).inflate(
                R.layout.emergency_row, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) row
                .findViewById(R.id.txtName_Emergency);
            holder.rowLayout = (RelativeLayout) row.findViewById(R.id.relativeLayoutForEmergencyRow);
            row.setTag(holder);
            if(rows != null) {
                String[] array = rows.get(position).split("#");

                // Entries with no hash, or with empty text after it, keep the layout's default
                // label.
                if (array != null && array.length > 1) {
                    if (array[1] != null && array[1].length() > 0) {
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                        // -1 is the value RelativeLayout uses for true, so the label is centred
                        // vertically.
                        lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                        // SERVICE rows act as sub-headings with a grey background and a 10 pixel
                        // left margin. Every other type, CONTACT included, gets a 20 pixel indent
                        // so it sits under its service.
                        if(array[0].equalsIgnoreCase("SERVICE")) {
                            holder.rowLayout.setBackgroundColor(Color.LTGRAY);
                            lp.setMargins(10,0,0,0);
                            holder.nameView.setLayoutParams(lp);
                            holder.nameView.setText(array[1]);
                        } else {
                            lp.setMargins(20,0,0,0);
                            holder.nameView.setLayoutParams(lp);
                            holder.nameView.setText(array[1]);
                        }

                    }
                }
            }
            return row;
        }
    }
}
