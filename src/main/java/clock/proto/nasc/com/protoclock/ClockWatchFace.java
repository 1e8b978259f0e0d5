/*
 * Runs a digital watch face as an activity that builds the time from stacked per-digit drawables
 * (number, decoration, theme and halo) picked from stored preferences. onCreate gives the
 * WatchViewStub a square or inline layout; once it inflates, initRefId fills the drawable id
 * tables by name, and the minute, timezone and time-change broadcasts call updateView. updateView
 * draws the full face in awake mode or an outline-only face in dim mode, and onScreenAwake and
 * onScreenDim switch between the two. Preference changes arrive as JSON over a local broadcast and
 * are saved and drawn at once. Each one also gives a short vibration and holds a wake lock until
 * five seconds after the latest message.
 */
package clock.proto.nasc.com.protoclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.support.wearable.view.WatchViewStub;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import lib.nasc.com.nasclib.ClockPreferencesManager;
import lib.nasc.com.nasclib.ColorUtils;
import lib.nasc.com.nasclib.Constants;

public class ClockWatchFace extends WatchFaceActivity {

    private static final String TAG = "ClockWatchFace";
    /**
     * Values of mClockMode; updateView draws the full face for MODE_AWAKE and the dim face for
     * MODE_DIM or any other value.
     */
    public static final int MODE_AWAKE = 0, MODE_DIM = 1;
    long delayTime = 3000;
    /**
     * Shared by every instance and built once in the static block. A tick arrives each minute, and
     * all three actions reach the same receiver, which redraws.
     */
    private static final IntentFilter INTENT_FILTER;

    static {
        INTENT_FILTER = new IntentFilter();
        INTENT_FILTER.addAction(Intent.ACTION_TIME_TICK);
        INTENT_FILTER.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        INTENT_FILTER.addAction(Intent.ACTION_TIME_CHANGED);
    }

    private RelativeLayout mWatchFaceHolder;

    /* Format for displaying time in standard locale time format. */
    private DateFormat format =
            SimpleDateFormat.getTimeInstance(SimpleDateFormat.MEDIUM, Locale.getDefault());

    // this var is use to format hours and minutes
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private SimpleDateFormat sdfAmPm = new SimpleDateFormat("hh:mm:a", Locale.US);
    private SimpleDateFormat sdfDate = new SimpleDateFormat("yy-MM-dd", Locale.getDefault());

    /**
     * Drawable id tables indexed [row][style]. Rows 0 to 9 are digits, row 10 is the middle
     * separator cell, and rows 11 and 12 are the am and pm marks. The column is the selected
     * color, decoration or theme. initRefId fills them, and a slot stays 0 when no drawable of
     * that name exists.
     */
    private int[][] numColorArray = new int[14][Constants.COLORS_COUNT];
    private int[][] decorationArray = new int[14][Constants.DECORATIONS_COUNT];
    private int[][] themeArray = new int[14][Constants.THEMES_COUNT];
    /**
     * One drawable per row with no style column; halos are used in awake mode and trims in dim
     * mode.
     */
    private int[] haloArray = new int[14];
    private int[] trimArray = new int[14];

    // actual ressource display
    private int currentNum0Ressource = 0;
    /**
     * Drawable id last set on each of the five columns, numbered 0 to 4 with 2 as the middle cell.
     * buildTimeView compares against these before calling setImageResource.
     */
    private int currentNum1Ressource = 0;
    private int currentNum2Ressource = 0;
    private int currentNum3Ressource = 0;
    private int currentNum4Ressource = 0;
    private int currentDeco0Ressource = 0;
    private int currentDeco1Ressource = 0;
    private int currentDeco2Ressource = 0;
    private int currentDeco3Ressource = 0;
    private int currentDeco4Ressource = 0;
    private int currentTheme0Ressource = 0;
    private int currentTheme1Ressource = 0;
    private int currentTheme2Ressource = 0;
    private int currentTheme3Ressource = 0;
    private int currentTheme4Ressource = 0;

    /**
     * Acquired by MessageReceiver when a preference message arrives, and released by
     * mReleaseRunnable on mWakeLockHandler.
     */
    private PowerManager.WakeLock mWakeLock;
    private Handler mWakeLockHandler;
    /**
     * Written only by onScreenDim and onScreenAwake, and read by updateView to choose the view to
     * build.
     */
    private int mClockMode = MODE_AWAKE;
    private final String TIME_FORMAT_DISPLAYED = "KK:mm a";

