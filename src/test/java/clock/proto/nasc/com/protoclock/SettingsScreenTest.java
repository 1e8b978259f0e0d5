/*
 * Drives the settings activity through Robolectric as a user would. Each test checks two things:
 * that a control's value is saved, read back through a fresh ClockPreferencesManager, and that the
 * preview is redrawn. The preview is observed through the drawable resource names that Host.image
 * reports. Every test starts the screen through Host.launch, which idles the main looper so posted
 * work has run before the assertions. Dialog tests find their dialog through ShadowDialog's latest
 * dialog, so each check must follow the click that opened it.
 */
package clock.proto.nasc.com.protoclock;

import static clock.proto.nasc.com.protoclock.Host.app;
import static clock.proto.nasc.com.protoclock.Host.idle;
import static clock.proto.nasc.com.protoclock.Host.image;
import static clock.proto.nasc.com.protoclock.Host.launch;
import static clock.proto.nasc.com.protoclock.Host.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import clock.proto.nasc.com.protoclock.colorpicker.ColorPicker;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import lib.nasc.com.nasclib.ClockPreferencesManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    /**
     * The colour index and halo flag are saved before the launch, so the screen has to open on
     * these stored values and not on its defaults.
     */
    @Test
    public void opensOnStoredSettingsAndShowsAboutOncePerVersion() {
        ClockPreferencesManager stored = prefs();
        stored.prefSelectedColor = 5;
        stored.prefUseHalo = true;
        stored.savePreferences();

        WidgetLauncher activity = launch();

        assertTrue(((CheckBox) activity.findViewById(R.id.checkHalo)).isChecked());
        String[] shown = new String[5];
        int[] nums = { R.id.imageNum0, R.id.imageNum1, R.id.imageNum2, R.id.imageNum3, R.id.imageNum4 };
        for (int i = 0; i < 5; i++) {
            shown[i] = image(activity.getWindow().getDecorView(), nums[i]);
        }
        // Each expected name carries the stored colour index 5 in its th5_ prefix.
        assertEquals("th5_num_0 th5_num_1 th5_num_10 th5_num_5 th5_num_9", String.join(" ", shown));
        assertEquals("halo_num_10", image(activity.getWindow().getDecorView(), R.id.imageHalo2));
        assertEquals("blank", image(activity.getWindow().getDecorView(), R.id.imageDeco0));

        LinearLayout strip = (LinearLayout) activity.findViewById(R.id.colorSelectLayout);
        // The strip holds 52 swatches. The selection is shown by alpha: only the stored index 5 is
        // fully opaque, and every other swatch stays at half alpha.
        assertEquals(52, strip.getChildCount());
        for (int i = 0; i < 52; i++) {
            assertEquals(i == 5 ? 1f : 0.5f, strip.getChildAt(i).findViewById(R.id.BackgroundImageView).getAlpha(), 0f);
        }

        // The About dialog opens on the first launch. After it is dismissed, a second launch must
        // open no new dialog, so the latest dialog is still the same object.
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about instanceof AboutMessageDialog && about.isShowing());
        about.dismiss();
        launch();
        assertEquals(about, ShadowDialog.getLatestDialog());
    }

    @Test
    public void swatchTapSavesRedrawsAndMovesTheHighlight() {
        WidgetLauncher activity = launch();
        LinearLayout strip = (LinearLayout) activity.findViewById(R.id.colorSelectLayout);

        strip.getChildAt(7).performClick();

        assertEquals(7, prefs().prefSelectedColor);
        assertEquals("th7_num_5", image(activity.getWindow().getDecorView(), R.id.imageNum3));
        assertEquals(1f, strip.getChildAt(7).findViewById(R.id.BackgroundImageView).getAlpha(), 0f);
        assertEquals(0.5f, strip.getChildAt(2).findViewById(R.id.BackgroundImageView).getAlpha(), 0f);
    }

    @Test
    public void optionBoxesSaveAndRedraw() {
        WidgetLauncher activity = launch();
        View root = activity.getWindow().getDecorView();
        CheckBox amPm = (CheckBox) activity.findViewById(R.id.checkDisplayAmPM);
        assertFalse(amPm.isEnabled());

        activity.findViewById(R.id.checkHour).performClick();
        assertTrue(amPm.isEnabled());
        assertTrue(prefs().prefUseAmPm);
        assertEquals("th2_num_11", image(root, R.id.imageNum2));
        amPm.performClick();
        assertFalse(prefs().prefShowAmPm);
        assertEquals("th2_num_10", image(root, R.id.imageNum2));

        // Six boxes are ticked in a row. A single fresh read of the preferences then checks all
        // six flags, and each overlay layer's first images are checked along with the pixelated
        // background and the lens shading layer.
        activity.findViewById(R.id.checkDateFormat).performClick();
        activity.findViewById(R.id.checkHalo).performClick();
        activity.findViewById(R.id.checkDecoration).performClick();
        activity.findViewById(R.id.checkTheme).performClick();
        activity.findViewById(R.id.checkPixelatedBackground).performClick();
        activity.findViewById(R.id.checkLensShadingBackground).performClick();
        ClockPreferencesManager saved = prefs();
        assertTrue(saved.prefUseDateUS && saved.prefUseHalo && saved.prefUseDecoration && saved.prefUseTheme
                && saved.prefPixelatedBackground && saved.prefLensShadingBackground);
        assertEquals("halo_num_1", image(root, R.id.imageHalo1));
        assertEquals("decoration0_num_10", image(root, R.id.imageDeco2));
        assertEquals("theme0_num_9", image(root, R.id.imageTheme4));
        assertEquals("background_pixel", image(root, R.id.numBackground));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.background_lens_shading).getVisibility());

        // Hide zero removes the leading slot of all four layers: digits, halo, decoration and
        // theme. Ticking it again brings the digit slot back.
        activity.findViewById(R.id.checkHideZero).performClick();
        assertTrue(prefs().prefHideZero);
        for (int id : new int[] { R.id.imageNum0, R.id.imageHalo0, R.id.imageDeco0, R.id.imageTheme0 }) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        activity.findViewById(R.id.checkHideZero).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageNum0).getVisibility());
    }

    @Test
    public void listsSaveAndRedraw() {
        WidgetLauncher activity = launch();
        View root = activity.getWindow().getDecorView();
        activity.findViewById(R.id.checkPixelatedBackground).performClick();
        activity.findViewById(R.id.checkDecoration).performClick();
        activity.findViewById(R.id.checkTheme).performClick();
        Spinner deco = (Spinner) activity.findViewById(R.id.spinnerDecoration);
        Spinner theme = (Spinner) activity.findViewById(R.id.spinnerTheme);
        Spinner background = (Spinner) activity.findViewById(R.id.spinnerBackground);
        Spinner align = (Spinner) activity.findViewById(R.id.spinnerAlign);
        // These counts fix the list sizes: 12 decorations, 5 themes, 14 backgrounds and 3
        // alignments. Each test below picks the last or a middle item.
        assertEquals(12, deco.getCount());
        assertEquals(5, theme.getCount());
        assertEquals(14, background.getCount());
        assertEquals(3, align.getCount());

        // Spinner selection callbacks arrive through the main looper, so idle is needed before any
        // saved value can be read.
        deco.setSelection(11);
        theme.setSelection(4);
        background.setSelection(13);
        align.setSelection(1);
        idle();

        ClockPreferencesManager saved = prefs();
        assertEquals(11, saved.prefSelectedDeco);
        assertEquals(4, saved.prefSelectedTheme);
        assertEquals(13, saved.prefSelectedBackground);
        // The alignment is stored as a name and not as an index: item 1 becomes "top" and item 2
        // becomes "bottom".
        assertEquals("top", saved.prefDateVAlign);
        assertEquals("decoration11_num_0", image(root, R.id.imageDeco0));
        assertEquals("theme4_num_0", image(root, R.id.imageTheme0));
        // Background index 13 is drawn with the background_wave_1 drawable.
        assertEquals("background_wave_1", image(root, R.id.numBackground));
        align.setSelection(2);
        idle();
        assertEquals("bottom", prefs().prefDateVAlign);
    }

    @Test
    public void layoutRadioGroupSavesTheLayoutType() {
        WidgetLauncher activity = launch();
        activity.findViewById(R.id.radio_layout_square).performClick();
        assertEquals(ClockPreferencesManager.LAYOUT_SQUARE, prefs().prefLayoutType);
        activity.findViewById(R.id.radio_layout_inline).performClick();
        assertEquals(ClockPreferencesManager.LAYOUT_INLINE, prefs().prefLayoutType);
    }

    @Test
    public void backgroundPickerSavesOnOkAndNotOnCancel() {
        WidgetLauncher activity = launch();
        int before = prefs().prefBackgroundColor;

        AlertDialog dialog = touchPicker(activity, 0.6f);
        int chosen = ((ColorPicker) dialog.findViewById(R.id.picker)).getColor();
        // The touched colour must differ from the stored one; otherwise the equality checks below
        // would pass even if nothing had been saved.
        assertNotEquals(before, chosen);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(chosen, prefs().prefBackgroundColor);
        // One saved colour has to reach two places: the preview's background and the drawable of
        // the picker button.
        assertEquals(chosen, ((ColorDrawable) activity.findViewById(R.id.ClockConfigPreview).getBackground()).getColor());
        assertEquals(chosen, ((ColorDrawable) ((android.widget.ImageView) activity.findViewById(R.id.background_picker)).getDrawable()).getColor());

        dialog = touchPicker(activity, 0.1f);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(chosen, prefs().prefBackgroundColor);
    }

    /**
     * Opens the picker from its button and touches the colour field at a fraction of the width and
     * 30% of the height. The dialog is returned still open.
     */
    private static AlertDialog touchPicker(WidgetLauncher activity, float where) {
        activity.findViewById(R.id.background_picker).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPicker picker = (ColorPicker) dialog.findViewById(R.id.picker);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN is enough, because ColorPicker takes a colour from any touch inside
        // the field. For example, with where 0.6 the y fraction is 0.3 / 0.8 = 0.375. That gives
        // hue 216°, saturation min(1, 0.75) = 0.75 and value min(1, 1.25) = 1.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                picker.getWidth() * where, picker.getHeight() * 0.3f, 0));
        return dialog;
    }

    @Test
    public void launchedAppIsPickedFromTheSortedListAndShownAfterRestart() throws Exception {
        installApp("org.example.beta", "beta");
        installApp("org.example.alpha", "Alpha");
        WidgetLauncher activity = launch();
        Button button = (Button) activity.findViewById(R.id.buttonApps);
        assertEquals("None", button.getText().toString());

        ListOfAppsDialog dialog = openApps(activity);
        ListView list = (ListView) dialog.findViewById(R.id.appsList);
        assertEquals("Alpha", list.getItemAtPosition(0));
        assertEquals("beta", list.getItemAtPosition(1));
        assertEquals("Pixel Art Clock", list.getItemAtPosition(2));
        // Picks position 1 ("beta"). Its package name must be stored under
        // prefv3_launchAppOnClick, announced in a toast, shown on the button and still shown after
        // a relaunch.
        list.performItemClick(null, 1, 1);
        idle();

        assertEquals("org.example.beta", PreferenceManager.getDefaultSharedPreferences(app())
                .getString("prefv3_launchAppOnClick", null));
        assertEquals("beta selected.", ShadowToast.getTextOfLatestToast());
        assertEquals("beta", button.getText().toString());
        assertEquals("beta", ((Button) launch().findViewById(R.id.buttonApps)).getText().toString());

        // Close must leave the choice as it was. None stores the literal "none" and resets the
        // button label.
        openApps(activity).findViewById(R.id.AppsCloseBtn).performClick();
        idle();
        assertEquals("beta", button.getText().toString());

        openApps(activity).findViewById(R.id.AppsNoneBtn).performClick();
        idle();
        assertEquals("none", PreferenceManager.getDefaultSharedPreferences(app())
                .getString("prefv3_launchAppOnClick", null));
        assertEquals("None", button.getText().toString());
    }

    /**
     * Registers a package with a plain label and one activity that answers MAIN with the LAUNCHER
     * category, so a query for launcher activities finds it.
     */
    static void installApp(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager packageManager = shadowOf(app().getPackageManager());
        packageManager.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packageManager.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(main, filter);
    }

    /**
     * Host.await keeps running the main looper, for at most 500 rounds of 10 ms, until the apps
     * dialog is the latest dialog and is showing.
     */
    private static ListOfAppsDialog openApps(WidgetLauncher activity) throws InterruptedException {
        activity.findViewById(R.id.buttonApps).performClick();
        assertTrue(Host.await(() -> ShadowDialog.getLatestDialog() instanceof ListOfAppsDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        return (ListOfAppsDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void removeAdsBeforeBillingIsReadyToastsAndUnpaidShowsAds() {
        WidgetLauncher activity = Robolectric.buildActivity(WidgetLauncher.class).create().get();
        activity.findViewById(R.id.button_buy).performClick();
        assertEquals("Billing not initialized.", ShadowToast.getTextOfLatestToast());

        // After idling, an unpaid state shows the ad row with an AdView as its first child, the
        // Buy button and the Buy menu item.
        idle();
        LinearLayout ads = (LinearLayout) activity.findViewById(R.id.adsLayout);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertTrue(ads.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_buy).getVisibility());
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.item_menu_buy).isVisible());

        // The toast log is cleared so the null check proves that the menu's Buy item shows no
        // toast. The latest dialog is then dismissed, so a showing dialog after About must be a
        // new one.
        ShadowToast.reset();
        activity.onOptionsItemSelected(menu.findItem(R.id.item_menu_buy));
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().dismiss();
        activity.onOptionsItemSelected(menu.findItem(R.id.item_menu_about));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AboutMessageDialog && ShadowDialog.getLatestDialog().isShowing());
    }
}
