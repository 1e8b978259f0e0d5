/*
 * Loads a pixel font from the app's assets at startup and, only when that load works, lets a
 * layout inflater route view creation here so each TextView it builds gets that font. onCreate
 * fills the shared static PIXEL_FONT before setLayoutFactory checks it.
 */
package clock.proto.nasc.com.protoclock;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class ClockApplication extends Application implements LayoutInflater.Factory{

    private static final String TAG = "ClockApplication";

    public static final String PIXEL_TAG = "pixel";

    /**
     * Static so any code can read it without the Application; stays null if the asset fails to
     * load.
     */
    public static Typeface PIXEL_FONT = null;

    @Override
    public void onCreate(){
        super.onCreate();

        initCustomFont();
    }

    private void initCustomFont(){
        try{
            // A missing or unreadable asset throws a RuntimeException, which is logged so startup
            // goes on without the font.
            PIXEL_FONT = Typeface.createFromAsset(getAssets(), "fonts/04B_03_.TTF");
        }catch(RuntimeException e){
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public void setLayoutFactory(LayoutInflater layoutInflater){
        // With no font, no factory is set and inflation runs as normal.
        if(getPixelFont() != null){
            layoutInflater.setFactory(this);
        }
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View view = null;
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Plain names such as "TextView" are looked up in android.widget and full names as
            // they are. A class not found there returns null, and the inflater creates it.
            view = inflater.createView(name, name.indexOf('.') == -1 ? "android.widget." : null, attrs);

            // Subclasses such as Button match too.
            if(view instanceof TextView){
                applyCustomFont((TextView) view);
            }
        } catch (InflateException e) {
            // Returning null after a failure lets the inflater create the view itself.
            Log.d(TAG, e.getMessage());
        } catch (ClassNotFoundException e) {
            Log.d(TAG, e.getMessage());
        }
        return view;
    }

    private void applyCustomFont(TextView view) {
        if (view != null) {
            // Both branches set the same font, so the tag does not change the result.
            if (PIXEL_TAG.equals(view.getTag())) {
                view.setTypeface(getPixelFont());
            } else {
                view.setTypeface(getPixelFont());
            }
        }
    }

    public Typeface getPixelFont() { return PIXEL_FONT; }

}
