/*
 * Shows a dialog listing the device's launcher activities so the user can pick the app to open on
 * a clock click. The choice is saved in the default shared preferences as a package name and a
 * display title, and the None button saves a "none" marker instead. The first showIt call starts
 * ProcessTask, which queries and sorts the apps off the UI thread behind a progress dialog, then
 * fills the list and shows this dialog. Once loading has finished, showIt reuses the filled list
 * and just shows the dialog.
 */
package clock.proto.nasc.com.protoclock;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lib.nasc.com.nasclib.ClockPreferencesManager;

public class ListOfAppsDialog extends Dialog implements View.OnClickListener
{
    private PackageManager pm;
    private Context context;
    private ListView appsList;
    private String[] listeStrings;
    private String[] listeNameStrings;
    private SharedPreferences preferences;
    /**
     * Becomes true only at the end of onPostExecute, once the adapter and click listener are in
     * place.
     */
    private boolean isInitialized = false;
    private Button closeButton;
    private Button noneButton;

    public ListOfAppsDialog(Context context)
    {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout must be set before the findViewById calls below, or they would return null.
        setContentView(R.layout.dialog_list_app_layout);
        pm = this.context.getPackageManager();

        closeButton = (Button) findViewById(R.id.AppsCloseBtn);
        closeButton.setOnClickListener(this);
        noneButton = (Button) findViewById(R.id.AppsNoneBtn);
        noneButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * On the first call the dialog appears only when loading finishes, because onPostExecute calls
     * show(). A second call made before then starts another task, since the flag is not yet set.
     */
    public void showIt()
    {
        if (!isInitialized) {
            // Get the list of apps... ASYNC
            new ProcessTask().execute();
        } else {
            show();
        }
    }

    @Override
    public void onClick(View v)
    {
        // Only the close and None buttons register this listener, so any other view here is the
        // None button.
        if (v == closeButton) {
            dismiss();
        } else {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            // The "none" package value marks that no app is chosen, and "None" is the title kept
            // with it.
            editor.putString(ClockPreferencesManager.PREF_PREFIX + "launchAppOnClick", "none");
            editor.putString(ClockPreferencesManager.PREF_PREFIX + "launchAppName", "None");
            // commit writes synchronously, so the values are stored before the dialog closes.
            editor.commit();
            Toast.makeText(context, "No application selected.", Toast.LENGTH_SHORT).show();
            dismiss();
        }
    }

    private class ProcessTask extends AsyncTask<Void, Void, ArrayList<AppEntry>>
    {
        ProgressDialog dialog;
        private ArrayList<AppEntry> appList;

        @Override
        protected void onPreExecute()
        {
            dialog = new ProgressDialog(context);
            dialog.setMessage("Please wait while loading...");
            dialog.setIndeterminate(true);
            // Not cancelable, so the user cannot close the progress dialog while the list is still
            // loading.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        public ArrayList<AppEntry> doInBackground(Void... params)
        {
            // MAIN plus LAUNCHER matches launchable activities, so an app with two launcher
            // activities gives two entries.
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);

            appList = new ArrayList<AppEntry>();
            for (android.content.pm.ResolveInfo app : apps) {
                String appName = app.loadLabel(pm).toString();
                // An empty label falls back to the activity's class name, so every entry has a
                // title to show and sort by.
                if (appName.length() == 0)
                    appName = app.activityInfo.name.toString();
                // No icon is loaded, so every entry's icon is null.
                AppEntry appEntry = new AppEntry(appName, app, null);
                appList.add(appEntry);
            }

            // Both titles are lowercased before comparing, so case does not affect the order:
            // "alarm" sorts before "Zoo", while a plain compareTo would put "Zoo" first because
            // 'Z' (90) is lower than 'a' (97).
            class AppEntrySorter implements Comparator<AppEntry>
            {
                @Override
                public int compare(AppEntry lhs, AppEntry rhs)
                {
                    String strLhs = lhs.getTitle().toLowerCase();
                    String strRhs = rhs.getTitle().toLowerCase();

                    return strLhs.compareTo(strRhs);
                }
            }
            Collections.sort(appList, new AppEntrySorter());
            return appList;
        }

        @Override
        public void onPostExecute(ArrayList<AppEntry> result)
        {
            appsList = (ListView) findViewById(R.id.appsList);

            ArrayList<String> mList = new ArrayList<String>();
            for (AppEntry appEntry : appList)
                mList.add(appEntry.getTitle());

            // mList is built in the same order as appList, so a row's position is also its index
            // in appList, which onItemClick relies on.
            appsList.setAdapter(new ArrayAdapter<String>(context, R.layout.item_application_layout, mList));
            appsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    preferences = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor editor = preferences.edit();
                    // Stores the package name of the chosen activity, not the activity itself,
                    // together with its title.
                    editor.putString(ClockPreferencesManager.PREF_PREFIX + "launchAppOnClick", appList.get(position).getPackageName());
                    editor.putString(ClockPreferencesManager.PREF_PREFIX + "launchAppName", appList.get(position).getTitle());
                    editor.commit();
                    Toast.makeText(context, appList.get(position).getTitle() + " selected.", Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            });
            // Set before show(), so later showIt calls skip the reload and show the list that is
            // already filled.
            isInitialized = true;
            dialog.dismiss();
            show();
        }
    }

    /**
     * One launcher app: its title, its ResolveInfo and an optional icon.
     */
    public static class AppEntry
    {
        private String title;
        private ResolveInfo resolveInfo;
        private Drawable icon;

        public AppEntry(String title, ResolveInfo resolveInfo, Drawable icon)
        {
            this.title = title;
            this.resolveInfo = resolveInfo;
            this.icon = icon;
        }

        public String getTitle()
        {
            return title;
        }

        public String getPackageName()
        {
            // Reads the package through activityInfo, which is set for the activity results
            // queried above.
            return resolveInfo.activityInfo.packageName;
        }
    }
}
