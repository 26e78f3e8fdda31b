package com.selsadex.ruby.fragment;

import android.text.TextUtils;

import com.selsadex.PrxLogger;
import com.selsadex.utils.DeviceUtilities;

/**
 * <li> This module searches for the doctor based on what the user typed.. 
 * here search query may contain whole or partial typed text
 * <li> The filter conditions for this module is based on the user typed text. if the text is null
 * then all doctors based on the user location has to be displayed.
 * 
 */
public class ByDoctorNameSearchFragment extends com.selsadex.xtremum.fragment.ByDoctorNameSearchFragment 
{

	/**
	 * With a selected hospital, the join is pinned to that hospital's location and account.
	 * Otherwise doctors join Location through their own user locations.
	 */
	@Override
	public String getQueryForDoctorList()
	{

		String query = "";
		if (selectedHospital != null) {
			query = "select  d.account_id ,d.genderId, d.profileImage, d.doctorId, d.fname, d.lname, d.specializationId"
					+ ", d.lastTimestamp,d.userId,d.prefixId,d.degree,d.cellphone,d.workphone,d.email,d.isDeleted,d.isDemo"
					+ ", l.latitude, l.longitude, l.area, l.city,l.location_name, l.state, l.country, l.zipcode, l.location_id"
					+ " from Doctor d join UserLocation ul on d.userId = ul.user_id join Location l"
					+ " on l.location_id = "+selectedHospital.getLocation_id()+ " and ul.location_id ="+selectedHospital.getLocation_id()+" and d.account_id = "+selectedHospital.getAccount_id();
		} else {

			query += "select  d.account_id ,d.genderId, d.profileImage, d.doctorId, d.fname, d.lname, d.specializationId"
					+ ", d.lastTimestamp,d.userId,d.prefixId,d.degree,d.cellphone,d.workphone,d.email,d.isDeleted,d.isDemo"
					+ ", l.latitude, l.longitude, l.area, l.city,l.location_name, l.state, l.country, l.zipcode, l.location_id"
					+ " from Doctor d join UserLocation ul on d.userId = ul.user_id join Location l";
			
			query +=  " on l.location_id = ul.location_id";
		}
		query += " where d.isDeleted = 0 and d.isDemo = 0 and l.isDeleted = 0";
		// Matches anywhere in "first last", e.g. "n sm" matches "John Smith".
		if (!DeviceUtilities.isNullOrEmpty(searchText)) {
			// quotes are doubled so the typed text stays inside the SQL literal
			query += " and (d.fname || ' ' || d.lname)"
					+ " like '%" + searchText.replace("'", "''") + "%'";
		}
		// The city filter applies only with no selected hospital and cityIndex inside cityIds;
		// otherwise every location stays in.
		if (selectedHospital == null) {
			if (cityIndex < cityIds.size()) {
				int cityId = cityIds.get(cityIndex);

				PrxLogger.i("TAG", "SEARCH, locationIndex = "+ cityIndex);
				
				query += " and l.location_id IN ("
						+ TextUtils.join(",",
								cityLocationIds.get(cityId))
						+ ")";
			}
		}
		// Pages hold 20 rows; SQLite reads "limit a,b" as skip a, take b, so offset 40 gives rows
		// 41 to 60.
		query += " order by d.fname limit "+offset+",20";

		return query;
	}
}
