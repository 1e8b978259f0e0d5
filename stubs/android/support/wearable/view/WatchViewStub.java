// Stand-in for the Wear support library's WatchViewStub: when it is first measured it inflates
// the round layout for round window insets, else the rect one, then calls its listener.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.WindowInsets;
import android.widget.FrameLayout;

public class WatchViewStub extends FrameLayout {
    private int mRectLayout;
    private int mRoundLayout;
    private boolean mInflated;
    private OnLayoutInflatedListener mListener;

    public interface OnLayoutInflatedListener {
        void onLayoutInflated(WatchViewStub stub);
    }

    /**
     * This stub reads no rectLayout or roundLayout attribute from attrs, unlike the Wear library's
     * WatchViewStub; here the layouts come only from the setters.
     */
    public WatchViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRectLayout(int layout) {
        mRectLayout = layout;
    }

    public void setRoundLayout(int layout) {
        mRoundLayout = layout;
    }

    public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!mInflated) {
            mInflated = true;
            WindowInsets insets = getRootWindowInsets();
            boolean round = insets != null && insets.isRound();
            LayoutInflater.from(getContext()).inflate(round ? mRoundLayout : mRectLayout, this, true);
            if (mListener != null) {
                mListener.onLayoutInflated(this);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
