package com.selsadex.model;

/**
 * The listener interface for receiving XtrOnDoctorSelected events. The class
 * that is interested in processing a XtrOnDoctorSelected event implements this
 * interface, and the object created with that class is registered with a
 * component using the component's
 * <code>addXtrOnDoctorSelectedListener<code> method. When
 * the XtrOnDoctorSelected event occurs, that object's appropriate
 * method is invoked.
 * 
 * 
 */
public interface XtrOnDoctorSelectedListener {

	/**
	 * On doctor search.
	 * 
	 * @param doctor
	 *            the doctor
	 */
	public void onDoctorSearch(Doctor doctor);
}
