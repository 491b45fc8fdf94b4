package com.syrenor.stpmessenger.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Base of the tab fragments: {@link #activity} is the activity the fragment is attached to.
 */
public class BaseFragment<T> extends Fragment {

	protected T activity;

	@SuppressWarnings("unchecked")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (T) activity;
	}
}
