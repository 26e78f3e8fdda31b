package com.selsadex.ruby.fragment;

import android.text.TextUtils;

import com.selsadex.PrxLogger;

/**
 * <li>This module searches for the doctors based on specialty, city, if there are hospitals related to city then doctor from hospital
 * has to display, and if there is no hospital related to city then doctors related to city need to show.
 * 
 */
public class ByDoctorSpecialitySearchFragment extends com.selsadex.xtremum.fragment.ByDoctorSpecialitySearchFragment
{
	/**
	 * Builds the query for the list of doctors as per the filter conditions.
	 * 
	 * @return String
	 */
	@Override
	public String getQueryForDoctorList(String specializationId) {

		// With a selected hospital, the join is pinned to that hospital's location and account.
		// Otherwise doctors join Location through their user locations.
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


		// "-1" means no specialization filter. Any other value is appended unquoted, so it must be
		// numeric.
		if (!specializationId.equalsIgnoreCase("-1")) {
			query += " where d.isDeleted = 0 and d.isDemo = 0 and l.isDeleted = 0";
			query += " and d.specializationId = "
					+ specializationId;

		} else {
			query += " where d.isDeleted = 0 and d.isDemo = 0 and l.isDeleted = 0";
		}

		// Applies whenever city ids are loaded, even with a selected hospital. locationIndex must
		// be a valid index into cityIds.
		if (cityIds.size() > 0) {

			int cityId = cityIds.get(locationIndex);
			PrxLogger.i("TAG", "SEARCH, locationIndex = "+ locationIndex);
			
			query += " and l.location_id IN ("
					+ TextUtils.join(",",
							cityLocationIds.get(cityId))
					+ ")";
		}
		// pageOffset rows are skipped and pageSize taken, e.g. 20 and 10 give rows 21 to 30.
		query += " order by d.fname limit "+pageOffset+","+pageSize;

		return query;
	}
}
