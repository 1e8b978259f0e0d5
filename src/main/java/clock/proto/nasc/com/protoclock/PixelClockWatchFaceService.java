/*
 * Draws a pixel-art watch face by filling a layout of stacked ImageViews from the current time and
 * the stored preferences, rendering that layout into a bitmap and scaling the bitmap onto the
 * watch canvas. When the engine is created, drawable ids are looked up by name into tables indexed
 * by glyph row and style column. Each draw then runs buildTimeView when interactive or
 * buildDimView in ambient mode, and each picks one table entry per slot. New preferences arrive as
 * JSON through a local broadcast: they are saved, a redraw is requested, the watch vibrates and a
 * wake lock keeps the screen on for five seconds. A time-zone receiver is registered only while
 * the face is visible and keeps both time formats in the current zone.
 */
package clock.proto.nasc.com.protoclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import lib.nasc.com.nasclib.ClockPreferencesManager;
import lib.nasc.com.nasclib.ColorUtils;
import lib.nasc.com.nasclib.Constants;

/**
 * The Engine inner class reads and writes the service's own fields: the drawable tables, the image
 * cache, the layout view and the time formats. So every engine created by onCreateEngine shares
 * that state.
 */
public class PixelClockWatchFaceService extends CanvasWatchFaceService {

    private static String TAG = "PixelClockWatchFaceService";

    /**
     * The static block below builds this filter once with three actions. registerReceiver builds
     * its own filter that holds only the time-zone action.
     */
    private static final IntentFilter INTENT_FILTER;
    static {
        INTENT_FILTER = new IntentFilter();
        INTENT_FILTER.addAction(Intent.ACTION_TIME_TICK);
        INTENT_FILTER.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        INTENT_FILTER.addAction(Intent.ACTION_TIME_CHANGED);
    }

    // drawable ids per slot: digits 0-9, separator, am, pm, ...
    private int[][] numColorArray = new int[14][Constants.COLORS_COUNT];

    /**
     * Same row layout as numColorArray, with one column per decoration style. initRefId fills
     * entry [m][d] with the id of drawable "decoration<d>_num_<m>". A name that does not resolve
     * leaves 0.
     */
    private int[][] decorationArray = new int[14][Constants.DECORATIONS_COUNT];

    /**
     * Theme overlay ids, where [l][k] comes from drawable "theme<k>_num_<l>". Rows follow
     * numColorArray, and there is one column per theme.
     */
    private int[][] themeArray = new int[14][Constants.THEMES_COUNT];

    /**
     * Halo ids, one per row and with no style column, resolved from "halo_num_<p>". Only
     * buildTimeView reads them, and only when the halo preference is on.
     */
    private int[] haloArray = new int[14];

    /**
     * Ambient glyph ids from "trim_num_<p>", indexed by row like haloArray. buildDimView puts them
     * in the halo views of each slot.
     */
    private int[] trimArray = new int[14];

    // keep track of what is displayed, so we dont setImage every minutes if
    // not necessary
    private int currentNum0Ressource = 0;
    private int currentNum1Ressource = 0;
    private int currentNum2Ressource = 0;
    private int currentNum3Ressource = 0;
    private int currentNum4Ressource = 0;
    /**
     * Decoration ids last set on slots 0 to 4, compared before each setImageViewResource like the
     * number cache above.
     */
    private int currentDeco0Ressource = 0;
    private int currentDeco1Ressource = 0;
    private int currentDeco2Ressource = 0;
    private int currentDeco3Ressource = 0;
    private int currentDeco4Ressource = 0;
    /**
     * Theme ids last set on slots 0 to 4, checked the same way as the number and decoration
     * caches.
     */
    private int currentTheme0Ressource = 0;
    private int currentTheme1Ressource = 0;
    private int currentTheme2Ressource = 0;
    private int currentTheme3Ressource = 0;
    private int currentTheme4Ressource = 0;

    /**
     * Created in onCreate. MessageReceiver acquires it and mReleaseRunnable releases it.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * Created in onCreate, so it posts to that thread's looper. It only schedules the delayed
     * wake-lock release.
     */
    private Handler mWakeLockHandler;

    /**
     * Replaced on each onDraw and used only to fill the bounds with the preferred background
     * color.
     */
    Paint mBackgroundPaint;

