package com.selsadex.model;

import com.selsadex.testsupport.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.google.gson.JsonObject;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.json.XtrJsonBuilder;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.testsupport.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.Callable;

import stubserver.StandInServer;
import stubserver.Store;

/** Local storage through XtrSQLWrapper: field encryption of secured models, lists from a server reply, one row per key. */
@RunWith(AppTestRunner.class)
public class XtrSQLWrapperTest {

    /**
     * Returns every column of the query's only row as strings. It fails unless exactly one row
     * comes back, and the finally block closes the cursor even when that assertion throws.
     */
    private static String[] raw(String sql, String... args) {
        Cursor c = XtrSQLWrapper.db.rawQuery(sql, args);
        try {
            String[] row = new String[c.getColumnCount()];
            // moveToFirst is false on an empty result, so no rows fails here as well.
            assertTrue("one row", c.moveToFirst() && c.getCount() == 1);
            for (int i = 0; i < row.length; i++) row[i] = c.getString(i);
            return row;
        } finally {
            c.close();
        }
    }

    @Test
    public void securedModelIsStoredEncryptedAndLoadsBackEqual() {
        CoreSystemContext app = (CoreSystemContext) RuntimeEnvironment.getApplication();
        PatientAllergy allergy = new PatientAllergy();
        allergy.setPatientAllergyId(71001);
        allergy.setPatientId(5101);
        allergy.setAllergyName("Penicillin");
        allergy.setReactionName("Hives");
        allergy.setNotes("since childhood");
        allergy.setIsActive(true);
        new PatientAllergyList(app, 5101).addorUpdateData(allergy, Action.ADD);

        String[] row = raw("SELECT allergyName, reactionName, notes, patientId, isActive FROM PatientAllergy WHERE patientAllergyId = 71001");
        // None of the plain text may appear in the secured columns.
        assertFalse(row[0].contains("Penicillin") || row[1].contains("Hives") || row[2].contains("childhood"));
        assertEquals("fields marked plain stay plain", "5101", row[3]);
        // The boolean true is stored as the integer 1.
        assertEquals("1", row[4]);

        PatientAllergyList reloaded = new PatientAllergyList(app, 5101);
        reloaded.loadDataByCriteria(DataListMode.Both, "");
        assertEquals(1, reloaded.size());
        // Comparing the JSON of both objects checks every field, so decryption must restore each
        // secured value.
        assertEquals(XtrJsonBuilder.buildJSON(allergy).toString(), XtrJsonBuilder.buildJSON(reloaded.getDataById(71001)).toString());

        // the same key again: the insert fails and the row is updated in place
        allergy.setReactionName("Swelling");
        reloaded.addorUpdateData(allergy, Action.UPDATE);
        // A count of 1 shows the update did not add a second row for the key.
        assertEquals("1", raw("SELECT COUNT(*) FROM PatientAllergy WHERE patientAllergyId = 71001")[0]);
        LinkedList<PatientAllergy> stored = new PatientAllergy().getAll("where patientAllergyId = ?", false, "71001");
        // Reading through the model returns the decrypted new reaction name.
        assertEquals("Swelling", stored.getFirst().getReactionName());
    }

    @Test
    public void familyFromTheServerReplyIsStoredOncePerMember() {
        AppRun.serverUp();
        StandInServer.reset();
        CoreSystemContext app = (CoreSystemContext) RuntimeEnvironment.getApplication();
        Store.User asha = StandInServer.store().user("asha.rao@example.com");
        JsonObject son = new JsonObject();
        // ownerPersonId ties the seeded member to this user's family.
        son.addProperty("ownerPersonId", String.valueOf(asha.personId));
        son.addProperty("personId", 88001);
        son.addProperty("patientId", 88002);
        son.addProperty("fname", "Ravi");
        son.addProperty("lname", "Rao");
        son.addProperty("relationshipId", 3);
        StandInServer.store().records("family").add(son);
        SharedPreferenceManager prefs = SharedPreferenceManager.getPreferenceManagerInstance(app);
        // PERSONID tells the family list whose family to fetch.
        prefs.addStringValue("PERSONID", String.valueOf(asha.personId));
        prefs.commitChanges();

        fetchFamily(app);
        assertEquals("Ravi", member(88002).getFname());
        assertEquals(3, member(88002).getRelationId());
        // The owner is stored as a member too, under their own patientId.
        assertEquals(asha.fname, member(asha.patientId).getFname());

        // Renaming and fetching again checks that the second reply updates the existing row
        // instead of adding one.
        son.addProperty("fname", "Ravindra");
        fetchFamily(app);
        assertEquals("1", raw("SELECT COUNT(*) FROM Member WHERE patientId = 88002")[0]);
        assertEquals("Ravindra", member(88002).getFname());
    }

    private static void fetchFamily(CoreSystemContext app) {
        // A one-element array lets the anonymous observer record the action while the local stays
        // final.
        final Action[] heard = new Action[1];
        FamilyMemberList list = new FamilyMemberList(app);
        list.subscribe(new XtrListObserver() {
            @Override
            public void updateOnChangeInList(ArrayList<?> members, Action action, long id) {
                heard[0] = action;
            }
        });
        // init starts the fetch; the observer is notified with the action once the list changes.
        list.init();
        // The wait ends once any action is heard, or fails after 15000 ms.
        assertTrue(AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return heard[0] != null;
            }
        }, 15000));
        // GET marks the notification that follows a fetch.
        assertEquals(Action.GET, heard[0]);
    }

    private static Member member(long patientId) {
        LinkedList<Member> rows = new Member().getAll("where patientId = ?", false, String.valueOf(patientId));
        // Each patientId must map to exactly one stored member row.
        assertEquals(1, rows.size());
        return rows.getFirst();
    }
}
