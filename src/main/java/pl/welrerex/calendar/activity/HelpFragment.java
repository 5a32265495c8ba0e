/*
 * A fragment that only inflates the fragment_help layout without attaching it to the container; it
 * has no other logic.
 */
package pl.welrerex.calendar.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.welrerex.calendar.R;
import pl.welrerex.calendar.base.BaseFragment;

public class HelpFragment extends BaseFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_help, container, false);
	}
	
}