    /**
     * Gives a 24-hour, zero-padded time such as "19:05", so both parts always have two digits. Its
     * zone is updated on visibility changes and on time-zone broadcasts.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
    /**
     * Splits on ':' into three parts, e.g. "07:05:PM" -> hour, minutes, US marker. "hh" runs
     * 01-12, so the first hour digit is only ever 0 or 1.
     */
    private SimpleDateFormat sdfAmPm = new SimpleDateFormat("hh:mm:a", Locale.US);

    /**
     * Root of the inflated clock layout. It stays null until the first createBitmapFromLayout call
     * and is replaced whenever the layout preference changes. Every build and helper method looks
     * its child views up here, so none of them may run before it exists.
     */
    private RelativeLayout mClockView;
    /**
     * Reset to the current zone and time on visibility changes and on time-zone broadcasts. The
     * drawing code takes the time from Calendar instead.
     */
    private Time mTime;
    /**
     * Time in milliseconds of the last vibration. MessageReceiver compares against it so that it
     * vibrates at most once per second.
     */
    private long mVibrateTime = 0;

    /**
     * Records whether mTimeInfoReceiver is registered, so that registerReceiver and
     * unregisterReceiver each run at most once per change of state. Android throws when asked to
     * unregister a receiver that is not registered.
     */
    boolean mRegisteredTimeZoneReceiver = false;


    /**
     * Returns a new Engine on each call. Every engine works on the same service fields.
     */
    @Override
    public Engine onCreateEngine() {
        return new Engine();
    }

    private class Engine extends CanvasWatchFaceService.Engine {

        /**
         * Receives preference updates sent through LocalBroadcastManager. It is registered in
         * onCreate and unregistered in onDestroy.
         */
        private MessageReceiver mMessageReceiver;


        /**
         * initRefId has to run here, before any draw, because both build methods index the tables
         * it fills. The message receiver is registered last, once the wake lock and handler it
         * uses exist.
         */
        @Override
        public void onCreate(SurfaceHolder holder) {
            trace("onCreate");
            super.onCreate(holder);

            // System UI time is turned off because the face draws its own time. Notification cards
            // peek briefly and are translucent.
            setWatchFaceStyle(new WatchFaceStyle.Builder(PixelClockWatchFaceService.this)
                    .setCardPeekMode(WatchFaceStyle.PEEK_MODE_SHORT)
                    .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                    .setPeekOpacityMode(WatchFaceStyle.PEEK_OPACITY_MODE_TRANSLUCENT)
                    .setShowSystemUiTime(false)
                    .setStatusBarGravity(Gravity.TOP | Gravity.RIGHT)
                    .build());

            mTime = new Time();

            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP makes acquiring this lock turn the screen on. MessageReceiver
            // relies on this to show a new preference right away.
            mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                            PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    "MyWakelockTag");

            mWakeLockHandler= new Handler();

            initRefId();

