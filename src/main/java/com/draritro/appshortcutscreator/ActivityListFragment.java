/*
 * Lists activities from ActivitiesLoader in a four-column grid, limited to favourites when the
 * FAVORITE argument is set, with search filtering and pull-to-refresh. A tap sends
 * ACTION_CREATE_SHORTCUT to the chosen activity and waits for the result. onActivityResult packs
 * the returned name, icon and intent into a Bundle and stores it as a Base64 string in
 * myApplication.prefs under shortcutIntentKey. It then opens AppActivity with only an isShortcut
 * flag, so the preference carries the shortcut between the two screens.
 */
package com.draritro.appshortcutscreator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draritro.appshortcutscreator.adapters.ItemClickListener;
import com.draritro.appshortcutscreator.adapters.LabeledIconListAdapter;
import com.draritro.appshortcutscreator.loaders.ActivitiesLoader;
import com.draritro.appshortcutscreator.model.LabeledIcon;
import com.yalantis.phoenix.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

public class ActivityListFragment extends android.support.v4.app.Fragment implements LoaderManager.LoaderCallbacks<List<LabeledIcon>>, ItemClickListener
{
    private GridLayoutManager layoutManager;
    /**
     * The request code linking onItemClick to onActivityResult.
     */
    public static int shortcutRequestCode=20;
    public static String shortcutIntentKey="currentshortcutintent";
    RecyclerView recyclerView;
    private PullToRefreshView refreshLayout;
    private LabeledIconListAdapter adapter;
    /**
     * Package of the last tapped activity, set before its shortcut request starts.
     */
    public String packageName="";
    /**
     * Read by onCreateLoader, so it must be set from the arguments before the loader starts.
     */
    boolean favoritesOnly=false;


    /**
     * onQueryTextChange lowercases non-empty text before filtering, and passes an empty string for an empty query;
     * both methods return false.
     */
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            if (query.isEmpty()) {
                adapter.getFilter().filter("");
            } else {
                adapter.getFilter().filter(query.toLowerCase());
            }
            return false;
        }
    };

    /**
     * Items are replaced before the spinner stops, and the loader argument is unused.
     */
    public void showActivities(Loader<List<LabeledIcon>> loader, List<LabeledIcon> appInfos)
    {
        adapter.replaceItems(appInfos);
        refreshLayout.setRefreshing(false);
    }

    @Override
    @SuppressLint("NewApi")
    public void onItemClick(View view,int position)
    {
        LabeledIcon current = adapter.getItems().get(position);

        // Targets the tapped activity directly; its answer comes back through onActivityResult
        // under request code shortcutRequestCode, which is 20.
        Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        intent.setClassName(current.packageName, current.activityName);
        packageName = current.packageName;

        startActivityForResult(intent,shortcutRequestCode);
    }

    @Override
    public void onItemLongClick(View view,int position)
    {

    }

    @Override
    public void onActivityResult(int requestCode,int resultCode, Intent data)
    {
        // Results with any other request code, or without RESULT_OK, are ignored.
        if(requestCode == shortcutRequestCode)
        {
            if(resultCode== Activity.RESULT_OK)
            {
                Bundle bundle=data.getExtras();
                Bitmap icon = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
                // A provider may answer with an icon resource alone; the providing app's icon
                // stands in for the missing bitmap.
                if (icon == null) {
                    icon = ShortcutHelper.drawableToBitmap(myApplication.getAppIcon(packageName));
                }

                Bundle bc=new Bundle();
                // The icon Bitmap becomes a Base64 string through ShortcutHelper so the bundle can
                // be flattened, while the shortcut intent stays a Parcelable.
                bc.putString(Intent.EXTRA_SHORTCUT_ICON,ShortcutHelper.bitmapToBase64(icon));
                bc.putString(Intent.EXTRA_SHORTCUT_NAME, bundle.getString(Intent.EXTRA_SHORTCUT_NAME));
                bc.putParcelable(Intent.EXTRA_SHORTCUT_INTENT, bundle.getParcelable(Intent.EXTRA_SHORTCUT_INTENT));

                // writeToParcel then marshall yield raw bytes, which are Base64-encoded with flags
                // 0 into a string the prefs can hold. commit stores it before AppActivity starts.
                Parcel parcel=Parcel.obtain();
                bc.writeToParcel(parcel,0);
                byte [] parcelbytes=parcel.marshall();
                parcel.recycle();
                String bundleString= Base64.encodeToString(parcelbytes, 0, parcelbytes.length, Base64.DEFAULT);
                myApplication.prefs.edit().putString(shortcutIntentKey, bundleString).commit();

                Activity activity = getActivity();
                Intent intent = new Intent(activity, AppActivity.class);
                // Only the isShortcut flag travels in the intent; the shortcut itself sits in the
                // preference written above.
                Bundle extras=new Bundle();
                extras.putBoolean("isShortcut",true);
                intent.putExtras(extras);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.fade_back);
            }
        }
    }

    @Override
    public Loader<List<LabeledIcon>> onCreateLoader(int id, Bundle args) {
        return new ActivitiesLoader(getActivity(), myApplication.getInstance().getDataHolder(), favoritesOnly);
    }

    @Override
    public void onLoaderReset(Loader<List<LabeledIcon>> loader) {
        adapter.clearItems();
    }

    @Override
    public void onLoadFinished(Loader<List<LabeledIcon>> loader, List<LabeledIcon> data)
    {
        showActivities(loader,data);
    }
    //***** View Menu*/
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.search_menu, menu);

        SearchView searchView = (SearchView) android.support.v4.view.MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(searchListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_recycler_view, container, false);

        refreshLayout=(PullToRefreshView)layout.findViewById(R.id.pull_to_refresh);

        // Without arguments, favoritesOnly stays false.
        if(getArguments()!=null)
            favoritesOnly=getArguments().getBoolean("FAVORITE",false);

        recyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);

        layoutManager = new GridLayoutManager(getActivity(),4);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(layoutManager);

        // Starts empty, and the first load fills it.
        adapter = new LabeledIconListAdapter(this,new ArrayList<LabeledIcon>());
        recyclerView.setAdapter(adapter);

        refreshLayout.setRefreshing(true);
        // Destroying id 1 on the activity's shared LoaderManager makes initLoader create an
        // ActivitiesLoader with this fragment's callbacks and current favoritesOnly, instead of
        // reusing an earlier loader.
        getActivity().getLoaderManager().destroyLoader(1);
        getActivity().getLoaderManager().initLoader(1, null, this);

        refreshLayout.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh()
            {
                // After 2000 ms, restartLoader reloads the list, and onLoadFinished stops the
                // spinner.
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null)
                            getActivity().getLoaderManager().restartLoader(1, null, ActivityListFragment.this);//refresh list
                    }
                }, 2000);
            }
        });

        return layout;
    }

}
