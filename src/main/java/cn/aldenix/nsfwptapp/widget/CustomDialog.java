package cn.aldenix.nsfwptapp.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.aldenix.nsfwptapp.util.DensityUtil;

/**
 * A list of options to pick one from. Each option is a TextView whose view id is its index, so the
 * listener can tell which one was tapped; a tap closes the dialog.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Activity activity, String[] options, final View.OnClickListener listener) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);

        int padding = DensityUtil.dpToPx(activity, 14);
        for (int i = 0; i < options.length; i++) {
            TextView item = new TextView(activity);
            item.setId(i);
            item.setText(options[i]);
            item.setTextSize(16);
            item.setTextColor(Color.parseColor("#333333"));
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
            layout.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        setContentView(layout);
    }
}
