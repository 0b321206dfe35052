package com.pelreria.kaybee.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelreria.kaybee.R;

/**
 * The Scan tab: a container that starts with a ScanFragment. ScanStatusFragment and ScanFragment
 * replace each other in scan_content_container through the activity's fragment manager.
 */
public class ScanFragmentMain extends Fragment {

	/**
	 * The arguments bundle is empty; nothing is read from it.
	 */
	public static ScanFragmentMain newInstance() {
		ScanFragmentMain fragment = new ScanFragmentMain();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_scan_main, container, false);
		// A restored activity brings back the fragment that was in the container itself.
		if (savedInstanceState == null) {
			FragmentTransaction transaction = getActivity()
					.getSupportFragmentManager().beginTransaction();
			// The container starts empty, so the first ScanFragment is added; later swaps use
			// replace.
			transaction.add(R.id.scan_content_container, new ScanFragment());
			transaction.commit();
		}
		return rootView;
	}
}
