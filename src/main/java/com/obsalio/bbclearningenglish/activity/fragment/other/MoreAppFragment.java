/*
 * Reads the recommended apps from the settings' app config once and shows them in an ArrayAdapter.
 * Its getView fills in the name, description and network icon for each row. A tap passes the app's
 * pid and a fixed source label to AppUtils.openMarketApp. The apps array is captured final, so the
 * adapter and the click listener index the same data.
 */
package com.obsalio.bbclearningenglish.activity.fragment.other;

import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.activity.fragment.BaseFragment;
import com.obsalio.bbclearningenglish.cache.ProgramCatalog;
import com.obsalio.bbclearningenglish.model.config.RcmApp;
import com.obsalio.bbclearningenglish.utils.AppUtils;
import com.obsalio.bbclearningenglish.utils.BitmapCache;

/**
 * Lists the recommended apps of the app config (rcm_app). A tap opens the app's store page.
 */
public class MoreAppFragment extends BaseFragment {

    private Toolbar toolbar;

    public static MoreAppFragment newInstance() {
        return new MoreAppFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_more_app;
    }

    @Override
    protected void initViews(View rootView) {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ListView listView = (ListView) rootView.findViewById(R.id.list_more_app);
        // Both anonymous classes below capture this array. A null array would make the
        // ArrayAdapter constructor throw.
        final RcmApp[] apps = settings.getAppConfig().getRcmApp();
        listView.setAdapter(new ArrayAdapter<RcmApp>(getContext(), R.layout.item_more_app, apps) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled. A view is inflated only when the ListView has none to reuse,
                // and every field is rewritten so no stale data shows.
                if (convertView == null) {
                    // Passing parent with attachToRoot false gives the row the list's layout
                    // params without adding it to the list.
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_more_app, parent, false);
                }
                // Indexes the captured array directly, which gives the same item as
                // getItem(position) because the adapter was built from this array.
                RcmApp app = apps[position];
                ((TextView) convertView.findViewById(R.id.txt_app_name)).setText(app.name);
                ((TextView) convertView.findViewById(R.id.txt_app_desc)).setText(app.des);
                ((NetworkImageView) convertView.findViewById(R.id.img_app_icon))
                        .setImageUrl(app.icon_link, BitmapCache.getImageLoader(getContext()));
                return convertView;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position refers to the same array the adapter shows, so apps[position] is the
                // row that was tapped.
                AppUtils.openMarketApp(getContext(), apps[position].pid, "bbcv3_more_app");
            }
        });
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
        activity.setupDrawerToggle(toolbar);
        toolbar.setTitle(ProgramCatalog.getProgramTitle(9996));
    }
}
