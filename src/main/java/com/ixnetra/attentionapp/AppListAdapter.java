/*
 * Shows a list of installed packages in a RecyclerView, one row per PackageInfo with its icon,
 * label and package name. The list comes in through setPackages, which has to run before the
 * RecyclerView first asks for the item count. Rows are inflated from the rvi_apps layout and
 * filled in by bindAppView. A tap on a row opens the system application details screen for that
 * package, and a long press launches the app if it has a launch intent.
 */
package com.ixnetra.attentionapp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnetra.managenewapps.R;

import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {

    /**
     * Starts as null and is only assigned by setPackages; getItemCount and bindAppView read it
     * directly.
     */
    private List<PackageInfo> packages;
    public Context context;

    public AppListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Holds the three row views found once per inflated row, so binding does not search the layout
     * again.
     */
    public static class AppViewHolder extends RecyclerView.ViewHolder {
        public ImageView appIcon;
        public TextView appTitle;
        public TextView appPackageName;

        public AppViewHolder(ViewGroup rowLayout) {
            super(rowLayout);
            appIcon = rowLayout.findViewById(R.id.app_icon);
            appTitle = rowLayout.findViewById(R.id.app_title);
            appPackageName = rowLayout.findViewById(R.id.app_packagename);
        }
    }

    /**
     * Addresses the app with a "package" URI, for example package name com.example.app gives
     * "package:com.example.app".
     */
    private void openAppSettings(String packageName) {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", packageName, null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
        return createAppViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        bindAppView(holder, position);
    }

    /**
     * Rows are recycled, so both listeners are set again on every bind; otherwise a row would
     * still act on the package it showed before.
     */
    public void bindAppView(AppViewHolder holder, int position) {
        final PackageInfo packageInfo = packages.get(position);

        // If the package cannot be found, the trace is printed and a recycled row keeps the icon
        // it showed before.
        try {
            holder.appIcon.setImageDrawable(context.getPackageManager().getApplicationIcon(packageInfo.packageName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String appTitle = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
        holder.appTitle.setText(appTitle);

        holder.appPackageName.setText(packageInfo.packageName);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("AppsRVAdapter", "Uninstall " + packageInfo.packageName);
                openAppSettings(packageInfo.packageName);
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Packages without a launch entry give null, so the long press starts nothing for
                // them.
                Intent i = context.getPackageManager().getLaunchIntentForPackage(packageInfo.packageName);
                if (i!=null){
                    context.startActivity(i);
                }
                // Returning true consumes the long press, so the tap listener does not also run.
                return true;
            }
        });
    }

    public void setPackages(List<PackageInfo> packages) {
        this.packages = packages;
    }

    public AppViewHolder createAppViewHolder(ViewGroup parent,
                                                     int viewType) {
        // The cast needs the root of rvi_apps to be a RelativeLayout; attachToRoot is false
        // because the RecyclerView adds the row itself.
        RelativeLayout rowLayout = (RelativeLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rvi_apps, parent, false);
        return new AppViewHolder(rowLayout);
    }
}
