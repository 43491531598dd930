/*
 * Binds a list of strings into the text view of a RecyclerView row layout. onCreateViewHolder
 * inflates a row and keeps its text view in a ViewHolder, and onBindViewHolder sets the string at
 * that position. The holder last bound is also kept in a static field shared by all instances.
 */
package com.aldenix.skc;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class AdapterListCustomDialog extends RecyclerView.Adapter<AdapterListCustomDialog.ViewHolder>{
	
	private static final int PENDING_REMOVAL_TIMEOUT = 3000; // 3sec
	private final Context context;
	private final List<String> values;
	int selectedPosition = 0;
	boolean undoOn; // is undo on
	private Handler handler = new Handler();
	private Activity activity;
	private CondivisioneFile cf;
	private AlertDialog dialog;
	
	public AdapterListCustomDialog(Context context, List<String> values, Activity mActivity, AlertDialog dialog)
	{
		this.context = context;
		this.values = values;
		this.activity= mActivity;
		this.dialog = dialog;
		
		cf = new CondivisioneFile(context);
	}	

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		
		// Turns on vector drawable support from resources for the whole process; it runs each time
		// a row view is created.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);  // """ENABLE SUPPORT DRAWABLE"""
         
		View v = LayoutInflater.from(viewGroup.getContext())
		                       .inflate(R.layout.layout_list_custom_dialog, viewGroup, false);
		
		TextView textViewDescrizione = v
				.findViewById(R.id.textViewListDialog);
		
		ViewHolder vh = new ViewHolder(v,textViewDescrizione);
		return vh;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holderTmp, int position) {
		
		// Static field, so it is overwritten on every bind and refers to the most recently bound
		// row, not to any particular one.
		ViewHolder.holderTmp = holderTmp;
		holderTmp.textView.setText(values.get(position));
		
	}
	
	@Override
	public int getItemCount() {
	   // A null list is counted as zero rows.
	   if (null == values) return 0;
	   return values.size();
	}
	
	
	public boolean isUndoOn() {
	   return undoOn;
	}
	
	public static class ViewHolder extends RecyclerView.ViewHolder {
		public TextView textView;
		public static ViewHolder holderTmp;

		public ViewHolder(View itemView,TextView textView) {
		    super(itemView);
		    this.textView = textView;
		}
	}
}
