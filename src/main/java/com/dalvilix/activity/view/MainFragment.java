/*
 * A list fragment with a custom layout whose ll_left view, when clicked, asks the hosting
 * MainActivity to show the left menu. onCreateView looks the view up and onActivityCreated, which
 * runs later, attaches the listener, so lv_left is set by then.
 */
package com.dalvilix.activity.view;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dalvilix.activity.R;
import com.dalvilix.activity.ui.MainActivity;

/**
 * 主布局
 */
public class MainFragment extends ListFragment {
	private ImageButton ibLeftOrder;
	private LinearLayout lv_left;
	@Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container,
             Bundle savedInstanceState) {
		 View mView = inflater.inflate(R.layout.activity_super_main, null);
		 lv_left = (LinearLayout) mView.findViewById(R.id.ll_left);
	     return mView;
	     
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		 super.onActivityCreated(savedInstanceState);
		 
	     // The cast assumes the host is a MainActivity; any other host throws ClassCastException
	     // on click.
	     lv_left.setOnClickListener(new View.OnClickListener() {
	    	 
	       @Override
	       public void onClick(View v) {
	     	  
	    	   ((MainActivity)getActivity()).showLeft();
	       
	       }
	     
	     });  
	 }
}
