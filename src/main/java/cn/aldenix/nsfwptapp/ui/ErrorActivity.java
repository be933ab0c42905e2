/*
 * Shows a message passed as an intent extra, such as crash text, with a button that opens
 * MainActivity and closes this screen. show starts it from any context: FLAG_ACTIVITY_NEW_TASK
 * lets a context that is not an activity start it, and FLAG_ACTIVITY_CLEAR_TOP drops activities
 * above an existing instance. A null message starts nothing.
 */
package cn.aldenix.nsfwptapp.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.aldenix.nsfwptapp.R;

public class ErrorActivity extends BaseActivity {
    @BindView(R.id.tv_crash_info)
    TextView mTextCrashInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);
        // Binding has to come before showCrashInfo, which writes to mTextCrashInfo.
        ButterKnife.bind(this);
        showCrashInfo();
    }

    public static void show(Context context,String message){
        if(message == null){
            return;
        }
        Intent intent = new Intent(context,ErrorActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("message", message);
        context.startActivity(intent);
    }

    /**
     * 显示错误信息
     */
    protected void showCrashInfo(){
        Intent intent = getIntent();
        // Appends a fixed line below the message; a missing extra shows as the text null.
        mTextCrashInfo.setText(intent.getStringExtra("message") + "\n报错请呼叫我");
    }
    @OnClick(R.id.btn_restart)
    public void onClick(View view) {
       if(view.getId() == R.id.btn_restart){
            Intent intent = new Intent(this, MainActivity.class);
            this.startActivity(intent);
            finish();
       }
    }
}
