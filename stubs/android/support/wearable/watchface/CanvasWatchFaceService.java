// Stand-in for the Wear support library's CanvasWatchFaceService and the watch-face host around
// it: no watch runs here. The service creates its engine when it is created; a run then reports
// visibility and ambient mode, delivers ticks and draws frames into a bitmap through onDraw.
package android.support.wearable.watchface;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.SurfaceHolder;

public abstract class CanvasWatchFaceService extends Service {
    private Engine mEngine;

    public abstract Engine onCreateEngine();

    @Override
    public void onCreate() {
        super.onCreate();
        mEngine = onCreateEngine();
        mEngine.onCreate(null);
    }

    @Override
    public void onDestroy() {
        mEngine.onDestroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** The host's handle on the engine that this service made. */
    public Engine getEngine() {
        return mEngine;
    }

    public class Engine {
        private boolean mVisible;
        private boolean mAmbient;
        private Bitmap mFrame;
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        public void onCreate(SurfaceHolder holder) {
        }

        public void onDestroy() {
        }

        public void setWatchFaceStyle(WatchFaceStyle style) {
        }

        public void onPropertiesChanged(Bundle properties) {
        }

        public void onTimeTick() {
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
        }

        public void onVisibilityChanged(boolean visible) {
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }

        public boolean isVisible() {
            return mVisible;
        }

        public boolean isInAmbientMode() {
            return mAmbient;
        }

        /** Asks for a new frame: the last frame's bitmap is drawn again on the main looper. */
        public void invalidate() {
            mHandler.post(new Runnable() {
                public void run() {
                    if (mFrame != null) {
                        draw(mFrame);
                    }
                }
            });
        }

        // The host's calls.

        public void setVisible(boolean visible) {
            mVisible = visible;
            onVisibilityChanged(visible);
        }

        public void setAmbientMode(boolean ambient) {
            mAmbient = ambient;
            onAmbientModeChanged(ambient);
        }

        public void timeTick() {
            onTimeTick();
        }

        /** Draws one frame into the given bitmap, which later invalidations draw into again. */
        public Bitmap draw(Bitmap frame) {
            mFrame = frame;
            frame.eraseColor(0);
            onDraw(new Canvas(frame), new Rect(0, 0, frame.getWidth(), frame.getHeight()));
            return frame;
        }
    }
}
