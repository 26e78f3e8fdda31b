/*
 * Shows the hospital MRNs linked to one member, together with a placeholder and an e-mail help
 * link. The member is passed in the arguments under "SelectedMember". onActivityCreated reads the
 * member, takes a stored MRN count for the placeholder, copies the stored MRNs into mrnList and
 * binds that list to a MrnListAdapter. When storage holds no MRNs, the fragment subscribes as an
 * XtrListObserver. updateOnChangeInList then appends MRNs that arrive later, on the UI thread, and
 * updates the count, the list and the placeholder. The adapter and both loading paths share the
 * one mrnList.
 */
package com.selsadex.xtremum.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.model.AccountConfiguration;
import com.selsadex.model.Member;
import com.selsadex.model.PatientMRN;
import com.selsadex.model.PatientMRNList;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrListView;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.adapters.MrnListAdapter;

import java.util.ArrayList;

public class ViewLinkedHospitalMRNsFragment extends BaseFragment implements View.OnClickListener, XtrListObserver {
    private Context appContext;
    private ArrayList<PatientMRN> mrnList;
    private MrnListAdapter mrnAdapter;
    private int mrnCount;
    private TextView headerText;
    private ImageButton backButton;
    private Member member;
    private XtrTextView emptyLabel, helpText;
    private ImageView linkedImage;
    private XtrListView mrnListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_view_linked_hospital_mrns, container, false);

        headerText = (TextView) rootView.findViewById(R.id.txtHeader);
        backButton = (ImageButton) rootView.findViewById(R.id.imgLeft);
        // The back icon is set and shown in code; onActivityCreated later attaches this fragment
        // as its click listener.
        backButton.setImageResource(R.drawable.ic_back);
        backButton.setVisibility(View.VISIBLE);
        emptyLabel = (XtrTextView) rootView.findViewById(R.id.txtLabel);
        linkedImage = (ImageView) rootView.findViewById(R.id.imgLinked);

        mrnListView = (XtrListView) rootView.findViewById(R.id.lstMRN);
        helpText = (XtrTextView) rootView.findViewById(R.id.txtHelp);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        appContext = getActivity().getApplicationContext();
        // Created before getSelectedPatientMRNs fills it and before the adapter is built over it.
        mrnList = new ArrayList<PatientMRN>();
        if (getArguments() != null) {
            member = (Member) getArguments().getSerializable("SelectedMember");
        }
        headerText.setText(member.getFullName());

        // At first the placeholder depends on this count taken from the member, not on mrnList;
        // updateOnChangeInList later replaces it with the list size.
        mrnCount = member.getPatientMRNListCount(member.getPatientId(), appContext);

        emptyLabel.setText(getActivity().getString(R.string.no_linked_hospital));
        showOrHidePlaceHolder();

        getSelectedPatientMRNs();

        // Built only after the stored MRNs are copied in, then refreshed once so the list shows
        // them.
        mrnAdapter = new MrnListAdapter(appContext, mrnList, ViewLinkedHospitalMRNsFragment.class.getSimpleName());
        mrnListView.setAdapter(mrnAdapter);
        refreshMrnList();

        backButton.setOnClickListener(this);
    }

    /**
     * Copies the member's MRNs held by the application context into mrnList. This fragment
     * subscribes for updates only when none are stored.
     */
    public void getSelectedPatientMRNs() {
        PatientMRNList patientMrnList = ((CoreSystemContext) appContext)
                .getPatientMrnsFromStorage(member.getPatientId());

        mrnList.addAll(patientMrnList.getMrnList());

        if (mrnList.size() == 0)
            patientMrnList.subscribe(this);

    }

    /**
     * Both branches show the help text and link; only the empty label and image depend on
     * mrnCount, and they are shown when it is zero or negative. setText replaces any earlier help
     * text, so calling this again leaves one appended link rather than stacking several.
     */
    public void showOrHidePlaceHolder() {
        if (mrnCount <= 0) {
            emptyLabel.setVisibility(View.VISIBLE);
            linkedImage.setVisibility(View.VISIBLE);
            helpText.setText(getString(R.string.if_u_dont_have_hospitalID_email));
            helpText.setVisibility(View.VISIBLE);
            setEmail();
        } else {
            emptyLabel.setVisibility(View.GONE);
            linkedImage.setVisibility(View.GONE);
            helpText.setText(getString(R.string.if_u_dont_have_hospitalID_email));
            helpText.setVisibility(View.VISIBLE);
            setEmail();
        }
    }

    public void setEmail() {
        helpText.setClickable(true);
        // LinkMovementMethod lets taps reach the ClickableSpan appended below.
        helpText.setMovementMethod(LinkMovementMethod.getInstance());
        helpText.append(" ");
        String email = AccountConfiguration.getAcTableHandler().getPatientAppHelplineEmail();
        if (email.isEmpty()) {
            email = "";
        }
        SpannableString span = new SpannableString(Html.fromHtml("<u> E-mail. </u>"));
        // The colour span and the click span both cover characters 0 to 7 of the underlined label,
        // so only that range reacts.
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.hyper_link_text_color)), 0, 7, 0);
        // Copied to a final local so the anonymous span can capture it.
        final String finalEmail = email;
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Opens an e-mail draft addressed only to the configured helpline address, using
                // the help subject and body strings.
                DeviceUtilities.sendEmail(activity, getString(R.string.need_help_to_find_hospital_id), getString(R.string.linked_hospital_email_body), new String[]{finalEmail});
            }
        }, 0, 7, 0);
        helpText.append(span);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgLeft) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void updateOnChangeInList(final ArrayList<?> items, Action action, final long patientId) {
        // A notification that arrives after the fragment is detached is dropped, because there is
        // no activity to post to.
        if (getActivity() == null) {
            return;
        }

        // Posted to the UI thread because the list and the views are changed here.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                // Accepted only when the first item is a PatientMRN and the patient id matches
                // this member's; otherwise the update is ignored.
                if (items.get(0) instanceof PatientMRN && member.getPatientId() == patientId) {
                    // Appends rather than replaces, and mrnCount becomes the new list size. For
                    // example, a batch of three MRNs into an empty list gives a count of 3 and
                    // hides the placeholder.
                    mrnList.addAll((ArrayList<PatientMRN>) items);
                    mrnCount = mrnList.size();
                    refreshMrnList();
                    showOrHidePlaceHolder();
                }
            }
        });
    }

    private void refreshMrnList() {
        // mrnAdapter must already have been created when this is called.
        if (mrnList != null) {
            mrnAdapter.setMrnList(mrnList);
            mrnAdapter.notifyDataSetChanged();
        }
    }
}
