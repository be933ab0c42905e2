package cn.aldenix.nsfwptapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.aldenix.nsfwptapp.R;

/** The guide of the first start; its button opens the main screen (with "isAbout" it only closes). */
public class GuidePageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_page);
        setSwipeBackEnable(false);
        findViewById(R.id.btn_experience).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!getIntent().hasExtra("isAbout")) {
                    startActivity(new Intent(GuidePageActivity.this, MainActivity.class));
                }
                finish();
            }
        });
    }
}
