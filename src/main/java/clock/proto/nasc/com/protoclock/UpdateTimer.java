/*
 * Draws a pixel-art clock widget and a date widget from per-glyph drawables, and keeps both
 * refreshed on a Handler loop. ResetTimer cancels any pending run, sets the period to ten seconds
 * and posts the runnable. Each run fills the drawable-id lookup tables by name, builds one
 * RemoteViews for the time layout and one for the date layout from the current time and the
 * ClockPreferencesManager settings, and pushes them to the two widget providers. It then schedules
 * itself again. The tables are indexed by glyph row (digits, separators, am/pm) and by the
 * selected colour, decoration or theme style, and are refilled on every run before either view
 * reads them.
 */
package clock.proto.nasc.com.protoclock;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import lib.nasc.com.nasclib.ClockPreferencesManager;
import lib.nasc.com.nasclib.Constants;

/**
 * Runnable that redraws both widgets each time it runs and then reposts itself on the same
 * Handler, so one posted instance drives the whole refresh loop.
 */
class UpdateTimer implements Runnable {

    private static final String TAG = "UpdateTimer";


    private Handler handler;
    private Context context;
    /**
     * Milliseconds between runs. It is 3000 until ResetTimer sets it to 10000 (10 * 1000); run
     * reads it when reposting.
     */
    long delayTime = 3000;

    private DateFormat format = SimpleDateFormat.getTimeInstance(SimpleDateFormat.MEDIUM,
            Locale.getDefault());
    /**
     * Built once with the locale current at construction (sdfAmPm with the US one, whose markers
     * the am/pm check reads); a later locale change is not picked up by these formats.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private SimpleDateFormat sdfAmPm = new SimpleDateFormat("hh:mm:a", Locale.US);
    private SimpleDateFormat sdfDate = new SimpleDateFormat("yy-MM-dd", Locale.getDefault());

    /**
     * Drawable ids for the number glyphs, with rows by glyph and columns by colour index. Rows 0–9
     * are the digits, 10 the middle slot of the time, 11 and 12 the slots chosen for "am" and
     * other markers, and 13 the date separator. initRefId fills it, and an entry is 0 when no
     * drawable of that name exists.
     */
    private int[][] numColorArray = new int[14][Constants.COLORS_COUNT];

    /**
     * Same row layout as numColorArray, with one column per decoration style; read only while
     * decoration is turned on.
     */
    private int[][] decorationArray = new int[14][Constants.DECORATIONS_COUNT];
    /**
     * Same row layout as numColorArray, with one column per theme style; read only by the time
     * view while theme is turned on.
     */
    private int[][] themeArray = new int[14][Constants.THEMES_COUNT];

    /**
     * One halo drawable id per glyph row, shared by every colour and style, because halo has no
     * style column.
     */
    private int[] haloArray = new int[14];


    /**
     * Last image id set on each of the five time slots: 0 and 1 are the hour digits, 2 the middle
     * glyph, 3 and 4 the minute digits. Both build methods zero these fields before use.
     */
    private int currentNum0Ressource = 0;
    private int currentNum1Ressource = 0;
    private int currentNum2Ressource = 0;
    private int currentNum3Ressource = 0;
    private int currentNum4Ressource = 0;


    /**
     * Decoration counterparts of the number slot fields above, with the same five-slot numbering.
     */
    private int currentDeco0Ressource = 0;
    private int currentDeco1Ressource = 0;
    private int currentDeco2Ressource = 0;
    private int currentDeco3Ressource = 0;
    private int currentDeco4Ressource = 0;


    /**
     * Theme counterparts of the number slot fields; only buildTimeView uses them.
     */
    private int currentTheme0Ressource = 0;
    private int currentTheme1Ressource = 0;
    private int currentTheme2Ressource = 0;
    private int currentTheme3Ressource = 0;
    private int currentTheme4Ressource = 0;


    /**
     * Only stores the handler and context. Nothing is drawn until ResetTimer is called or the
     * runnable is posted by other code.
     */
    public UpdateTimer(Handler h, Context cxt) {
        context = cxt;
        handler = h;
    }


