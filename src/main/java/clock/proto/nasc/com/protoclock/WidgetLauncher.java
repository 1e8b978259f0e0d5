/*
 * Lets the user configure a pixel-art clock, show a live preview of it, and buy removal of the ad
 * banner. onCreate fills tables of drawable ids looked up by name and creates the preference
 * object. It then binds each checkbox, spinner, radio button, color swatch and the color picker to
 * a field of that object. Almost every change follows the same path: write the field, call
 * savePreferences to persist it, send it as JSON to every connected wearable node and refresh the
 * home-screen widget, then call updateView to redraw the preview from the fields. The wearable
 * client connects in onStart and disconnects in onStop. Billing callbacks decide whether the ad
 * banner and buy controls are shown.
 */
package clock.proto.nasc.com.protoclock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import clock.proto.nasc.com.protoclock.colorpicker.ColorPickerDialog;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import lib.nasc.com.nasclib.ClockPreferencesManager;
import lib.nasc.com.nasclib.ColorUtils;
import lib.nasc.com.nasclib.Constants;

/**
 * Handles wearable connection events through the GoogleApiClient callbacks and billing events
 * through the BillingProcessor handler. All of them arrive as methods on this activity.
 */
public class WidgetLauncher extends Activity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, BillingProcessor.IBillingHandler{

    private static final String TAG = "WidgetLauncher";
    /**
     * Every JSON settings message to a wearable node is sent on this message path.
     */
    private static final String MESSAGE_RECEIVED_PATH = "/pixelartclockmessages";


    /**
     * The swatch whose id equals the saved color, found while the swatches are built in onCreate.
     * updateScrollPosition scrolls the color strip to it.
     */
    private View selectedItemView;
    private float selectedItemPositionX;



    /**
     * Drawable ids indexed as [row][color]. The 14 rows come from the "_num_" suffix and the
     * columns from the "th" prefix number. Row 13 supplies the swatch thumbnails, and rows 0, 1,
     * 5, 9, 10 and 11 feed the preview slots.
     */
    private int[][] numColorArray = new int[14][Constants.COLORS_COUNT];
    /**
     * Same [row][column] layout as numColorArray, filled from "decoration{column}_num_{row}". A
     * column is chosen by prefSelectedDeco.
     */
    private int[][] decorationArray = new int[14][Constants.DECORATIONS_COUNT];
    /**
     * Filled from "theme{column}_num_{row}", with prefSelectedTheme as the column. The column
     * count is DECORATIONS_COUNT.
     */
    private int[][] themeArray = new int[14][Constants.DECORATIONS_COUNT];
    /**
     * One halo drawable id per row, with no color dimension, filled from "halo_num_{row}".
     */
    private int[] haloArray = new int[14];
    private int selectedNumColorPosition = 0;
    private RelativeLayout mClockPreview;

    private ImageView mColorPickerButton;

    /**
     * Shared settings state: listeners write its public fields, savePreferences persists them and
     * updateView reads them back.
     */
    private ClockPreferencesManager mPrefObject;
    private ScrollView mScrollView;

    private GoogleApiClient googleClient;
    private AlertDialog mColorPickerDialog;
    private ListOfAppsDialog listOfAppDialog;
    private AboutMessageDialog mAboutMessageDialog;

    /**
     * Banner created lazily by the first updateAdsButton call that needs ads, then reused by later
     * calls.
     */
    private AdView adView;
    /**
     * Set only in onBillingInitialized. Until then removeAds just shows a toast and
     * updateAdsButton returns without touching the ads layout.
     */
    private boolean readyToPurchase = false;
    private BillingProcessor bp;

