/*
 * Builds Android Intents for common jobs (opening links, app launch and settings pages, sharing
 * text, images and files, dialing, SMS, camera capture, content picking and app-store detail
 * pages) and starts some of them directly. Many builders add FLAG_ACTIVITY_NEW_TASK so the result
 * can be started from a Context that is not an Activity. Link handling runs from getUrlIntent into
 * resolveActivity, which retries resolution with the browsable category toggled. getMarketIntent
 * reuses that resolution so it returns only store intents some app can handle, and the goMarket
 * methods combine those intents into a direct start or a chooser. Package, install and file checks
 * go through Utils, AppUtils and FileUtils.
 */
package com.calneno.common.util;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * Intent工具类
 * </pre>
 */
public final class IntentUtils {

    private IntentUtils() {
        // Throwing here means even a reflective call to the private constructor fails, so the
        // class is used only through its static methods.
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    //获取此URL在第三方的包名和默认Activity
    public static ComponentName resolveActivity(String url) {
        // A null or unparsable url makes getUrlIntent return null, which the overload below turns
        // into a null result.
        return resolveActivity(getUrlIntent(url));
    }

    public static ComponentName resolveActivity(Intent intent) {
        if (intent == null) return null;
        try {
            // Resolves against the app's PackageManager; a non-null answer is returned at once
            // without touching the intent's categories.
            ComponentName componentName = intent.resolveActivity(Utils.getContext().getPackageManager());
            if (componentName != null) return componentName;
            // When nothing matched, the BROWSABLE category is flipped (removed if present, added
            // if absent) and resolution is tried once more. This changes the caller's Intent in
            // place, so the caller's object keeps the flipped category afterwards.
            if (intent.hasCategory(Intent.CATEGORY_BROWSABLE)) {
                intent.removeCategory(Intent.CATEGORY_BROWSABLE);
            } else {
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
            }
            return intent.resolveActivity(Utils.getContext().getPackageManager());
        } catch (Exception ignore) {
        }
        // Any exception during resolution, as well as a failed second try, ends in null.
        return null;
    }

    //获取用户配置三方链接的三方Intent
    public static Intent getUrlIntent(String url) {
        if (TextUtils.isEmpty(url)) return null;
        try {
            Intent urlIntent;
            int uriFlag = -1;
            boolean subJudge = false;
            // The prefix picks the parseUri flag: "intent:" strings are read with
            // URI_INTENT_SCHEME, "android-app:" strings with URI_ANDROID_APP_SCHEME, and anything
            // else, such as an http or custom-scheme link, with flag 0.
            if (url.startsWith("intent:")) {
                subJudge = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
                uriFlag = Intent.URI_INTENT_SCHEME;
            } else if (url.startsWith("android-app:")) {
                subJudge = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
                uriFlag = Intent.URI_ANDROID_APP_SCHEME;
            } else {
                subJudge = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
                uriFlag = 0;
            }
            urlIntent = Intent.parseUri(url, uriFlag);
            // A link sets no component or selector; the system resolves it by what it names.
            urlIntent.setComponent(null);
            urlIntent.setSelector(null);
            // NEW_TASK lets the caller start the intent from a Context that is not an Activity.
            urlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A plain link parsed without a data part gets the raw url as its data. An "intent:" or
            // "android-app:" link without one keeps none, as its action and package resolve it.
            if (urlIntent.getData() == null && uriFlag == 0) {
                urlIntent.setData(Uri.parse(url));
            }
            return urlIntent;
        } catch (Exception e) {
            // A malformed url makes parseUri throw; the caller gets null instead of an exception.
            return null;
        }
    }

    /**
     * 获取应用的启动Intent
     * @param packageName 包名
     * @return Intent
     */
    public static Intent getLaunchAppIntent(String packageName) {
        // PackageManager returns null when the package is not installed or has no launcher entry,
        // so callers must check before starting it.
        return Utils.getContext().getPackageManager().getLaunchIntentForPackage(packageName);
    }

    /**
     * 获取应用详情页面intent
     *
     * @return Intent
     */
    public static Intent getAppDetailsSettingsIntent(String packageName) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        // The settings screen identifies the app through a package: URI, e.g.
        // "package:com.example.app".
        intent.setData(Uri.parse("package:" + packageName));
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * 获取分享文本intent
     *
     * @param content 分享文本
     * @return Intent
     */
    public static Intent getShareTextIntent(String content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content);
        return intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * 获取分享图片intent
     *
     * @param content   分享文本
     * @param imagePath 图片路径
     * @return Intent
     */
    public static Intent getShareImageIntent(String content, String imagePath) {
        return getShareImageIntent(content, FileUtils.getFileByPath(imagePath));
    }

    /**
     * 获取分享图片intent
     *
     * @param content 分享文本
     * @param image   图片文件
     * @return Intent
     */
    public static Intent getShareImageIntent(String content, File image) {
        return !FileUtils.isFileExists(image) ? null : getShareImageIntent(content, Uri.fromFile(image));
    }

    /**
     * 获取分享图片intent
     *
     * @param content  分享文本
     * @param imageUri 图片uri
     * @return Intent
     */
    public static Intent getShareImageIntent(String content, Uri imageUri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        intent.setType("image/*");
        return intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * 获取分享文件的intent.
     *
     * @param fileUri 文件的Uri.
     * @return 带有分享动作的intent.
     */
    public static Intent getShareFileIntent(Uri fileUri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        // The wildcard type lets any share target that accepts a stream be offered.
        intent.setType("*/*");
        return intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * 根据包名和包的类获取Intent
     *
     * @param packageName 包名
     * @param className   包的类
     * @return Intent
     */
    public static Intent getComponentIntent(String packageName, String className) {
        return getComponentIntent(packageName, className, null);
    }

    /**
     * 根据包名和包的类获取Intent
     *
     * @param packageName 包名
     * @param className   包的类
     * @param bundle      bundle
     * @return Intent
     */
    public static Intent getComponentIntent(String packageName, String className, Bundle bundle) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Bundle extras are copied in only when a bundle is given; the two-argument overload
        // passes null.
        if (bundle != null) intent.putExtras(bundle);
        ComponentName cn = new ComponentName(packageName, className);
        // An explicit component means the intent is delivered only to that class, whatever the
        // VIEW action would otherwise match.
        intent.setComponent(cn);
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * 获取拨打电话intent
     *
     * @param phoneNumber The phone number.
     * @return the intent of dialing.
     */
    public static Intent getDialIntent(String phoneNumber) {
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * 获取发送短信intent
     *
     * @param phoneNumber The phone number.
     * @param content     The content.
     * @return the intent of sending SMS.
     */
    public static Intent getSendSmsIntent(String phoneNumber, String content) {
        Uri uri = Uri.parse("smsto:" + phoneNumber);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        // The message text goes under the "sms_body" extra key, next to the smsto: recipient in
        // the data Uri.
        intent.putExtra("sms_body", content);
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static Intent getCaptureIntent(Uri captureUri) {
        // The read-URI grant lets the receiving camera app open captureUri, on top of the
        // EXTRA_OUTPUT that camera(Uri) sets.
        return camera(captureUri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    public static Intent getContent(String type) {
        Intent intent = new Intent();
        // Before API 19 the generic GET_CONTENT picker is used; from API 19 on, OPEN_DOCUMENT goes
        // through the system document picker.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        } else {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        }
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(type);
        return intent;
    }

    public static Intent imagePick() {
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    /**
     * 拍照
     *
     * @return the intent of camera
     */
    public static Intent camera() {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    }

    /**
     * 拍照
     *
     * @param uri 数据contentUri
     * @return the intent of camera
     */
    public static Intent camera(Uri uri) {
        Intent intent = camera();
        // EXTRA_OUTPUT tells the camera where to write the full-size photo instead of returning
        // only a small thumbnail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        return intent;
    }

    /**
     * 拍照
     *
     * @param path 路径
     * @return the intent of camera
     */
    public static Intent camera(File path) {
        Uri uri;
        char symbol = File.separatorChar;
        // A path beginning with the separator is treated as absolute; the path must be non-empty,
        // as charAt(0) throws on an empty one.
        if (path.getPath().charAt(0) == symbol) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ContentValues values = new ContentValues(1);
                values.put(MediaStore.MediaColumns.DATA, path.getAbsolutePath());
                uri = Utils.getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                uri = Uri.fromFile(path);
            }
        } else {
            // A relative path becomes a new MediaStore image row. Example: "Pictures/Demo/a.b.jpg"
            // gives display name "a.b.jpg", title "a" (cut at the first dot) and relative path
            // "Pictures/Demo".
            String fileName = path.getName();
            int pointIndex = fileName.indexOf('.');
            String title = pointIndex < 0 ? fileName : fileName.substring(0, pointIndex);
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.TITLE, title);

            File parentFile = path.getParentFile();
            // With no parent, as for a bare "shot.jpg", the path itself is used as RELATIVE_PATH.
            String parent = parentFile == null ? path.getPath() : parentFile.getPath();
            values.put(MediaStore.Images.Media.RELATIVE_PATH, parent);
            uri = Utils.getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // If insert returns null, the camera intent carries a null EXTRA_OUTPUT.
        return camera(uri);
    }

    /**
     * 添加到相册
     *
     * @return 扫描文件的广播Intent
     */
    public static Intent addToAlbum(Uri mUri) {
        // Only the broadcast intent is built here; the caller has to send it as a broadcast for
        // the scanner to see the Uri.
        return new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mUri);
    }

    //通过key跳转市场
    public static boolean goMarket(Context context, String key) {
        // An empty key gives nothing to look up, so no store is opened.
        if (TextUtils.isEmpty(key)) return false;

        // AppUtils maps the key to a comma-separated package list; e.g. "a.pkg,b.pkg" gives
        // firstPkg "a.pkg" and anotherPkg "b.pkg", and any entries past the second are ignored.
        String packageNames = AppUtils.getPackageNameByKey(key);
        String firstPkg = null, anotherPkg = null;
        if (!TextUtils.isEmpty(packageNames)) {
            String[] str = packageNames.split(",");
            firstPkg = str[0];
            if (str.length > 1) {
                anotherPkg = str[1];
            }
            return goMarket(context, firstPkg, anotherPkg);
        }
        if (!key.contains("://")) key += "://";
        ComponentName componentName = resolveActivity(key);
        if (componentName != null) {
            return goMarket(context, componentName.getPackageName(), null);
        } else {
            return false;
        }
    }

    // 通过包名跳转市场，anotherPkg用于com.bbk.appstore
    public static boolean goMarket(Context context, String firstPkg, String anotherPkg) {
        // A Context and at least one non-empty package name are required; otherwise false.
        if (context == null || (TextUtils.isEmpty(firstPkg) && TextUtils.isEmpty(anotherPkg))) return false;

        final Intent mainIntent = getMarketIntent(context, firstPkg);
        // If no app handles the store detail link for firstPkg, nothing is started, even when
        // anotherPkg is set.
        if (mainIntent == null) return false;
        // With only one package name, the generic store link is started directly.
        if (TextUtils.isEmpty(anotherPkg)) {
            context.startActivity(mainIntent);
            return true;
        }

        final String bbkPackageName = "com.bbk.appstore";
        // The second package is used only when the store named by bbkPackageName is installed;
        // otherwise control drops to the mainIntent fallback at the end.
        boolean canUseBbk = AppUtils.isInstallApp(bbkPackageName);

        if (canUseBbk) {
            boolean isJumpBbkPkg = false;

            // bbkIntent points the anotherPkg detail page at that specific store; if that store
            // cannot handle it, the fallback below is used.
            Intent bbkIntent = getMarketIntent(context, anotherPkg, bbkPackageName);
            if (bbkIntent != null) {
                PackageManager pm = context.getPackageManager();
                List<ResolveInfo> resolveInfos = null;
                try {
                    // API 33 added the ResolveInfoFlags overload; older releases take the int
                    // flag. A query failure leaves resolveInfos null, which leads to starting
                    // bbkIntent directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        resolveInfos = pm.queryIntentActivities(mainIntent, PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY));
                    } else {
                        resolveInfos = pm.queryIntentActivities(mainIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    }
                } catch (Exception ignore) {
                }
                if (resolveInfos != null && !resolveInfos.isEmpty() && !TextUtils.isEmpty(firstPkg)) {
                    //过滤出其他应用
                    ArrayList<Intent> targetIntents = new ArrayList<>();
                    int index = 0;
                    // Each store that can open mainIntent gets its own intent: the bbkPackageName
                    // store gets bbkIntent for anotherPkg, every other store an intent for
                    // firstPkg pinned to its package. System stores are inserted at position index
                    // and user ones appended, so system entries stay first in discovery order.
                    // Example: handlers S1 (system), U1 (user), S2 (system) give [S1, S2, U1].
                    for (int i = 0; i < resolveInfos.size(); i++) {
                        boolean isSystem = (resolveInfos.get(i).activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                        String packageName = resolveInfos.get(i).activityInfo.packageName;
                        if (TextUtils.equals(packageName, bbkPackageName)) {
                            isJumpBbkPkg = true;
                            if (isSystem) {
                                // A system copy of that store goes to the very front, and index
                                // moves past it so later system stores follow it.
                                targetIntents.add(0, bbkIntent);
                                index++;
                            } else {
                                targetIntents.add(bbkIntent);
                            }
                            continue;
                        }
                        Intent othersIntent = getMarketIntent(context, firstPkg, packageName);
                        if (isSystem) {
                            targetIntents.add(index, othersIntent);
                            index++;
                        } else {
                            targetIntents.add(othersIntent);
                        }
                    }
                    if (!isJumpBbkPkg) {//如果跳转列表中没有package为com.bbk.appstore的市场，则尝试将com.bbk.appstore的Intent作为备选项加进去
                        try {
                            // Resolving with MATCH_DEFAULT_ONLY checks that the store really
                            // accepts bbkIntent before it is added; a system build goes first, any
                            // other last.
                            ActivityInfo bbkActivityInfo = bbkIntent.resolveActivityInfo(pm, PackageManager.MATCH_DEFAULT_ONLY);
                            if (bbkActivityInfo != null) {
                                boolean isSystem = (bbkActivityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                                if (isSystem) {
                                    targetIntents.add(0, bbkIntent);
                                } else {
                                    targetIntents.add(bbkIntent);
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }

                    // A single candidate is started without a chooser.
                    if (targetIntents.size() == 1) {
                        context.startActivity(targetIntents.get(0));
                    } else {
                        //取第三个（不足三个时取最后一个）Intent作为选择器的主Intent，其余作为初始选项
                        Intent chooserIntent = Intent.createChooser(targetIntents.remove(Math.min(targetIntents.size(), 3) - 1), null);
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toArray(new Parcelable[0]));
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(chooserIntent);
                    }
                    return true;
                } else {
                    // With no handler list, or with an empty firstPkg, the store-specific intent
                    // for anotherPkg is started on its own.
                    context.startActivity(bbkIntent);
                    return true;
                }
            }
        }
        // Reached when that store is absent or cannot open anotherPkg; the generic link is usable
        // only with a firstPkg.
        if (TextUtils.isEmpty(firstPkg)) {
            return false;
        } else {
            context.startActivity(mainIntent);
            return true;
        }
    }

    public static Intent getMarketIntent(Context context, String packageName) {
        return getMarketIntent(context, packageName, null);
    }

    public static Intent getMarketIntent(Context context, String packageName, String packageChannel) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + packageName));
        if (!TextUtils.isEmpty(packageChannel)) {
            intent.setPackage(packageChannel);
        }
        try {
            // resolveActivity may flip the BROWSABLE category on this intent while resolving, and
            // the returned intent keeps that change. A null result means no app (or not the
            // requested one) can open the link.
            ComponentName componentName = resolveActivity(intent);
            if (componentName != null) {
                return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * 分享到facebook
     */
    public static void shareToFacebook(Context context, Uri uri, String shareText) {
        // Sharing is attempted only when the fixed target package is installed; otherwise a long
        // toast asks the user to install its client.
        boolean isFaceBook = AppUtils.isInstallApp("com.facebook.katana");
        if (isFaceBook) {
            Intent intent = null;
            if (uri != null) {
                intent = getShareImageIntent("", uri);
            }
            // When both uri and shareText are given, the text intent replaces the image one, so
            // only text is shared; with neither, nothing starts.
            if (shareText != null) {
                intent = getShareTextIntent(shareText);
            }
            if (intent != null) {
                // setPackage sends the share straight to the fixed package instead of offering a
                // choice.
                intent.setPackage("com.facebook.katana");
                context.startActivity(intent);
            }
        } else {
            Toast.makeText(context, "您需要安装facebook客户端", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 分享交给用户选择
     */
    public static void createChooser(Context context, Uri uri, String shareText) {
        Intent intent = null;
        if (uri != null) {
            intent = getShareImageIntent("", uri);
        }
        // Same precedence as above: non-null text overrides the image share.
        if (shareText != null) {
            intent = getShareTextIntent(shareText);
        }
        if (intent != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
            // The chooser always asks the user, under the given title, instead of using a default
            // share target.
            context.startActivity(Intent.createChooser(intent, "分享更多"));
        }

    }

    /**
     * 分享到短信
     */
    public static void sendSms(Context context, String body) {
        // An empty smsto: recipient leaves the number for the user to fill in the messaging app.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", body);
        context.startActivity(intent);
    }

    public static boolean isUserSetDefaultBrowser(Context context, Intent intent) {
        // resolveActivity gives the component the system would launch for this intent, or null
        // when none matches, in which case false is returned.
        ComponentName defaultComponent = intent.resolveActivity(context.getPackageManager());
        if (defaultComponent != null) {
            String pkgName = defaultComponent.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            // True only when that component's package is among the MATCH_DEFAULT_ONLY matches; a
            // resolution pointing at a package outside that list, such as the system picker shown
            // when no default is set, yields false.
            List<ResolveInfo> availInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (int i = 0; i < availInfo.size(); i++) {
                ResolveInfo info = availInfo.get(i);
                if (info != null && info.activityInfo != null) {
                    if (TextUtils.equals(info.activityInfo.packageName, pkgName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