    /**
     * removeCallbacks runs first so that at most one pending copy of this runnable is left before
     * the immediate post. Without it, each call would start another self-reposting loop. The
     * handler must be non-null here, because this method uses it without a check.
     */
    public void ResetTimer() {
        Log.d(TAG, "ResetTimer");
        handler.removeCallbacks(this);
        delayTime = 1000 * 10;
        handler.post(this);
    }


    public void run() {
        Log.d(TAG, "Tick RUN");

        // The tables are refilled on every tick, before either build reads them, so both views use
        // ids resolved from the current package resources.
        initRefId();

        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        // updateAppWidget with a ComponentName replaces the views of every placed instance of that
        // provider, not a single widget id.
        ComponentName clockWidget = new ComponentName(context, WidgetClockPixelArtProvider.class);
        RemoteViews cview = buildTimeView();

        widgetManager.updateAppWidget(clockWidget, cview);

        // The date widget is rebuilt on the same tick as the clock, so it refreshes at the clock's
        // period.
        ComponentName clockDateWidget = new ComponentName(context, WidgetDatePixelArtProvider.class);
        RemoteViews dateview = buildDateView();
        widgetManager.updateAppWidget(clockDateWidget, dateview);

        // Reposting with delayTime keeps the loop alive. A later ResetTimer removes this pending
        // post before starting over.
        if (handler != null) {
            handler.postDelayed(this, delayTime);
        }
    }