            // Register the local broadcast receiver
            IntentFilter messageFilter = new IntentFilter("message-forwarded-from-data-layer");
            // The action string must match the one used by whatever sends the data-layer message.
            // Any other action is not delivered here.
            mMessageReceiver = new MessageReceiver();
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver, messageFilter);
        }

        @Override
        public void onDestroy() {
            // A release already posted still runs and frees the wake lock.
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mMessageReceiver);
            super.onDestroy();
        }

        /**
         * Only traces the call. No device property is read, so drawing never depends on them.
         */
        @Override
        public void onPropertiesChanged(Bundle properties) {
            trace("onPropertiesChanged");
        }

        /**
         * Called by the framework about once a minute, which is what keeps ambient mode up to
         * date. invalidate() schedules onDraw, and onDraw reads the time again.
         */
        @Override
        public void onTimeTick() {
            trace("onTimeTick");
            super.onTimeTick();
            invalidate();
        }

        /**
         * Redraws at once so that createBitmapFromLayout can switch between buildTimeView and
         * buildDimView.
         */
        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            trace("onAmbientModeChanged inAmbientMode = " + inAmbientMode);
            invalidate();
        }

        /**
         * Preferences are read again on every frame, so a change that MessageReceiver has saved
         * shows on the next draw.
         */
        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
            trace("onDraw");

            ClockPreferencesManager mPrefObject = new ClockPreferencesManager (getApplicationContext());
            mBackgroundPaint = new Paint();
            mBackgroundPaint.setColor(mPrefObject.prefBackgroundColor);

            // The colored rectangle is painted first, so it shows through wherever the layout
            // bitmap is transparent. In ambient mode buildDimView clears the layout's own color
            // view for exactly this. A null source rectangle stretches the whole bitmap to fill
            // bounds, so the aspect ratio is not kept.
            canvas.drawRect(0, 0, bounds.width(), bounds.height(), mBackgroundPaint);
            canvas.drawBitmap(createBitmapFromLayout(), null, bounds, null);
        }


        /**
         * Layout type currently inflated in mClockView. It is compared with the preference so the
         * view is rebuilt only when the layout changes.
         */
        private int mCurrentLayout;

        /**
         * Rebuilds the view if needed, fills it for the current mode, then measures, lays out and
         * draws it into a new ARGB bitmap sized to its natural content. A new bitmap is allocated
         * on every call.
         */
        public Bitmap createBitmapFromLayout() {

            LayoutInflater mInflater = (LayoutInflater) getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            ClockPreferencesManager mPrefObject = new ClockPreferencesManager (getApplicationContext());
            // Any layout value other than LAYOUT_INLINE inflates the square layout. A new
            // RelativeLayout is used here, so images and visibilities set on the previous view are
            // lost, and the build methods set them all again.
            if(mClockView == null || mPrefObject.prefLayoutType != mCurrentLayout ) {

                mClockView = new RelativeLayout(getApplicationContext());
                if(mPrefObject.prefLayoutType == ClockPreferencesManager.LAYOUT_INLINE) {
                    mCurrentLayout = ClockPreferencesManager.LAYOUT_INLINE;
                    mInflater.inflate(R.layout.include_time_inline, mClockView, true);
                }
                else {
                    mCurrentLayout = ClockPreferencesManager.LAYOUT_SQUARE;
                    mInflater.inflate(R.layout.include_time, mClockView, true);
                }
            }

            if (!isInAmbientMode()) {
                buildTimeView();
            } else {
                buildDimView();
            }

            mClockView.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));

            // UNSPECIFIED in both directions lets the layout take its natural size. That size, not
            // the screen, sets the bitmap size, and onDraw then scales the bitmap.
            mClockView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            // Without layout the children would keep zero bounds and draw nothing, even after
            // measuring.
            mClockView.layout(0, 0, mClockView.getMeasuredWidth(), mClockView.getMeasuredHeight());

            // Bitmap.createBitmap throws when a dimension is 0, so the inflated layout must
            // measure to a non-empty size.
            Bitmap bitmap = Bitmap.createBitmap(mClockView.getMeasuredWidth(),
                    mClockView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            mClockView.draw(c);

            return bitmap;
        }

        /**
         * Fills the five slots (hour tens, hour units, middle sign, minute tens, minute units)
         * with number, decoration, theme and halo layers for the current time. It also sets the
         * background image, the date text and the overlays. Each slot's layers come from the
         * tables filled by initRefId: the row is the digit or the sign row, and the column is the
         * selected style.
         */
        private void buildTimeView( ) {


            ClockPreferencesManager mPrefObject = new ClockPreferencesManager (getApplicationContext());

            // reset values tu be sure to refresh if needed
            currentNum0Ressource = 0;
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

            // These views are made visible again because buildDimView hides the number, decoration
            // and theme views in ambient mode. The hide-zero step further down may hide slot 0
            // once more.
            setViewVisibility(R.id.imageHalo0, View.VISIBLE);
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

            // get time in hh:mm format
            final Date currentTime = Calendar.getInstance().getTime();
            String[] t = null;
            int tmpRes2 = 0 , tmpDeco2 = 0, tmpTheme2 = 0;
            // The middle slot uses row 10 unless AM/PM is used and shown. Then row 11 marks
            // morning and row 12 afternoon. Example: 19:05 in AM/PM mode formats as "07:05:PM",
            // t[2] is "PM" and row 12 is chosen.
            if (!mPrefObject.prefUseAmPm) {
                t = sdf.format(currentTime).split(":");
                tmpRes2 = numColorArray[10][mPrefObject.prefSelectedColor];
                tmpDeco2 = decorationArray[10][mPrefObject.prefSelectedDeco];
                tmpTheme2 = themeArray[10][mPrefObject.prefSelectedTheme];
            } else {
                t = sdfAmPm.format(currentTime).split(":");
                if (mPrefObject.prefShowAmPm) {
                    // The marker is the US one. Any marker other than "am" (case ignored) selects
                    // the pm row 12.
                    if (t[2].toLowerCase().equals("am")) {
                        tmpRes2 = numColorArray[11][mPrefObject.prefSelectedColor];
                        tmpDeco2 = decorationArray[11][mPrefObject.prefSelectedDeco];
                        tmpTheme2 = themeArray[11][mPrefObject.prefSelectedTheme];

                    } else {
                        tmpRes2 = numColorArray[12][mPrefObject.prefSelectedColor];
                        tmpDeco2 = decorationArray[12][mPrefObject.prefSelectedDeco];
                        tmpTheme2 = themeArray[12][mPrefObject.prefSelectedTheme];
                    }
                } else {
                    tmpRes2 = numColorArray[10][mPrefObject.prefSelectedColor];
                    tmpDeco2 = decorationArray[10][mPrefObject.prefSelectedDeco];
                    tmpTheme2 = themeArray[10][mPrefObject.prefSelectedTheme];
                }
            }

            // These overrides run after the row choice, so a turned-off layer shows the blank
            // drawable whatever row was picked.
            if(!mPrefObject.prefUseDecoration) {
                tmpDeco2 = R.drawable.blank;
            }
            if(!mPrefObject.prefUseTheme) {
                tmpTheme2 = R.drawable.blank;
            }

            // Cache check for the middle slot. The same pattern repeats for every number,
            // decoration and theme slot below.
            if (currentNum2Ressource != tmpRes2) {
                setImageViewResource(R.id.imageNum2, tmpRes2);
                currentNum2Ressource = tmpRes2;
            }
            if (currentDeco2Ressource != tmpDeco2) {
                setImageViewResource(R.id.imageDeco2, tmpDeco2);
                currentDeco2Ressource = tmpDeco2;
            }

            if (currentTheme2Ressource != tmpTheme2) {
                setImageViewResource(R.id.imageTheme2, tmpTheme2);
                currentTheme2Ressource = tmpTheme2;
            }

            // In AM/PM mode the hour runs 01 to 12. So for 00:30 the hour digits are 1 and 2, and
            // row 0 is never used for the hour's units slot.
            String hour = t[0];
            String minutes = t[1];

            // Indexes 0 and 1 are the tens and units digits, e.g. "09" -> ["0", "9"]. Each digit
            // is then the row of its drawable. The same indexing is used for every slot below and
            // in buildDimView.
            int tmpRes0 = numColorArray[Integer.parseInt(hour.split("")[0].toString())][mPrefObject.prefSelectedColor];
            int tmpRes1 = numColorArray[Integer.parseInt(hour.split("")[1].toString())][mPrefObject.prefSelectedColor];
            int tmpRes3 = numColorArray[Integer.parseInt(minutes.split("")[0].toString())][mPrefObject.prefSelectedColor];
            int tmpRes4 = numColorArray[Integer.parseInt(minutes.split("")[1].toString())][mPrefObject.prefSelectedColor];

            if (currentNum0Ressource != tmpRes0) {
                setImageViewResource(R.id.imageNum0, tmpRes0);
                currentNum0Ressource = tmpRes0;
            }
            if (currentNum1Ressource != tmpRes1) {
                setImageViewResource(R.id.imageNum1, tmpRes1);
                currentNum1Ressource = tmpRes1;
            }

            if (currentNum3Ressource != tmpRes3) {
                setImageViewResource(R.id.imageNum3, tmpRes3);
                currentNum3Ressource = tmpRes3;
            }
            if (currentNum4Ressource != tmpRes4) {
                setImageViewResource(R.id.imageNum4, tmpRes4);
                currentNum4Ressource = tmpRes4;
            }


            // The decoration rows follow the same digits as the number rows, so a decoration is
            // always drawn for the glyph it sits under. When decorations are off, all four slots
            // get the blank drawable.
            int tmpDeco0, tmpDeco1, tmpDeco3, tmpDeco4;
            if(mPrefObject.prefUseDecoration) {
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
            if (currentDeco0Ressource != tmpDeco0) {
                setImageViewResource(R.id.imageDeco0, tmpDeco0);
                currentDeco0Ressource = tmpDeco0;
            }
            if (currentDeco1Ressource != tmpDeco1) {
                setImageViewResource(R.id.imageDeco1, tmpDeco1);
                currentDeco1Ressource = tmpDeco1;
            }
            if (currentDeco3Ressource != tmpDeco3) {
                setImageViewResource(R.id.imageDeco3, tmpDeco3);
                currentDeco3Ressource = tmpDeco3;
            }
            if (currentDeco4Ressource != tmpDeco4) {
                setImageViewResource(R.id.imageDeco4, tmpDeco4);
                currentDeco4Ressource = tmpDeco4;
            }

            // Theme layers are chosen the same way as decorations, using the selected theme
            // column. They are blank when themes are turned off.
            int tmpTheme0, tmpTheme1, tmpTheme3, tmpTheme4;
            if(mPrefObject.prefUseTheme) {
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
            if (currentTheme0Ressource != tmpTheme0) {
                setImageViewResource(R.id.imageTheme0, tmpTheme0);
                currentTheme0Ressource = tmpTheme0;
            }
            if (currentTheme1Ressource != tmpTheme1) {
                setImageViewResource(R.id.imageTheme1, tmpTheme1);
                currentTheme1Ressource = tmpTheme1;
            }
            if (currentTheme3Ressource != tmpTheme3) {
                setImageViewResource(R.id.imageTheme3, tmpTheme3);
                currentTheme3Ressource = tmpTheme3;
            }
            if (currentTheme4Ressource != tmpTheme4) {
                setImageViewResource(R.id.imageTheme4, tmpTheme4);
                currentTheme4Ressource = tmpTheme4;
            }

            // Halos have no style column. They are set on every call without a cache check, which
            // also replaces the trim glyphs that buildDimView put in these views.
            int tmpHalo0, tmpHalo1, tmpHalo2, tmpHalo3, tmpHalo4;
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

            // Should we hide the first zero? This is ok for both EN and 24h
            if (mPrefObject.prefHideZero) {
                // Example: with hide-zero on, "07" gives a first digit of 0, so all four slot-0
                // layers and first_zero are hidden. "13" shows them. In AM/PM mode the first digit
                // is 0 for hours 1 to 9.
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
                setViewVisibility(R.id.imageDeco0, View.VISIBLE);
                setViewVisibility(R.id.imageNum0, View.VISIBLE);
                setViewVisibility(R.id.imageHalo0, View.VISIBLE);
                setViewVisibility(R.id.imageTheme0, View.VISIBLE);
                setViewVisibility(R.id.first_zero, View.VISIBLE);
            }

            // color the background
            ImageView backgroundColor = (ImageView) mClockView.findViewById (R.id.background_color);
            // Fills the layout's own color view. In interactive mode it matches the rectangle that
            // onDraw paints.
            backgroundColor.setBackgroundColor(mPrefObject.prefBackgroundColor);

            // Skipped when the inflated layout has no date_text view.
            TextView mDateView =(TextView) mClockView.findViewById (R.id.date_text);
            if (mDateView != null) {
                mDateView .setTextColor(ColorUtils.getInvertColor(mPrefObject.prefBackgroundColor));
                // Uses the device's short date format, so the order of day, month and year follows
                // the system settings.
                final java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getApplicationContext());
                final String s = dateFormat.format(new Date());
                mDateView .setText(s);
                mDateView.setTypeface(ClockApplication.PIXEL_FONT);
            }

            ImageView backgroundImage = (ImageView) mClockView.findViewById (R.id.background_image);
            // Values 0 to 13 pick a pattern. Any other value hits the default, which leaves the
            // image that was already set while keeping the view visible.
            if (mPrefObject.prefPixelatedBackground) {
                backgroundImage.setVisibility(View.VISIBLE);

                switch (mPrefObject.prefSelectedBackground) {
                    case 0: {
                        backgroundImage.setImageResource(R.drawable.background_pixel);
                        break;
                    }
                    case 1: {
                        backgroundImage.setImageResource(R.drawable.background_pixel_big);
                        break;
                    }
                    case 2: {
                        backgroundImage.setImageResource(R.drawable.background_cube);
                        break;
                    }
                    case 3: {
                        backgroundImage.setImageResource(R.drawable.background_invaders);
                        break;
                    }
                    case 4: {
                        backgroundImage.setImageResource(R.drawable.background_invaders_game);
                        break;
                    }
                    case 5: {
                        backgroundImage.setImageResource(R.drawable.background_heart);
                        break;
                    }
                    case 6: {
                        backgroundImage.setImageResource(R.drawable.background_flooring);
                        break;
                    }
                    case 7: {
                        backgroundImage.setImageResource(R.drawable.background_brick);
                        break;
                    }
                    case 8: {
                        backgroundImage.setImageResource(R.drawable.background_bugdroid);
                        break;
                    }
                    case 9: {
                        backgroundImage.setImageResource(R.drawable.background_christmas);
                        break;
                    }
                    case 10: {
                        backgroundImage.setImageResource(R.drawable.background_honeycomb);
                        break;
                    }
                    case 11: {
                        backgroundImage.setImageResource(R.drawable.background_pyramid);
                        break;
                    }
                    case 12: {
                        backgroundImage.setImageResource(R.drawable.background_triangle);
                        break;
                    }
                    case 13: {
                        backgroundImage.setImageResource(R.drawable.background_wave_1);
                        break;
                    }
                    default:
                        break;
                }
            } else {
                backgroundImage.setVisibility(View.GONE);
            }

            // Only the overlay's visibility is switched here. Its image comes from the layout.
            ImageView backgroundLensShadingImage = (ImageView) mClockView.findViewById (R.id.background_lens_shading);
            if (mPrefObject.prefLensShadingBackground) {
                backgroundLensShadingImage.setVisibility(View.VISIBLE);
            } else {
                backgroundLensShadingImage.setVisibility(View.GONE);
            }
        }

        /**
         * Ambient rendering: each slot shows only its trim glyph in the halo view, and numbers,
         * decorations, themes and the background image are hidden. No style preference and none of
         * the image caches are used. The middle slot always uses row 10, so the AM/PM marker is
         * not drawn even in AM/PM mode.
         */
        private void buildDimView  ( ) {
            ClockPreferencesManager mPrefObject = new ClockPreferencesManager (getApplicationContext());

            // get time in hh:mm format
            final Date currentTime = Calendar.getInstance().getTime();
            String[] t = null;
            if (!mPrefObject.prefUseAmPm) {
                t = sdf.format(currentTime).split(":");
            } else {
                t = sdfAmPm.format(currentTime).split(":");
            }

            String hour = t[0];
            String minutes = t[1];

            // The rows come from the same digit split as in buildTimeView. Example: "23:48"
            // selects trim rows 2, 3, 10, 4 and 8.
            int tmpHalo0 = trimArray[Integer.parseInt(hour.split("")[0].toString())];
            int tmpHalo1 = trimArray[Integer.parseInt(hour.split("")[1].toString())];
            int tmpHalo2 = trimArray[10];
            int tmpHalo3 = trimArray[Integer.parseInt(minutes.split("")[0].toString())];
            int tmpHalo4 = trimArray[Integer.parseInt(minutes.split("")[1].toString())];

            setImageViewResource(R.id.imageHalo0, tmpHalo0);
            setImageViewResource(R.id.imageHalo1, tmpHalo1);
            setImageViewResource(R.id.imageHalo2, tmpHalo2);
            setImageViewResource(R.id.imageHalo3, tmpHalo3);
            setImageViewResource(R.id.imageHalo4, tmpHalo4);

            // Should we hide the first zero? This is ok for both EN and 24h
            if (mPrefObject.prefHideZero) {
                // Only first_zero is handled here. The slot-0 halo is made visible just below
                // whatever digit it shows.
                if (Integer.parseInt(hour.split("")[0].toString()) == 0) {
                    setViewVisibility(R.id.first_zero, View.GONE);
                } else {
                    setViewVisibility(R.id.first_zero, View.VISIBLE);
                }
            } else {
                 setViewVisibility(R.id.first_zero, View.VISIBLE);
            }

            // show halo ...
            setViewVisibility(R.id.imageHalo0, View.VISIBLE);
            setViewVisibility(R.id.imageHalo1, View.VISIBLE);
            setViewVisibility(R.id.imageHalo2, View.VISIBLE);
            setViewVisibility(R.id.imageHalo3, View.VISIBLE);
            setViewVisibility(R.id.imageHalo4, View.VISIBLE);

            // ... hide numbers ...
            setViewVisibility(R.id.imageNum0, View.GONE);
            setViewVisibility(R.id.imageNum1, View.GONE);
            setViewVisibility(R.id.imageNum2, View.GONE);
            setViewVisibility(R.id.imageNum3, View.GONE);
            setViewVisibility(R.id.imageNum4, View.GONE);
            // .. decorations ...
            setViewVisibility(R.id.imageDeco0, View.GONE);
            setViewVisibility(R.id.imageDeco1, View.GONE);
            setViewVisibility(R.id.imageDeco2, View.GONE);
            setViewVisibility(R.id.imageDeco3, View.GONE);
            setViewVisibility(R.id.imageDeco4, View.GONE);
            // ... & themes
            setViewVisibility(R.id.imageTheme0, View.GONE);
            setViewVisibility(R.id.imageTheme1, View.GONE);
            setViewVisibility(R.id.imageTheme2, View.GONE);
            setViewVisibility(R.id.imageTheme3, View.GONE);
            setViewVisibility(R.id.imageTheme4, View.GONE);

            // hide background color
            ImageView backgroundColor = (ImageView) mClockView.findViewById (R.id.background_color);
            // Transparent, so that the rectangle onDraw paints in the preferred background color
            // shows instead.
            backgroundColor.setBackgroundColor(Color.TRANSPARENT);
            // hide image background
            setViewVisibility(R.id.background_image, View.GONE);

            TextView mDateView =(TextView) mClockView.findViewById (R.id.date_text);
            if (mDateView != null) {
                // Half-transparent white (alpha 0x80), used in place of the color derived from the
                // background in interactive mode.
                mDateView .setTextColor(0x80ffffff);
                mDateView.setText(android.text.format.DateFormat.getDateFormat(getApplicationContext()).format(new Date()));
                mDateView.setTypeface(ClockApplication.PIXEL_FONT);
            }
        }

        /**
         * Requires the id to exist in mClockView. Visibility is changed only when it differs from
         * the current value.
         */
        private void setViewVisibility (int viewId, int visibility) {
            View v = mClockView.findViewById(viewId);
            if (v.getVisibility() != visibility) {
                v.setVisibility(visibility);
            }
        }

        /**
         * Sets the image on every call. Callers that want to skip repeated work compare against
         * the cache fields first.
         */
        private void setImageViewResource (int imageViewId, int imageResId) {
            ((ImageView) mClockView.findViewById(imageViewId)).setImageResource(imageResId);
        }


        // Prepare reference to all drawables
        private void initRefId() {
            // This Resources object is used only for getIdentifier name lookups, so the default
            // DisplayMetrics and null configuration do not change any id.
            DisplayMetrics metrics = new DisplayMetrics();
            Resources resource = new Resources(getAssets(), metrics, null);

            // The outer loop walks style columns and the inner loop walks the 14 rows. Example: d
            // = 2 and m = 11 stores "decoration2_num_11" in decorationArray[11][2]. A name that is
            // missing gives 0.
            for(int d = 0 ; d < decorationArray[0].length; d++) {
                for(int m = 0 ; m < decorationArray.length; m++) {
                    decorationArray[m][d] = resource.getIdentifier( "decoration"+d+"_num_"+m, "drawable", getPackageName());
                }
            }

            for(int k = 0 ; k < themeArray[0].length; k++) {
                for(int l = 0 ; l < themeArray.length; l++) {
                    themeArray[l][k] = resource.getIdentifier( "theme"+k+"_num_"+l, "drawable", getPackageName());
                }
            }

            // Halo and trim tables have one entry per row, so each needs just a single loop over
            // 14 names.
            for(int p = 0 ; p < haloArray.length; p++) {
                haloArray[p] = resource.getIdentifier( "halo_num_"+p, "drawable", getPackageName());
            }
            for(int p = 0 ; p < trimArray.length; p++) {
                trimArray[p] = resource.getIdentifier( "trim_num_"+p, "drawable", getPackageName());
            }
            // Number glyphs are named "th<i>_num_<j>". Example: "th3_num_10" is the row-10 sign in
            // color 3.
            for(int i = 0 ; i < numColorArray[0].length; i++) {
                for(int j = 0 ; j < numColorArray.length; j++) {
                    numColorArray[j][i] = resource.getIdentifier( "th"+i+"_num_"+j, "drawable", getPackageName());
                }
            }
        }

        /**
         * The time-zone receiver is registered only while the face is visible. Time and formats
         * are refreshed on becoming visible, because a zone change may have happened while the
         * receiver was off.
         */
        @Override
        public void onVisibilityChanged(boolean visible) {
            trace("onVisibilityChanged: " + visible);
            super.onVisibilityChanged(visible);

            if (visible) {
                registerReceiver();
                // Update time zone in case it changed while we weren't visible.
                mTime.clear(TimeZone.getDefault().getID());
                // Resets mTime and the formats to the current default zone before reading the
                // time, as a zone change while hidden was not received.
                mTime.setToNow();
                sdf.setTimeZone(TimeZone.getDefault());
                sdfAmPm.setTimeZone(TimeZone.getDefault());
            } else {
                // Hidden faces stop receiving time-zone broadcasts. The next visible call catches
                // up.
                unregisterReceiver();
            }

        }

        /**
         * True only when visible and not in ambient mode.
         */
        private boolean shouldTimerBeRunning() {
            return isVisible() && !isInAmbientMode();
        }

        /**
         * The flag check makes repeated calls harmless. The receiver hears only
         * ACTION_TIMEZONE_CHANGED, not time ticks.
         */
        private void registerReceiver() {
            if (mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = true;

            IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
            // Registered on the service context, so the unregisterReceiver below must also use the
            // service context.
            PixelClockWatchFaceService.this.registerReceiver(mTimeInfoReceiver, filter);
        }

        private void unregisterReceiver() {
            if (!mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = false;
            PixelClockWatchFaceService.this.unregisterReceiver(mTimeInfoReceiver);
        }

        /**
         * The body is empty, so every trace call does nothing.
         */
        private void trace(String msg) {
        }

        /**
         * Posted five seconds after each preference message. Acquiring only when the lock is not
         * held keeps its count at one, so this one release frees it.
         */
        private Runnable mReleaseRunnable = new Runnable() {
            @Override
            public void run() {
                trace("release");
                mWakeLock.release();
            }
        };

        /**
         * Takes a JSON form of ClockPreferencesManager from the "message" extra, saves it,
         * redraws, vibrates, and holds the wake lock for five seconds after the latest message.
         */
        public class MessageReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                String message = intent.getStringExtra("message");
                Gson gson = new Gson();
                // Gson fills the fields directly from the JSON. The object has no context until
                // setContext is called, so setContext has to come before savePreferences.
                ClockPreferencesManager mPrefObject = gson.fromJson(message, ClockPreferencesManager.class);
                mPrefObject.setContext(getApplicationContext());
                // Saved before invalidate(), because each draw builds its own
                // ClockPreferencesManager from the application context instead of using this
                // object.
                mPrefObject.savePreferences();
                invalidate();

                // add wakelock for fast refresh
                Calendar calendar = Calendar.getInstance();
                long currentVibrateTime = calendar.getTimeInMillis();
                // if interval is more than 1 secs
                if (currentVibrateTime - mVibrateTime > 1000) {
                    Vibrator vib = (Vibrator) getSystemService (VIBRATOR_SERVICE);
                    vib.vibrate(20);
                    mVibrateTime = currentVibrateTime;
                }
                if (!mWakeLock.isHeld()) {
                    mWakeLock.acquire();
                }

                // Removing pending callbacks first means only the latest message's release stays
                // queued. Example: messages at 0 s and 3 s release the lock at 8 s, not at 5 s.
                mWakeLockHandler.removeCallbacksAndMessages(null);
                mWakeLockHandler.postDelayed(mReleaseRunnable, 5000);

            }
        }
    }

    /**
     * Called for ACTION_TIMEZONE_CHANGED while the face is visible. It applies the new zone from
     * the "time-zone" extra to mTime and to both formats, so the next draw shows local time.
     * TimeZone.getTimeZone returns GMT for an id it does not know.
     */
    private BroadcastReceiver mTimeInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String tz = intent.getStringExtra("time-zone");
            mTime.clear(tz);
            mTime.setToNow();
            sdf.setTimeZone(TimeZone.getTimeZone(tz));
            sdfAmPm.setTimeZone(TimeZone.getTimeZone(tz));
        }
    };
}
