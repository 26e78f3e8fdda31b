package com.selsadex.xtremum.fragment;

import com.selsadex.testsupport.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selsadex.xtremum.VisitHistoryDetailFragment;
import com.selsadex.xtremum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import stubserver.StandInServer;
import stubserver.Store;

/** Job 7: a family member's visit history, IPD and OPD, with attachments. */
@RunWith(AppTestRunner.class)
public class VisitHistoryJobsTest extends RecordsRun {

    /** An out-patient visit the hospital recorded for the member. */
    @Override
    void seed(Store store) {
        // The seeded visit has encounterTypeId 72, which the list later shows as OPD. It is the
        // only row here, so the new visit is read at index 1.
        store.records("visit_history").add(JsonParser.parseString("{encounterId:951,patientId:'301',encounterTypeId:'72',chiefComplaint:'Fever',"
                + "name:'Dr Rao',accountName:'Green Valley Hospital',onDate:'02 Feb, 2024 10:00:00 AM',isDeleted:false,"
                + "lastTimestamp:'02 Feb, 2024 10:00:00 AM'}").getAsJsonObject());
    }

    /**
     * Each form row is a layout holding its own edtData field, so the row id picks which field
     * gets the text.
     */
    private void type(View detail, int row, String text) {
        ((TextView) detail.findViewById(row).findViewById(R.id.edtData)).setText(text);
    }

    private void save(View detail, int message) {
        detail.findViewById(R.id.btnRight).performClick();
        expectToast(message);
    }

    @Test
    public void addAnIpdVisitWithAnAttachmentListViewAndEditIt() throws Exception {
        VisitHistoryFragment list = (VisitHistoryFragment) page(1);
        View detail = add(VisitHistoryDetailFragment.class).getView();
        // An empty form fails on the reason first. With each field filled in turn, it then fails
        // on the doctor and then the clinic, so these saves must come in this order.
        save(detail, R.string.visitHistory_reason_msg);
        type(detail, R.id.rltReason, "Pneumonia");
        save(detail, R.string.visitHistory_primary_doc_msg);
        type(detail, R.id.rltPrimaryDoctor, "Dr Shah");
        save(detail, R.string.visitHistory_clinic_msg);
        type(detail, R.id.rltHospitalName, "Pune City Hospital");
        detail.findViewById(R.id.rltAddmissionDate).findViewById(R.id.txtRight).performClick();
        // A date in the next calendar year is refused with afterDateMsg, and the picker is then
        // reopened for a valid date. The later "10 Jan, 2024" check shows that month 0 is January
        // here.
        pickDate(Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
        expectToast(R.string.afterDateMsg);
        detail.findViewById(R.id.rltAddmissionDate).findViewById(R.id.txtRight).performClick();
        pickDate(2024, 0, 10);
        detail.findViewById(R.id.rltDischargeDate).findViewById(R.id.txtRight).performClick();
        // 5 Jan falls before the 10 Jan admission, so this save is refused with the discharge-date
        // message.
        pickDate(2024, 0, 5);
        save(detail, R.string.visit_history_discharge_date);
        detail.findViewById(R.id.rltDischargeDate).findViewById(R.id.txtRight).performClick();
        pickDate(2024, 0, 15);
        detail.findViewById(R.id.rltAddAttachment).findViewById(R.id.txtLeft).performClick();
        takePhoto();
        save(detail, R.string.visitHistory_added_successfully);

        JsonObject visit = stored("visit_history").get(1);
        assertEquals("73", visit.get("encounterTypeId").getAsString());
        assertEquals("Pneumonia|Dr Shah|Pune City Hospital", visit.get("chiefComplaint").getAsString() + "|" + visit.get("name").getAsString()
                + "|" + visit.get("accountName").getAsString());
        assertEquals("10 Jan, 2024 12:00:00 AM", visit.get("onDate").getAsString());
        assertEquals("15 Jan, 2024 12:00:00 AM", visit.get("dischargeDate").getAsString());
        JsonObject attachment = stored("object_attachment").get(0);
        assertEquals(visit.get("encounterId").getAsString(), attachment.get("objectId").getAsString());
        assertTrue(StandInServer.store().files.get("document/" + attachment.get("objectAttachmentId").getAsString()).length > 0);
        assertEquals(1, count("SELECT COUNT(*) FROM ObjectAttachment"));

        // Filter 1 keeps only the seeded OPD visit, filter 2 only the new IPD one, and filter 0
        // lists both.
        filter(list, 1);
        assertEquals("the out-patient visit reads OPD", "Fever\nDr Rao\n02 Feb, 2024\nOPD\n", rows(list));
        filter(list, 2);
        assertEquals("Pneumonia\nDr Shah\n10 Jan, 2024\nIPD\n", rows(list));
        filter(list, 0);
        assertTrue(rows(list), rows(list).startsWith("Pneumonia\n"));
        tapRow((ListView) list.listView, 0);
        detail = shown(VisitHistoryDetailFragment.class).getView();
        String shown = texts(detail);
        assertTrue(shown, shown.contains("Pune City Hospital") && shown.contains("Dr Shah") && shown.contains("10 Jan, 2024")
                && shown.contains(attachment.get("fileName").getAsString()));
        // btnRight is tapped here and again inside save, so this first tap must make the shown
        // visit editable.
        detail.findViewById(R.id.btnRight).performClick();
        type(detail, R.id.rltReason, "Pneumonia, recovered");
        save(detail, R.string.visitHistory_updated_successfully);
        assertEquals("Pneumonia, recovered", visit.get("chiefComplaint").getAsString());
    }
}
