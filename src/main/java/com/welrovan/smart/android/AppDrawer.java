/*
 * A grid of the device's launcher activities. loadApps asks the PackageManager for each activity
 * that matches MAIN/LAUNCHER, builds a LocalAppInfo with its label and a theme-processed icon,
 * sorts by title and notifies the adapter. The adapter shows each entry as one single-line
 * TextView with the icon above the title. A tap builds a launch intent for that entry's component
 * and passes it to Utilities.startActivitySafely. The adapter and the click handler share one
 * list, so it may only change together with notifyDataSetChanged.
 */
package com.welrovan.smart.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.diy.themepack.ThemePack;
import com.welrovan.smart.android.dytheme.utils.UIHelper;
import com.welrovan.smart.android.ob.LocalAppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app drawer: the launchable apps, by title, with their icons drawn through the current theme.
 * A tap starts the app.
 */
public class AppDrawer extends GridView implements AdapterView.OnItemClickListener {

    /**
     * Backs both the adapter and onItemClick; a grid position indexes straight into it, in title
     * order after loadApps.
     */
    private final List<LocalAppInfo> apps = new ArrayList<>();

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public LocalAppInfo getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so an id holds only until the next loadApps re-sorts the
            // list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every cell this adapter makes is a TextView, so a recycled view can be cast and
            // refilled; every property is set again because the view may still show another app.
            TextView view = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
            LocalAppInfo app = getItem(position);
            view.setText(app.getTitle());
            view.setTextColor(UIHelper.INSTANCE.getTextColor());
            view.setGravity(Gravity.CENTER_HORIZONTAL);
            view.setSingleLine();
            view.setEllipsize(TextUtils.TruncateAt.END);
            view.setCompoundDrawablesWithIntrinsicBounds(null, app.getIcon(), null, null);
            return view;
        }
    };

    public AppDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
        setOnItemClickListener(this);
    }

    /** Lists the launchable apps from the PackageManager again, with the current theme's icons. */
    public void loadApps() {
        PackageManager pm = getContext().getPackageManager();
        ThemePack theme = ThemeHelper.get(getContext());
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The list is rebuilt from scratch, so uninstalled apps drop out and entries never pile up
        // across reloads.
        apps.clear();
        for (ResolveInfo info : pm.queryIntentActivities(main, 0)) {
            LocalAppInfo app = new LocalAppInfo(
                    new ComponentName(info.activityInfo.packageName, info.activityInfo.name), Process.myUserHandle());
            app.setTitle(info.loadLabel(pm).toString());
            app.setIcon(theme.getThemedIcon(app.getComponentName(), info.loadIcon(pm)));
            apps.add(app);
        }
        // Case-insensitive, so "camera" sorts beside "Calculator" instead of after every
        // capitalised title.
        Collections.sort(apps, (a, b) -> a.getTitle().compareToIgnoreCase(b.getTitle()));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // NEW_TASK with RESET_TASK_IF_NEEDED opens the app in its own task; the boolean from
        // startActivitySafely is ignored, so a start that fails just does nothing.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(apps.get(position).getComponentName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        Utilities.startActivitySafely(getContext(), intent);
    }
}
