package com.aldenix.skc;

import android.content.Context;
import android.content.SharedPreferences;

// Classe che contiene le costanti e i metodi che permettono la condivisione dei file fra varie attivita'
public class CondivisioneFile{
    /**
     * All values written by this class go to this one private preferences file, except the two
     * settings readers at the bottom.
     */
    private static final String MY_PREFERENCES = "miaPreferences";
    /**
     * The four click keys store text shifted by encrypt and are read back through
     * getPreferencesData, which decrypts it.
     */
    public static final String SINGOLO_CLICK = "singoloClick";
    public static final String DOPPIO_CLICK = "doppioClick";
    public static final String LUCE_ON = "luceON";
    public static final String TRIPLO_CLICK = "triploClick";
    public static final String LUNGO_CLICK = "lungoClick";
    public static final String TYPE_CLICK = "typeClick";
    public static final String SMART_KEY = "smartKey";
    public static final String ADDED_APP_SINGOLO = "addedAppSingolo";
    public static final String ADDED_APP_NAME_SINGOLO = "addedAppNameSingolo";
    public static final String ADDED_NOME_SINGOLO = "addedNomeSingolo";
    public static final String ADDED_NUMERO_TELEFONO_SINGOLO = "addedNumeroTelefonoSingolo";
    public static final String ADDED_APP_DOPPIO = "addedAppDoppio";
    public static final String ADDED_APP_NAME_DOPPIO = "addedAppNameDoppio";
    public static final String ADDED_NOME_DOPPIO = "addedNomeDoppio";
    public static final String ADDED_NUMERO_TELEFONO_DOPPIO = "addedNumeroTelefonoDoppio";
    public static final String ADDED_APP_TRIPLO = "addedAppTriplo";
    public static final String ADDED_APP_NAME_TRIPLO = "addedAppNameTriplo";
    public static final String ADDED_NOME_TRIPLO = "addedNomeTriplo";
    public static final String ADDED_NUMERO_TELEFONO_TRIPLO = "addedNumeroTelefonoTriplo";
    public static final String ADDED_APP_LUNGO = "addedAppLungo";
    public static final String ADDED_APP_NAME_LUNGO = "addedAppNameLungo";
    public static final String ADDED_NOME_LUNGO = "addedNomeLungo";
    public static final String ADDED_NUMERO_TELEFONO_LUNGO = "addedNumeroTelefonoLungo";
    
    Context context = null;
    
    /**
     * Every method opens the preferences through this context, so it must be non-null before any
     * call.
     */
    public CondivisioneFile(Context context) {
        this.context = context;
    }
    
    // Funzione che salva la stringa del click singolo nelle impostazioni
    public void setSingoloClickState(String state) {
        // commit writes to disk before returning, unlike apply, so the value is stored when the
        // call ends. Its boolean result is ignored.
        SharedPreferences sharedpreferences =
                context.getSharedPreferences(MY_PREFERENCES,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(SINGOLO_CLICK, encrypt(state));
        editor.commit();
    }
    
    // Funzione che salva la stringa del doppio click nelle impostazioni
    public void setDoppioClickState(String state) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(DOPPIO_CLICK, encrypt(state));
        editor.commit();
    }
    