    /**
     * Builds the five-slot time layout. Each slot stacks a number, a decoration, a theme and a
     * halo image. The two hour digits, a middle glyph and the two minute digits pick the table
     * rows. Example in 24-hour mode at 21:07: t is ["21","07"], so slots 0–4 use rows 2, 1, 10, 0
     * and 7 in the selected colour column.
     */
    private RemoteViews buildTimeView() {

        // Zeroing these makes every comparison below true for any nonzero id. Each RemoteViews
        // built here therefore carries all of its images, and only an id of 0 (no matching
        // drawable) is skipped.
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


        RemoteViews remoteViews =
                new RemoteViews(context.getPackageName(), R.layout.widget_time_layout);
        // Preferences are read fresh on each build, so a changed setting shows on the next tick.
        ClockPreferencesManager mPrefObject = new ClockPreferencesManager(context);

        Date currentTime = new Date();
        String[] t;
        int tmpRes2 = 0;
        int tmpDeco2 = 0;
        int tmpTheme2 = 0;
        if (!mPrefObject.prefUseAmPm) {
            // "HH:mm" gives two fields, hours 00–23. The middle slot always uses row 10 in this
            // mode.
            t = sdf.format(currentTime).split(":");
            tmpRes2 = numColorArray[10][mPrefObject.prefSelectedColor];
            tmpDeco2 = decorationArray[10][mPrefObject.prefSelectedDeco];
            tmpTheme2 = themeArray[10][mPrefObject.prefSelectedTheme];
        } else {
            // "hh:mm:a" with the US locale gives three fields, for example "09:05:PM" becomes
            // ["09","05","PM"]. Hours here run 01–12, so the leading hour digit is 0 or 1.
            t = sdfAmPm.format(currentTime).split(":");
            if (mPrefObject.prefShowAmPm) {
                // The marker text is the US one, so "am" after lowercasing selects row 11 and
                // anything else row 12.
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
                // With the marker hidden, the middle slot uses row 10, the same glyph as in
                // 24-hour mode.
                tmpRes2 = numColorArray[10][mPrefObject.prefSelectedColor];
                tmpDeco2 = decorationArray[10][mPrefObject.prefSelectedDeco];
                tmpTheme2 = themeArray[10][mPrefObject.prefSelectedTheme];
            }
        }

        // check if decoration is disabled
        if (!mPrefObject.prefUseDecoration) {
            // The blank drawable overrides the middle slot here, matching what the four digit
            // slots get further down when decoration is off.
            tmpDeco2 = R.drawable.blank;
        }
        // check if theme is disabled
        if (!mPrefObject.prefUseTheme) {
            // Same override for the theme layer of the middle slot.
            tmpTheme2 = R.drawable.blank;
        }


        // Slot 2 is set before the digits because its row was chosen in the mode branch above. The
        // digit slots follow once hour and minutes are split out.
        if (currentNum2Ressource != tmpRes2) {
            remoteViews.setImageViewResource(R.id.imageNum2, tmpRes2);
            currentNum2Ressource = tmpRes2;
        }
        if (currentDeco2Ressource != tmpDeco2) {
            remoteViews.setImageViewResource(R.id.imageDeco2, tmpDeco2);
            currentDeco2Ressource = tmpDeco2;
        }
        if (currentTheme2Ressource != tmpTheme2) {
            remoteViews.setImageViewResource(R.id.imageTheme2, tmpTheme2);
            currentTheme2Ressource = tmpTheme2;
        }


        // t[0] and t[1] are the hour and minute fields in both modes. t[2] exists only in am/pm
        // mode.
        String hour = t[0];
        String minutes = t[1];
        // split("") is read here as single characters. For hour "09", elements 0 and 1 are "0" and
        // "9", which give rows 0 and 9. A parsed digit is always 0–9, inside the 14 rows.
        int tmpRes0 = numColorArray[
                Integer.parseInt(hour.split("")[0].toString())][mPrefObject.prefSelectedColor];
        int tmpRes1 = numColorArray[
                Integer.parseInt(hour.split("")[1].toString())][mPrefObject.prefSelectedColor];

        int tmpRes3 = numColorArray[
                Integer.parseInt(minutes.split("")[0].toString())][mPrefObject.prefSelectedColor];
        int tmpRes4 = numColorArray[
                Integer.parseInt(minutes.split("")[1].toString())][mPrefObject.prefSelectedColor];


        if (currentNum0Ressource != tmpRes0) {
            remoteViews.setImageViewResource(R.id.imageNum0, tmpRes0);
            currentNum0Ressource = tmpRes0;
        }

        if (currentNum1Ressource != tmpRes1) {
            remoteViews.setImageViewResource(R.id.imageNum1, tmpRes1);
            currentNum1Ressource = tmpRes1;
        }

        if (currentNum3Ressource != tmpRes3) {
            remoteViews.setImageViewResource(R.id.imageNum3, tmpRes3);
            currentNum3Ressource = tmpRes3;
        }

        if (currentNum4Ressource != tmpRes4) {
            remoteViews.setImageViewResource(R.id.imageNum4, tmpRes4);
            currentNum4Ressource = tmpRes4;
        }


        int tmpDeco0 = 0;
        int tmpDeco1 = 0;
        int tmpDeco3 = 0;
        int tmpDeco4 = 0;
        // Decoration digits are resolved only when decoration is enabled. Otherwise each of the
        // four digit slots gets the blank drawable rather than keeping an earlier image.
        if (mPrefObject.prefUseDecoration) {
            tmpDeco0 = decorationArray[
                    Integer.parseInt(hour.split("")[0].toString())][mPrefObject.prefSelectedDeco];
            tmpDeco1 = decorationArray[
                    Integer.parseInt(hour.split("")[1].toString())][mPrefObject.prefSelectedDeco];

            tmpDeco3 = decorationArray[
                    Integer.parseInt(minutes.split("")[0].toString())][mPrefObject.prefSelectedDeco];
            tmpDeco4 = decorationArray[
                    Integer.parseInt(minutes.split("")[1].toString())][mPrefObject.prefSelectedDeco];
        } else {
            tmpDeco0 = R.drawable.blank;
            tmpDeco1 = R.drawable.blank;
            tmpDeco3 = R.drawable.blank;
            tmpDeco4 = R.drawable.blank;
        }


        if (currentDeco0Ressource != tmpDeco0) {
            remoteViews.setImageViewResource(R.id.imageDeco0, tmpDeco0);
            currentDeco0Ressource = tmpDeco0;
        }

        if (currentDeco1Ressource != tmpDeco1) {
            remoteViews.setImageViewResource(R.id.imageDeco1, tmpDeco1);
            currentDeco1Ressource = tmpDeco1;
        }

        if (currentDeco3Ressource != tmpDeco3) {
            remoteViews.setImageViewResource(R.id.imageDeco3, tmpDeco3);
            currentDeco3Ressource = tmpDeco3;
        }

        if (currentDeco4Ressource != tmpDeco4) {
            remoteViews.setImageViewResource(R.id.imageDeco4, tmpDeco4);
            currentDeco4Ressource = tmpDeco4;
        }


        int tmpTheme0 = 0;
        int tmpTheme1 = 0;
        int tmpTheme3 = 0;
        int tmpTheme4 = 0;
        // Theme layer, chosen the same way as decoration: by digit and selected theme column, or
        // blank when themes are off.
        if (mPrefObject.prefUseTheme) {
            tmpTheme0 = themeArray[
                    Integer.parseInt(hour.split("")[0].toString())][mPrefObject.prefSelectedTheme];
            tmpTheme1 = themeArray[
                    Integer.parseInt(hour.split("")[1].toString())][mPrefObject.prefSelectedTheme];

            tmpTheme3 = themeArray[
                    Integer.parseInt(minutes.split("")[0].toString())][mPrefObject.prefSelectedTheme];
            tmpTheme4 = themeArray[
                    Integer.parseInt(minutes.split("")[1].toString())][mPrefObject.prefSelectedTheme];
        } else {
            tmpTheme0 = R.drawable.blank;
            tmpTheme1 = R.drawable.blank;
            tmpTheme3 = R.drawable.blank;
            tmpTheme4 = R.drawable.blank;
        }

        if (currentTheme0Ressource != tmpTheme0) {
            remoteViews.setImageViewResource(R.id.imageTheme0, tmpTheme0);
            currentTheme0Ressource = tmpTheme0;
        }

        if (currentTheme1Ressource != tmpTheme1) {
            remoteViews.setImageViewResource(R.id.imageTheme1, tmpTheme1);
            currentTheme1Ressource = tmpTheme1;
        }

        if (currentTheme3Ressource != tmpTheme3) {
            remoteViews.setImageViewResource(R.id.imageTheme3, tmpTheme3);
            currentTheme3Ressource = tmpTheme3;
        }

        if (currentTheme4Ressource != tmpTheme4) {
            remoteViews.setImageViewResource(R.id.imageTheme4, tmpTheme4);
            currentTheme4Ressource = tmpTheme4;
        }

        int tmpHalo0 = 0;
        int tmpHalo1 = 0;
        int tmpHalo2 = 0;
        int tmpHalo3 = 0;
        int tmpHalo4 = 0;
        // Halo has no style column, so the digit picks the row directly. The middle slot always
        // uses row 10, even when am/pm markers are shown.
        if (mPrefObject.prefUseHalo) {
            tmpHalo0 = haloArray[
                    Integer.parseInt(hour.split("")[0].toString())];
            tmpHalo1 = haloArray[
                    Integer.parseInt(hour.split("")[1].toString())];
            tmpHalo2 = haloArray[
                    10];
            tmpHalo3 = haloArray[
                    Integer.parseInt(minutes.split("")[0].toString())];
            tmpHalo4 = haloArray[
                    Integer.parseInt(minutes.split("")[1].toString())];

        } else {
            tmpHalo0 = R.drawable.blank;
            tmpHalo1 = R.drawable.blank;
            tmpHalo2 = R.drawable.blank;
            tmpHalo3 = R.drawable.blank;
            tmpHalo4 = R.drawable.blank;
        }

        // Halo images are set on every build without the current-id comparison used for the other
        // layers.
        remoteViews.setImageViewResource(R.id.imageHalo0, tmpHalo0);
        remoteViews.setImageViewResource(R.id.imageHalo1, tmpHalo1);
        remoteViews.setImageViewResource(R.id.imageHalo2, tmpHalo2);
        remoteViews.setImageViewResource(R.id.imageHalo3, tmpHalo3);
        remoteViews.setImageViewResource(R.id.imageHalo4, tmpHalo4);

        // With prefHideZero, a leading hour digit of 0 (for example "09") sets all four layers of
        // slot 0 to GONE. Every branch sets slot 0's visibility explicitly, so each update states
        // it either way.
        if (mPrefObject.prefHideZero) {
            if (Integer.parseInt(hour.split("")[0].toString()) == 0) {
                remoteViews.setViewVisibility(R.id.imageDeco0, View.GONE);
                remoteViews.setViewVisibility(R.id.imageNum0, View.GONE);
                remoteViews.setViewVisibility(R.id.imageHalo0, View.GONE);
                remoteViews.setViewVisibility(R.id.imageTheme0, View.GONE);
            } else {
                remoteViews.setViewVisibility(R.id.imageDeco0, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.imageNum0, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.imageHalo0, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.imageTheme0, View.VISIBLE);
            }
        } else {
            remoteViews.setViewVisibility(R.id.imageDeco0, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.imageNum0, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.imageHalo0, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.imageTheme0, View.VISIBLE);
        }


        // Click handling is attached only to this time layout, after all images are set.
        attachIntentToView(remoteViews);

        return remoteViews;
    }

