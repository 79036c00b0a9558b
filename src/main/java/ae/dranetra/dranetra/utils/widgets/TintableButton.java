/*
 * An ImageView that darkens while pressed and, on release, calls its registered AppInterface with
 * 1. Press state lives in mIsSelected: an ACTION_DOWN sets it and applies the tint, and a later
 * ACTION_UP or ACTION_CANCEL clears both.
 */
package ae.dranetra.dranetra.utils.widgets;

import ae.dranetra.dranetra.handlers.AppInterface;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

public class TintableButton extends ImageView {

    /**
     * Guards the transitions: a second down while pressed is not re-tinted, and an up with no
     * press fires no callback.
     */
    private boolean mIsSelected;
    /**
     * Optional; while null, a release only clears the tint.
     */
    private AppInterface mAppInterface;

    public TintableButton(Context context) {
        super(context);
        init();
    }


    public TintableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TintableButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mIsSelected = false;
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d("onTouch", "onTouch  event.getAction() "+event.getAction()  );
        if (event.getAction() == MotionEvent.ACTION_DOWN && !mIsSelected) {
            Log.d("onTouch", "onTouch MotionEvent.ACTION_DOWN && !mIsSelected "+mIsSelected  );

            // Darken the image while pressed
            setColorFilter(0x99000000);
            mIsSelected = true;
            // Consuming the down keeps later events of this gesture coming here, and ImageView's
            // own handling never sees it.
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP && mIsSelected) {
            Log.d("onTouch", "onTouch  MotionEvent.ACTION_UP && mIsSelected "+mIsSelected  );

            // Fires on any ACTION_UP after a press, even when the finger has moved outside the
            // view.
            if(mAppInterface != null){
                mAppInterface.onCallback(1);
            }

            setColorFilter(0x00000000);
            mIsSelected = false;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL && mIsSelected) {
            // A gesture that a scrolling parent takes over ends here: the tint goes, with no callback
            setColorFilter(0x00000000);
            mIsSelected = false;
        }
        // Up, cancel and unmatched events still reach ImageView, and its result is returned.
        return super.onTouchEvent(event);
    }

    /**
     * Replaces any earlier listener; passing null stops callbacks.
     */
    public void setClickListener(AppInterface aAppInterface) {
        mAppInterface = aAppInterface;
    }
}
