package com.draritro.appshortcutscreator;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The intro screen, shown on the first launch and from Help. Leaving it marks the intro as seen.
 */
public class introActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        findViewById(R.id.btnIntroDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        myApplication.prefs.edit().putBoolean("isfirsttime", false).commit();
        super.finish();
    }
}
