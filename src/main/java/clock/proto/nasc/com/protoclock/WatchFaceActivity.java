/*
 * Turns display-state changes into three screen hooks for a full-screen clock activity. onCreate
 * registers the activity as a display listener. onDisplayChanged reads the default display's
 * current state and calls the matching hook. onDestroy unregisters the listener again. Subclasses
 * must supply the dim and awake hooks, while the off hook does nothing unless it is overridden.
 */
package clock.proto.nasc.com.protoclock;

import android.app.Activity;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.view.Display;

/**
 * Activity that follows the default display's state: onScreenDim when it dozes, onScreenAwake
 * when it is on and onScreenOff when it is off.
 */
public abstract class WatchFaceActivity extends Activity implements DisplayManager.DisplayListener
{
    private DisplayManager mDisplayManager;

    public abstract void onScreenDim();

    public abstract void onScreenAwake();

    public void onScreenOff()
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mDisplayManager = (DisplayManager) getSystemService(DISPLAY_SERVICE);
        // A null handler makes the manager deliver callbacks on the calling thread's looper, here
        // the main thread, so every hook runs on the UI thread.
        mDisplayManager.registerDisplayListener(this, null);
    }

    @Override
    protected void onDestroy()
    {
        // Unregistering before super.onDestroy stops the manager from calling hooks on an activity
        // that is being torn down.
        mDisplayManager.unregisterDisplayListener(this);
        super.onDestroy();
    }

    @Override
    public void onDisplayChanged(int displayId)
    {
        // Changes to any other display, for example a secondary or virtual one, are ignored.
        if (displayId != Display.DEFAULT_DISPLAY) {
            return;
        }
        // Both doze states count as dim. States with no case here call no hook.
        switch (mDisplayManager.getDisplay(displayId).getState()) {
            case Display.STATE_DOZE:
            case Display.STATE_DOZE_SUSPEND:
                onScreenDim();
                break;
            case Display.STATE_ON:
                onScreenAwake();
                break;
            case Display.STATE_OFF:
                onScreenOff();
                break;
        }
    }

    @Override
    public void onDisplayAdded(int displayId)
    {
    }

    @Override
    public void onDisplayRemoved(int displayId)
    {
    }
}
