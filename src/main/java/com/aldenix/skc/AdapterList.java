/*
 * Builds the rows of the action picker: each row shows an action label from the backing Vector, an
 * icon looked up by drawable name from its position, and a radio button checked when the label
 * equals the choice stored for the current click type. Tapping a row first deals with the
 * permission the action needs (overlay, contacts and phone, camera or notification access). It
 * then stores the label under the current click type and redraws the list. For "launch an app" and
 * "call contact", a background task loads the apps or contacts and shows an overlay dialog whose
 * pick is stored under the slot that the activity title selects. Rows are greyed and disabled for
 * GPS on API 23+ and for the root-only actions when no su binary is found.
 */
package com.aldenix.skc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class AdapterList extends ArrayAdapter<String> {

	/**
	 * Name of the binary that doesFileExists looks for in each pathList directory to decide
	 * whether the root-only actions stay enabled.
	 */
	public static final String KEY_SU = "su";
	private final Context context;
	private final Vector<String> values;
	/**
	 * Set in two places: while a row whose label matches the stored choice is rendered, and from
	 * the clicked row's tag in the click handler.
	 */
	int selectedPosition = 0;
	/**
	 * Overwritten on every getView call with that row's label, then read later in the same call
	 * for the checked, GPS and su tests.
	 */
	String feature;
	private Activity activity;
	private AlphabeticalAdapter alphabeticalAdapter;
	int notificationIdOne = 112;
	/**
	 * Created on each row click; the dialog click handlers in both loading tasks call it, and
	 * those dialogs only open after a row click has assigned it.
	 */
	ShowNotification sn;

	/**
	 * The values Vector backs the ArrayAdapter and is also read by index here, so its order
	 * decides both the icons and the labels.
	 */
	public AdapterList(Context context, Vector<String> values, Activity mActivity) {
		super(context, R.layout.layout_list, values);
		this.context = context;
		this.values = values;
		this.activity = mActivity;
	}

	/**
	 * A fresh row is inflated on every call instead of reusing convertView, so the checked state,
	 * tag, listener and enabled state are all rebuilt from stored data each time.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 1. Create inflater
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// 2. Get rowView from inflater
		View rowView = inflater.inflate(R.layout.layout_list, parent, false);
		
		// 3. Get icon, title & radio button views from the rowView
		TextView textViewDescrizione = rowView
				.findViewById(R.id.text);
		final ImageView imageView = rowView
				.findViewById(R.id.imageView1);
		RadioButton rb = rowView
				.findViewById(R.id.radioButton1);
	    
		rowView.setFocusable(true);
	
		// 4. Set the text for textView
		feature = values.elementAt(position);
		textViewDescrizione.setSelected(true);
		textViewDescrizione.setText(feature);
	
		Typeface custom_font = Typeface.DEFAULT;
		textViewDescrizione.setShadowLayer(2.0f, 1.0f, 1.0f, Color.WHITE);
		textViewDescrizione.setTypeface(custom_font);
	
		// 5. Set the icon for imageView:
		String nomeAzione = "";
		// Maps the row position to an icon name, so this order has to match the order of the
		// labels in values; any position past 17 keeps the empty name.
		switch(position) {
			case 0:
				nomeAzione = "No action";
				break;
			case 1:
				nomeAzione = "Mobile Data";
				break;
			case 2:
				nomeAzione = "Wi-fi";
				break;
			case 3:
				nomeAzione = "Hotspot";
				break;
			case 4:
				nomeAzione = "Flashlight";
				break;
			case 5:
				nomeAzione = "Shutdown";
				break;
			case 6:
				nomeAzione = "Reboot";
				break;
			case 7:
				nomeAzione = "GPS";
				break;
			case 8:
				nomeAzione = "Airplane mode";
				break;
			case 9:
				nomeAzione = "Bluetooth";
				break;
			case 10: 
				nomeAzione = "Vibrate";
				break;
			case 11: 
				nomeAzione = "Mute";
				break;
			case 12: 
				nomeAzione = "Recorder";
				break;
			case 13:
				nomeAzione = "Camera";
				break;
			case 14:
				nomeAzione = "Launch an app";
				break;
			case 15:
				nomeAzione = "Call contact";
				break;
			case 16:
				nomeAzione = "Expand Status Bar";
				break;
			case 17:
				nomeAzione = "Battery temperature";
				break;
			default:
				break;
		}
		// Turns the label into a drawable resource name, e.g. "Mobile Data" becomes "mobiledata"
		// and "Wi-fi" becomes "wifi".
		nomeAzione = nomeAzione.toLowerCase().replace(" ", "").replace("-", "");
		// getIdentifier returns 0 when no drawable has that name, which is the case for the empty
		// name left by the default branch.
		int id = context.getResources().getIdentifier(nomeAzione, "drawable", context.getPackageName());
		imageView.setImageResource(id);
	
		// Row labels are compared with entries of this array by index: 14 is the app launcher, 15
		// the contact call, 4 the flashlight and 11 mute, and 1, 5, 6, 7, 8 and 13 need root.
		final String[] arrayScelta = context.getResources().getStringArray(R.array.arrayScelta);
		
		// per visualizzare il radiobutton selezionato correttamente all'avvio
		CondivisioneFile sp = new CondivisioneFile(context);
		String tmp = "";
		// Click type 0, 1 and 2 read the single, double and triple click keys; any other value
		// falls through to the long click key.
		if(sp.getTypeClick() == 0)
			tmp = sp.getPreferencesData("singoloClick");
		else if(sp.getTypeClick() == 1)
			tmp = sp.getPreferencesData("doppioClick");
		else if(sp.getTypeClick() == 2)
			tmp = sp.getPreferencesData("triploClick");
		else
			tmp = sp.getPreferencesData("lungoClick");
			
		// Case-insensitive match between the stored choice and this row's label, which is how the
		// selection survives a restart and each notifyDataSetChanged.
		if(tmp.equalsIgnoreCase(feature))
		{
			rb.setChecked(true); //se il radiobutton è nel database come checked, lo ricostruisco con il selezionato
			selectedPosition = position;
		}
		else{
			rb.setChecked(false);
		}
			
		// The position is kept as the view's tag so the click handler can tell which row was
		// tapped, e.g. tag 15 selects values.elementAt(15).
		rowView.setTag(position);
		rowView.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View view) {
		
				sn = new ShowNotification(context, notificationIdOne);
				
				selectedPosition = (int) view.getTag();
				CondivisioneFile sp1 = new CondivisioneFile(context.getApplicationContext());
		
					// The app picker dialog is an overlay window, so on API 23+ it is only loaded
					// once overlay drawing is allowed; otherwise the settings screen opens and the
					// user has to tap the row again.
					if(values.elementAt(selectedPosition).equalsIgnoreCase(arrayScelta[14])/*App*/ ) {
						// RICHIESTA PERMESSO PER DRAWOVERLAY
						if(Build.VERSION.SDK_INT >= 23){
							boolean canDrawOverlays = Settings.canDrawOverlays(activity);
							if (!canDrawOverlays) {
								Intent permissionsIntent = new Intent(
										Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
										Uri.parse("package:" + activity.getPackageName()));
								activity.startActivity(permissionsIntent);
							}else{
								new CaricaListaApp().execute();
							}
						}else{
							// Below API 23 no runtime overlay check is made here and the app list
							// loads straight away.
							new CaricaListaApp().execute();
						}
					}
					
					if(values.elementAt(selectedPosition).equalsIgnoreCase(arrayScelta[15])/*Contatto*/) {
						if(Build.VERSION.SDK_INT >= 23){// RICHIESTA PERMESSO PER CALL_PHONE E READ CONTACTS
							// requestPermissions does not wait for the user's answer, so this
							// click carries on, and the contact list loads below only if both
							// permissions were already granted.
							if (!checkReadContactsPermission() || !checkCallContactsPermission())
							{
								Toast.makeText(
										activity, 
										activity.getResources().getString(R.string.error_contacts_permission),
										Toast.LENGTH_SHORT).show();

								ActivityCompat.requestPermissions(activity, new String[] {
										Manifest.permission.READ_CONTACTS, 
										Manifest.permission.CALL_PHONE }, 1);
							}
							// Overlay permission is checked after the contact permissions because
							// the contact dialog also uses an overlay window type.
							boolean canDrawOverlays = Settings.canDrawOverlays(activity);
							if (!canDrawOverlays) {
								Intent permissionsIntent = new Intent(
										Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
										Uri.parse("package:" + activity.getPackageName()));
								activity.startActivity(permissionsIntent);
							}else{
								// Checked again because the request above may still be pending;
								// when it is, nothing loads until the next tap.
								if(checkCallContactsPermission() && checkReadContactsPermission()){
									new CaricaContatti().execute();
								}
							}
						}else{
							new CaricaContatti().execute();
						}
					}

					// Only asks for the camera permission; the flashlight choice is still stored
					// below whatever the user answers.
					if(values.elementAt(selectedPosition).equalsIgnoreCase(arrayScelta[4])/*Pila*/) {
						if(Build.VERSION.SDK_INT >= 23){// RICHIESTA PERMESSO PER TORCIA
							if (!checkCameraPermission()) {
								Toast.makeText(
										activity, 
										activity.getResources().getString(R.string.error_camera_permission),
										Toast.LENGTH_SHORT).show();

								ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.CAMERA }, 1);
							}
						}
					}
					if(values.elementAt(selectedPosition).equalsIgnoreCase(arrayScelta[11])/*Mute*/) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					        if (!PermissionsHelper.hasNotificationAccessPermission(context)) {
					            Toast.makeText(context, R.string.descriptionNotificationAccess, Toast.LENGTH_SHORT).show();
					            // Opens the notification listener settings by its action string;
					            // FLAG_ACTIVITY_NEW_TASK is added because the start goes through
					            // context rather than the activity.
					            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
					            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					            context.startActivity(intent);
					        }
						}
					}
		
			// Stores the tapped label under the slot for the current click type whatever happened
			// with the permissions above; a click type outside 0 to 3 stores nothing.
			switch (sp1.getTypeClick()) {
			
				case 0:
					sp1.setSingoloClickState(values.elementAt(selectedPosition));
					break;
				case 1:
					sp1.setDoppioClickState(values.elementAt(selectedPosition));
					break;
				case 2:
					sp1.setTriploClickState(values.elementAt(selectedPosition));
					break;
				case 3:
					sp1.setLungoClickState(values.elementAt(selectedPosition));
					break;
			}
		
			// The notification is refreshed only when both the smart key state and the
			// notification switch setting are on.
			if(sp1.getSmartKeyState())
			{
				if(sp1.getPreferencesSettingsSwitchData("switch_notification"))
				{
					sn.displayNotificationOne();
				}
			}
			// Rebuilds every row, so the radio buttons are checked again from the choice that was
			// just stored.
			notifyDataSetChanged();
		}
		});	

		// API 21 and above get the ripple background, older versions the plain list item
		// background.
		if (Build.VERSION.SDK_INT >= 21) {
			rowView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ripple_background));
		} else {

			rowView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.listitem_background));

		}

		// On API 23+ the GPS row is disabled and drawn in light grey, matched by its literal label
		// rather than through arrayScelta.
		if(android.os.Build.VERSION.SDK_INT >= 23)
		{
			if(feature.equalsIgnoreCase("GPS"))
			{
				rowView.setEnabled(false);
				textViewDescrizione.setTextColor(Color.LTGRAY);
				imageView.setColorFilter(Color.LTGRAY);
			}
		}
		// When su is missing from every pathList directory, the rows at arrayScelta indices 1, 5,
		// 6, 7, 8 and 13 are disabled and greyed.
		if(!doesFileExists(KEY_SU))
		{
			if(feature.equalsIgnoreCase(arrayScelta[1]) || feature.equalsIgnoreCase(arrayScelta[6]) || feature.equalsIgnoreCase(arrayScelta[5]) || feature.equalsIgnoreCase(arrayScelta[7]) || feature.equalsIgnoreCase(arrayScelta[8]) || feature.equalsIgnoreCase(arrayScelta[13]))
			{
				rowView.setEnabled(false);
				textViewDescrizione.setTextColor(Color.LTGRAY);
				imageView.setColorFilter(Color.LTGRAY);
			}
		}
		return rowView;
	}

	/**
	 * Reads every phone number row on a background thread, then shows an overlay dialog of names;
	 * the chosen name and number are stored together in one slot.
	 */
	@SuppressLint("NewApi")
	class CaricaContatti extends AsyncTask<Void, Void, Void> 
	{
		AlertDialog.Builder builder1;
		AlertDialog alert11;
		ProgressDialog progressDialog;
		/**
		 * Parallel lists: index i in nome and index i in numeroTelefono come from the same row, so
		 * the dialog index selects both.
		 */
		List<String> nome = new ArrayList<String>();
		List<String> numeroTelefono = new ArrayList<String>();
		
		@Override
	    protected void onPreExecute() {
	    	
	    	// Shown before the query starts; onPostExecute dismisses it on both the empty and the
	    	// non-empty branch.
	    	progressDialog = android.app.ProgressDialog.show(activity, "", context.getResources().getString(R.string.loading_message), true);
	    	
	    }
		@Override
	    protected Void doInBackground(Void... voids) 
	    {
			ContentResolver cr = activity.getContentResolver();	
			getAllContacts(cr);
			return null;
	    }
		 
	    @Override
	    protected void onPostExecute(Void result) 
	    {
	    	
			// Built on the application context rather than the activity, which is why the window
			// type is set to an overlay type before show.
			builder1 = new AlertDialog.Builder(activity.getApplicationContext(), R.style.AppCompatAlertDialogStyle);
			
			builder1.setTitle(Html.fromHtml("<font color='#3F51B5'>"+activity.getResources().getString(R.string.scegli_un_contatto)+"</font>"));
			builder1.setCancelable(false);
			
			// Text is forced to black on top of the rows of the standard simple list layout.
			alphabeticalAdapter = new AlphabeticalAdapter(activity.getApplicationContext(), android.R.layout.simple_list_item_1, nome){
	                @Override
	                public View getView(int position, View convertView, ViewGroup parent) {
	                    TextView text = (TextView) super.getView(position, convertView, parent);
	                    text.setTextColor(Color.BLACK);
	                    return text;
	                }
	            };
	            
			builder1.setAdapter(alphabeticalAdapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					CondivisioneFile  sp = new CondivisioneFile(activity);
					// The activity title decides which slot (0 to 3) gets the contact; when the
					// title matches none of the four strings nothing is stored, but the
					// notification can still be refreshed.
					if (activity.getTitle().equals(activity.getResources().getString(R.string.singoloClick))) {
						sp.setAddedName(0, nome.get(which).toString());
						sp.setAddedPhoneNumber(0, numeroTelefono.get(which).toString());
					}
					
					if (activity.getTitle().equals(activity.getResources().getString(R.string.doppioClick))) {
						sp.setAddedName(1, nome.get(which).toString());
						sp.setAddedPhoneNumber(1, numeroTelefono.get(which).toString());
					}
					
					if (activity.getTitle().equals(activity.getResources().getString(R.string.triploClick))) {
						sp.setAddedName(2, nome.get(which).toString());
						sp.setAddedPhoneNumber(2, numeroTelefono.get(which).toString());
					}
					
					if (activity.getTitle().equals(activity.getResources().getString(R.string.lungoClick))) {
						sp.setAddedName(3, nome.get(which).toString());
						sp.setAddedPhoneNumber(3, numeroTelefono.get(which).toString());
					}

					if(sp.getSmartKeyState())
					{
						if(sp.getPreferencesSettingsSwitchData("switch_notification"))
						{
							sn.displayNotificationOne();
						}
					}
				}
			});
			
			// An empty contact list gives a toast instead of a dialog.
			if(nome.size()!=0)
			{
				progressDialog.dismiss();
				alert11 = builder1.create();
				
				// TYPE_APPLICATION_OVERLAY is required from API 26 (O); earlier versions use
				// TYPE_SYSTEM_ALERT.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					alert11.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
				} else {
					alert11.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				}
				
				alert11.show();	
			}
			else{
				 progressDialog.dismiss();
				 Toast.makeText(activity, activity.getResources().getString(R.string.error_no_contacts), Toast.LENGTH_SHORT).show();
			}
		}
	    
		/**
		 * Queries the phone data rows ordered by display name, so a contact with two numbers shows
		 * up twice, once per number, and the names reach AlphabeticalAdapter already sorted.
		 */
		public void getAllContacts(ContentResolver cr) {  
		     Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,null,null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");  
		     
		     while (phones.moveToNext())   
		     {  
		        String name=phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));  
		        String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));  
		        
		        nome.add(name);
		        numeroTelefono.add(phoneNumber);

		     }  
		     phones.close();  
		 }  
	}

	
	/**
	 * Lists launcher activities on a background thread, then shows an overlay dialog of their
	 * labels; the chosen package and label are stored in the slot picked by the activity title.
	 */
	class CaricaListaApp extends AsyncTask<Void, Void, Void> 
	{
		AlertDialog.Builder builder1;
		AlertDialog alert11;
		ProgressDialog progressDialog;
		List pkgAppsList;
		String[] listaApp;
		String[] listaPackageApp;
		
		@Override
	    protected void onPreExecute() {
	    	
	    	progressDialog = android.app.ProgressDialog.show(activity, "", context.getResources().getString(R.string.loading_message), true);
	    	
	    }
		@Override
	    protected Void doInBackground(Void... voids) 
	    {
			// A MAIN intent with the LAUNCHER category matches the entries a home screen would
			// show.
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			pkgAppsList = activity.getPackageManager()
					.queryIntentActivities(mainIntent, 0);
			// Sorted by display label so that the alphabetical section index built over listaApp
			// matches the order.
			Collections
					.sort(pkgAppsList,
							new ResolveInfo.DisplayNameComparator(activity
									.getPackageManager()));
				// Both arrays are sized to the query result and filled at the same index, so
				// listaApp[i] and listaPackageApp[i] describe the same entry.
				listaApp = new String[pkgAppsList.size()];
				listaPackageApp = new String[pkgAppsList.size()];
				int appCount = 0;
				for (Object obj : pkgAppsList) {
					ResolveInfo resolveInfo = (ResolveInfo) obj;
					String appPackage = resolveInfo.activityInfo.applicationInfo.packageName
							.toString();
					String appLabel = (String) ((resolveInfo != null) ? activity
							.getBaseContext()
							.getPackageManager()
							.getApplicationLabel(
									resolveInfo.activityInfo.applicationInfo)
							: "???");
					listaApp[appCount] = appLabel;
					listaPackageApp[appCount] = appPackage;
					appCount++;
				}
			return null;
	    }
		 
	    @Override
	    protected void onPostExecute(Void result) 
	    {
			builder1 = new AlertDialog.Builder(activity.getApplicationContext(), R.style.AppCompatAlertDialogStyle);
		
			builder1.setTitle(Html.fromHtml("<font color='#3F51B5'>"+activity.getResources().getString(R.string.lancia_una_app)+"</font>"));
			builder1.setCancelable(false);
			
			// Copied into an ArrayList because AlphabeticalAdapter takes a List.
			ArrayList<String> list = new ArrayList<String>(Arrays.asList(listaApp));
			alphabeticalAdapter = new AlphabeticalAdapter(activity.getApplicationContext(), android.R.layout.simple_list_item_1, list){
	                @Override
	                public View getView(int position, View convertView, ViewGroup parent) {
	                    TextView text = (TextView) super.getView(position, convertView, parent);
	                    text.setTextColor(Color.BLACK);
	                    return text;
	                }
	            };
	           
			// Same slot choice by activity title as in the contact dialog, storing the package
			// name and the label.
			builder1.setAdapter(alphabeticalAdapter, new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface dialog, int which) {
					CondivisioneFile  sp = new CondivisioneFile(activity);
					if (activity.getTitle().equals(activity.getResources().getString(R.string.singoloClick))) {
						sp.setAddedApp(0, listaPackageApp[which].toString());
						sp.setAddedAppName(0, listaApp[which].toString());
					}
					
					if (activity.getTitle().equals(activity.getResources().getString(R.string.doppioClick))) {
						sp.setAddedApp(1, listaPackageApp[which].toString());
						sp.setAddedAppName(1, listaApp[which].toString());
					}
					
					if (activity.getTitle().equals(activity.getResources().getString(R.string.triploClick))) {
						sp.setAddedApp(2, listaPackageApp[which].toString());
						sp.setAddedAppName(2, listaApp[which].toString());
					}
					
					if (activity.getTitle().equals(activity.getResources().getString(R.string.lungoClick))) {
						sp.setAddedApp(3, listaPackageApp[which].toString());
						sp.setAddedAppName(3, listaApp[which].toString());
					}
					
					if(sp.getSmartKeyState())
					{
						if(sp.getPreferencesSettingsSwitchData("switch_notification"))
						{
							sn.displayNotificationOne();
						}
					}
				  }
			});
			
			// Unlike the contact task there is no empty check, so the dialog is shown even when no
			// launcher entry was found.
			progressDialog.dismiss();
			alert11 = builder1.create();
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				alert11.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
			} else {
				alert11.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			}
			alert11.show();		
		}
	}
	
	/**
	 * These helpers return true only for PERMISSION_GRANTED, tested with
	 * checkCallingOrSelfPermission on the activity.
	 */
	private boolean checkReadContactsPermission(){
		  return activity.checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
	}
	
	private boolean checkCallContactsPermission(){
		  return activity.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
	}

	private boolean checkCameraPermission(){
		  return activity.checkCallingOrSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
	}
	
	
	/**
	 * Stops at the first directory holding the file, e.g. "/sbin/" gives "/sbin//su", which the
	 * file system resolves like "/sbin/su".
	 */
	private static boolean doesFileExists(String name) {
		boolean fileExists = false;
		for (String path : pathList) {
			if (new File(path + "/" + name).exists()) {
				fileExists = true;
				break;
			}
		}
		return fileExists;
	}
	/**
	 * Directories searched in order by doesFileExists.
	 */
	public static final String[] pathList = { 
		"/sbin/",
		"/system/bin/",
		"/system/xbin/",
		"/data/local/xbin/",
		"/data/local/bin/",
		"/system/sd/xbin/",
		"/system/bin/failsafe/",
		"/data/local/"
	};
}
