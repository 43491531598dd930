/*
 * Shows a dialog whose list displays the strings passed under the "array" argument, with one
 * button that opens a store page and another that only closes it. onCreateDialog builds the
 * AlertDialog, attaches the button listeners once it is shown, and hands the dialog to the list
 * adapter. onDismiss records the dismissal in a flag, and onResume reads it to close the
 * underlying AlertDialog if the fragment comes back after being dismissed.
 */
package com.aldenix.skc;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

public class CustomDialog extends DialogFragment {
    CustomDialogListener mListener;
    private RecyclerView.LayoutManager mLayoutManager;
    private int selectedItem = 0;
    private AlertDialog mAlertDialog;
    private CondivisioneFile cf;
    private boolean dialogDismissed;
    
    public interface CustomDialogListener {
        void onDialogPositiveClick(DialogFragment dialog);

        void onDialogNegativeClick(DialogFragment dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The caller must set an arguments bundle, otherwise getArguments() returns null and this
        // line throws; a missing "array" key yields a null list for the adapter.
        final ArrayList<String> mList = getArguments().getStringArrayList("array");
        cf = new CondivisioneFile(getActivity().getApplicationContext());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.layout_custom_dialog, null);
        builder.setView(view);
        final RecyclerView recyclerView = view.findViewById(R.id.recyclerViewDialog);
        final Button btnNegative = view.findViewById(R.id.btnNegativeDialog);
        final Button btnPositive = view.findViewById(R.id.btnPositiveDialog);
        final CardView cardView = view.findViewById(R.id.ly_root);
        recyclerView.setHasFixedSize(true); // setting recyclerview
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager); // setting recyclerview layout manager
        recyclerView.setNestedScrollingEnabled(false);
        mAlertDialog = builder.create();
        // A transparent window background means only the inflated layout's own views are drawn,
        // not the default dialog frame.
        mAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The button listeners are attached in onShow, so they exist only once the dialog is
        // displayed.
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                btnNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomDialog.this.dismiss();
                        // The store id is the running package name plus "_pro", e.g.
                        // com.aldenix.skc becomes com.aldenix.skc_pro.
                        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName() + "_pro");
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        try{
                            startActivity(goToMarket);
                        }catch (ActivityNotFoundException e){
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName() + "_pro")));
                        }
                    }
                });
                btnPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomDialog.this.dismiss();
                    }
                });
            }
        });
        // The adapter receives the AlertDialog itself, so it can act on the dialog as well as on
        // the list.
        AdapterListCustomDialog adapter = new AdapterListCustomDialog(getActivity(), mList, getActivity(), mAlertDialog);
        recyclerView.setAdapter(adapter); // Creating custom adapter and settings it to recylerview
        return mAlertDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The adapter's static holder would otherwise keep the dismissed dialog's views.
        AdapterListCustomDialog.ViewHolder.holderTmp = null;
        dialogDismissed = true;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // A dialog dismissed while the fragment was paused could otherwise reappear on resume; the
        // null check covers a resume before onCreateDialog has run.
        if (dialogDismissed && mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }
}
