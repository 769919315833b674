/*
 * The main screen hosts a navigation drawer whose menu swaps fragments into R.id.content_frame or
 * starts other screens. onCreate applies the theme and system bar colours, builds the drawer,
 * shows home, runs app initialization and decides between the intro screen and starting the widget
 * service. It also records whether the launch came from a home-screen widget setup. That state
 * lives in static fields together with myApplication.currentActivity, so finishWithWidgetResult
 * can later return the widget id to the host from a static context.
 */
package com.draritro.appshortcutscreator;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.draritro.appshortcutscreator.util.AppInitializer;

public class MainDrawerActivity extends AppCompatActivity {
  /**
   * Shared across instances and rewritten on each onCreate; INVALID_APPWIDGET_ID is stored here
   * when the launch is not a widget setup.
   */
  public static int widgetId = -1;
  public static boolean fromWidgetConfig = false;
  DrawerLayout drawerLayout;
  ActionBarDrawerToggle drawerToggle;

  private void setupNavigationView(NavigationView navigationView) {

    navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
      @Override
      public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Bring Fragment to appropriate Menu item.
        menuItem.setChecked(true);
        showSelectedScreen(menuItem.getItemId());
        return true;
      }
    });
  }

  /**
   * Depends on onCreate having set myApplication.currentActivity, and returns the widget id
   * captured by readWidgetIdFromIntent with RESULT_OK so the host keeps the new widget.
   */
  public static void finishWithWidgetResult() {
    // finish with  result
    Intent resultValue = new Intent();
    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    myApplication.currentActivity.setResult(RESULT_OK, resultValue);

    myApplication.currentActivity.finish();
  }

  // check if this app is launched from widget setup screen
  private void readWidgetIdFromIntent() {
    // Each launch decides afresh from its own intent.
    fromWidgetConfig = false;
    widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    Intent intent = this.getIntent();
    if (intent != null) {
      Bundle extras = intent.getExtras();
      if (extras != null) {
        // Only a valid widget id marks this launch as widget configuration.
        widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
          AppWidgetManager.INVALID_APPWIDGET_ID);
        if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
          fromWidgetConfig = true;
          // Set ahead of time so that if the user backs out before finishWithWidgetResult runs,
          // the host receives a cancel and drops the half-configured widget.
          setResult(RESULT_CANCELED);
        }
      }
    }
  }

  private void launchStartScreen() {
    // The preference defaults to true, so on first run, or while nothing has stored false, the
    // intro screen opens instead of the service.
    if (myApplication.prefs.getBoolean("isfirsttime", true)) {
      startActivity(new Intent(this, introActivity.class));
    } else {
      //start widget service
      Intent intent = new Intent(getApplicationContext(), WidgetUpdateService.class);
      getApplicationContext().startService(intent);
    }
  }

  public void showSelectedScreen(int menuItemId) {

    Bundle b = new Bundle();
    Fragment mFragment = null;
    // Help, more apps and exit return early without replacing the fragment, and only help closes
    // the drawer.
    switch (menuItemId) {
      case R.id.nav_settings:
        mFragment = new SettingsFragment();
        break;

      case R.id.nav_Fav:
        // Home and favorites both use MainTabsFragment, and only this flag in its arguments tells
        // them apart.
        b.putBoolean("FAVORITE", true);
        mFragment = new MainTabsFragment();
        break;
      case R.id.nav_History:
        mFragment = new HistoryFragment();
        break;

      case R.id.nav_about:
        mFragment = new AboutAppFragment();
        break;
      case R.id.nav_help:
        Intent i = new Intent(this, introActivity.class);
        startActivity(i);
        drawerLayout.closeDrawers();
        return;
      case R.id.nav_moreapps:
        ShortcutHelper.showMoreApps(this);
        return;
      case R.id.nav_home:

        mFragment = new MainTabsFragment();
        break;

      case R.id.nav_exit:
        finish();
        return;
    }
    // Only the cases that chose a fragment get here, each with a bundle, which is empty except for
    // favorites.
    mFragment.setArguments(b);

    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
    // Tagging by class name lets a fragment be found again with findFragmentByTag.
    transaction.replace(R.id.content_frame, mFragment, mFragment.getClass().getName());
    transaction.commit();

    drawerLayout.closeDrawers();

  }

  public void setupDrawer() {
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    // drawerLayout has to be assigned before the toggle is built and before showSelectedScreen or
    // onBackPressed use it.
    drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);


    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);
    // ActionBarDrawerToggle

    drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.txt_Thanks, R.string.txt_Exit) {

      // Both helpers invalidate the options menu, so it is rebuilt for the drawer's new state.
      private void refreshMenuWhenOpened() {

        MainDrawerActivity.this.supportInvalidateOptionsMenu();
      }

      private void refreshMenuWhenClosed() {
        MainDrawerActivity.this.supportInvalidateOptionsMenu();
      }

      @Override
      public void onDrawerStateChanged(int state) {
        super.onDrawerStateChanged(state);

        boolean isLeftDrawerOpen = drawerLayout.isDrawerOpen(Gravity.LEFT);
        final boolean isLeftDrawerVisible = drawerLayout.isDrawerVisible(Gravity.LEFT);

        // Acts only while the left drawer is fully hidden: when idle the menu is rebuilt, and when
        // a drag or settle begins the keyboard is hidden first so it does not cover the drawer.
        if (!isLeftDrawerOpen && !isLeftDrawerVisible) {
          if (state == DrawerLayout.STATE_IDLE) {
            refreshMenuWhenOpened();
          } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(drawerLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            refreshMenuWhenClosed();
          }
        }
      }
    };
    drawerLayout.setDrawerListener(drawerToggle);

    // Matches the toolbar icon to the drawer's current open or closed state.
    drawerToggle.syncState();

  }

  @Override
  public void onBackPressed() {

    // An open drawer takes the back press first, so the activity closes only when the drawer is
    // shut.
    if ((drawerLayout != null) && (drawerLayout.isDrawerOpen(Gravity.LEFT))) {
      drawerLayout.closeDrawer(Gravity.LEFT);
    } else {
      super.onBackPressed();
    }
  }

  @Override
  @SuppressLint("NewApi")
  protected void onCreate(Bundle savedInstanceState) {

    // The theme must be set before super.onCreate inflates any views, and the light theme is used
    // when the preference is missing.
    if (myApplication.prefs.getBoolean("theme", false)) {

      this.setTheme(R.style.ThemeBaseDark);
    }

    super.onCreate(savedInstanceState);

    // Status and navigation bar colours need API 21, and they take effect only with the
    // system-bar-backgrounds flag added.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = this.getWindow();

      // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

      // finally change the color
      window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
      window.setNavigationBarColor(this.getResources().getColor(R.color.colorPrimaryDark));

    }

    setContentView(R.layout.material_main);

    setupDrawer();
    // Published here so the static finishWithWidgetResult can reach this activity.
    myApplication.currentActivity = this;
    NavigationView mNavigationView = (NavigationView) findViewById(R.id.nav_view);
    if (mNavigationView != null) {
      setupNavigationView(mNavigationView);
      // The header view at index 0 has to contain viewJoinGPlus; the link opens straight away
      // without setting the preference the invite screen stores.
      View v = mNavigationView.getHeaderView(0).findViewById(R.id.viewJoinGPlus);

      v.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ShortcutHelper.openWebLink("https://promo-community.example/posts/",
                    MainDrawerActivity.this);
        }
      });
    }
    // show home screen
    showSelectedScreen(R.id.nav_home);

    AppInitializer.initialize(this);

    launchStartScreen();
    // Called after the home screen is shown.
    readWidgetIdFromIntent();
    ShortcutHelper.showCommunityInvite(this);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

  }
}