    // Funzione che salva la stringa del triplo click nelle impostazioni
    public void setTriploClickState(String state) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(TRIPLO_CLICK, encrypt(state));
        editor.commit();
    }
    
    // Funzione che salva la stringa del lungo click nelle impostazioni
    public void setLungoClickState(String state) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(LUNGO_CLICK, encrypt(state));
        editor.commit();
    }
    
    // Funzione che salva il tipo di click premuto collegandolo a un numero intero sfruttabile in una switch
    public void setTypeClick(int typeClick) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(TYPE_CLICK, typeClick);
        editor.commit();
    }
    
    public int getTypeClick() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        // Returns 0, the single-click index, when no type has been saved yet.
        return sharedPreferences.getInt(TYPE_CLICK, 0);
    }

    // Funzione che salva lo stato della SmartKey dentro il CondivisioneFile
    public void saveSmartKeyState(boolean state) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean(SMART_KEY, state);
        editor.commit();
    }
    
    // Funzione che torna lo stato della SmartKey nel CondivisioneFile
    public boolean getSmartKeyState() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        // Returns false until saveSmartKeyState has been called once.
        return sharedPreferences.getBoolean(SMART_KEY, false);
    }
    
    // Funzione che torna il nome dell'app che uso quando premo il click (singolo/doppio/triplo/lungo) viene specificato come parametro
    public String getPreferencesData(String typeClick) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        // The default is encrypted here so that the decrypt below gives back the first entry of
        // arrayScelta unchanged when nothing is stored.
        String defaultValue = encrypt(context.getResources().getStringArray(R.array.arrayScelta)[0]);
        return decrypt(sharedPreferences.getString(typeClick, defaultValue));
    }

    /**
     * type uses the same 0 to 3 click index as setAddedApp.
     */
    public String getAddedApp(int type) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        switch (type) {
            case 0:
                return decrypt(sharedPreferences.getString(ADDED_APP_SINGOLO, "null"));
            case 1:
                return decrypt(sharedPreferences.getString(ADDED_APP_DOPPIO, "null"));
            case 2:
                return decrypt(sharedPreferences.getString(ADDED_APP_TRIPLO, "null"));
            case 3:
                return decrypt(sharedPreferences.getString(ADDED_APP_LUNGO, "null"));
        }
        return decrypt(null);
    }

    // Funzione che salva il package dell'app che e' stata aggiunta dall'utente sullo stesso click (singolo/doppio/triplo/lungo) salvato con typeClick
    public void setAddedApp(int typeClick, String packageName) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // With an index outside 0 to 3 nothing is put, and the commit below writes an empty edit.
        switch (typeClick) {
            case 0:
                editor.putString(ADDED_APP_SINGOLO, encrypt(packageName));
                break;
            case 1:
                editor.putString(ADDED_APP_DOPPIO, encrypt(packageName));
                break;
            case 2:
                editor.putString(ADDED_APP_TRIPLO, encrypt(packageName));
                break;
            case 3:
                editor.putString(ADDED_APP_LUNGO, encrypt(packageName));
                break;
        }
        editor.commit();
    }
    
    // Funzione che salva il nome dell'app che e' stata aggiunta dall'utente sullo stesso click (singolo/doppio/triplo/lungo) salvato con typeClick
    public void setAddedAppName(int typeClick, String appName) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        switch (typeClick) {
            case 0:
                editor.putString(ADDED_APP_NAME_SINGOLO, encrypt(appName));
                break;
            case 1:
                editor.putString(ADDED_APP_NAME_DOPPIO, encrypt(appName));
                break;
            case 2:
                editor.putString(ADDED_APP_NAME_TRIPLO, encrypt(appName));
                break;
            case 3:
                editor.putString(ADDED_APP_NAME_LUNGO, encrypt(appName));
                break;
        }
        editor.commit();
    }
    
    // Funzione che salva il nome aggiunto dall'utente sullo stesso click (singolo/doppio/triplo/lungo) salvato con typeClick
    public void setAddedName(int typeClick, String name) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        switch (typeClick) {
            case 0:
                editor.putString(ADDED_NOME_SINGOLO, encrypt(name));
                break;
            case 1:
                editor.putString(ADDED_NOME_DOPPIO, encrypt(name));
                break;
            case 2:
                editor.putString(ADDED_NOME_TRIPLO, encrypt(name));
                break;
            case 3:
                editor.putString(ADDED_NOME_LUNGO, encrypt(name));
                break;
        }
        editor.commit();
    }

    /**
     * type uses the same 0 to 3 click index as setAddedPhoneNumber.
     */
    public String getAddedPhoneNumber(int type) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        switch (type) {
            case 0:
                return decrypt(sharedPreferences.getString(ADDED_NUMERO_TELEFONO_SINGOLO, "null"));
            case 1:
                return decrypt(sharedPreferences.getString(ADDED_NUMERO_TELEFONO_DOPPIO, "null"));
            case 2:
                return decrypt(sharedPreferences.getString(ADDED_NUMERO_TELEFONO_TRIPLO, "null"));
            case 3:
                return decrypt(sharedPreferences.getString(ADDED_NUMERO_TELEFONO_LUNGO, "null"));
        }
        return decrypt(null);
    }
    
    // Funzione che salva l'eventuale numero di trelefono per un contatto dentro il CondivisioneFile
    public void setAddedPhoneNumber(int typeClick, String phoneNumber) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        switch (typeClick) {
            case 0:
                editor.putString(ADDED_NUMERO_TELEFONO_SINGOLO, encrypt(phoneNumber));
                break;
            case 1:
                editor.putString(ADDED_NUMERO_TELEFONO_DOPPIO, encrypt(phoneNumber));
                break;
            case 2:
                editor.putString(ADDED_NUMERO_TELEFONO_TRIPLO, encrypt(phoneNumber));
                break;
            case 3:
                editor.putString(ADDED_NUMERO_TELEFONO_LUNGO, encrypt(phoneNumber));
                break;
        }
        editor.commit();
    }
    
    // Funzione che torna il valore salvato nel CondivisioneFile di com.aldenix.skc_preferences specificato da 'key'
    public boolean getPreferencesSettingsSwitchData(String key) {
        // This file name matches the default preferences file Android uses for the package
        // com.aldenix.skc. Switches that were never saved read as true.
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("com.aldenix.skc_preferences", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, true);
    }
    
    /**
     * Returns the fallback label as plain text, because values in this file are not shifted.
     */
    public String getPreferencesSettingsListableData(String key) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("com.aldenix.skc_preferences", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "Default (500 milliseconds)");
    }
    
    // Funzioni di crittografia del testo utilizzate nelle Preferences
    public static String encrypt(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < text.length(); i++) {
            chars[i] -= 55;
        }
        return new String(chars);
    }
    
    /**
     * This is the inverse of encrypt. Adding 55 restores every shifted char, including the ones
     * that wrapped, so 'C' (67) becomes 'z' (122).
     */
    public static String decrypt(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < text.length(); i++) {
            chars[i] += 55;
        }
        return new String(chars);
    }
}
