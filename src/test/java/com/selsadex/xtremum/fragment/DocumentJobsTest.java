package com.selsadex.xtremum.fragment;

import com.selsadex.testsupport.AppTestRunner;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selsadex.testsupport.AppRun;
import com.selsadex.xtremum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.StandInServer;
import stubserver.Store;

/** Job 6: a family member's documents from the camera or the gallery. */
@RunWith(AppTestRunner.class)
public class DocumentJobsTest extends RecordsRun {
    /**
     * Bytes served for the seeded document; viewed() must return exactly these, so the content is
     * shown byte for byte.
     */
    private static final byte[] DISCHARGE = "%PDF-1.4 discharge summary".getBytes();


    /**
     * Puts one PDF record and its bytes into the server store before the screens open, but only
     * for tests that need it.
     */
    @Override
    void seed(Store store) {
        // Only tests whose name starts with this prefix get the record, so the camera test's first
        // upload is index 0 in stored("document").
        if (!test.getMethodName().startsWith("aDocumentOnTheServer")) return;
        store.records("document").add(JsonParser.parseString("{fileId:921,patientId:'301',fileName:'Discharge summary',fileTitle:'Discharge summary',"
                + "fileType:'pdf',fileExtension:'pdf',filePath:'document/921',comment:'Hospital',creationDate:'05 May, 2024 10:00:00 AM',"
                + "isDeleted:false,lastTimestamp:'05 May, 2024 10:00:00 AM'}").getAsJsonObject());
        // The key equals the record's filePath; uploads are looked up the same way, as "document/"
        // plus the fileId.
        store.files.put("document/921", DISCHARGE);
    }

    @Test
    public void uploadFromTheCameraRenameTagAndDelete() throws Exception {
        DocumentFragment list = (DocumentFragment) page(7);
        master.addImageButton.performClick();
        takePhoto();
        DocumentDetailFragment detail = shown(DocumentDetailFragment.class);
        TextView name = (TextView) detail.getView().findViewById(R.id.edtDocumentName);
        assertTrue(name.getText().toString().startsWith("IMG_"));
        // A single space counts as blank: after the click and 500 ms nothing is stored and the
        // detail screen stays open.
        name.setText(" ");
        detail.getView().findViewById(R.id.btnRight).performClick();
        AppRun.idleFor(500);
        assertTrue("a blank name is not sent", stored("document").isEmpty() && detail.isVisible());
        name.setText("Blood report");
        ((TextView) detail.getView().findViewById(R.id.edtTag)).setText("March checkup");
        detail.getView().findViewById(R.id.btnRight).performClick();
        expectToast(R.string.document_added_successfully);
        JsonObject saved = stored("document").get(0);
        assertEquals("Blood report", saved.get("fileName").getAsString());
        assertEquals("March checkup", saved.get("comment").getAsString());
        byte[] photo = StandInServer.store().files.get("document/" + saved.get("fileId").getAsString());
        // The fileLength sent with the record must equal the byte count of the uploaded photo.
        assertEquals(photo.length, saved.get("fileLength").getAsInt());
        assertTrue(rows(list).startsWith("Blood report\n"));
        // "zzz" matches no row, so the list text is empty; the empty search that follows brings
        // every row back.
        search(list, "zzz");
        assertEquals("", rows(list));
        search(list, "");

        tapRow((ListView) list.listView, 0);
        detail = shown(DocumentDetailFragment.class);
        // This first btnRight click on an opened document comes before the name can be changed;
        // the second click sends the update.
        detail.getView().findViewById(R.id.btnRight).performClick();
        ((TextView) detail.getView().findViewById(R.id.edtDocumentName)).setText("Blood report March");
        detail.getView().findViewById(R.id.btnRight).performClick();
        expectToast(R.string.document_updated_successfully);
        assertEquals("Blood report March", saved.get("fileName").getAsString());

        tapRow((ListView) list.listView, 0);
        detail = shown(DocumentDetailFragment.class);
        detail.getView().findViewById(R.id.btnRight).performClick();
        delete(detail);
        expectToast(R.string.document_deleted_successfully);
        // Deletion keeps the record in the store with isDeleted true, yet the list no longer shows
        // it.
        assertTrue(saved.get("isDeleted").getAsBoolean());
        assertEquals("", rows(list));
    }

    @Test
    public void aDocumentOnTheServerOpensOverHttpsAndAGalleryFileGoesUp() throws Exception {
        DocumentFragment list = (DocumentFragment) page(7);
        // a picker that answers OK without a file: back to the list, the loader gone
        master.addImageButton.performClick();
        master.findViewById(R.id.rltPhoto).performClick();
        // RESULT_OK with an Intent carrying no data: the loader must be gone and the list shown
        // again.
        shadowOf(master).receiveResult(shadowOf(master).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        AppRun.idleFor(1000);
        assertFalse(master.findViewById(R.id.rltDocumentAttachmentLoader).isShown());
        assertTrue(list.isVisible());
        assertTrue(rows(list).startsWith("Discharge summary\n"));
        tapRow((ListView) list.listView, 0);
        DocumentDetailFragment detail = shown(DocumentDetailFragment.class);
        detail.getView().findViewById(R.id.edtDocumentName).performClick();
        // Tapping the name field opens the document; the wait ends once the server has logged the
        // GET for document 921.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !StandInServer.store().requests("GET /XtrWS/services/document/921/DOC").isEmpty();
            }
        });
        AppRun.idleFor(1000);
        assertArrayEquals(DISCHARGE, viewed());
        master.onBackPressed();
        AppRun.idleFor(500);

        master.addImageButton.performClick();
        byte[] letter = "%PDF-1.4 referral letter".getBytes();
        pickFromGallery("referral.pdf", letter);
        detail = shown(DocumentDetailFragment.class);
        detail.getView().findViewById(R.id.btnRight).performClick();
        expectToast(R.string.document_added_successfully);
        // Index 1 because the seeded record is index 0; the name "referral" is the file name
        // "referral.pdf" without its extension.
        JsonObject saved = stored("document").get(1);
        assertEquals("referral", saved.get("fileName").getAsString());
        assertArrayEquals(letter, StandInServer.store().files.get("document/" + saved.get("fileId").getAsString()));
    }
}
