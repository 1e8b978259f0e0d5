// Stand-in for the Wear support library's WatchFaceStyle: it only holds what the face asks for,
// since no watch system UI runs here.
package android.support.wearable.watchface;

import android.app.Service;

public class WatchFaceStyle {
    public static final int PEEK_MODE_SHORT = 1;
    public static final int BACKGROUND_VISIBILITY_INTERRUPTIVE = 0;
    public static final int PEEK_OPACITY_MODE_TRANSLUCENT = 1;

    public int cardPeekMode;
    public int backgroundVisibility;
    public int peekOpacityMode;
    public boolean showSystemUiTime;
    public int statusBarGravity;

    public static class Builder {
        private final WatchFaceStyle mStyle = new WatchFaceStyle();

        public Builder(Service service) {
        }

        public Builder setCardPeekMode(int mode) {
            mStyle.cardPeekMode = mode;
            return this;
        }

        public Builder setBackgroundVisibility(int visibility) {
            mStyle.backgroundVisibility = visibility;
            return this;
        }

        public Builder setPeekOpacityMode(int mode) {
            mStyle.peekOpacityMode = mode;
            return this;
        }

        public Builder setShowSystemUiTime(boolean show) {
            mStyle.showSystemUiTime = show;
            return this;
        }

        public Builder setStatusBarGravity(int gravity) {
            mStyle.statusBarGravity = gravity;
            return this;
        }

        public WatchFaceStyle build() {
            return mStyle;
        }
    }
}
