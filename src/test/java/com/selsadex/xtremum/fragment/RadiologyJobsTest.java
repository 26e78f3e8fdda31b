package com.selsadex.xtremum.fragment;

import com.selsadex.testsupport.AppTestRunner;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selsadex.WebViewActivity;
import com.selsadex.testsupport.AppRun;
import com.selsadex.xtremum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.StandInServer;
import stubserver.Store;

/** Job 5: a family member's radiology studies with report files, and a hospital's text report on its comment page. */
@RunWith(AppTestRunner.class)
public class RadiologyJobsTest extends RecordsRun {

    @Override
    void seed(Store store) {
        // seed runs for every test; only the text-report test gets these records, and the add test
        // starts empty.
        if (!test.getMethodName().startsWith("aTextReport")) return;
        // A study, and a text report whose patientRadiologyId points back to it; the report holds
        // HTML markup.
        store.records("radiology").add(JsonParser.parseString("{patientRadiologyId:911,patientId:'301',codeId:8002,radiologyName:'Ultrasound abdomen',"
                + "radiologyStatusId:33,recommededBy:'Dr Kulkarni',onDate:'03 Apr, 2024 12:00:00 AM',isDeleted:false,"
                + "lastTimestamp:'04 Apr, 2024 10:00:00 AM'}").getAsJsonObject());
        store.records("radiology_text_report").add(JsonParser.parseString("{patientRadiologyTextReportId:912,patientRadiologyId:911,"
                + "patientId:'301',reportText:'<b>Liver</b> normal in size.',isDeleted:false,lastTimestamp:'04 Apr, 2024 10:00:00 AM'}").getAsJsonObject());
    }

    @Test
    public void addAStudyWithAReportFromTheGallery() throws Exception {
        // Page 6 of the record pager holds the radiology list.
        RadiologyFragment list = (RadiologyFragment) page(6);
        RadiologyDetailFragment detail = add(RadiologyDetailFragment.class);
        // Saving an empty study must give the radiology_msg toast.
        detail.getView().findViewById(R.id.btnRight).performClick();
        expectToast(R.string.radiology_msg);
        detail.getView().findViewById(R.id.lnrRadiologyName).performClick();
        // Picks the first result for the query on the search screen, which returns through the
        // activity result.
        pick("chest x", 0);
        ((Spinner) detail.getView().findViewById(R.id.rltStatus).findViewById(R.id.spinner)).setSelection(1);
        detail.getView().findViewById(R.id.rltFromTime).findViewById(R.id.txtRight).performClick();
        pickDate(2024, 0, 15);
        // a date before her birth (1990) is refused: the date kept is the one shown
        detail.getView().findViewById(R.id.rltFromTime).findViewById(R.id.txtRight).performClick();
        // The year is before the member's birth, so the earlier pick stays; the stored date
        // checked below is that one.
        pickDate(1950, 0, 1);
        ((TextView) detail.getView().findViewById(R.id.rltPrimaryDoctor).findViewById(R.id.edtData)).setText("Dr Iyer");
        detail.getView().findViewById(R.id.rltAddAttachment).findViewById(R.id.txtLeft).performClick();
        // A real 40 by 30 PNG in gray; its bytes are compared with what the server stored.
        byte[] film = picture(Color.GRAY, Bitmap.CompressFormat.PNG);
        // Gallery in the attachment panel, answered OK with a file Uri over these bytes.
        pickFromGallery("chest-film.png", film);
        detail.getView().findViewById(R.id.btnRight).performClick();
        expectToast(R.string.radiology_added_successfully);

        JsonObject study = stored("radiology").get(0);
        // The chosen study's code id, the status at index 1, the kept date and the typed doctor
        // all reach the server record.
        assertEquals("8001", study.get("codeId").getAsString());
        assertEquals("33", study.get("radiologyStatusId").getAsString());
        assertEquals("15 Jan, 2024 12:00:00 AM", study.get("onDate").getAsString());
        assertEquals("Dr Iyer", study.get("recommededBy").getAsString());
        // The report record has the file name without its extension; its id names the server file
        // that must hold the picked bytes exactly.
        JsonObject report = stored("radiology_report").get(0);
        assertEquals("chest-film", report.get("fileName").getAsString());
        assertArrayEquals(film, StandInServer.store().files.get("document/" + report.get("patientRadiologyReportId").getAsString()));

        // Filter choice 1 lists the study under the status it was given.
        filter(list, 1);
        assertTrue(rows(list), rows(list).startsWith("Chest X-ray\n"));
        tapRow((ListView) list.listView, 0);
        detail = shown(RadiologyDetailFragment.class);
        // texts gives one line per label and value, so the expected run matches name, status and
        // date in that order.
        String shown = texts(detail.getView());
        assertTrue(shown, shown.contains("Chest X-ray\nStatus\nAlready done\nDate\n15 Jan, 2024") && shown.contains("Dr Iyer") && shown.contains("chest-film"));
    }

    @Test
    public void aTextReportFromTheHospitalOpensOnItsCommentPage() throws Exception {
        // The seeded text report must be synced into the local table before the page is opened, or
        // the comment list would be empty.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return count("SELECT COUNT(*) FROM PatientImagingTextReport") == 1;
            }
        });
        RadiologyFragment list = (RadiologyFragment) page(6);
        // The Both filter lists the seeded study whatever its status.
        filter(list, 2);
        tapRow((ListView) list.listView, 0);
        RadiologyDetailFragment detail = shown(RadiologyDetailFragment.class);
        final ViewGroup comments = (ViewGroup) detail.getView().findViewById(R.id.lnrCommentList);
        // The comment row shows the report as plain text, with the markup removed.
        assertEquals("Liver normal in size.", ((TextView) comments.getChildAt(0)).getText().toString());
        comments.getChildAt(0).performClick();
        // Tapping the row starts WebViewActivity with the OpenComment action.
        Intent opened = shadowOf(master).getNextStartedActivity();
        assertEquals("OpenComment", opened.getStringExtra("action"));
        WebViewActivity page = (WebViewActivity) AppRun.open(opened);
        WebView web = null;
        // Searches the whole window for the WebView; the last one found is used.
        for (android.view.View v : allViews(page.getWindow().getDecorView()))
            if (v instanceof WebView) web = (WebView) v;
        // The web view is given the raw HTML, so the markup is rendered rather than removed.
        assertEquals("<b>Liver</b> normal in size.", shadowOf(web).getLastLoadDataWithBaseURL().data);
    }
}
