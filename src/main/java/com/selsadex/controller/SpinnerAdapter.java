/*
 * Adapts a list of any item type to spinner rows, choosing the shown text by each item's runtime
 * type: Mlov, Hospital, Member, Option, DoctorSpecialization, Location or String. Both the closed
 * view (getView) and the drop-down rows go through populateView. It inflates either the text
 * layout or the drop-down layout, caches the two text views in a ViewHolder kept as the view's
 * tag, and fills them. The lookup helpers turn a stored ID, value or code back into a position a
 * caller can select.
 */
package com.selsadex.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selsadex.R;
import com.selsadex.model.DoctorSpecialization;
import com.selsadex.model.Hospital;
import com.selsadex.model.Location;
import com.selsadex.model.Member;
import com.selsadex.model.Mlov;
import com.selsadex.model.Option;
import com.selsadex.view.custom.XtrTextView;

import java.util.ArrayList;

public class SpinnerAdapter<T> extends BaseAdapter {

    LayoutInflater inflater;
    private ArrayList<T> items;
    private Context context;
    private int dropDownLayoutRes;
    private int textLayoutRes;

    public SpinnerAdapter(Context context, int textLayoutRes, int dropDownLayoutRes, ArrayList<T> items) {
        this.context = context;
        this.textLayoutRes = textLayoutRes;
        this.dropDownLayoutRes = dropDownLayoutRes;
        this.items = items;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // Positions double as IDs, so an item's ID changes if the list is reordered.
        return position;
    }

    /**
     * Casts every item to Mlov, so it requires a list of Mlov; returns the first matching index or
     * -1, e.g. ids [4, 7, 7] searched for 7 gives 1.
     */
    public int getPositionByMlovId(long id) {
        for (int i = 0; i < items.size(); i++) {
            if (((Mlov)items.get(i)).getMlov_id() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Case-insensitive, so "male" finds an item whose value is "Male"; first match wins, -1 if
     * none.
     */
    public int getPositionByMlovValue(String value) {
        for (int i = 0; i < items.size(); i++) {
            if (((Mlov)items.get(i)).getValue().equalsIgnoreCase(value)) {
                return i;
            }
        }
        return -1;
    }

    public int getPositionByMlovCode(String code) {
        for (int i = 0; i < items.size(); i++) {
            if (((Mlov)items.get(i)).getCode().equalsIgnoreCase(code)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Requires a list of Member; -1 means no member has that person ID.
     */
    public int getPositionByPersonId(long personId) {
        for (int i = 0; i < items.size(); i++) {
            if (((Member)items.get(i)).getPersonId() == personId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return populateView(true, position, convertView);
    }

    /**
     * Only a null convertView inflates a layout, and a recycled one keeps whatever layout it was
     * first built with. Both layouts must contain txtContentName and txtSubcontentName as
     * XtrTextView, because the holder casts them.
     */
    private View populateView(boolean isDropDown, int position, View convertView) {
        ViewHolder holder;
        if (convertView == null) {
            if (isDropDown) {
                convertView = inflater.inflate(dropDownLayoutRes, null);
            } else {
                convertView = inflater.inflate(textLayoutRes, null);
            }
            holder = new ViewHolder();
            holder.contentName = (XtrTextView) convertView.findViewById(R.id.txtContentName);
            holder.subcontentName = (XtrTextView) convertView.findViewById(R.id.txtSubcontentName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        T item = getItem(position);

        TextView textView = holder.contentName;

        // For a type not listed here, the first line's text is not set.
        if (item instanceof Mlov) {
            textView.setText(((Mlov) item).getValue());
        } else if (item instanceof Hospital) {
            textView.setText(((Hospital) item).getHospitalName());
        } else if(item instanceof Member){
            textView.setText(((Member) item).getFirstAndLastName());
        } else if (item instanceof Option) {
            textView.setText(((Option) item).getOption_name());
        } else if (item instanceof DoctorSpecialization) {
            textView.setText(((DoctorSpecialization) item).getSpecialization());
        } else if (item instanceof Location) {
            textView.setText(((Location) item).getLocation_name());
        } else if (item instanceof String) {
            textView.setText(item.toString());
        }

        // The second line is shown only for hospitals, holding the city; every other type hides
        // it, which also hides it on a recycled row that last showed a hospital.
        textView = holder.subcontentName;

        if (item instanceof Hospital) {
            String city = ((Hospital) item).getCity();
            textView.setText(city);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }


        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return populateView(false, position, convertView);
    }

    final class ViewHolder {
        XtrTextView contentName;
        XtrTextView subcontentName;
    }
}
