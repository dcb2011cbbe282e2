package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;

import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

public class MarketUtils {
    public static boolean canOpenMarket(Context context, String packageName) {
        boolean isEmpty = false;
        try {
            if (TextUtils.isEmpty(packageName)) return false;
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            List<String> packageNameList = queryMarkets(context, intent);
            List<Intent> targetIntents = new ArrayList<>();
            for (String pkg : packageNameList) {
                intent = new Intent(Intent.ACTION_VIEW, uri);
                if (!TextUtils.isEmpty(pkg)) {
                    intent.setPackage(pkg);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                targetIntents.add(intent);
            }

            // The intents are built only to be counted; the result is whether any listed store
            // handles the URI.
            isEmpty = targetIntents.isEmpty();
        } catch (Exception e) {
            // Any exception, such as one from PackageManager, yields false.
            e.printStackTrace();
            return false;
        }
        return !isEmpty;
    }

    public static boolean openMarket(Context context,String packageName) {
        try {
            // An empty package name returns false before any lookup.
            if (TextUtils.isEmpty(packageName)) return false;

            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            List<String> packageNameList = queryMarkets(context, intent);
            List<Intent> targetIntents = new ArrayList<Intent>();
            for (String pkg : packageNameList) {
                intent = new Intent(Intent.ACTION_VIEW, uri);
                // These branches pick stores by index in MARKET_PACKAGES, so reordering that list
                // changes which store gets which intent.
                if (MARKET_PACKAGES.get(0).equals(pkg)) {
                    // 华为应用市场
                    intent = new Intent("com.huawei.appmarket.intent.action.AppDetail");
                    // This extra carries this app's own package name from the context, not the
                    // packageName argument.
                    intent.putExtra("APP_PACKAGENAME", context.getPackageName());
                } else if (MARKET_PACKAGES.get(4).equals(pkg) && getVersionCode(context, pkg) >= 84000) {
                    intent = buildDeveloperCommentIntent(packageName, pkg);
                } else if (MARKET_PACKAGES.get(1).equals(pkg) && getVersionCode(context, pkg) >= 84000) {
                    intent = buildDeveloperCommentIntent(packageName, pkg);
                } else if (MARKET_PACKAGES.get(3).equals(pkg) && getVersionCode(context, pkg) >= 5020L) {
                    intent = buildMarketCommentIntent(packageName, pkg);
                }
                // Pinning each intent to its store restricts it to that package when it is
                // resolved.
                if (!TextUtils.isEmpty(pkg)) {
                    intent.setPackage(pkg);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                targetIntents.add(intent);
            }
            if (!targetIntents.isEmpty()) {
                // The first intent becomes the chooser's main target and the rest go in as initial
                // intents; with two stores found, there is one of each.
                Intent chooserIntent = Intent.createChooser(targetIntents.remove(0), "请选择应用商店");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toArray(new Parcelable[]{}));
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(chooserIntent);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Order matters, because openMarket reads entries 0, 1, 3 and 4 by position.
     */
    public static ArrayList<String> MARKET_PACKAGES = new ArrayList<String>();

    static {
        MARKET_PACKAGES.add("com.huawei.appmarket");
        MARKET_PACKAGES.add("com.oppo.market");
        MARKET_PACKAGES.add("com.xiaomi.market");
        MARKET_PACKAGES.add("com.bbk.appstore");
        MARKET_PACKAGES.add("com.heytap.market");
        MARKET_PACKAGES.add("com.tencent.android.qqdownloader");
    }

    public static Intent buildDeveloperCommentIntent(String packageName, String pkg) {
        String url = "oaps://mk/developer/comment" + "?pkg=" + packageName;
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage(pkg);
        intent.setData(Uri.parse(url));
        return intent;
    }

    public static Intent buildMarketCommentIntent(String packageName, String pkg) {
        // Appends the need_comment parameter to the standard market details URI.
        String urlTmp = "market://details?id=%s&th_name=need_comment";
        String url = String.format(urlTmp, packageName);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage(pkg);
        intent.setData(Uri.parse(url));
        return intent;
    }

    /**
     * Results keep PackageManager's order, which sets the chooser order in openMarket.
     */
    public static List<String> queryMarkets(Context context, Intent intent) {
        PackageManager mPackageManager = context.getPackageManager();
        List<ResolveInfo> activities = null;
        List<PackageInfo> packages = null;
        // With no intent, every installed package is scanned instead of resolving activities.
        if (intent != null) {
            activities = mPackageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL);
        } else {
            packages = mPackageManager.getInstalledPackages(0);
        }
        List<String> packageNameList = new ArrayList<String>();
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                final PackageInfo info = packages.get(i);
                final String pkg = info.packageName;
                if (MARKET_PACKAGES.contains(pkg)) {
                    packageNameList.add(pkg);
                }
                KLog.v("find app: " + pkg);
            }
        } else if (activities != null) {
            // One entry is added per matching activity, so a store that exposes several matching
            // activities appears more than once.
            for (ResolveInfo resolveInfo : activities) {
                String pkg = resolveInfo.activityInfo.packageName;
                if (MARKET_PACKAGES.contains(pkg)) {
                    packageNameList.add(pkg);
                }
                KLog.v("find activity: " + pkg);
            }
        }
        return packageNameList;
    }

    public static long getVersionCode(Context context, String packageName) {
        long version = -1L;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            if (pi != null) {
                // getLongVersionCode exists from API 28; older releases fall back to the int
                // versionCode.
                version = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? pi.getLongVersionCode() : pi.versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        // -1 is returned for a package that is not installed, so openMarket's version thresholds
        // fail and the generic market intent is kept.
        return version;
    }
}