    private Animation mBlinkAnimation;

    private TextView mDateView;

    /**
     * The body ignores both arguments, so onLayoutInflated can call it directly with a null
     * intent.
     */
    private BroadcastReceiver mTimeInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateView();
        }
    };

    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };
    private WatchViewStub mStub;
    /**
     * Layout type that the stub's layouts were last set for; updateView compares it with the saved
     * preference.
     */
    private int mCurrentLayout;
    private MessageReceiver mMessageReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((ClockApplication) getApplication()).setLayoutFactory(getLayoutInflater());
        setContentView(R.layout.activity_clock_watch_face);

        final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen on at full brightness while held, and
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at the moment of acquiring.
        mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP, "MyWakelockTag");
        // Created on the main thread in onCreate, so the delayed release runs on that thread's
        // looper.
        mWakeLockHandler = new Handler();


        final ClockPreferencesManager mPrefObject = new ClockPreferencesManager(getApplicationContext());

        mStub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        // The layout type is read from the saved preferences. Any value other than LAYOUT_INLINE
        // selects the square layouts, and the same choice is recorded in mCurrentLayout.
        if (mPrefObject.prefLayoutType == ClockPreferencesManager.LAYOUT_INLINE) {
            mCurrentLayout = ClockPreferencesManager.LAYOUT_INLINE;
            mStub.setRectLayout(R.layout.rect_activity_clock_watch_face_inline);
            mStub.setRoundLayout(R.layout.round_activity_clock_watch_face_inline);
        } else {
            mCurrentLayout = ClockPreferencesManager.LAYOUT_SQUARE;
            mStub.setRectLayout(R.layout.rect_activity_clock_watch_face);
            mStub.setRoundLayout(R.layout.round_activity_clock_watch_face);
        }
        mStub.requestApplyInsets();
        // The watch views exist only after the stub inflates, so everything that touches
        // mWatchFaceHolder is started from this callback.
        mStub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {

                mWatchFaceHolder = (RelativeLayout) stub.findViewById(R.id.watch_holder);

                mDateView = (TextView) stub.findViewById(R.id.date_text);
                mDateView.setTypeface(ClockApplication.PIXEL_FONT);
                mDateView.getPaint().setAntiAlias(false); // tricky solution to remove anti-aliasing

                // Runs the receiver body, which calls updateView, before the receivers start
                // listening for the next broadcast.
                mTimeInfoReceiver.onReceive(ClockWatchFace.this, null);
                ClockWatchFace.this.registerReceiver(mTimeInfoReceiver, INTENT_FILTER);
                ClockWatchFace.this.registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

                // Fills the id tables that buildTimeView and buildDimView index; the updateView
                // that follows draws with the filled tables.
                initRefId();
                updateView();

            }
        });

        // The colon fades from opaque to transparent over 250 ms after a 750 ms start offset. It
        // then reverses and repeats without end until cleared.
        mBlinkAnimation = new AlphaAnimation(1.0f, 0.0f);
        mBlinkAnimation.setDuration(250);
        mBlinkAnimation.setStartOffset(750);
        mBlinkAnimation.setRepeatMode(Animation.REVERSE);
        mBlinkAnimation.setRepeatCount(Animation.INFINITE);

        // The action string has to match the one the forwarding sender broadcasts;
        // LocalBroadcastManager delivers only within this app's process.
        IntentFilter messageFilter = new IntentFilter("message-forwarded-from-data-layer");
        mMessageReceiver = new MessageReceiver();

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, messageFilter);
    }

    /**
     * Draws the awake face. It reads the preferences fresh, shows every layer, and sets the middle
     * cell, then the four digit columns' number, decoration, theme and halo images. After that it
     * applies the leading-zero rule, the background color and image, the lens shading and the
     * date, and it starts the colon blink.
     */
    private void buildTimeView() {
        // A new manager is built on each call, so preferences saved by MessageReceiver show on the
        // next redraw without any cache to refresh.
        final ClockPreferencesManager mPrefObject = new ClockPreferencesManager(getApplicationContext());

        // reset displayed resources
        currentNum0Ressource = 0;
        // Because these fields are zeroed first, each comparison below differs for any drawable
        // that was found. Every image is therefore set on each call, and only an id of 0, which
        // getIdentifier returns for a missing name, is skipped.
        currentNum1Ressource = 0;
        currentNum2Ressource = 0;
        currentNum3Ressource = 0;
        currentNum4Ressource = 0;
        currentDeco0Ressource = 0;
        currentDeco1Ressource = 0;
        currentDeco2Ressource = 0;
        currentDeco3Ressource = 0;
        currentDeco4Ressource = 0;
        currentTheme0Ressource = 0;
        currentTheme1Ressource = 0;
        currentTheme2Ressource = 0;
        currentTheme3Ressource = 0;
        currentTheme4Ressource = 0;

        // make all visible
        setViewVisibility(R.id.imageHalo0, View.VISIBLE);
        // The dim view hides the number, decoration and theme layers, so an awake redraw has to
        // make them visible again before drawing.
        setViewVisibility(R.id.imageHalo1, View.VISIBLE);
        setViewVisibility(R.id.imageHalo2, View.VISIBLE);
        setViewVisibility(R.id.imageHalo3, View.VISIBLE);
        setViewVisibility(R.id.imageHalo4, View.VISIBLE);
        setViewVisibility(R.id.imageNum0, View.VISIBLE);
        setViewVisibility(R.id.imageNum1, View.VISIBLE);
        setViewVisibility(R.id.imageNum2, View.VISIBLE);
        setViewVisibility(R.id.imageNum3, View.VISIBLE);
        setViewVisibility(R.id.imageNum4, View.VISIBLE);
        setViewVisibility(R.id.imageDeco0, View.VISIBLE);
        setViewVisibility(R.id.imageDeco1, View.VISIBLE);
        setViewVisibility(R.id.imageDeco2, View.VISIBLE);
        setViewVisibility(R.id.imageDeco3, View.VISIBLE);
        setViewVisibility(R.id.imageDeco4, View.VISIBLE);
        setViewVisibility(R.id.imageTheme0, View.VISIBLE);
        setViewVisibility(R.id.imageTheme1, View.VISIBLE);
        setViewVisibility(R.id.imageTheme2, View.VISIBLE);
        setViewVisibility(R.id.imageTheme3, View.VISIBLE);
        setViewVisibility(R.id.imageTheme4, View.VISIBLE);

        //calendar to display time
        Date date = Calendar.getInstance().getTime();

        // Holds the split time: two parts ["HH", "mm"] in 24-hour mode, or three parts with the
        // marker in 12-hour mode.
        final String t[];

        //If use 12h format ?
        int tmpRes2;
        int tmpDeco2;
        int tmpTheme2;
        // In 24-hour mode the middle cell always uses row 10 of each table in the selected style
        // column.
        if (!mPrefObject.prefUseAmPm) {
            t = sdf.format(date).split(":");
            tmpRes2 = numColorArray[10][mPrefObject.prefSelectedColor];
            tmpDeco2 = decorationArray[10][mPrefObject.prefSelectedDeco];
            tmpTheme2 = themeArray[10][mPrefObject.prefSelectedTheme];

        } else {
            // "hh:mm:a" splits into three parts, for example "07:45:PM" gives ["07", "45", "PM"].
            // t[2] is the US marker text, and any marker other than "am" in lower case selects
            // the pm row.
            t = sdfAmPm.format(date).split(":");
            // The am and pm rows are used only when both 12-hour format and marker display are on.
            if (mPrefObject.prefShowAmPm) {
                // draw am or pm depending on the am/pm marker
                if (t[2].toLowerCase().equals("am")) {
                    tmpRes2 = numColorArray[11][mPrefObject.prefSelectedColor];
                    tmpDeco2 = decorationArray[11][mPrefObject.prefSelectedDeco];
                    tmpTheme2 = themeArray[11][mPrefObject.prefSelectedTheme];
                } else {
                    tmpRes2 = numColorArray[12][mPrefObject.prefSelectedColor];
                    tmpDeco2 = decorationArray[12][mPrefObject.prefSelectedDeco];
                    tmpTheme2 = themeArray[12][mPrefObject.prefSelectedTheme];
                }
            }
            else {
                // With 12-hour format and no marker, the middle cell falls back to the same row 10
                // as 24-hour mode.
                tmpRes2 = numColorArray[10][mPrefObject.prefSelectedColor];
                tmpDeco2 = decorationArray[10][mPrefObject.prefSelectedDeco];
                tmpTheme2 = themeArray[10][mPrefObject.prefSelectedTheme];
            }
        }

        // Turning a layer off replaces even the middle cell's choice with the blank drawable, so
        // the check comes after the row selection.
        if(!mPrefObject.prefUseDecoration){
            tmpDeco2 = R.drawable.blank;
        }

        if(!mPrefObject.prefUseTheme){
            tmpTheme2 = R.drawable.blank;
        }

        // update displayed pict
        if(currentNum2Ressource != tmpRes2){
            setImageViewResource(R.id.imageNum2, tmpRes2);
            currentNum2Ressource = tmpRes2;
        }

        if(currentDeco2Ressource != tmpDeco2){
            setImageViewResource(R.id.imageDeco2, tmpDeco2);
            currentDeco2Ressource = tmpDeco2;
        }

        if(currentTheme2Ressource != tmpTheme2){
            setImageViewResource(R.id.imageTheme2, tmpTheme2);
            currentTheme2Ressource = tmpTheme2;
        }

        //Split in h and m
        final String hour = t[0];
        // For 09:41 in 24-hour mode, hour is "09" and minutes is "41". Each character, parsed as a
        // number from 0 to 9, selects the row, and the selected color selects the column.
        final String minutes = t[1];

        // first hour digit
        int tmpRes0 = numColorArray[Integer.parseInt(hour.split("")[0].toString())][mPrefObject.prefSelectedColor];
        // second hour digit
        int tmpRes1 = numColorArray[Integer.parseInt(hour.split("")[1].toString())][mPrefObject.prefSelectedColor];
        // first minute digit
        int tmpRes3 = numColorArray[Integer.parseInt(minutes.split("")[0].toString())][mPrefObject.prefSelectedColor];
        // second minute digit
        int tmpRes4 = numColorArray[Integer.parseInt(minutes.split("")[1].toString())][mPrefObject.prefSelectedColor];

        // update displayed pict
        if(currentNum0Ressource != tmpRes0){
            setImageViewResource(R.id.imageNum0, tmpRes0);
            currentNum0Ressource = tmpRes0;
        }
        if(currentNum1Ressource != tmpRes1){
            setImageViewResource(R.id.imageNum1, tmpRes1);
            currentNum1Ressource = tmpRes1;
        }
        if(currentNum3Ressource != tmpRes3){
            setImageViewResource(R.id.imageNum3, tmpRes3);
            currentNum3Ressource = tmpRes3;
        }
        if(currentNum4Ressource != tmpRes4){
            setImageViewResource(R.id.imageNum4, tmpRes4);
            currentNum4Ressource = tmpRes4;
        }


        // eventually define decorations resource in digital mode
        int tmpDeco0, tmpDeco1, tmpDeco3, tmpDeco4;
        // A decoration uses the same row as its digit in the selected decoration column; when
        // decorations are off, all four columns get the blank drawable.
        if (mPrefObject.prefUseDecoration) {

            tmpDeco0 = decorationArray[Integer.parseInt(hour.split("")[0].toString())][mPrefObject.prefSelectedDeco];
            tmpDeco1 = decorationArray[Integer.parseInt(hour.split("")[1].toString())][mPrefObject.prefSelectedDeco];
            tmpDeco3 = decorationArray[Integer.parseInt(minutes.split("")[0].toString())][mPrefObject.prefSelectedDeco];
            tmpDeco4 = decorationArray[Integer.parseInt(minutes.split("")[1].toString())][mPrefObject.prefSelectedDeco];
        } else {
            tmpDeco0 = R.drawable.blank;
            tmpDeco1 = R.drawable.blank;
            tmpDeco3 = R.drawable.blank;
            tmpDeco4 = R.drawable.blank;
        }

        // update displayed pict
        if(currentDeco0Ressource != tmpDeco0){
            setImageViewResource(R.id.imageDeco0, tmpDeco0);
            currentDeco0Ressource = tmpDeco0;
        }
        if(currentDeco1Ressource != tmpDeco1){
            setImageViewResource(R.id.imageDeco1, tmpDeco1);
            currentDeco1Ressource = tmpDeco1;
        }
        if(currentDeco3Ressource != tmpDeco3){
            setImageViewResource(R.id.imageDeco3, tmpDeco3);
            currentDeco3Ressource = tmpDeco3;
        }
        if(currentDeco4Ressource != tmpDeco4){
            setImageViewResource(R.id.imageDeco4, tmpDeco4);
            currentDeco4Ressource = tmpDeco4;
        }


        // eventually define theme resource in digital mode
        int tmpTheme0, tmpTheme1, tmpTheme3, tmpTheme4;
        // Themes follow the same pattern as decorations, using the selected theme column or blank
        // for all four columns.
        if (mPrefObject.prefUseTheme) {

            tmpTheme0 = themeArray[Integer.parseInt(hour.split("")[0].toString())][mPrefObject.prefSelectedTheme];
            tmpTheme1 = themeArray[Integer.parseInt(hour.split("")[1].toString())][mPrefObject.prefSelectedTheme];
            tmpTheme3 = themeArray[Integer.parseInt(minutes.split("")[0].toString())][mPrefObject.prefSelectedTheme];
            tmpTheme4 = themeArray[Integer.parseInt(minutes.split("")[1].toString())][mPrefObject.prefSelectedTheme];
        } else {
            tmpTheme0 = R.drawable.blank;
            tmpTheme1 = R.drawable.blank;
            tmpTheme3 = R.drawable.blank;
            tmpTheme4 = R.drawable.blank;
        }


        if(currentTheme0Ressource != tmpTheme0){
            setImageViewResource(R.id.imageTheme0, tmpTheme0);
            currentTheme0Ressource = tmpTheme0;
        }
        if(currentTheme1Ressource != tmpTheme1){
            setImageViewResource(R.id.imageTheme1, tmpTheme1);
            currentTheme1Ressource = tmpTheme1;
        }
        if(currentTheme3Ressource != tmpTheme3){
            setImageViewResource(R.id.imageTheme3, tmpTheme3);
            currentTheme3Ressource = tmpTheme3;
        }
        if(currentTheme4Ressource != tmpTheme4){
            setImageViewResource(R.id.imageTheme4, tmpTheme4);
            currentTheme4Ressource = tmpTheme4;
        }

        // halo behind each digit, blank when disabled
        int tmpHalo0, tmpHalo1, tmpHalo2, tmpHalo3, tmpHalo4;
        // Halos have no style column and are set every call without the cache check. The middle
        // cell uses row 10 whatever the am/pm choice.
        if (mPrefObject.prefUseHalo) {
            tmpHalo0 = haloArray[Integer.parseInt(hour.split("")[0].toString())];
            tmpHalo1 = haloArray[Integer.parseInt(hour.split("")[1].toString())];
            tmpHalo2 = haloArray[10];
            tmpHalo3 = haloArray[Integer.parseInt(minutes.split("")[0].toString())];
            tmpHalo4 = haloArray[Integer.parseInt(minutes.split("")[1].toString())];
        } else {
            tmpHalo0 = R.drawable.blank;
            tmpHalo1 = R.drawable.blank;
            tmpHalo2 = R.drawable.blank;
            tmpHalo3 = R.drawable.blank;
            tmpHalo4 = R.drawable.blank;
        }
        setImageViewResource(R.id.imageHalo0, tmpHalo0);
        setImageViewResource(R.id.imageHalo1, tmpHalo1);
        setImageViewResource(R.id.imageHalo2, tmpHalo2);
        setImageViewResource(R.id.imageHalo3, tmpHalo3);
        setImageViewResource(R.id.imageHalo4, tmpHalo4);

        // hide "0" displayed on the left of the first digit
        if (mPrefObject.prefHideZero) {
            // In 12-hour format hours run from 01 to 12, so at 07:45 the first character is 0, and
            // column 0 and first_zero are removed with GONE.
            if (Integer.parseInt(hour.split("")[0].toString()) == 0) {
                setViewVisibility(R.id.imageDeco0, View.GONE);
                setViewVisibility(R.id.imageNum0, View.GONE);
                setViewVisibility(R.id.imageHalo0, View.GONE);
                setViewVisibility(R.id.imageTheme0, View.GONE);
                setViewVisibility(R.id.first_zero, View.GONE);
            } else {
                setViewVisibility(R.id.imageDeco0, View.VISIBLE);
                setViewVisibility(R.id.imageNum0, View.VISIBLE);
                setViewVisibility(R.id.imageHalo0, View.VISIBLE);
                setViewVisibility(R.id.imageTheme0, View.VISIBLE);
                setViewVisibility(R.id.first_zero, View.VISIBLE);
            }
        } else {
            // Without the option, column 0 is shown again, undoing any GONE left from an earlier
            // redraw.
            setViewVisibility(R.id.imageDeco0, View.VISIBLE);
            setViewVisibility(R.id.imageNum0, View.VISIBLE);
            setViewVisibility(R.id.imageHalo0, View.VISIBLE);
            setViewVisibility(R.id.imageTheme0, View.VISIBLE);
            setViewVisibility(R.id.first_zero, View.VISIBLE);
        }

        // build background color
        ImageView backgroundColor = (ImageView) findViewById(R.id.background_color);
        // The stored preference value is used directly as the color int.
        backgroundColor.setBackgroundColor(mPrefObject.prefBackgroundColor);

        if (mDateView != null) {
            // The date text takes the color that ColorUtils.getInvertColor derives from the
            // background color.
            mDateView.setTextColor(ColorUtils.getInvertColor(mPrefObject.prefBackgroundColor));

            // android.text.format.DateFormat.getDateFormat follows the device's locale and date
            // settings, and a new Date is taken here rather than the one used for the digits.
            java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(this);
            String s = dateFormat.format(new Date());
            mDateView.setText(s);
        }

        ImageView backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (mPrefObject.prefPixelatedBackground) {
            backgroundImage.setVisibility(ImageView.VISIBLE);
            // Only values 0 to 8 set an image; any other value leaves the view visible with
            // whatever image it last had.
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
            }
        } else {
            backgroundImage.setVisibility(ImageView.GONE);
        }

        ImageView backgroundLensShadingImage = (ImageView) findViewById(R.id.background_lens_shading);
        // The lens shading overlay is only shown or hidden here; its image is not changed.
        if (mPrefObject.prefLensShadingBackground) {
            backgroundLensShadingImage.setVisibility(ImageView.VISIBLE);
        } else {
            backgroundLensShadingImage.setVisibility(ImageView.GONE);
        }

        // The colon blinks while awake; the dim view and onScreenOff clear the animation.
        View twoPointView = findViewById(R.id.two_point_view);
        // Starting only when no animation is attached keeps each minute's redraw from restarting
        // the blink. The dim view and onScreenOff clear it, so the next awake redraw starts it
        // again.
        if (twoPointView.getAnimation() == null) {
            twoPointView.startAnimation(mBlinkAnimation);
        }
    }

    /**
     * Draws the dim face. Each digit column shows only its trim outline, the number, decoration
     * and theme layers are removed, and the background is made transparent. The date is dimmed and
     * the colon blink is stopped.
     */
    private void buildDimView() {

        //Build time
        final ClockPreferencesManager mPrefObject = new ClockPreferencesManager(getApplicationContext());

        //calendar to display time
        Date date = Calendar.getInstance().getTime();

        // The time is split the same way as in the awake view, but the marker and middle-row
        // choice are not needed because the middle cell always uses trim row 10.
        final String t[];
        if (!mPrefObject.prefUseAmPm) {
            t = sdf.format(date).split(":");
        } else {
            t = sdfAmPm.format(date).split(":");
        }

        //Split in h and m
        final String hour = t[0];
        final String minutes = t[1];

        // Set the light version of halo : trim instead of halo
        int tmpHalo0, tmpHalo1, tmpHalo2, tmpHalo3, tmpHalo4;
        // Trim rows are indexed by the same digit characters as in the awake view, and row 10 is
        // used for the middle cell.
        tmpHalo0 = trimArray[Integer.parseInt(hour.split("")[0].toString())];
        tmpHalo1 = trimArray[Integer.parseInt(hour.split("")[1].toString())];
        tmpHalo2 = trimArray[10];
        tmpHalo3 = trimArray[Integer.parseInt(minutes.split("")[0].toString())];
        tmpHalo4 = trimArray[Integer.parseInt(minutes.split("")[1].toString())];

        setImageViewResource(R.id.imageHalo0, tmpHalo0);
        setImageViewResource(R.id.imageHalo1, tmpHalo1);
        setImageViewResource(R.id.imageHalo2, tmpHalo2);
        setImageViewResource(R.id.imageHalo3, tmpHalo3);
        setImageViewResource(R.id.imageHalo4, tmpHalo4);

        // Only first_zero follows the leading-zero rule here, since the other column-0 layers are
        // handled by the visibility calls below.
        if (mPrefObject.prefHideZero) {
            if (Integer.parseInt(hour.split("")[0].toString()) == 0) {
                setViewVisibility(R.id.first_zero, View.GONE);
            } else {
                setViewVisibility(R.id.first_zero, View.VISIBLE);
            }
        } else {
            setViewVisibility(R.id.first_zero, View.VISIBLE);
        }

        // The halo views carry the trim images in this mode, so they are forced visible, including
        // after an awake redraw that hid column 0.
        setViewVisibility(R.id.imageHalo0, View.VISIBLE);
        setViewVisibility(R.id.imageHalo1, View.VISIBLE);
        setViewVisibility(R.id.imageHalo2, View.VISIBLE);
        setViewVisibility(R.id.imageHalo3, View.VISIBLE);
        setViewVisibility(R.id.imageHalo4, View.VISIBLE);

        // Removed with GONE rather than blanked, so buildTimeView's make-visible pass is what
        // brings them back.
        setViewVisibility(R.id.imageNum0, View.GONE);
        setViewVisibility(R.id.imageNum1, View.GONE);
        setViewVisibility(R.id.imageNum2, View.GONE);
        setViewVisibility(R.id.imageNum3, View.GONE);
        setViewVisibility(R.id.imageNum4, View.GONE);
        setViewVisibility(R.id.imageDeco0, View.GONE);
        setViewVisibility(R.id.imageDeco1, View.GONE);
        setViewVisibility(R.id.imageDeco2, View.GONE);
        setViewVisibility(R.id.imageDeco3, View.GONE);
        setViewVisibility(R.id.imageDeco4, View.GONE);
        setViewVisibility(R.id.imageTheme0, View.GONE);
        setViewVisibility(R.id.imageTheme1, View.GONE);
        setViewVisibility(R.id.imageTheme2, View.GONE);
        setViewVisibility(R.id.imageTheme3, View.GONE);
        setViewVisibility(R.id.imageTheme4, View.GONE);

        ImageView backgroundColor = (ImageView) findViewById(R.id.background_color);
        // Transparent leaves the window background behind the trims; the lens shading view is not
        // changed here.
        backgroundColor.setBackgroundColor(Color.TRANSPARENT);

        setViewVisibility(R.id.background_image, View.GONE);

        if (mDateView != null) {
            // White at alpha 128 of 255, about half opacity, whatever the background preference
            // is.
            mDateView.setTextColor(Color.argb(128, 255, 255, 255));
        }

        RelativeLayout twoPointView = (RelativeLayout) findViewById(R.id.two_point_view);
        // Without this the infinite colon animation would keep running in dim mode.
        twoPointView.clearAnimation();

    }

    /*
    * Use this method to set view visibility for display only if change of value
    * */
    private void setViewVisibility(int viewId, int visibility) {
        // mWatchFaceHolder is assigned in onLayoutInflated, so calling this before the stub
        // inflates throws a NullPointerException. Setting only on change avoids needless
        // visibility updates.
        View v = mWatchFaceHolder.findViewById(viewId);
        if (v.getVisibility() != visibility) {
            v.setVisibility(visibility);
        }
    }

    /*
    * Use this method to set the image of a view inside the watch face holder
    * */
    private void setImageViewResource(int imageViewId, int imageResId) {
        // Unlike setViewVisibility, this always calls setImageResource; any skipping is done by
        // the caller's cache fields.
        ImageView ivToChange = (ImageView) mWatchFaceHolder.findViewById(imageViewId);
         ivToChange.setImageResource(imageResId);
    }

    /**
     * The mode is stored before redrawing because updateView chooses between the awake and dim
     * builds from mClockMode.
     */
    @Override
    public void onScreenDim() {
        Log.d(TAG, "mClockMode = MODE_DIM");
        mClockMode = MODE_DIM;
        updateView();

    }

    @Override
    public void onScreenAwake() {
        Log.d(TAG, "mClockMode = MODE_AWAKE");
        mClockMode = MODE_AWAKE;
        updateView();
    }

    @Override
    public void onScreenOff() {
        // The superclass handling runs first; after that only the colon animation is cleared, and
        // the images stay as last drawn.
        super.onScreenOff();

        RelativeLayout twoPointView = (RelativeLayout) findViewById(R.id.two_point_view);
        twoPointView.clearAnimation();
    }

    /**
     * Single redraw entry point used by the time receiver, the layout callback, the mode changes
     * and MessageReceiver.
     */
    private void updateView() {
        ClockPreferencesManager mPrefObject = new ClockPreferencesManager(getApplicationContext());
        // The layout type is compared with the value recorded when the layouts were last set. The
        // stub inflates only once, so a new type recreates the activity, whose onCreate sets it.
        if (mCurrentLayout != mPrefObject.prefLayoutType) {
            if (mPrefObject.prefLayoutType == ClockPreferencesManager.LAYOUT_INLINE) {
                mCurrentLayout = ClockPreferencesManager.LAYOUT_INLINE;
                mStub.setRectLayout(R.layout.rect_activity_clock_watch_face_inline);
                mStub.setRoundLayout(R.layout.round_activity_clock_watch_face_inline);
            } else {
                mCurrentLayout = ClockPreferencesManager.LAYOUT_SQUARE;
                mStub.setRectLayout(R.layout.rect_activity_clock_watch_face);
                mStub.setRoundLayout(R.layout.round_activity_clock_watch_face);
            }
            recreate();
        }

        // Any mode other than MODE_AWAKE draws the dim view.
        switch (mClockMode) {
            case MODE_AWAKE:
                buildTimeView();
                break;
            case MODE_DIM:
            default:
                buildDimView();
                break;
        }

    }

    /**
     * Fills the id tables by drawable name: decoration{style}_num_{row}, theme{style}_num_{row},
     * halo_num_{row}, trim_num_{row} and th{color}_num_{row}, covering 14 rows in each table.
     */
    private void initRefId() {
        DisplayMetrics metrics = new DisplayMetrics();
        // The Resources built from the app's assets with an empty DisplayMetrics is used only for
        // getIdentifier name lookups.
        Resources resource = new Resources(getAssets(), metrics, null);

        // 0 to DECORATIONS_COUNT - 1 are decorations ID
        for (int d = 0; d < decorationArray[0].length; d++) {
            for (int m = 0; m < decorationArray.length; m++) {
                // For decoration style 2 and row 7 the name is "decoration2_num_7"; when no
                // drawable has that name, getIdentifier returns 0 and the slot keeps 0.
                decorationArray[m][d] = resource.getIdentifier("decoration" + d + "_num_" + m, "drawable", getPackageName());
            }
        }

        for (int k = 0; k < themeArray[0].length; k++) {
            for (int l = 0; l < themeArray.length; l++) {
                themeArray[l][k] = resource.getIdentifier("theme" + k + "_num_" + l, "drawable", getPackageName());
            }
        }

        // auto-generate halo array ID
        //auto-generate trim array ID
        for (int p = 0; p < haloArray.length; p++) {
            // Halo and trim share one loop because both tables have one entry per row and no style
            // column.
            haloArray[p] = resource.getIdentifier("halo_num_" + p, "drawable", getPackageName());
            trimArray[p] = resource.getIdentifier("trim_num_" + p, "drawable", getPackageName());
        }

        // next are pictures ID
        //auto-generate number array ID
        for (int i = 0; i < numColorArray[0].length; i++) {
            for (int j = 0; j < numColorArray.length; j++) {
                // For color 3 and the middle row the name is "th3_num_10", so a new color needs
                // drawables th{n}_num_0 to th{n}_num_13 and a larger Constants.COLORS_COUNT.
                numColorArray[j][i] = resource.getIdentifier("th" + i + "_num_" + j, "drawable", getPackageName());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers are registered in onLayoutInflated, so they are unregistered here
        // together, with the message receiver registered in onCreate.
        unregisterReceiver(mTimeInfoReceiver);
        unregisterReceiver(mBatInfoReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Posted by MessageReceiver five seconds after the latest message, and releases the lock that
     * the receiver acquired.
     */
    private Runnable mReleaseRunnable = new Runnable() {
        @Override
        public void run() {
            Log.e(TAG, "release");
            mWakeLock.release();
        }
    };

    /**
     * Receives preferences forwarded as JSON, stores them, redraws, and keeps the screen awake
     * briefly so the change can be seen.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The message extra carries the whole preference set as JSON in the shape of
            // ClockPreferencesManager's fields.
            String message = intent.getStringExtra("message");

            Gson gson = new Gson();
            // The context is set on the object built from JSON before savePreferences is called.
            ClockPreferencesManager mPrefObject = gson.fromJson(message, ClockPreferencesManager.class);
            mPrefObject.setContext(getApplicationContext());
            mPrefObject.savePreferences();

            // The redraw builds new managers from the saved preferences, so it shows what was just
            // saved.
            updateView();

            final Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // A 20 ms pulse confirms on the watch that the settings arrived.
            vibrator.vibrate(20);

            // Acquiring only when not already held keeps the lock's reference count at one, so the
            // single release in mReleaseRunnable balances it.
            if (!mWakeLock.isHeld()) {
                mWakeLock.acquire();
            }

            // Removing every pending callback and reposting moves the release to 5000 ms after the
            // latest message, so a burst of messages keeps one lock until five seconds after the
            // last.
            mWakeLockHandler.removeCallbacksAndMessages(null);
            mWakeLockHandler.postDelayed(mReleaseRunnable, 5000);
        }
    }

}
