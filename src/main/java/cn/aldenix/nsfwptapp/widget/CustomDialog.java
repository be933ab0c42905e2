package cn.aldenix.nsfwptapp.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A list of options to pick one from. Each option's view id is its index; a tap closes the dialog
 * and passes the option's view to the listener.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Activity activity, String[] options, final View.OnClickListener listener) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        for (int i = 0; i < options.length; i++) {
            TextView item = new TextView(activity);
            item.setId(i);
            item.setText(options[i]);
            item.setTextSize(16);
            item.setGravity(Gravity.CENTER);
            item.setPadding(60, 30, 60, 30);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    listener.onClick(v);
                }
            });
            layout.addView(item);
        }
        setContentView(layout);
    }
}
