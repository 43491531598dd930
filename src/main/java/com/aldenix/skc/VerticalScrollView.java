/*
 * A ScrollView that never intercepts touch events from its children, yet still feeds down and
 * cancel events into its own scroll handling and consumes every event that reaches its own
 * onTouchEvent.
 */
package com.aldenix.skc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

    public class VerticalScrollView extends ScrollView {

        public VerticalScrollView(Context context) {
            super(context);
        }

        public VerticalScrollView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public VerticalScrollView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // ACTION_DOWN and ACTION_CANCEL are passed to the scroll view's onTouchEvent so it
            // sees the start and abort of each gesture. Up and move return false at once, and
            // every path ends in false, so children keep the gesture.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                    return false;

                case MotionEvent.ACTION_DOWN:
                    // Let the parent know we don't handle this event...
                    super.onTouchEvent(ev);
                    break;

                case MotionEvent.ACTION_MOVE:
                    return false;

                case MotionEvent.ACTION_CANCEL:
                    super.onTouchEvent(ev);
                    break;

                default:
                    break;
            }

            return false;
        }

        // Let the parent handle the touch event...
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            super.onTouchEvent(ev);
            // Returning true claims the event whatever super returned, so no ancestor's
            // onTouchEvent receives it.
            return true;
        }
    }
