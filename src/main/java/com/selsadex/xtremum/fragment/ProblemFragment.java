/*
 * Lists the selected member's problems with an Active, Inactive or Both filter and opens
 * ProblemDetailFragment to add or view one. In onActivityCreated the base class's list machinery
 * gets a ProblemAdapter over items and the host's problem list as its data controller;
 * setController and refreshListByMode then run in that order. The host's add button opens a
 * new-problem detail seeded with a status that matches the current filter. Tapping an item opens
 * that problem by its diagnosis id unless sharing is enabled.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.selsadex.PrxLogger;
import com.selsadex.adapters.ProblemAdapter;
import com.selsadex.model.DataListMode;
import com.selsadex.model.PatientProblem;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.IParentFragmentController;

public class ProblemFragment extends FamilyDetailsBaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, XtrListObserver {

	@Override
	public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		contentView = inflater.inflate(R.layout.layout_family_list_fragment, container, false);

		setPlaceHolderString(getActivity().getString(R.string.problem));
		setListOnCreateView();

		setPlaceHolderImage(R.drawable.ic_placeholder_problem_empty);

		return contentView;
	}

	public void onStart() {
		super.onStart();
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void setOnClickListener(final Activity activity, Fragment fragment) {
		super.setOnClickListener(activity, fragment);
		((XtrMasterScreen) activity).addImageButton.setVisibility(View.VISIBLE);
		((XtrMasterScreen) activity).addImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ProblemDetailFragment problemDetailsFrag = new ProblemDetailFragment(0L);
				// In Active mode a new problem starts as Active; in Inactive or Both mode it
				// starts as Resolved.
				if (self.getSelectedMode() == DataListMode.Active) {
					problemDetailsFrag.setStatus(activity.getString(R.string.Active));
				} else {
					problemDetailsFrag.setStatus(activity.getString(R.string.Resolved));
				}

				((MyFamilyFragment) getParentFragment())
						.switchBetweenNestedFragment(problemDetailsFrag);
				((XtrMasterScreen) activity).setButtonVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onActivityCreated(android.os.Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Placeholder visibility is decided from items before the adapter and controller are set.
		showOrHidePlaceHolder(items, listContainer);

		adapter = new ProblemAdapter(getActivity(), items);

		dataController = ((XtrMasterScreen) getActivity()).getProblemList();

		setPlaceHolderForSearch(getString(R.string.searchProblemByName));

		// Both adapter and dataController must be assigned before this call and the refresh that
		// follows.
		setController();
		refreshListByMode();

	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In sharing mode the base class handles the tap; otherwise the add button is hidden and
		// the detail opens.
		if (isSharingEnabled()) {
			super.onItemClick(parent, view, position, id);
		} else {
			((XtrMasterScreen) getActivity()).addImageButton.setVisibility(View.GONE);

			PatientProblem problem = (PatientProblem) parent.getAdapter().getItem(position);
			PrxLogger.e("PatientDiagnosisId",
					problem.getPatientDiagnosisId() + "");
			ProblemDetailFragment problemDetailFrag = new ProblemDetailFragment(
					problem.getPatientDiagnosisId().longValue());
			((IParentFragmentController) getParentFragment())
					.switchBetweenNestedFragment(problemDetailFrag);
			((XtrMasterScreen) getActivity()).setButtonVisibility(View.GONE);
		}
	}

	@Override
	public String[] getFilterLabel() {
		String[] labels;
		// Each pair is a heading and a short status word, e.g. Inactive gives the
		// inactive-problems heading plus Resolved; any other mode falls back to the base labels.
		switch (selectedMode) {
		case Active:
			labels = new String[] { getString(R.string.ActiveProblems),
					getString(R.string.Active) };
			break;

		case Inactive:
			labels = new String[] { getString(R.string.InactiveProblems),
					getString(R.string.Resolved) };
			break;

		case Both:
			labels = new String[] { getString(R.string.AllProblems),
					getString(R.string.all) };
			break;

		default:
			labels = super.getFilterLabel();
			break;
		}

		return labels;
	}

	@Override
	public String[] getListFilterLabel() {

		// Labels appear in the order Active, Inactive, Both.
		return new String[] { getString(R.string.ActiveProblems),
				getString(R.string.InactiveProblems), getString(R.string.both) };
	}

}
