/*
 * onTextChanged adds or removes the clear icon after every edit, and onTouchEvent empties the text
 * on a release inside the right padding, where that icon is drawn.
 */
package cn.aldenix.nsfwptapp.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText that shows a clear icon at its right end while it holds text; a tap on the icon empties it.
 */
public class ClearEditText extends EditText {
    private Drawable clearIcon;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearIcon = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // A square the size of the text, so the icon fits one line.
        clearIcon.setBounds(0, 0, (int) getTextSize(), (int) getTextSize());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Also runs for setText(""), so clearing removes the icon.
        setCompoundDrawables(null, null, text.length() > 0 ? clearIcon : null, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getTotalPaddingRight includes the right drawable's width, so a release over the icon
        // clears the text; super still gets the event.
        if (event.getAction() == MotionEvent.ACTION_UP && length() > 0 && event.getX() >= getWidth() - getTotalPaddingRight()) {
            setText("");
        }
        return super.onTouchEvent(event);
    }
}
