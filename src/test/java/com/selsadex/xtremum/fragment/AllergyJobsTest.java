package com.selsadex.xtremum.fragment;

import com.selsadex.testsupport.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.selsadex.xtremum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: a family member's allergies. */
@RunWith(AppTestRunner.class)
public class AllergyJobsTest extends RecordsRun {

    @Test
    public void addEditAndDeleteAnAllergy() throws Exception {
        // Page 4 holds the allergy list; its list view is read after every change.
        AllergyFragment list = (AllergyFragment) page(4);
        AllergyDetailsFragment detail = add(AllergyDetailsFragment.class);
        detail.getView().findViewById(R.id.lnrAllergyName).performClick();
        // Takes the first match for "amox", which the assertions below expect to be drug 7001,
        // shown as Amoxil.
        pick("amox", 0);
        ((Spinner) detail.getView().findViewById(R.id.rltReaction).findViewById(R.id.spinner)).setSelection(1);
        detail.getView().findViewById(R.id.btnRight).performClick();
        expectToast(R.string.allergy_added_successfully);
        // Later assertions read this same object, so they rely on the server updating its record
        // in place on edit and delete.
        JsonObject saved = stored("allergies").get(0);
        assertEquals("7001", saved.get("drugId").getAsString());
        assertEquals("Rash", saved.get("reactionName").getAsString());
        assertEquals("60", saved.get("allergyTypeId").getAsString());
        // Each row gives name, reaction and status, one per line.
        assertEquals("Amoxil\nRash\nActive\n", rows(list));
        // No row matches the plain name, so the name reaches the table in another form.
        assertEquals("stored encrypted", 0, count("SELECT COUNT(*) FROM PatientAllergy WHERE allergyName = 'Amoxil'"));

        // Reopening a row shows the detail read-only. The first btnRight tap switches it to
        // editing and the second saves.
        tapRow((ListView) list.listView, 0);
        detail = shown(AllergyDetailsFragment.class);
        detail.getView().findViewById(R.id.btnRight).performClick();
        ((Spinner) detail.getView().findViewById(R.id.rltStatus).findViewById(R.id.spinner)).setSelection(1);
        detail.getView().findViewById(R.id.btnRight).performClick();
        expectToast(R.string.allergy_updated_successfully);
        assertFalse(saved.get("isActive").getAsBoolean());
        // A resolved allergy leaves the default filter, so the list is switched to option 1 to see
        // it.
        filter(list, 1);
        assertEquals("Amoxil\nRash\nResolved\n", rows(list));

        tapRow((ListView) list.listView, 0);
        detail = shown(AllergyDetailsFragment.class);
        detail.getView().findViewById(R.id.btnRight).performClick();
        delete(detail);
        expectToast(R.string.allergy_deleted_successfully);
        // Deleting sets a flag on the server record rather than removing it, and the list then
        // hides the allergy.
        assertTrue(saved.get("isDeleted").getAsBoolean());
        assertEquals("", rows(list));
    }

    @Test
    public void noDrugChosenIsRefused() {
        page(4);
        AllergyDetailsFragment detail = add(AllergyDetailsFragment.class);
        // Saving with no drug chosen toasts allerge_msg and sends nothing to the server.
        detail.getView().findViewById(R.id.btnRight).performClick();
        expectToast(R.string.allerge_msg);
        assertTrue(stored("allergies").isEmpty());
    }
}
