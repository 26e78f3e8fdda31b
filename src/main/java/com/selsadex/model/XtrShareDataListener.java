/*
 * Callback that receives the chosen record ids, with or without a SharingItems value.
 */
package com.selsadex.model;

import java.util.ArrayList;

public interface XtrShareDataListener {
	void setShareData(ArrayList<Long> patientMedicationIdList);
	void setShareData(ArrayList<Long> patientMedicationIdList
			,SharingItems sharingItems);
}
