/*
 * Shows an invite screen with no title bar that has a close control and an image; tapping the
 * image stores the "isGPlusclicked" preference and opens the community page through
 * ShortcutHelper.
 */
package com.draritro.appshortcutscreator;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

public class GoogleCommunityInviteActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The no-title feature has to be requested before setContentView, or the window rejects it.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_google_community);
    setTitle("");
    findViewById(R.id.invite_friends_close).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    findViewById(R.id.invite_friends_image).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // open community page
        myApplication.prefs.edit().putBoolean("isGPlusclicked", true).commit();
        ShortcutHelper.openWebLink("https://promo-community.example/posts/",
                GoogleCommunityInviteActivity.this);
      }
    });

  }
}
