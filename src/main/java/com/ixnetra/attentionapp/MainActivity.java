/*
 * Lists the installed packages with the most recently installed first, leaving out this app
 * itself. onResume creates the adapter the first time it runs and reloads its list on later runs.
 * A receiver registered in onCreate and unregistered in onDestroy reloads the list when a
 * package-added or install broadcast arrives. Every reload queries the package manager again and
 * sorts the whole list. The receiver uses adapter, which is created in onResume.
 */
package com.ixnetra.attentionapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.ixnetra.managenewapps.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    private AppListAdapter adapter;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private BroadcastReceiver broadcastReceiver;

    /**
     * Returns epoch first install time.
     * @param packageName String
     * @return first install time, or -1 if it cannot be read
     */
    private long getFirstInstallTime(String packageName) {
        // Stays -1 when the lookup fails, so that package sorts after every package whose time
        // could be read.
        long firstInstallTime = -1;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);
            // Reads the field by reflection; its value is milliseconds since the epoch.
            firstInstallTime = PackageInfo.class.getField("firstInstallTime").getLong(packageInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return firstInstallTime;
    }

    /**
     * Remove own package.
     * @param packages The list of packages to delete own package
     */
    private void removeOwnPackage(List<PackageInfo> packages) {
        // check for index
        int idx = 0, removeIdx = 0;
        for (PackageInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(getPackageName())) {
                removeIdx = idx;
                break;
            }
            idx++;
        }
        packages.remove(removeIdx);
    }

    /**
     * Returns installed apps sorted by first install time.
     * @return The list of installed apps sorted by first install time
     */
    private List<PackageInfo> getInstalledApps() {
        List<PackageInfo> packages = getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA);
        // Sorts in descending order, for example times 2000 and 1000 make compare return -1, so
        // 2000 comes first. Each comparison runs two package manager lookups.
        Collections.sort(packages, new Comparator<PackageInfo>() {
            @Override
            public int compare(PackageInfo lhs, PackageInfo rhs) {
                long lhsInstallationTime = getFirstInstallTime(lhs.packageName);
                long rhsInstallationTime = getFirstInstallTime(rhs.packageName);
                if (lhsInstallationTime > rhsInstallationTime ) {
                    return -1;
                } else if (lhsInstallationTime < rhsInstallationTime) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        // Runs after sorting, so the list handed to the adapter is already in display order.
        removeOwnPackage(packages);
        return packages;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        recyclerView = findViewById(R.id.apps_rv);
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Replaces the adapter's whole list and redraws every row, instead of inserting only the
        // new package.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i("MainActivity", intent.getAction() + ":" + intent.getDataString());
                adapter.setPackages(getInstalledApps());
                adapter.notifyDataSetChanged();
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        // Package broadcasts carry a "package:" data URI, and a filter with actions but no data
        // scheme would not match them.
        intentFilter.addDataScheme("package");

        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Later resumes reload the list, because packages may have been installed or removed while
        // the activity was in the background.
        if (adapter == null) {
            adapter = new AppListAdapter(this);
            adapter.setPackages(getInstalledApps());
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setPackages(getInstalledApps());
            adapter.notifyDataSetChanged();
        }
    }
}
