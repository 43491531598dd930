/*
 * Ties the click type buttons and the action list to CondivisioneFile. Each button saves its index
 * as the current click type, retitles the activity and redraws the list, so the radio buttons
 * follow the action stored for that type. On create, the last saved click type is restored, and
 * MainService is started unless it is already running. The menu opens SettingsActivity, or a
 * CustomDialog fragment whose arguments carry the arrayPro strings.
 */
package com.aldenix.skc;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.aldenix.skc.services.MainService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

/**
 * The launcher activity: four buttons pick the click type being set up, the list picks its action.
 * The title names the click type, and AdapterList's pickers read the slot back from it.
 */
public class Main extends AppCompatActivity {

    /**
     * Both arrays are indexed by click type 0 to 3 (single, double, triple, long). They must keep
     * the same order as each other and as the CLICK_KEYS slots of MediaButtonIntentReceiver.
     */
    private static final int[] TITOLI = {R.string.singoloClick, R.string.doppioClick, R.string.triploClick, R.string.lungoClick};
    private static final int[] BOTTONI = {R.id.buttonSingolo, R.id.buttonDoppio, R.id.buttonTriplo, R.id.buttonLungo};
    private CondivisioneFile condivisioneFile;
    private AdapterList adapterList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        condivisioneFile = new CondivisioneFile(this);

        Vector<String> azioni = new Vector<String>(Arrays.asList(getResources().getStringArray(R.array.arrayScelta)));
        adapterList = new AdapterList(this, azioni, this);
        ((ListView) findViewById(R.id.listView)).setAdapter(adapterList);

        for (int i = 0; i < BOTTONI.length; i++) {
            // Copied into a final local so that each anonymous listener keeps its own index
            // instead of the loop variable.
            final int typeClick = i;
            findViewById(BOTTONI[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTypeClick(typeClick);
                }
            });
        }
        // This must run after adapterList is assigned, because setTypeClick notifies it. The
        // stored type must be 0 to 3, or the TITOLI lookup throws.
        setTypeClick(condivisioneFile.getTypeClick());

        if (!new Utils(this).isServiceRunning(MainService.class.getName())) {
            Intent intent = new Intent(this, MainService.class);
            // startForegroundService exists only from API level 26, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }
    }

    // Saves the click type; the title names it and the radio buttons show the action stored for it.
    private void setTypeClick(int typeClick) {
        condivisioneFile.setTypeClick(typeClick);
        setTitle(getString(TITOLI[typeClick]));
        adapterList.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.action_pro) {
            Bundle args = new Bundle();
            // The strings travel in the fragment's arguments under the "array" key, so they are
            // still there when the fragment is rebuilt after recreation.
            args.putStringArrayList("array", new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.arrayPro))));
            CustomDialog customDialog = new CustomDialog();
            customDialog.setArguments(args);
            customDialog.show(getFragmentManager(), "pro");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