    /**
     * Decodes the row-4, colour-0 glyph and redraws it onto a new ARGB_8888 bitmap with
     * anti-aliasing, bitmap filtering and dithering off, so pixel edges are copied without
     * smoothing. createScaledBitmap is given the source's own width and height, so the size does
     * not change.
     */
    private Bitmap getBitmap() {
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), numColorArray[4][0]);
        bmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth(), bmp.getHeight(), false);
        Bitmap bitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(false);
        paint.setFilterBitmap(false);
        paint.setDither(false);
        canvas.drawBitmap(bmp, 0, 0, paint);
        return bitmap;
    }

    /**
     * Builds the eight-slot date layout from "yy-MM-dd". Day, month and year each fill two digit
     * slots, and slots 2 and 5 take row 13 as separators. prefUseDateUS orders them month, day,
     * year; otherwise the order is day, month, year. This layout has no theme layer, and every
     * image is set directly, without comparing against the slot fields.
     */
    private RemoteViews buildDateView() {

        // Zeroes the slot fields shared with buildTimeView. This method does not compare against
        // them.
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


        RemoteViews remoteViews =
                new RemoteViews(context.getPackageName(), R.layout.widget_date_layout);
        ClockPreferencesManager mPrefObject = new ClockPreferencesManager(context);


        // Only these three values change the container's gravity; any other value leaves the
        // layout's own setting. prefDateVAlign must be non-null, because equals is called on it.
        if (mPrefObject.prefDateVAlign.equals("center_vertical")) {
            remoteViews.setInt(R.id.llayout, "setGravity", Gravity.CENTER);
        } else if (mPrefObject.prefDateVAlign.equals("top")) {
            remoteViews.setInt(R.id.llayout, "setGravity", Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        } else if (mPrefObject.prefDateVAlign.equals("bottom")) {
            remoteViews.setInt(R.id.llayout, "setGravity", Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        }


        Date currentTime = new Date();
        // "yy-MM-dd" gives three two-digit fields with the year first, so t[0] is the year, t[1]
        // the month and t[2] the day.
        String[] t = sdfDate.format(currentTime).split("-");
        String year = t[0];
        String month = t[1];
        String day = t[2];

        // Digit ids are computed once, in day, month, year order. The branches below only change
        // which slot receives which id.
        int tmpRes0 = numColorArray[Integer.parseInt(day.split("")[0].toString())][mPrefObject.prefSelectedColor];
        int tmpRes1 = numColorArray[Integer.parseInt(day.split("")[1].toString())][mPrefObject.prefSelectedColor];
        // Both separator slots use row 13 in the selected colour.
        int tmpRes2 = numColorArray[13][mPrefObject.prefSelectedColor];

        int tmpRes3 = numColorArray[Integer.parseInt(month.split("")[0].toString())][mPrefObject.prefSelectedColor];
        int tmpRes4 = numColorArray[Integer.parseInt(month.split("")[1].toString())][mPrefObject.prefSelectedColor];
        int tmpRes5 = numColorArray[13][mPrefObject.prefSelectedColor];

        int tmpRes6 = numColorArray[Integer.parseInt(year.split("")[0].toString())][mPrefObject.prefSelectedColor];
        int tmpRes7 = numColorArray[Integer.parseInt(year.split("")[1].toString())][mPrefObject.prefSelectedColor];


        // In US order, imageNum0 and imageNum1 take the month digits (tmpRes3, tmpRes4) and
        // imageNum3 and imageNum4 take the day digits. The separators and the year keep their
        // slots.
        if (mPrefObject.prefUseDateUS) {
            // US
            remoteViews.setImageViewResource(R.id.imageNum0, tmpRes3);
            remoteViews.setImageViewResource(R.id.imageNum1, tmpRes4);
            remoteViews.setImageViewResource(R.id.imageNum2, tmpRes2);

            remoteViews.setImageViewResource(R.id.imageNum3, tmpRes0);
            remoteViews.setImageViewResource(R.id.imageNum4, tmpRes1);
            remoteViews.setImageViewResource(R.id.imageNum5, tmpRes5);

            remoteViews.setImageViewResource(R.id.imageNum6, tmpRes6);
            remoteViews.setImageViewResource(R.id.imageNum7, tmpRes7);

        } else {
            // Froggy Frenchy way
            remoteViews.setImageViewResource(R.id.imageNum0, tmpRes0);
            remoteViews.setImageViewResource(R.id.imageNum1, tmpRes1);
            remoteViews.setImageViewResource(R.id.imageNum2, tmpRes2);

            remoteViews.setImageViewResource(R.id.imageNum3, tmpRes3);
            remoteViews.setImageViewResource(R.id.imageNum4, tmpRes4);
            remoteViews.setImageViewResource(R.id.imageNum5, tmpRes5);

            remoteViews.setImageViewResource(R.id.imageNum6, tmpRes6);
            remoteViews.setImageViewResource(R.id.imageNum7, tmpRes7);
        }


        // Halo ids are computed even when halo is off; the branch below decides whether they are
        // applied or replaced by blank.
        int tmpHalo0 = haloArray[
                Integer.parseInt(day.split("")[0].toString())];
        int tmpHalo1 = haloArray[
                Integer.parseInt(day.split("")[1].toString())];
        int tmpHalo2 = haloArray[
                13];

        int tmpHalo3 = haloArray[
                Integer.parseInt(month.split("")[0].toString())];
        int tmpHalo4 = haloArray[
                Integer.parseInt(month.split("")[1].toString())];
        int tmpHalo5 = haloArray[
                13];

        int tmpHalo6 = haloArray[
                Integer.parseInt(year.split("")[0].toString())];
        int tmpHalo7 = haloArray[
                Integer.parseInt(year.split("")[1].toString())];

        if (mPrefObject.prefUseHalo) {

            // US
            if (mPrefObject.prefUseDateUS) {
                // Same month-first swap as for the number images, so each halo stays under its own
                // digit.
                remoteViews.setImageViewResource(R.id.imageHalo0, tmpHalo3);
                remoteViews.setImageViewResource(R.id.imageHalo1, tmpHalo4);
                remoteViews.setImageViewResource(R.id.imageHalo2, tmpHalo2);

                remoteViews.setImageViewResource(R.id.imageHalo3, tmpHalo0);
                remoteViews.setImageViewResource(R.id.imageHalo4, tmpHalo1);
                remoteViews.setImageViewResource(R.id.imageHalo5, tmpHalo5);

                remoteViews.setImageViewResource(R.id.imageHalo6, tmpHalo6);
                remoteViews.setImageViewResource(R.id.imageHalo7, tmpHalo7);

            } else {
                // Froggy Frenchy way
                remoteViews.setImageViewResource(R.id.imageHalo0, tmpHalo0);
                remoteViews.setImageViewResource(R.id.imageHalo1, tmpHalo1);
                remoteViews.setImageViewResource(R.id.imageHalo2, tmpHalo2);

                remoteViews.setImageViewResource(R.id.imageHalo3, tmpHalo3);
                remoteViews.setImageViewResource(R.id.imageHalo4, tmpHalo4);
                remoteViews.setImageViewResource(R.id.imageHalo5, tmpHalo5);

                remoteViews.setImageViewResource(R.id.imageHalo6, tmpHalo6);
                remoteViews.setImageViewResource(R.id.imageHalo7, tmpHalo7);
            }


        } else {
            // hide
            remoteViews.setImageViewResource(R.id.imageHalo0, R.drawable.blank);
            remoteViews.setImageViewResource(R.id.imageHalo1, R.drawable.blank);
            remoteViews.setImageViewResource(R.id.imageHalo2, R.drawable.blank);

            remoteViews.setImageViewResource(R.id.imageHalo3, R.drawable.blank);
            remoteViews.setImageViewResource(R.id.imageHalo4, R.drawable.blank);
            remoteViews.setImageViewResource(R.id.imageHalo5, R.drawable.blank);

            remoteViews.setImageViewResource(R.id.imageHalo6, R.drawable.blank);
            remoteViews.setImageViewResource(R.id.imageHalo7, R.drawable.blank);

        }


        // Decoration ids are looked up inline with the same digit-to-row mapping and the same US
        // reordering as the number slots. Row 13 is used for the two separators.
        if (mPrefObject.prefUseDecoration) {

            // US
            if (mPrefObject.prefUseDateUS) {
                remoteViews.setImageViewResource(R.id.imageDeco0, decorationArray[Integer.parseInt(month.split("")[0].toString())][mPrefObject.prefSelectedDeco]);
                remoteViews.setImageViewResource(R.id.imageDeco1, decorationArray[Integer.parseInt(month.split("")[1].toString())][mPrefObject.prefSelectedDeco]);
                remoteViews.setImageViewResource(R.id.imageDeco2, decorationArray[13][mPrefObject.prefSelectedDeco]);

                remoteViews.setImageViewResource(R.id.imageDeco3, decorationArray[Integer.parseInt(day.split("")[0].toString())][mPrefObject.prefSelectedDeco]);
                remoteViews.setImageViewResource(R.id.imageDeco4, decorationArray[Integer.parseInt(day.split("")[1].toString())][mPrefObject.prefSelectedDeco]);
                remoteViews.setImageViewResource(R.id.imageDeco5, decorationArray[13][mPrefObject.prefSelectedDeco]);

                remoteViews.setImageViewResource(R.id.imageDeco6, decorationArray[Integer.parseInt(year.split("")[0].toString())][mPrefObject.prefSelectedDeco]);
                remoteViews.setImageViewResource(R.id.imageDeco7, decorationArray[Integer.parseInt(year.split("")[1].toString())][mPrefObject.prefSelectedDeco]);
            } else {
                // Froggy Frenchy way
                remoteViews.setImageViewResource(R.id.imageDeco0, decorationArray[Integer.parseInt(day.split("")[0].toString())][mPrefObject.prefSelectedDeco]);
                remoteViews.setImageViewResource(R.id.imageDeco1, decorationArray[Integer.parseInt(day.split("")[1].toString())][mPrefObject.prefSelectedDeco]);
                remoteViews.setImageViewResource(R.id.imageDeco2, decorationArray[13][mPrefObject.prefSelectedDeco]);

                remoteViews.setImageViewResource(R.id.imageDeco3, decorationArray[Integer.parseInt(month.split("")[0].toString())][mPrefObject.prefSelectedDeco]);
                remoteViews.setImageViewResource(R.id.imageDeco4, decorationArray[Integer.parseInt(month.split("")[1].toString())][mPrefObject.prefSelectedDeco]);
                remoteViews.setImageViewResource(R.id.imageDeco5, decorationArray[13][mPrefObject.prefSelectedDeco]);

                remoteViews.setImageViewResource(R.id.imageDeco6, decorationArray[Integer.parseInt(year.split("")[0].toString())][mPrefObject.prefSelectedDeco]);
                remoteViews.setImageViewResource(R.id.imageDeco7, decorationArray[Integer.parseInt(year.split("")[1].toString())][mPrefObject.prefSelectedDeco]);

            }

        } else {
            // hide
            remoteViews.setImageViewResource(R.id.imageDeco0, R.drawable.blank);
            remoteViews.setImageViewResource(R.id.imageDeco1, R.drawable.blank);
            remoteViews.setImageViewResource(R.id.imageDeco2, R.drawable.blank);

            remoteViews.setImageViewResource(R.id.imageDeco3, R.drawable.blank);
            remoteViews.setImageViewResource(R.id.imageDeco4, R.drawable.blank);
            remoteViews.setImageViewResource(R.id.imageDeco5, R.drawable.blank);

            remoteViews.setImageViewResource(R.id.imageDeco6, R.drawable.blank);
            remoteViews.setImageViewResource(R.id.imageDeco7, R.drawable.blank);

        }


        return remoteViews;
    }


    /**
     * Makes taps on the time widget open an app. The package is read from default shared
     * preferences under PREF_PREFIX + "launchAppOnClick". This app is opened instead when that
     * value is "none" (also the default when unset) or when the named package has no launch
     * intent.
     */
    private void attachIntentToView(RemoteViews rmview) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(
                context);
        String launchAppOnClick = preferences.getString(
                ClockPreferencesManager.PREF_PREFIX + "launchAppOnClick", "none");

        PackageManager manager = context.getPackageManager();
        // getLaunchIntentForPackage returns null when the package has no launcher activity. Then,
        // as for "none", this app's own launch activity is opened.
        Intent launchIntent = null;
        if (!launchAppOnClick.equals("none")) {
            launchIntent = manager.getLaunchIntentForPackage(launchAppOnClick);
        }
        if (launchIntent == null) {
            launchIntent = manager.getLaunchIntentForPackage(context.getPackageName());
        }
        // FLAG_IMMUTABLE keeps the wrapped intent fixed once it is handed to the widget host.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                launchIntent, PendingIntent.FLAG_IMMUTABLE);
        // Only the decoration views of slots 0–4 are bound to the click.
        rmview.setOnClickPendingIntent(R.id.imageDeco0, pendingIntent);
        rmview.setOnClickPendingIntent(R.id.imageDeco1, pendingIntent);
        rmview.setOnClickPendingIntent(R.id.imageDeco2, pendingIntent);
        rmview.setOnClickPendingIntent(R.id.imageDeco3, pendingIntent);
        rmview.setOnClickPendingIntent(R.id.imageDeco4, pendingIntent);
    }

    /**
     * Resolves drawable ids by name into the four tables, using the names
     * "decoration<style>_num_<row>", "theme<style>_num_<row>", "halo_num_<row>" and
     * "th<colour>_num_<row>". getIdentifier returns 0 for a name with no drawable. Loop bounds
     * come from the array sizes, so the Constants counts and the drawable names must agree.
     */
    private void initRefId() {
        DisplayMetrics metrics = new DisplayMetrics();
        // A Resources over the app's assets with a default DisplayMetrics. It is used here only
        // for getIdentifier name lookups.
        Resources r = new Resources(context.getAssets(), metrics, null);


        // Decoration
        for (int i = 0; i < decorationArray[0].length; i++) {
            // The outer loop runs over style column i and the inner loop over row j. For example,
            // i=1 and j=10 look up "decoration1_num_10" and store it at decorationArray[10][1].
            for (int j = 0; j < decorationArray.length; j++) {
                decorationArray[j][i] = r.getIdentifier("decoration" + i + "_num_" + j, "drawable", context.getPackageName());
            }
        }

        // Theme
        for (int i = 0; i < themeArray[0].length; i++) {
            for (int j = 0; j < themeArray.length; j++) {
                themeArray[j][i] = r.getIdentifier("theme" + i + "_num_" + j, "drawable", context.getPackageName());
            }
        }

        // Halo
        for (int i = 0; i < haloArray.length; i++) {
            // One name per row, without a style index, for example row 13 looks up "halo_num_13".
            haloArray[i] = r.getIdentifier("halo_num_" + i, "drawable", context.getPackageName());
        }

        // Colors
        for (int i = 0; i < numColorArray[0].length; i++) {
            // The colour tables use the "th" prefix. For example, colour 0 and row 4 look up
            // "th0_num_4", the id that getBitmap decodes.
            for (int j = 0; j < numColorArray.length; j++) {
                numColorArray[j][i] = r.getIdentifier("th" + i + "_num_" + j, "drawable", context.getPackageName());
            }
        }

    }

}
