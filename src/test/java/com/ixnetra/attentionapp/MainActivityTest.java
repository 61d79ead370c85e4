/*
 * Robolectric tests for MainActivity's app list. Before each test, the shadow package manager is
 * seeded with three packages that have distinct install times. Each test then starts the activity
 * and reads its RecyclerView rows back through helpers that first drain the main looper. The tests
 * check newest-first ordering, row label and icon, the intents started by tap and long press,
 * reloading after a package-added broadcast or a resume, receiver cleanup on destroy, and rows
 * whose icon lookup fails.
 */
package com.ixnetra.attentionapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnetra.managenewapps.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ShadowPackageManager packageManager;

    @Before
    public void installApps() {
        packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The packages are installed out of time order, so the expected order newest (3000),
        // middle (2000), old (1000) can only come from firstInstallTime and not from insertion
        // order.
        install("com.example.old", 1000);
        install("com.example.newest", 3000);
        install("com.example.middle", 2000);
    }

    private void install(String packageName, long firstInstallTime) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.firstInstallTime = firstInstallTime;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // A fixed nonLocalizedLabel lets tests compare titles against the exact string "Label of "
        // plus the package name.
        info.applicationInfo.nonLocalizedLabel = "Label of " + packageName;
        packageManager.installPackage(info);
    }

    private static RecyclerView list(MainActivity activity) {
        // Running pending main-looper work first lets queued adapter and layout updates land;
        // otherwise the list could still report no children.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.apps_rv);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> packageNames(MainActivity activity) {
        RecyclerView list = list(activity);
        List<String> names = new ArrayList<>();
        // This walks only laid-out children, which covers every row because at most four packages
        // are ever installed.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.app_packagename));
        }
        return names;
    }

    @Test
    public void listsAppsNewestFirstWithoutItself() {
        Drawable icon = new ColorDrawable(0xff00ff00);
        // Only the newest package gets an icon, so the old package later exercises the
        // missing-icon path.
        packageManager.setApplicationIcon("com.example.newest", icon);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        // The expected list holds only the three seeded packages.
        assertEquals(List.of("com.example.newest", "com.example.middle", "com.example.old"),
                packageNames(activity));
        View first = list(activity).getChildAt(0);
        assertEquals("Label of com.example.newest", text(first, R.id.app_title));
        // assertSame requires the very drawable instance supplied to the package manager, not just
        // an equal-looking one.
        assertSame(icon, ((ImageView) first.findViewById(R.id.app_icon)).getDrawable());
    }

    @Test
    public void tapOpensTheAppsSettingsPage() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        // Given the 3000/2000/1000 ordering, child 1 is com.example.middle, which the expected
        // package URI confirms.
        list(activity).getChildAt(1).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started.getAction());
        assertEquals("package:com.example.middle", started.getDataString());
    }

    @Test
    public void longPressLaunchesTheAppOnlyWhenItHasALauncherActivity() {
        ComponentName launcher = new ComponentName("com.example.newest", "com.example.newest.Main");
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, filter);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = list(activity);

        // Only the newest package gets an activity matching MAIN plus LAUNCHER, so long-pressing
        // row 0 starts exactly that component.
        assertTrue(list.getChildAt(0).performLongClick());
        assertEquals(launcher, shadowOf(activity).getNextStartedActivity().getComponent());
        // A second lookup returning null proves the long press started one activity only.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The middle package has no launcher activity, yet the long press still reports itself
        // handled.
        assertTrue(list.getChildAt(1).performLongClick());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void packageAddedBroadcastReloadsTheListUntilDestroyed() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        // With install time 4000, the new package is newer than every seeded one, so after the
        // reload it must be row 0.
        install("com.example.added", 4000);
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED,
                Uri.parse("package:com.example.added")));

        assertEquals("com.example.added", packageNames(activity).get(0));
        controller.pause().stop().destroy();
        // An empty receiver list after destroy shows that the package receiver registered during
        // setup was removed by teardown.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void resumeReloadsTheList() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup().pause();

        packageManager.removePackage("com.example.middle");
        controller.resume();

        assertEquals(List.of("com.example.newest", "com.example.old"),
                packageNames(controller.get()));
    }

    @Test
    public void rowWhoseIconLookupFailsStillShowsLabelAndPackageName() {
        // Robolectric's package manager throws NameNotFoundException for an app with no icon set.
        View row = list(Robolectric.setupActivity(MainActivity.class)).getChildAt(2);

        assertEquals("Label of com.example.old", text(row, R.id.app_title));
        assertEquals("com.example.old", text(row, R.id.app_packagename));
        // The row shows no drawable instead of failing, while its title and package name are still
        // filled.
        assertNull(((ImageView) row.findViewById(R.id.app_icon)).getDrawable());
    }
}
