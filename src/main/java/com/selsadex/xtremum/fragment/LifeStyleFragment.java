/*
 * Shows one lifestyle question for each top-level template category option, each with a spinner of
 * its child options, and saves the answers for the member chosen in the parent
 * ProfileCompletionTabFragment. onActivityCreated loads the member's social details, subscribes to
 * them and starts a background thread running populateOptionRows. That method queries the option
 * tables, maps existing answers by their parent template option id and posts one row per question
 * to the handler after a one-second delay. Spinner choices update or create SocialDetail entries
 * in socialDetailsByParent. Next sends those entries, with the ids of changed ones, through
 * updateSocialDetails before moving the parent to its next page.
 */
package com.selsadex.xtremum.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.controller.SpinnerAdapter;
import com.selsadex.model.Member;
import com.selsadex.model.Option;
import com.selsadex.model.OptionsType;
import com.selsadex.model.SocialDetail;
import com.selsadex.model.SocialDetailList;
import com.selsadex.model.TemplateCategoryOption;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.subject.State;
import com.selsadex.xtremum.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class LifeStyleFragment extends BaseFragment implements  View.OnClickListener, XtrListObserver{
    LinearLayout questionsLayout;
    SocialDetailList socialDetailList;
    /**
     * Keyed by parent template category option id. Holds the existing answer for each question, or
     * one built from a spinner choice, and its values are what Next saves.
     */
    HashMap<Long, SocialDetail> socialDetailsByParent;
    /**
     * Keyed by parent template category option id. Holds the option currently stored for each
     * question and is used to preselect its spinner.
     */
    HashMap<Long, Option> selectedOptions;
    private HashMap<Long, LinkedList<Option>> optionsByParent;
    /**
     * Holds the old template category option ids of existing details that a spinner choice
     * replaced. The same id can be added again if a question is changed more than once.
     */
    ArrayList<Long> changedDetailIds;
    private Button nextButton;
    private Button previousButton;
    /**
     * optionDao and optionsTypeDao are used only to call getAll queries.
     */
    Option optionDao;
    OptionsType optionsTypeDao;
    private Member member;
    Context appContext;
    LayoutInflater inflater;
    private ProgressBar loadingBar;
    private ProgressBar nextLoader;

    /**
     * Bound to the looper of the thread that creates the fragment. Rows are inflated and added
     * through it rather than on the worker thread.
     */
    Handler handler = new Handler();
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View fragView = inflater.inflate(R.layout.fragment_life_style, container, false);
        this.inflater = inflater;
        questionsLayout = (LinearLayout) fragView.findViewById(R.id.lnrQuestions);
        nextButton = (Button) fragView.findViewById(R.id.btnNext);
        previousButton = (Button) fragView.findViewById(R.id.btnPrevious);
        loadingBar = (ProgressBar) fragView.findViewById(R.id.pbLoading);
        nextLoader = (ProgressBar) fragView.findViewById(R.id.pbNextLoader);
        return fragView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        appContext = getActivity().getApplicationContext();
        changedDetailIds = new ArrayList<Long>();
        socialDetailsByParent = new HashMap<Long, SocialDetail>();
        selectedOptions = new HashMap<Long,Option>();
        optionsByParent = new HashMap<Long, LinkedList<Option>>();
        optionsTypeDao = new OptionsType();
        optionDao = new Option();
        // The parent must be a ProfileCompletionTabFragment. With no member, nothing is loaded and
        // the buttons get no listeners.
        this.member = ((ProfileCompletionTabFragment)getParentFragment()).getSelectedMember();
        if(member != null){
            socialDetailList = member.getSocialDetails(appContext);
            if(socialDetailList != null){
                socialDetailList.subscribe(this);
                // The loading bar is shown only while the list is still empty and loading;
                // updateOnChangeInList hides it.
                if(socialDetailList.size() == 0 && socialDetailList.getState() == State.DATA_LOADING)
                    loadingBar.setVisibility(View.VISIBLE);
            }
            // The database queries run off the main thread; the thread only prepares data and
            // posts the UI work to handler.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    populateOptionRows();

                }
            }).start();
            nextButton.setOnClickListener(this);
            previousButton.setOnClickListener(this);
        }
    }

    /**
     * First fills selectedOptions and socialDetailsByParent from the stored details, then queues
     * one row for each top-level option. It runs on the worker thread at start and on the UI
     * thread when called from updateOnChangeInList.
     */
    protected void populateOptionRows(){
        if(socialDetailList != null){
            ArrayList<SocialDetail> details = socialDetailList.getSocialDetailList();
            int i = 0;
            try {
                for(i = 0; i < details.size(); i++){
                    SocialDetail socialDetail = details.get(i);
                    @SuppressWarnings("unchecked")
                    LinkedList<Option> detailOptions = optionDao.getAll(" where isDeleted = 0 and opt_id IN (Select child_option_id from TemplateCategoryOption where template_category_option_id = "+socialDetail.getTemplateCategoryOptionId()+")", false);
                    // A detail that matches no option is skipped; the others stay mapped.
                    if (detailOptions.isEmpty()) continue;
                    Option option = detailOptions.get(0);
                    // Both maps use the parent id as their key, so a later detail with the same
                    // parent replaces an earlier one.
                    selectedOptions.put(socialDetail.getParentTemplateCategoryOptionId(), option);
                    socialDetailsByParent.put(socialDetail.getParentTemplateCategoryOptionId(), socialDetail);
                }

            } catch (IndexOutOfBoundsException e) {
                // An IndexOutOfBoundsException ends the loop, and the entries mapped before it are
                // kept.
                e.printStackTrace();
            }

        }

        TemplateCategoryOption dao= new TemplateCategoryOption();

        @SuppressWarnings("unchecked")
        LinkedList<TemplateCategoryOption> list = dao.getAll(" where isDeleted = 0 and (parent_option_id IS NULL or parent_option_id = '')", false);
        //Get child option for Parent
        for (TemplateCategoryOption template : list) {
            long childOptionId = template.getChild_option_id();
            @SuppressWarnings("unchecked")
            LinkedList<Option> options = optionDao.getAll(" where isDeleted = 0 and opt_id = "+childOptionId, false);
            final Option childOption = options.get(0);
            // Looked up by the template's own id, which matches the parent id used as the key
            // above.
            final Option selectedOption = selectedOptions.get(template.getTemplate_category_option_id());
            @SuppressWarnings("unchecked")
            final LinkedList<Option> childOptions = optionDao.getAll("SELECT * from Option where opt_id IN (SELECT child_option_id FROM TemplateCategoryOption where isDeleted = 0 and parent_option_id = "+childOptionId+")", true);
            // The spinner position is the child index plus one, for the "Select" entry inserted at
            // 0. A stored option at index 2 gives position 3, a stored option not among the
            // children gives 0, and no stored option gives -1.
            int source = -1;
            if(selectedOption != null){
                source = childOptions.indexOf(selectedOption);
                source +=1;
            }

            final int selection = source;
            // The type code is taken from the first option type row found for this question's
            // children.
            final String code = ((OptionsType)optionsTypeDao.getAll("SELECT * from OptionsType where option_type_id IN (SELECT child_option_type FROM TemplateCategoryOption where isDeleted = 0 and parent_option_id = "+childOptionId+")", true).get(0)).getCode();
            final long template_category_option_id = template.getTemplate_category_option_id();
            final String option_name = childOption.getOption_name();
            // Every row is posted with the same 1000 ms delay, in loop order, so the rows are
            // added in query order.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View view = inflater.inflate(R.layout.include_layout_profile_add_row, null);
                    TextView textView = (TextView) view.findViewById(R.id.txtLabel);
                    final Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
                    textView.setText(option_name);

                    ArrayList<Option> newList = new ArrayList<Option>(childOptions);
                    // A placeholder entry with id -1, labelled Select, sits at position 0 of the
                    // spinner list.
                    Option option = new Option();
                    option.setOpt_id(-1);
                    option.setOption_name(getString(R.string.Select));
                    newList.add(0, option);
                    // Only for code SNG is the spinner made visible and given an adapter and
                    // listener.
                    if(code.equals("SNG")){
                        spinner.setVisibility(View.VISIBLE);
                        final SpinnerAdapter<Option> spinnerAdapter = new SpinnerAdapter<>(appContext, R.layout.spinner_selected_left_aligned_item, R.layout.spinner_dropdown_item, newList);
                        spinner.setAdapter(spinnerAdapter);
                        spinner.setSelection(selection, true);
                        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                Option selectedOption = spinnerAdapter.getItem(position);
                                // Choosing Select (id -1) changes nothing, and any earlier answer
                                // for this question stays in the map.
                                if(selectedOption.getOpt_id() != -1){
                                    @SuppressWarnings("unchecked")
                                    LinkedList<TemplateCategoryOption> temp = new TemplateCategoryOption().getAll(" where isDeleted = 0 and child_option_id = "+selectedOption.getOpt_id(), false);
                                    TemplateCategoryOption storedTemp = temp.get(0);
                                    SocialDetail detail;
                                    if(socialDetailsByParent.containsKey(template_category_option_id)){
                                        detail = socialDetailsByParent.get(template_category_option_id);
                                        // For an existing detail, the old template option id is
                                        // recorded before setTemplateCategoryOptionId overwrites
                                        // it below.
                                        changedDetailIds.add(detail.getTemplateCategoryOptionId());
                                    }else{
                                        detail = new SocialDetail();
                                    }
                                    detail.setPatientId(socialDetailList.getPatientId());
                                    detail.setParentTemplateCategoryOptionId(template_category_option_id);
                                    detail.setTemplateCategoryOptionId(storedTemp.getTemplate_category_option_id());
                                    detail.setSelOptionTypeCode(code);

                                    socialDetailsByParent.put(template_category_option_id, detail);
                                }

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    }

                    questionsLayout.addView(view);

                }
            }, 1000);


        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With at least one answer, the list's contents are replaced by the map values, assigned
        // to the member and sent. With no answers, the parent moves on directly.
        if(id == R.id.btnNext){
            if(socialDetailList != null && socialDetailsByParent.size() > 0){
                socialDetailList.setSocialDetailList(new ArrayList<SocialDetail>(socialDetailsByParent.values()));
                ((ProfileCompletionTabFragment)getParentFragment()).getSelectedMember().setSocialDetails(socialDetailList);
                nextButton.setVisibility(View.GONE);
                nextLoader.setVisibility(View.VISIBLE);
                // The callbacks switch to the UI thread and skip the UI work once the fragment has
                // no activity. On success the parent moves to the next page; on error only the
                // button comes back.
                socialDetailList.updateSocialDetails(changedDetailIds, new XtrObjectNotifyListener() {
                    @Override
                    public void notifyObjectOnSucess(Action action) {
                        if(getActivity() != null)
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    nextButton.setVisibility(View.VISIBLE);
                                    nextLoader.setVisibility(View.GONE);
                                    ((ProfileCompletionTabFragment)getParentFragment()).moveToNextPage();
                                }
                            });

                    }

                    @Override
                    public void notifyObjectOnError(Action action) {
                        if(getActivity() != null)
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    nextButton.setVisibility(View.VISIBLE);
                                    nextLoader.setVisibility(View.GONE);
                                }
                            });

                    }
                });

            }
            else{
                ((ProfileCompletionTabFragment)getParentFragment()).moveToNextPage();
            }
        }else if(id == R.id.btnPrevious){
            ((ProfileCompletionTabFragment)getParentFragment()).moveToPreviousPage();
        }
    }

    @Override
    public void onDestroyView() {
        // Rows not yet added, or rebuilt for a later list change, would be built for a view that
        // is gone. onActivityCreated subscribes again with a new view.
        handler.removeCallbacksAndMessages(null);
        if (socialDetailList != null)
            socialDetailList.unsubscribe(this);
        super.onDestroyView();
    }

    @Override
    public void updateOnChangeInList(ArrayList<?> list, Action action,
                                     final long forObjectId) {
        // member is non-null here, because the list is subscribed only when a member exists. Rows
        // are cleared and rebuilt only for a non-empty list whose patient id equals forObjectId.
        if(getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(loadingBar!= null)
                        loadingBar.setVisibility(View.GONE);
                    // The list is read again from the member before the rebuild check.
                    socialDetailList = member.getSocialDetails(appContext);
                    if(socialDetailList.size() > 0 && forObjectId == socialDetailList.getPatientId()) {
                        questionsLayout.removeAllViews();
                        // This call runs on the main thread, queries included. The maps are not
                        // cleared first, so entries are overwritten by key, and keys absent from
                        // the new list keep their old entries.
                        populateOptionRows();
                    }
                }
            });

    }
}