    private AdView ads;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher_layout);
        // Created before any menu or button can reach isFullVersion or removeAds, both of which
        // dereference bp. This activity receives the IBillingHandler callbacks.
        bp=new BillingProcessor(this,getString(R.string.resKey),this);

        mScrollView = (ScrollView) findViewById(R.id.ScrollViewContainer);
        mScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            int mLastPosition = 0;

            @Override
            public void onScrollChanged() {
            }
        });
        // Must be created before any widget below is initialised, because each one reads its
        // starting state from these fields.
        mPrefObject = new ClockPreferencesManager(getApplicationContext());
        Log.d(TAG, "String json = " + mPrefObject.getJson());

        // Only built here; onStart connects it and onConnected then sends the current settings.
        googleClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        mClockPreview = (RelativeLayout) findViewById(R.id.ClockConfigPreview);

        Resources standardResources = getResources();
        AssetManager assets = standardResources.getAssets();
        DisplayMetrics metrics = standardResources.getDisplayMetrics();


        WindowManager mainManager = getWindowManager();
        Display myDisplay = mainManager.getDefaultDisplay();
        // Fills metrics with the default display's values before they are handed to the Resources
        // built next.
        myDisplay.getMetrics(metrics);

        Configuration config = new Configuration();
        // This Resources instance is used only for getIdentifier lookups. getIdentifier returns 0
        // when no drawable has the given name, so a missing name leaves 0 in the table.
        Resources resource = new Resources(assets, metrics, config);
        // Outer loop walks columns and inner loop walks the 14 rows. For example, d=2 and m=5 look
        // up "decoration2_num_5" and store it at decorationArray[5][2].
        for (int d = 0; d < decorationArray[0].length; d++) {
            for (int m = 0; m < decorationArray.length; m++) {
                decorationArray[m][d] = resource.getIdentifier("decoration" + d + "_num_" + m, "drawable", getPackageName());
            }
        }
        for (int k = 0; k < themeArray[0].length; k++) {
            for (int j = 0; j < themeArray.length; j++) {
                themeArray[j][k] = resource.getIdentifier("theme" + k + "_num_" + j, "drawable", getPackageName());
            }
        }
        // Halo names carry only the row number, so each row gets one id shared by all colors.
        for (int p = 0; p < haloArray.length; p++) {
            haloArray[p] = resource.getIdentifier("halo_num_" + p, "drawable", getPackageName());
        }

        // Load the digit drawables for every color
        for (int i = 0; i < numColorArray[0].length; i++) {
            for (int j = 0; j < numColorArray.length; j++) {
                // For example, i=3 and j=13 look up "th3_num_13" and store it at
                // numColorArray[13][3], the thumbnail for color 3.
                numColorArray[j][i] = resource.getIdentifier("th" + i + "_num_" + j, "drawable", getPackageName());
            }
        }

        LinearLayout l = (LinearLayout) findViewById(R.id.colorSelectLayout);

        // Importation et ajout des layouts pour la selection de la couleur
        LayoutInflater linflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // One swatch per color column. The view id is set to the column index so the click handler
        // can recover the color from v.getId() alone.
        for (int i = 0; i < numColorArray[0].length; i++) {
            View customView = linflater.inflate(R.layout.item_color_layout, null);
            customView.setId(i);

            ImageView img = (ImageView) customView.findViewById(R.id.BackgroundImageView);
            img.setImageResource(numColorArray[13][i]);

            customView.setClickable(true);
            customView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The swatch's id is its color column, so this directly selects
                    // numColorArray[*][id] in updateView.
                    mPrefObject.prefSelectedColor = v.getId();

                    // Saving first means the widget and wearable get the new color. The preview is
                    // then redrawn and the swatch opacities are refreshed to match.
                    savePreferences();
                    updateView();
                    updateColorStates();
                }
            });

            l.addView(customView);

            // If the saved color is out of range, no swatch matches and selectedItemView keeps its
            // previous value.
            if (i == mPrefObject.prefSelectedColor) {
                Log.v(TAG, "Selected " + i + "//" + mPrefObject.prefSelectedColor);
                selectedItemView = customView;
            }

        }
        // Runs after every swatch has been added, because updateColorStates reads them back by
        // child position.
        updateColorStates();

        // List of options on the activity

        CheckBox chkBxHour = (CheckBox) findViewById(R.id.checkHour);
        // Each checkbox gets its stored value before its listener is attached, so restoring the
        // state does not trigger a save.
        chkBxHour.setChecked(mPrefObject.prefUseAmPm);
        chkBxHour.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPrefObject.prefUseAmPm = isChecked;
                CheckBox chkBxAmPm = (CheckBox) findViewById(R.id.checkDisplayAmPM);
                // The show-AM/PM option can only be edited while prefUseAmPm is on. Its stored
                // value is kept while disabled, and updateView requires both flags anyway.
                chkBxAmPm.setEnabled(mPrefObject.prefUseAmPm);
                savePreferences();
                updateView();
            }
        });

        CheckBox chkBxAMPM = (CheckBox) findViewById(R.id.checkDisplayAmPM);
        chkBxAMPM.setChecked(mPrefObject.prefShowAmPm);
        // Applies the same enable rule at start-up that the hour checkbox applies on change.
        chkBxAMPM.setEnabled(mPrefObject.prefUseAmPm);
        chkBxAMPM.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPrefObject.prefShowAmPm = isChecked;
                savePreferences();
                updateView();
            }
        });

        CheckBox chkBxDateFormat = (CheckBox) findViewById(R.id.checkDateFormat);
        chkBxDateFormat.setChecked(mPrefObject.prefUseDateUS);
        chkBxDateFormat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPrefObject.prefUseDateUS = isChecked;
                savePreferences();
                updateView();
            }
        });

        // The halo layer is drawn in updateView from haloArray, independent of the selected color.
        CheckBox chkBxHalo = (CheckBox) findViewById(R.id.checkHalo);
        chkBxHalo.setChecked(mPrefObject.prefUseHalo);
        chkBxHalo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPrefObject.prefUseHalo = isChecked;
                savePreferences();
                updateView();
            }
        });

        CheckBox chkBxHideZero = (CheckBox) findViewById(R.id.checkHideZero);
        chkBxHideZero.setChecked(mPrefObject.prefHideZero);
        chkBxHideZero.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When on, updateView hides every layer of the first preview slot.
                mPrefObject.prefHideZero = isChecked;
                savePreferences();
                updateView();
            }
        });

        CheckBox chkBxPixelatedBackground = (CheckBox) findViewById(R.id.checkPixelatedBackground);
        chkBxPixelatedBackground.setChecked(mPrefObject.prefPixelatedBackground);
        chkBxPixelatedBackground.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPrefObject.prefPixelatedBackground = isChecked;
                savePreferences();
                updateView();
            }
        });

        CheckBox chkBxLensShading = (CheckBox) findViewById(R.id.checkLensShadingBackground);
        chkBxLensShading.setChecked(mPrefObject.prefLensShadingBackground);
        chkBxLensShading.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPrefObject.prefLensShadingBackground = isChecked;
                savePreferences();
                updateView();
            }
        });

        // One dialog instance is reused for every opening. On dismiss the label and preview are
        // refreshed from the app name that the dialog stored.
        listOfAppDialog = new ListOfAppsDialog(this);
        listOfAppDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Button buttonApps = (Button) findViewById(R.id.buttonApps);
                // ListOfAppsDialog saves the pick in the default preferences.
                mPrefObject.prefLaunchAppName = PreferenceManager.getDefaultSharedPreferences(WidgetLauncher.this).getString(ClockPreferencesManager.PREF_PREFIX + "launchAppName", "None");
                buttonApps.setText(mPrefObject.prefLaunchAppName);
                updateView();


            }

        });
        Button mButtonApps = (Button) findViewById(R.id.buttonApps);
        // The label starts from the same stored key and shows "None" when nothing has been picked.
        mPrefObject.prefLaunchAppName = PreferenceManager.getDefaultSharedPreferences(this).getString(ClockPreferencesManager.PREF_PREFIX + "launchAppName", "None");
        mButtonApps.setText(mPrefObject.prefLaunchAppName);
        mButtonApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show listOfAppsDialog
                listOfAppDialog.showIt();
            }
        });


        // List of options on the activity

        Spinner spinnerDeco = (Spinner) findViewById(R.id.spinnerDecoration);
        ArrayAdapter<CharSequence> adapterDeco = ArrayAdapter.createFromResource(
                this, R.array.decoration_array, android.R.layout.simple_spinner_item);
        adapterDeco.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDeco.setAdapter(adapterDeco);
        // The spinner position is the decoration column index. The entries of decoration_array
        // therefore must not outnumber DECORATIONS_COUNT, or updateView would index past the
        // table.
        spinnerDeco.setSelection(mPrefObject.prefSelectedDeco);
        spinnerDeco.setOnItemSelectedListener(new OnDecoSelectedListener());

        Spinner spinnerBackground = (Spinner) findViewById(R.id.spinnerBackground);
        ArrayAdapter<CharSequence> adapterBackground = ArrayAdapter.createFromResource(
                this, R.array.background_array, android.R.layout.simple_spinner_item);
        adapterBackground.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBackground.setAdapter(adapterBackground);
        // The position is the case number in updateView's background switch, so background_array
        // must list backgrounds in the order of that switch.
        spinnerBackground.setSelection(mPrefObject.prefSelectedBackground);
        spinnerBackground.setOnItemSelectedListener(new OnBackgroundSelectedListener());

        CheckBox chkBxDecoration = (CheckBox) findViewById(R.id.checkDecoration);
        chkBxDecoration.setChecked(mPrefObject.prefUseDecoration);
        chkBxDecoration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPrefObject.prefUseDecoration = isChecked;
                savePreferences();
                updateView();
            }
        });

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiogroup_layout);
        // Any stored value other than LAYOUT_INLINE shows as the square layout.
        if (mPrefObject.prefLayoutType == ClockPreferencesManager.LAYOUT_INLINE){
            ((RadioButton) findViewById(R.id.radio_layout_inline) ).setChecked(true);
        }
        else{
            ((RadioButton) findViewById(R.id.radio_layout_square) ).setChecked(true);
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the layout preference is saved here. updateView does not read
                // prefLayoutType, so the preview is not redrawn; ids other than the two buttons
                // are ignored.
                switch (checkedId){
                    case R.id.radio_layout_inline:
                        mPrefObject.prefLayoutType = ClockPreferencesManager.LAYOUT_INLINE;
                        savePreferences();
                        break;
                    case R.id.radio_layout_square:
                        mPrefObject.prefLayoutType = ClockPreferencesManager.LAYOUT_SQUARE;
                        savePreferences();
                        break;
                }

            }
        });

        Spinner spinnerTheme = (Spinner) findViewById(R.id.spinnerTheme);
        ArrayAdapter<CharSequence> adapterTheme = ArrayAdapter.createFromResource(
                this, R.array.theme_array, android.R.layout.simple_spinner_item);
        adapterTheme.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTheme.setAdapter(adapterTheme);
        // The position is used as the column of themeArray, with the same size limit as the
        // decoration spinner.
        spinnerTheme.setSelection(mPrefObject.prefSelectedTheme);
        spinnerTheme.setOnItemSelectedListener(new OnThemeSelectedListener());

        CheckBox chkBxTheme = (CheckBox) findViewById(R.id.checkTheme);
        chkBxTheme.setChecked(mPrefObject.prefUseTheme);
        chkBxTheme.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPrefObject.prefUseTheme = isChecked;
                savePreferences();
                updateView();
            }
        });

        Spinner spinner = (Spinner) findViewById(R.id.spinnerAlign);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.align_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Inverse of OnAlignSelectedListener's mapping. A stored string matching none of the three
        // leaves the spinner at its default position.
        if (mPrefObject.prefDateVAlign.equals("center_vertical")) {
            spinner.setSelection(0);
        } else if (mPrefObject.prefDateVAlign.equals("top")) {
            spinner.setSelection(1);
        } else if (mPrefObject.prefDateVAlign.equals("bottom")) {
            spinner.setSelection(2);
        }

        spinner.setOnItemSelectedListener(new OnAlignSelectedListener());


        // Background Color Picker
        mColorPickerButton = (ImageView) findViewById(R.id.background_picker);
        mColorPickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorPickerDialog();
            }
        });

        mAboutMessageDialog = new AboutMessageDialog(this);

        // Runs on first launch and whenever the stored version differs from the app's version
        // string. The new version is saved first, so the about dialog appears once per version.
        if (!mPrefObject.prefVersion.equals(getString(R.string.version))) {
            mPrefObject.prefVersion = getString(R.string.version);
            savePreferences();
            mAboutMessageDialog.show();
        }

        Button buttonBuy = (Button) findViewById(R.id.button_buy);
        buttonBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAds();
            }
        });


        // The preview is drawn before the scroll is queued. updateScrollPosition defers its work
        // until the color strip has been laid out.
        updateView();
        updateScrollPosition();

    }

    /**
     * The purchase result returns through onActivityResult into bp, which then calls
     * onProductPurchased or onBillingError.
     */
    private void removeAds() {
        if(!readyToPurchase) {
            showToast("Billing not initialized.");
        }else{
            bp.purchase(this, getString(R.string.pixel_art_clock_no_add_purchase));
        }
    }

    /**
     * Single commit point for the setting handlers: persist the fields, push them to connected
     * wearables on a worker thread, then refresh the home-screen widget.
     */
    private void savePreferences() {
        mPrefObject.savePreferences();
        sendDataLayerMessage();
        Constants.log("Configure completed!");
        WidgetClockPixelArtProvider.updateAppWidget(this);
    }

    /* Google API client */

    @Override
    protected void onStart() {
        super.onStart();
        // The connection completes asynchronously; on success onConnected sends the current
        // settings once.
        googleClient.connect();
    }

    @Override
    protected void onStop() {
        // Disconnects only when connected; a client still connecting is left as is.
        if (googleClient != null && googleClient.isConnected()) {
            googleClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d(TAG, "onConnected");
        // Every connection, including each return to the foreground, resends the full settings.
        sendDataLayerMessage();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed - ERROR CODE=" + connectionResult);
    }

    private void sendDataLayerMessage() {
        // Runs on its own thread because await() blocks until the node list and each send finish,
        // which must not happen on the UI thread.
        new Thread(new Runnable() {
            public void run() {
                //Get connected devices
                NodeApi.GetConnectedNodesResult nodes =
                        Wearable.NodeApi.getConnectedNodes(googleClient).await();
                // With no connected nodes the loop body never runs and nothing is sent. Each node
                // gets its own blocking send, one after another.
                for (Node node : nodes.getNodes()) {
                    //Send the message
                    String json = mPrefObject.getJson();
                    MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(
                            googleClient, node.getId(),
                            MESSAGE_RECEIVED_PATH, json.getBytes())
                            .await();

                    if (result.getStatus().isSuccess()) {
                        Log.v("myTag", "Message sent to : " + node.getDisplayName());
                    } else {
                        // Log an error
                        Log.v("myTag", "MESSAGE ERROR: failed to send Message");
                    }
                }
            }
        }).start();
    }

    /**
     * Reads only preference fields and the id tables, then sets every preview layer explicitly.
     * Every call therefore fully overwrites the previous state of the views it touches.
     */
    private void updateView() {

        mClockPreview.setBackgroundColor(mPrefObject.prefBackgroundColor);
        // Looks up the platform's action bar title id by name. getIdentifier gives 0 when the id
        // is absent and findViewById may return null, so both are checked before recoloring.
        int actionBarTitleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        if (actionBarTitleId > 0) {
            TextView title = (TextView) findViewById(actionBarTitleId);
            if (title != null) {
                // The title takes the inverse of the background color so it stays readable against
                // it.
                title.setTextColor(ColorUtils.getInvertColor(mPrefObject.prefBackgroundColor));
            }
        }

        mColorPickerButton.setImageDrawable(new ColorDrawable(mPrefObject.prefBackgroundColor));

        ImageView backgroundImage = (ImageView) findViewById(R.id.numBackground);
        if (mPrefObject.prefPixelatedBackground){
            backgroundImage.setVisibility(View.VISIBLE);
            // Cases 0 to 13 follow the order of background_array. Any other index keeps whatever
            // image the view already shows.
            switch (mPrefObject.prefSelectedBackground) {
                case 0:
                    backgroundImage.setImageResource(R.drawable.background_pixel);
                    break;
                case 1:
                    backgroundImage.setImageResource(R.drawable.background_pixel_big);
                    break;
                case 2:
                    backgroundImage.setImageResource(R.drawable.background_cube);
                    break;
                case 3:
                    backgroundImage.setImageResource(R.drawable.background_invaders);
                    break;
                case 4:
                    backgroundImage.setImageResource(R.drawable.background_invaders_game);
                    break;
                case 5:
                    backgroundImage.setImageResource(R.drawable.background_heart);
                    break;
                case 6:
                    backgroundImage.setImageResource(R.drawable.background_flooring);
                    break;
                case 7:
                    backgroundImage.setImageResource(R.drawable.background_brick);
                    break;
                case 8:
                    backgroundImage.setImageResource(R.drawable.background_bugdroid);
                    break;
                case 9:
                    backgroundImage.setImageResource(R.drawable.background_christmas);
                    break;
                case 10:
                    backgroundImage.setImageResource(R.drawable.background_honeycomb);
                    break;
                case 11:
                    backgroundImage.setImageResource(R.drawable.background_pyramid);
                    break;
                case 12:
                    backgroundImage.setImageResource(R.drawable.background_triangle);
                    break;
                case 13:
                    backgroundImage.setImageResource(R.drawable.background_wave_1);
                    break;
                default:
                    break;
            }
        }
        else{
            backgroundImage.setVisibility(View.GONE);
        }

        ImageView backgroundLensShadingImage = (ImageView) findViewById(R.id.background_lens_shading);
        if (mPrefObject.prefLensShadingBackground){
            backgroundLensShadingImage.setVisibility(View.VISIBLE);
        }
        else{
            backgroundLensShadingImage.setVisibility(View.GONE);
        }


        // The five slots always use the same rows of the selected color column, namely 0, 1, 10 or
        // 11, 5 and 9.
        ImageView im0 = (ImageView) findViewById(R.id.imageNum0);
        im0.setImageResource(numColorArray[0][mPrefObject.prefSelectedColor]);

        ImageView im1 = (ImageView) findViewById(R.id.imageNum1);
        im1.setImageResource(numColorArray[1][mPrefObject.prefSelectedColor]);

        ImageView im2 = (ImageView) findViewById(R.id.imageNum2);
        // For example, with color 4 and both AM/PM flags on, slot 2 shows numColorArray[11][4]; if
        // either flag is off it shows numColorArray[10][4].
        if (mPrefObject.prefUseAmPm && mPrefObject.prefShowAmPm) {
            im2.setImageResource(numColorArray[11][mPrefObject.prefSelectedColor]);
        } else {
            im2.setImageResource(numColorArray[10][mPrefObject.prefSelectedColor]);
        }

        ImageView im3 = (ImageView) findViewById(R.id.imageNum3);
        im3.setImageResource(numColorArray[5][mPrefObject.prefSelectedColor]);

        ImageView im4 = (ImageView) findViewById(R.id.imageNum4);
        im4.setImageResource(numColorArray[9][mPrefObject.prefSelectedColor]);

        ImageView deco0 = (ImageView) findViewById(R.id.imageDeco0);
        ImageView deco1 = (ImageView) findViewById(R.id.imageDeco1);
        ImageView deco2 = (ImageView) findViewById(R.id.imageDeco2);
        ImageView deco3 = (ImageView) findViewById(R.id.imageDeco3);
        ImageView deco4 = (ImageView) findViewById(R.id.imageDeco4);
        // Decoration layers mirror the digit row choices, including the AM/PM switch on slot 2,
        // using the decoration column. When off, every slot gets the blank drawable.
        if (mPrefObject.prefUseDecoration) {
            deco0.setImageResource(decorationArray[0][mPrefObject.prefSelectedDeco]);
            deco1.setImageResource(decorationArray[1][mPrefObject.prefSelectedDeco]);
            if (mPrefObject.prefUseAmPm && mPrefObject.prefShowAmPm) {
                deco2.setImageResource(decorationArray[11][mPrefObject.prefSelectedDeco]);
            } else {
                deco2.setImageResource(decorationArray[10][mPrefObject.prefSelectedDeco]);
            }
            deco3.setImageResource(decorationArray[5][mPrefObject.prefSelectedDeco]);
            deco4.setImageResource(decorationArray[9][mPrefObject.prefSelectedDeco]);

        } else {
            deco0.setImageResource(R.drawable.blank);
            deco1.setImageResource(R.drawable.blank);
            deco2.setImageResource(R.drawable.blank);
            deco3.setImageResource(R.drawable.blank);
            deco4.setImageResource(R.drawable.blank);
        }


        ImageView theme0 = (ImageView) findViewById(R.id.imageTheme0);
        ImageView theme1 = (ImageView) findViewById(R.id.imageTheme1);
        ImageView theme2 = (ImageView) findViewById(R.id.imageTheme2);
        ImageView theme3 = (ImageView) findViewById(R.id.imageTheme3);
        ImageView theme4 = (ImageView) findViewById(R.id.imageTheme4);
        // Theme layers follow the same rows and AM/PM rule with the theme column.
        if (mPrefObject.prefUseTheme) {
            theme0.setImageResource(themeArray[0][mPrefObject.prefSelectedTheme]);
            theme1.setImageResource(themeArray[1][mPrefObject.prefSelectedTheme]);
            if (mPrefObject.prefUseAmPm && mPrefObject.prefShowAmPm) {
                theme2.setImageResource(themeArray[11][mPrefObject.prefSelectedTheme]);
            } else {
                theme2.setImageResource(themeArray[10][mPrefObject.prefSelectedTheme]);
            }
            theme3.setImageResource(themeArray[5][mPrefObject.prefSelectedTheme]);
            theme4.setImageResource(themeArray[9][mPrefObject.prefSelectedTheme]);

        } else {
            theme0.setImageResource(R.drawable.blank);
            theme1.setImageResource(R.drawable.blank);
            theme2.setImageResource(R.drawable.blank);
            theme3.setImageResource(R.drawable.blank);
            theme4.setImageResource(R.drawable.blank);
        }

        ImageView halo0 = (ImageView) findViewById(R.id.imageHalo0);
        ImageView halo1 = (ImageView) findViewById(R.id.imageHalo1);
        ImageView halo2 = (ImageView) findViewById(R.id.imageHalo2);
        ImageView halo3 = (ImageView) findViewById(R.id.imageHalo3);
        ImageView halo4 = (ImageView) findViewById(R.id.imageHalo4);
        // Halo slot 2 always uses row 10, whatever the AM/PM flags are.
        if (mPrefObject.prefUseHalo) {
            halo0.setImageResource(haloArray[0]);
            halo1.setImageResource(haloArray[1]);
            halo2.setImageResource(haloArray[10]);
            halo3.setImageResource(haloArray[5]);
            halo4.setImageResource(haloArray[9]);
        } else {
            halo0.setImageResource(R.drawable.blank);
            halo1.setImageResource(R.drawable.blank);
            halo2.setImageResource(R.drawable.blank);
            halo3.setImageResource(R.drawable.blank);
            halo4.setImageResource(R.drawable.blank);
        }

        // All four layers of slot 0 are hidden together with GONE so the slot takes no space. The
        // else branch restores them because the same views persist between calls.
        if (mPrefObject.prefHideZero) {
            im0.setVisibility(View.GONE);
            theme0.setVisibility(View.GONE);
            halo0.setVisibility(View.GONE);
            deco0.setVisibility(View.GONE);
        } else {
            im0.setVisibility(View.VISIBLE);
            theme0.setVisibility(View.VISIBLE);
            halo0.setVisibility(View.VISIBLE);
            deco0.setVisibility(View.VISIBLE);
        }

        updateWidget();

    }

    private void updateWidget() {
    }

    /**
     * Relies on child i of the color strip being swatch i, as added in order by onCreate. The
     * selected swatch is fully opaque and every other swatch is at half opacity.
     */
    private void updateColorStates() {
        LinearLayout l = (LinearLayout) findViewById(R.id.colorSelectLayout);
        // Importation et ajout des layouts pour la selection de la couleur
        for (int i = 0; i < numColorArray[0].length; i++) {
            View customView = l.getChildAt(i);

            ImageView imgSelect = (ImageView) customView.findViewById(R.id.BackgroundImageView);

            if (customView.getId() == mPrefObject.prefSelectedColor){
                imgSelect.setAlpha(1F);
            }else{
                imgSelect.setAlpha(0.5F);
            }
        }
    }

    private void updateScrollPosition() {
        final HorizontalScrollView scroll = (HorizontalScrollView) findViewById(R.id.ScrollViewColor);
        // Posting defers the scroll until after layout, when the swatch's left edge and width are
        // measured rather than 0.
        scroll.post(new Runnable() {
                        public void run() {
                            Log.v(TAG, "ChangeScrollPosition - " + selectedNumColorPosition + "//" + mPrefObject.prefSelectedColor + "//" + selectedItemView.getLeft());
                            // Leaves about three swatches visible to the left of the selection.
                            // For example, left 600 and width 60 scroll to 420; for the first
                            // swatches the value goes negative and the scroll view clamps it to 0.
                            scroll.scrollTo(selectedItemView.getLeft()-selectedItemView.getWidth()*3,0);
                        }
                    }
        );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        // The buy item takes the same path as the buy button. Unknown items return false so other
        // handlers can process them.
        switch (item.getItemId()) {
            case R.id.item_menu_about:
                mAboutMessageDialog.show();
                returnValue = true;
                break;
            case R.id.item_menu_buy:
                removeAds();
                returnValue = true;
                break;
            default:
                returnValue = false;
                break;
        }

        return returnValue;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    private void showColorPickerDialog() {
        // A new dialog is built each time, seeded with the current background color. A picked
        // color is saved and then drawn like any other setting.
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(this, mPrefObject.prefBackgroundColor, new ColorPickerDialog.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color, int invertColor) {
                mPrefObject.prefBackgroundColor = color;
                savePreferences();
                updateView();
            }
        });
        colorPickerDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // bp gets the first chance to consume the result of a purchase flow; only results it does
        // not handle reach the superclass.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Releases the billing connection before the activity is torn down.
        if (bp != null)
            bp.release();

        super.onDestroy();
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /*  Billing processor  */

    @Override
    public void onBillingInitialized() {
        /*
         * Called when BillingProcessor was initialized and it's ready to purchase
         */
        readyToPurchase = true;
        // Billing just became ready, which is the first point where updateAdsButton acts.
        updateAdsButton();
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        /*
        * Called when requested PRODUCT ID was successfully purchased
        */
        showToast(getString(R.string.purchase_ok));
        // Re-evaluates ownership so the banner and buy button are hidden after a successful
        // purchase.
        updateAdsButton();
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        /*
        * Called when some error occurred.
        */
        String message=getString(R.string.purchase_error,Integer.toString(errorCode));
        showToast(message);
        updateAdsButton();
    }

    @Override
    public void onPurchaseHistoryRestored() {
        /*
        * Called when purchase history was restored and the list of all owned PRODUCT ID's
        * was loaded from Google Play
        */
        if (isFullVersion())
            showToast(getString(R.string.purchase_resore));

        // Lists owned products and subscriptions for the log only.
        for(String sku : bp.listOwnedProducts())
            Log.d(TAG, "Owned Managed Product: " + sku);
        for(String sku : bp.listOwnedSubscriptions())
            Log.d(TAG, "Owned Subscription: " + sku);
        // Restored purchases can change ownership, so the ad controls are re-evaluated.
        updateAdsButton();
    }

    private void updateAdsButton() {
        if(!readyToPurchase) {
            return;
        }
        boolean displayAds;
        // Ads show exactly when the no-ads product is not owned.
        if(isFullVersion()){
            displayAds =false;
        }else{
            displayAds= true;
        }

        LinearLayout layout=(LinearLayout)findViewById(R.id.adsLayout);
        Button buttonBuy = (Button) findViewById(R.id.button_buy);
        if(displayAds)
        {
            layout.setVisibility(View.VISIBLE);

            // The banner is created and loaded once. Later calls only toggle the visibility of the
            // layout and the buy button.
            if(adView==null) {
                adView = new AdView(this);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

                AdRequest.Builder builder = new AdRequest.Builder();
                // The banner is attached to the layout before the load request is issued.
                layout.addView(adView);
                adView.loadAd(builder.build());
            }
            buttonBuy.setVisibility(View.VISIBLE);

        }else {
            layout.setVisibility(View.GONE);
            buttonBuy.setVisibility(View.GONE);
        }


    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem mnuBuy=menu.findItem(R.id.item_menu_buy);
        // Evaluated each time the menu is prepared, so the buy item disappears once the product is
        // owned.
        mnuBuy.setVisible(!isFullVersion());
        return super.onPrepareOptionsMenu(menu);
    }

    public boolean isFullVersion() {
        // Asks bp whether the no-ads product id is owned. The same id is used by removeAds.
        return(bp.isPurchased(getString(R.string.pixel_art_clock_no_add_purchase)));
    }

    /**
     * Listener for theme selection spinner
     */
    public class OnThemeSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // The spinner position becomes the themeArray column used by updateView.
            mPrefObject.prefSelectedTheme = pos;
            savePreferences();
            updateView();
        }

        @Override
        public void onNothingSelected(AdapterView parent) {
            // Do nothing.
        }
    }

    /**
     * Listener for background selection spinner
     */
    public class OnBackgroundSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // The position selects the case in updateView's background switch.
            mPrefObject.prefSelectedBackground = pos;
            savePreferences();
            updateView();
        }

        @Override
        public void onNothingSelected(AdapterView parent) {
            // Do nothing.
        }
    }

    /**
     * Listener for align selection spinner
     */
    public class OnAlignSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // Maps positions to the strings read back in onCreate. Any other position keeps the
            // previous string but still saves.
            if (pos == 0) {
                mPrefObject.prefDateVAlign = "center_vertical";
            } else if (pos == 1) {
                mPrefObject.prefDateVAlign = "top";
            } else if (pos == 2) {
                mPrefObject.prefDateVAlign = "bottom";
            }
            savePreferences();
            updateView();
        }

        @Override
        public void onNothingSelected(AdapterView parent) {
            // Do nothing.
        }
    }

    /**
     * Listener for Decoration selection spinner
     */
    public class OnDecoSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // The position becomes the decorationArray column used for every decoration slot.
            mPrefObject.prefSelectedDeco = pos;
            savePreferences();
            updateView();
        }

        @Override
        public void onNothingSelected(AdapterView parent) {
            // Do nothing.
        }
    }
}
