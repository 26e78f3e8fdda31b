/*
 * Reuses the base care-team doctor search unchanged within this app's package.
 */
package com.selsadex.ruby.fragment;

public class ByDoctorCareTeamSearchFragment extends com.selsadex.xtremum.fragment.ByDoctorCareTeamSearchFragment
{

}
