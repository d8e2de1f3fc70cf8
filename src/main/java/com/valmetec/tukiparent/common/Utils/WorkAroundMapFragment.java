/*
 * Puts a transparent overlay over the map view and reports each press and release on it to a
 * single listener before the touch goes on to the map. onCreateView adds the overlay as the last
 * child of the map's view, so it is the first child offered each touch. The overlay is an inner
 * class, so it reads mListener from its fragment. setListener must have run before the first touch
 * reaches the overlay, because dispatchTouchEvent calls the listener directly.
 */
package com.valmetec.tukiparent.common.Utils;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

public class WorkAroundMapFragment extends SupportMapFragment {

    private OnTouchListener mListener;

    public WorkAroundMapFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup parent,
                             Bundle savedInstanceState) {
        // The cast below assumes the superclass view is a ViewGroup that can take the overlay as a
        // child.
        View layout = super.onCreateView(inflater, parent, savedInstanceState);
        TouchableWrapper frameLayout =
                new TouchableWrapper(getActivity());

        // A transparent background keeps the map visible under the overlay.
        frameLayout.setBackgroundColor(
                getResources().getColor(android.R.color.transparent));
        ((ViewGroup) layout).addView(frameLayout,
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    public void setListener(OnTouchListener listener) {
        mListener = listener;
    }

    public interface OnTouchListener {
        public abstract void onTouch();
    }

    public class TouchableWrapper extends FrameLayout {
        public TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // Only ACTION_DOWN and ACTION_UP notify the listener. Moves and other actions pass
            // through without a callback.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mListener.onTouch();
                    break;

                case MotionEvent.ACTION_UP:
                    mListener.onTouch();
                    break;
            }
            // Passing the event on to FrameLayout keeps the touch flowing to the map, since the
            // overlay has no children or click handling of its own.
            return super.dispatchTouchEvent(ev);
        }
    }
}
