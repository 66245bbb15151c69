/*
 * Hosts a web page in a WebView and lets that page, through a JavaScript bridge registered as
 * "Android", ask for content packages to be opened. The page's relative path goes to
 * CheckApkInstallOrNot, which tries three candidate package names and, on a match, deletes any
 * downloaded APK and launches the package with a VIEW intent carrying a shuffled token. With no
 * match it downloads the APK in DownloadBookAPKServer into the folder that downloadFilePathSet
 * chose at startup, then starts the system installer, and onResume launches the package once it is
 * found installed. The fields Path, apkPath, type, downloadBookPath and isAppInstalled carry state
 * between these steps, so the folder must be set before the page asks for content. A connectivity
 * receiver shows an offline image and blocks touches while offline, and onPause/onResume pause and
 * resume the page's video.
 */
package dm.demo.androidtv;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Objects;
import java.util.Random;

/**
 * Holds the state that the JavaScript bridge, the background download, the install flow and the
 * lifecycle callbacks all share.
 */
public class MainActivity extends MyApplication {

    private WebView webView;
    public boolean flag = false;
    private RelativeLayout rlForNextButton;
    /**
     * Absolute path of the current APK file. It is reassigned to downloadBookPath + apkPath before
     * each delete, download or launch, and launchActivity, callInstallProcess and onResume then
     * read it.
     */
    private String Path = "";
    /**
     * Full download URL built in CheckApkInstallOrNot from the page's relative path;
     * doInBackground reads it, so it must be set before the task is executed.
     */
    private String apkUrl = "";
    Context context;
    /**
     * Relative APK path as the page sent it; it is appended to downloadBookPath to form Path.
     */
    private String apkPath;
    /**
     * Fourth underscore-separated token of the package segment. "052" selects the URI-only launch
     * built with ScrumblingForFlash; any other value selects the resource-based launch built with
     * ScrumblingForUnity.
     */
    private String type;
    /**
     * Download folder with a trailing slash, set by downloadFilePathSet; it stays empty below
     * KitKat or when that method throws.
     */
    private String downloadBookPath = "";
    /**
     * Set once the installer intent has been started, so that the next onResume checks whether
     * installation succeeded; onResume clears it again.
     */
    private boolean isAppInstalled = false;
    /**
     * Blocking loading dialog used at or below API O; on later versions the inline bar and image
     * are used instead.
     */
    ProgressDialog pDialog;
    ProgressBar lodingBar;
    ImageView imageForloadingBar;
    RelativeLayout layOutForLoadingImageAndBar;
    private ProgressBar progressBar;
    /**
     * Set by onPause after asking the page to pause, so that onResume only resumes playback that
     * it paused itself.
     */
    private boolean isPlayVideoPause = false;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private BroadcastReceiver MyReceiver = null;
    private ImageView noInternet;

    @SuppressLint({"JavascriptInterface", "ObsoleteSdkInt"})
    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the inflated layout uses the adjusted configuration.
        adjustFontScale(this.getResources().getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // FLAG_SECURE keeps the window's content out of screenshots and off non-secure
            // displays.
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_main);

        noInternet = findViewById(R.id.noInternet);

        // onReceive touches webView and noInternet. A receiver registered without a handler runs
        // on the main thread, so it cannot run before onCreate returns, and by then both views are
        // bound.
        MyReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.WIFI_STATE_ENABLED");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.net.wifi.WIFI_STATE_DISABLED");
        registerReceiver(MyReceiver, filter);

        lodingBar = findViewById(R.id.lodingBar);
        webView = findViewById(R.id.webView);
        imageForloadingBar = findViewById(R.id.imageForloadingBar);
        layOutForLoadingImageAndBar = findViewById(R.id.layOutForLoadingImageAndBar);
        // Not cancelable, so the user cannot dismiss it while a page loads; the WebViewClient
        // callbacks show and dismiss it.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("loading....");
        pDialog.setCancelable(false);

        // initWebView has to install the clients and the bridge before loadWebView starts the
        // first load, or that load's callbacks are missed. downloadFilePathSet must finish before
        // the page calls GetContentPath, because downloadBookPath starts empty.
        initWebView();
        loadWebView();
        downloadFilePathSet();

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {

        WebSettings setting = webView.getSettings();
        setting.setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Takes focus even in touch mode, so key events reach the page.
        webView.requestFocusFromTouch();
        webView.getSettings().setDisplayZoomControls(false);
        // Lets the injected play() call in onPageFinished start the video without a tap.
        setting.setMediaPlaybackRequiresUserGesture(false);


        // Build.VERSION.SDK is the API level as a string; it is parsed here to compare it with
        // GINGERBREAD_MR1 (API 10).
        if (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.GINGERBREAD_MR1) {
            webView.getSettings().setDisplayZoomControls(false);
        }

        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webView.setScrollContainer(true);
        // MyChrome supplies fullscreen handling for HTML5 video.
        webView.setWebChromeClient(new MyChrome());
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.clearCache(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Replaces the whole user agent, so the server sees only this string.
        webView.getSettings().setUserAgentString("Chrome/56.0.0.0 Mobile");
        webView.getSettings().setSavePassword(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Exposes JavaScriptInterface to page scripts as window.Android. Only its
        // @JavascriptInterface methods can be called, and they run on the WebView's bridge thread,
        // not the UI thread.
        webView.addJavascriptInterface(new JavaScriptInterface(), "Android");

        // isRedirected is set by shouldOverrideUrlLoading and cleared at the end of onPageStarted,
        // so the one page start that follows a link click skips the loading UI that the click has
        // already shown.
        webView.setWebViewClient(new WebViewClient() {

            // set while a link navigation is in progress, so the page callbacks skip the loading UI
            private boolean isRedirected;

            @SuppressLint("NewApi")
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The dialog is dismissed on every finish, even when the isRedirected branch below
                // is skipped, so it can never stay on screen after a load.
                pDialog.dismiss();
                imageForloadingBar.setVisibility(View.INVISIBLE);
                if (!isRedirected) {
                    // Above O, the overlay is hidden and the page's element with id "video" is
                    // played only while lodingBar is still visible, so the play script runs once
                    // per shown overlay.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                        if (lodingBar.getVisibility() == View.VISIBLE){
                            layOutForLoadingImageAndBar.setVisibility(View.INVISIBLE);
                            lodingBar.setVisibility(View.INVISIBLE);
                            //function for start the  video
                            webView.loadUrl("javascript:(function() { document.getElementById('video').play(); })()");
                        }
                    }else {
                        // At or below O, only the overlay pieces and the dialog are hidden; no
                        // video is started.
                        if (layOutForLoadingImageAndBar.getVisibility() == View.VISIBLE){
                            lodingBar.setVisibility(View.INVISIBLE);
                            imageForloadingBar.setVisibility(View.INVISIBLE);
                            layOutForLoadingImageAndBar.setVisibility(View.INVISIBLE);
                        }
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                    }
                }
            }

            @Override
            @SuppressLint("NewApi")
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url,
                        favicon);
                // When isRedirected is false, the page start did not come from a link click, such
                // as the first load or a script navigation, so the loading UI is shown here.
                if (!isRedirected) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                        if (lodingBar.getVisibility() == View.INVISIBLE) {
                            lodingBar.setVisibility(View.VISIBLE);
                            imageForloadingBar.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // At or below O the inline overlay is forced hidden and the dialog takes
                        // its place.
                        if (layOutForLoadingImageAndBar.getVisibility() == View.VISIBLE) {
                            lodingBar.setVisibility(View.INVISIBLE);
                            imageForloadingBar.setVisibility(View.INVISIBLE);
                            layOutForLoadingImageAndBar.setVisibility(View.INVISIBLE);
                        }
                        lodingBar.setVisibility(View.INVISIBLE);
                        imageForloadingBar.setVisibility(View.INVISIBLE);
                        if (!pDialog.isShowing()) {
                            pDialog.show();
                        }
                    }
                }
                // Cleared after the check, so only the first onPageStarted after a link click is
                // skipped.
                isRedirected = false;
            }

            @Override
            @SuppressLint("NewApi")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The loading UI is shown at the moment of the click, before onPageStarted, which
                // then skips it because of the flag set below.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                    layOutForLoadingImageAndBar.setVisibility(View.VISIBLE);
                    lodingBar.setVisibility(View.VISIBLE);
                    imageForloadingBar.setVisibility(View.VISIBLE);
                } else {
                    pDialog.show();
                    lodingBar.setVisibility(View.INVISIBLE);
                    imageForloadingBar.setVisibility(View.INVISIBLE);
                }
                isRedirected = true;
                // The default returns false, so the WebView itself loads the URL.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // Logs each resource URL and whether it uses plain http.
                System.out.println("Current URL : " + url + " " + Html.fromHtml("<br>") + " is http url ? "
                        + URLUtil.isHttpUrl(url));
            }
        });
    }

    public void loadWebView() {
        //for checking sharedPreference is null or not
        if (SharedPreference.reaStringData(this, SharedPreference.userName) == null) {

            webView.loadUrl("http://content.example/tube/");

        } else {

            webView.loadUrl("http://content.example/tube/UserLogin/AndroidLogin?UserId="
                    + Uri.encode(SharedPreference.reaStringData(this, SharedPreference.userName)) + "&&pwd="
                    + Uri.encode(SharedPreference.reaStringData(this, SharedPreference.passWord)));
        }
    }

    /**
     * Goes back through the web history first and leaves the activity only when there is no page
     * to return to.
     */
    @Override
    public void onBackPressed() {
        //for back button
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    private void downloadFilePathSet() {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // getExternalFilesDirs lists the primary volume first and any secondary volumes
                // after it; an entry is null when that volume is not mounted.
                File[] storage = this.getExternalFilesDirs("");

                if (storage.length > 1) {
                    File internalStorage = storage[0];
                    File externalStorage = storage[1];

                    if (externalStorage != null) {
                        // split("Android")[0] cuts an app folder down to its volume root, e.g.
                        // "/storage/emulated/0/Android/data/pkg/files" gives
                        // "/storage/emulated/0/"; the check asks whether Path lies on that volume.
                        if (Path.contains(externalStorage.getAbsolutePath().split("Android")[0]))
                            //Path lies on external memory: use externalStorage
                            downloadBookPath = externalStorage.getAbsolutePath() + "/";
                        else if (Path.contains(internalStorage.getAbsolutePath().split("Android")[0]))
                            //Path lies on internal memory: use Path
                            downloadBookPath = Path + "/";
                        else
                            //else condition use internalStorage
                            downloadBookPath = internalStorage.getAbsolutePath() + "/";

                    } else {
                        //external memory not available
                        if (Path.contains(internalStorage.getAbsolutePath().split("Android")[0]))
                            //Path lies on internal memory: use Path
                            downloadBookPath = Path + "/";
                        else
                            //else condition use internalStorage
                            downloadBookPath = internalStorage.getAbsolutePath() + "/";

                    }
                } else {
                    // With a single volume, getExternalFilesDir returns null when storage is
                    // unavailable; requireNonNull then throws, the catch below logs it, and
                    // downloadBookPath keeps its previous value.
                    File internalStorage = new File(Objects.requireNonNull(getExternalFilesDir("")).getAbsolutePath());
                    if (Path.contains(internalStorage.getAbsolutePath().split("Android")[0]))
                        //Path lies on internal memory: use Path
                        downloadBookPath = Path + "/";
                    else
                        //else condition use internalStorage
                        downloadBookPath = internalStorage.getAbsolutePath() + "/";
                }

            }
        } catch (Exception e) {
            // Any failure leaves downloadBookPath as it was, which is empty on the first call.
            e.printStackTrace();
        }
    }

    /*Function calling in JavaScriptInterface class*/
    private void CheckApkInstallOrNot(String path) {
        try {
            // For "409" the code shows the "already logged in on another device" toast instead of
            // opening anything.
            if (!path.equals("409")) {
                // The path needs at least three "/" segments, and the third is the package
                // segment. For example "a/b/x_y_z_052_1" gives the segment "x_y_z_052_1" and type
                // "052".
                String[] pathParts = path.split("/");
                // isInsideDownloadFolder rejects paths that resolve outside the download folder,
                // such as ones containing "..", and those paths get the "not available" toast.
                if (pathParts.length > 2 && isInsideDownloadFolder(path)) {

                    // A segment with fewer than four underscore tokens throws
                    // ArrayIndexOutOfBoundsException; the outer catch logs it and nothing is
                    // shown.
                    type = pathParts[2].split("_")[3];
                    apkPath = path;

                    // For type "052" the segment is rebuilt as a dotted name under "air", and each
                    // token that starts with a digit gets an "A" prefix, e.g. "b_12_c_052" becomes
                    // "air.b.A12.c.A052". An empty token makes charAt(0) throw. For other types
                    // subPkg stays "air".
                    String subPkg = "air";
                    if (type.equals("052")) {
                        String[] pathSplit = pathParts[2].split("_");
                        if (pathSplit != null && pathSplit.length > 0) {
                            for (int i = 0; i < pathSplit.length; i++) {
                                if (pathSplit[i].charAt(0) >= '0' && pathSplit[i].charAt(0) <= '9')
                                    subPkg = subPkg + ".A" + pathSplit[i];
                                else
                                    subPkg = subPkg + "." + pathSplit[i];
                            }
                        }
                    }

                    //if package is exist in mobile
                    if (installedPackage("com." + pathParts[2])) {
                        //package installed under the name with "com."
                        //so remove the downloaded apk and launch it
                        Path = downloadBookPath + apkPath;
                        if (new File(Path).exists())
                            new File(Path).delete();
                        LaunchSimulationCall("com." + pathParts[2]);

                    } else if (installedPackage(pathParts[2])) {
                        //package installed under the plain name
                        //so remove the downloaded apk and launch it
                        Path = downloadBookPath + apkPath;
                        if (new File(Path).exists())
                            new File(Path).delete();
                        LaunchSimulationCall(pathParts[2]);

                    } else if (installedPackage(subPkg)) {
                        //package installed under the name of type 052
                        //so remove the downloaded apk and launch it
                        Path = downloadBookPath + apkPath;
                        if (new File(Path).exists())
                            new File(Path).delete();
                        LaunchSimulationCall(subPkg);

                    } else {
                        //if package is not exist
                        apkUrl = "http://content.example:5353/" + path;
                        DownloadBookAPKServer download = new DownloadBookAPKServer();
                        // The thread-pool executor keeps this download from queuing behind other
                        // AsyncTasks on the default serial executor.
                        download.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    }
                } else {
                    ToastShowCall("Data is not available");
                }
            } else {
                ToastShowCall("User already login other device.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void ToastShowCall(String msg) {
        // Short toast on this activity; callers run on the UI thread.
        Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    /*checks that the given relative path resolves inside the download folder*/
    private boolean isInsideDownloadFolder(String relativePath) {
        try {
            // With an empty downloadBookPath the base becomes the process working directory.
            // Canonical paths resolve ".." and symbolic links before the prefix test.
            File base = new File(downloadBookPath.isEmpty() ? "." : downloadBookPath).getCanonicalFile();
            File target = new File(downloadBookPath + relativePath).getCanonicalFile();
            String basePath = base.getPath();
            // The trailing separator stops a sibling folder with the same prefix from matching,
            // e.g. base "/data/dl/" does not match "/data/dl2/x".
            if (!basePath.endsWith(File.separator))
                basePath = basePath + File.separator;
            return target.getPath().startsWith(basePath);
        } catch (IOException e) {
            // A path that cannot be canonicalised counts as outside the folder.
            return false;
        }
    }

    /*Simulation lounching call*/
    private void LaunchSimulationCall(String pakageName) {
        try {
            // type comes from the latest CheckApkInstallOrNot call. The "052" form packs the
            // package, its shuffled token and a fixed "102" into the URI; the other form takes its
            // URI prefix and extra keys from string resources.
            if (type.equals("052")) {
                Uri launchUri = Uri.parse("com://eureka/" + pakageName + ",dm="
                        + ScrumblingForFlash(pakageName) + "," + "102");
                Intent i = new Intent(Intent.ACTION_VIEW, launchUri);
                startActivity(i);
            } else {
                Uri launchUri = Uri.parse(getString(R.string.eureka_uri) + pakageName);
                Intent i = new Intent(Intent.ACTION_VIEW, launchUri);
                i.putExtra(getString(R.string.dm), ScrumblingForUnity(pakageName));
                i.putExtra(getString(R.string.lang_id), getString(R.string.lang_default_value));
                startActivity(i);
            }
        } catch (Exception e) {
            // When no activity can handle the URI, startActivity throws ActivityNotFoundException,
            // which is only logged here.
            e.printStackTrace();
        }
    }

    /*checking connectivity here...*/
    private boolean checkConnection(Context context) {
        final ConnectivityManager conMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected only when an active network exists and reports isConnected(); no active
        // network counts as offline.
        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /*This method checks whether the application is already installed or not*/
    private boolean installedPackage(String packageName) {
        // Scans every installed package for an exact, case-sensitive name match, and the whole
        // list is walked even after a hit. An empty name never matches.
        List<PackageInfo> packages = getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
        boolean flag = false;
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            if (packageInfo.packageName.equals(packageName)) {
                flag = true;
            }
        }
        return flag;
    }

    /*size of the given file, 0 if it is not a regular file*/
    public static long getFileSize(File file) {
        // Missing files and directories report 0, so the download task re-fetches them instead of
        // skipping.
        if (!file.isFile()) {
            return 0;
        }
        return file.length();
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.v("", "on Resume");

        // Resumes only playback that onPause paused, by calling the page's playContent function.
        if (isPlayVideoPause) {
            webView.loadUrl("javascript:playContent();");
            isPlayVideoPause = false;
        }
        // Reached when returning from the installer. If the APK's package is now installed it is
        // launched and the APK deleted; the flag is cleared either way, so each installer run is
        // checked once.
        if (isAppInstalled) {
            if (installedPackage(getPackageNameByAPK(Path))) {
                launchActivity();
                if (new File(Path).exists())
                    new File(Path).delete();
            }
            isAppInstalled = false;
        } else {
            Log.v("", "on Resume isAppLaunched true");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Calls the page's pauseVideo function. A javascript: URL reports no script errors, so
            // the flag is set even if the page lacks that function.
            webView.loadUrl("javascript:pauseVideo();");
            isPlayVideoPause = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void launchActivity() {
        Log.v("", "path " + Path);
        //if file exist successfully
        if (new File(Path).exists()) {

            String packageName = getPackageNameByAPK(Path);
            if (installedPackage(packageName)) {
                Log.v("", "path IF ");
                // Launches the same way as LaunchSimulationCall, but the "052" form also finishes
                // this activity.
                if (type.equals("052")) {
                    Uri launchUri = Uri.parse("com://eureka/" + packageName + ",dm="
                            + ScrumblingForFlash(packageName) + "," + "102");
                    Intent i = new Intent(Intent.ACTION_VIEW, launchUri);
                    startActivity(i);
                    finish();
                } else {
                    Uri launchUri = Uri.parse(getString(R.string.eureka_uri) + packageName);
                    Intent i = new Intent(Intent.ACTION_VIEW, launchUri);
                    i.putExtra(getString(R.string.dm), ScrumblingForUnity(packageName));
                    i.putExtra(getString(R.string.lang_id), getString(R.string.lang_default_value));
                    startActivity(i);
                }
            } else {
                // From API O an app needs the user's permission to install packages. Without it
                // the settings screen opens with request code 234, which onActivityResult matches
                // and then retries this method.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (!getPackageManager().canRequestPackageInstalls()) {
                        startActivityForResult(new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                                .setData(Uri.parse(String.format("package:%s", getPackageName()))), 234);
                    } else
                        callInstallProcess();
                } else
                    callInstallProcess();

            }
        } else {
            Toast.makeText(this, Path + " is not exist", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    /*this funtion is use for view apk to install process*/
    private void callInstallProcess() {
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                uri = FileProvider.getUriForFile(MainActivity.this, "dm.demo.androidwebview.provider", new File(Path));
            else
                uri = Uri.fromFile(new File(Path));

            Log.v("", "path ELSE ");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // This MIME type routes the intent to the system package installer.
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivity(intent);

            // Set only after startActivity returns without throwing, so onResume checks
            // installation only when the installer actually opened.
            isAppInstalled = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // 234 is the request code that launchActivity uses for the unknown-sources settings
            // screen. The permission is checked again because the user may have left it off.
            if (requestCode == 234) {
                if (getPackageManager().canRequestPackageInstalls())
                    launchActivity();
                else
                    ToastShowCall("Permission denied");
            } else
                ToastShowCall("error");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*getting the package name of the given path of app*/
    private String getPackageNameByAPK(String filePath) {
        String packageName = "";
        // A null path gives "", and installedPackage never matches an empty name.
        if (filePath == null)
            return "";
        try {
            // getPackageArchiveInfo returns null for a file it cannot parse; the resulting
            // NullPointerException is caught, so callers get "".
            PackageInfo info = getPackageManager().getPackageArchiveInfo(filePath,
                    0);
            packageName = info.packageName;
        } catch (Exception e) {
            Log.e("", e.toString());
        }
        return packageName;
    }


    /*For Scrumbling Data*/
    public String ScrumblingForFlash(String sourceStr) {
        // Produces a different token on each call: the ten tokens are reordered by a table chosen
        // by the first token, two random slots are swapped, and the two slot digits are appended.
        Random random = new Random();
        int seq1 = random.nextInt(10);
        String seq2 = null;
        String destiStr = "";
        int maxValue = 10;
        String tempvalue = "";
        // Strips "air." and ".apk", turns dots into underscores and splits. At least ten tokens
        // are needed, or the index reads throw ArrayIndexOutOfBoundsException.
        String[] srcArr = sourceStr.replace("air.", "").replace(".apk", "").replace(".", "_").split("_");
        String[] desArr = new String[11];

        // For example, with tokens t0..t9 and t0 = "b", slots 0..9 take
        // t7,t9,t8,t2,t3,t4,t0,t1,t5,t6, each followed by a dot. A first token other than b, c, m,
        // p or k leaves every slot null.
        if (srcArr[0].equals("b")) {
            desArr[0] = srcArr[7] + ".";
            desArr[1] = srcArr[9] + ".";
            desArr[2] = srcArr[8] + ".";
            desArr[3] = srcArr[2] + ".";
            desArr[4] = srcArr[3] + ".";
            desArr[5] = srcArr[4] + ".";
            desArr[6] = srcArr[0] + ".";
            desArr[7] = srcArr[1] + ".";
            desArr[8] = srcArr[5] + ".";
            desArr[9] = srcArr[6] + ".";
        } else if (srcArr[0].equals("c")) {
            desArr[0] = srcArr[8] + ".";
            desArr[1] = srcArr[2] + ".";
            desArr[2] = srcArr[3] + ".";
            desArr[3] = srcArr[7] + ".";
            desArr[4] = srcArr[9] + ".";
            desArr[5] = srcArr[1] + ".";
            desArr[6] = srcArr[0] + ".";
            desArr[7] = srcArr[4] + ".";
            desArr[8] = srcArr[5] + ".";
            desArr[9] = srcArr[6] + ".";
        } else if (srcArr[0].equals("m")) {
            desArr[0] = srcArr[5] + ".";
            desArr[1] = srcArr[6] + ".";
            desArr[2] = srcArr[1] + ".";
            desArr[3] = srcArr[9] + ".";
            desArr[4] = srcArr[7] + ".";
            desArr[5] = srcArr[8] + ".";
            desArr[6] = srcArr[0] + ".";
            desArr[7] = srcArr[3] + ".";
            desArr[8] = srcArr[4] + ".";
            desArr[9] = srcArr[2] + ".";
        } else if (srcArr[0].equals("p")) {
            desArr[0] = srcArr[4] + ".";
            desArr[1] = srcArr[2] + ".";
            desArr[2] = srcArr[3] + ".";
            desArr[3] = srcArr[7] + ".";
            desArr[4] = srcArr[1] + ".";
            desArr[5] = srcArr[6] + ".";
            desArr[6] = srcArr[0] + ".";
            desArr[7] = srcArr[5] + ".";
            desArr[8] = srcArr[8] + ".";
            desArr[9] = srcArr[9] + ".";
        } else if (srcArr[0].equals("k")) {
            desArr[0] = srcArr[5] + ".";
            desArr[1] = srcArr[6] + ".";
            desArr[2] = srcArr[7] + ".";
            desArr[3] = srcArr[1] + ".";
            desArr[4] = srcArr[9] + ".";
            desArr[5] = srcArr[8] + ".";
            desArr[6] = srcArr[0] + ".";
            desArr[7] = srcArr[4] + ".";
            desArr[8] = srcArr[2] + ".";
            desArr[9] = srcArr[3] + ".";
        }


        // swap two distinct random slots and append their indices
        while (true) {
            // Redraws until seq2 differs from seq1; with ten values that takes about 1.1 draws on
            // average.
            seq2 = String.valueOf(random.nextInt(maxValue));
            if (seq1 != Integer.parseInt(seq2)) {
                break;
            }
        }
        tempvalue = desArr[Integer.parseInt(seq2)];
        desArr[Integer.parseInt(seq2)] = desArr[seq1];
        desArr[seq1] = tempvalue;
        // int + String is string concatenation, so this slot holds two digits naming the swapped
        // slots. For example, seq1 3 and seq2 "7" give "37", and the "b" example becomes
        // t7.t9.t8.t1.t3.t4.t0.t2.t5.t6.37.
        desArr[10] = seq1 + seq2;

        for (int i = 0; i < desArr.length; i++) {
            destiStr += desArr[i];
        }
        return destiStr;
    }

    /**
     * Uses the same scheme as ScrumblingForFlash, but with underscore separators and different
     * reordering tables.
     */
    public String ScrumblingForUnity(String sourceStr) {
        Random random = new Random();
        int seq1 = random.nextInt(10);
        String seq2 = null;
        String destiStr = "";
        int maxValue = 10;
        String tempvalue = "";

        // Removes whatever the com and apk string resources hold and splits on "_" only, so dots
        // stay inside tokens. Again ten tokens are needed.
        String[] srcArr = sourceStr.replace(getString(R.string.com), "").replace(getString(R.string.apk), "").split("_");
        String[] desArr = new String[11];

        // For example, with t0 = "b" the slots take t8,t9,t2,t3,t1,t0,t4,t5,t7,t6, each followed
        // by an underscore.
        if (srcArr[0].equals("b")) {
            desArr[0] = srcArr[8] + "_";
            desArr[1] = srcArr[9] + "_";
            desArr[2] = srcArr[2] + "_";
            desArr[3] = srcArr[3] + "_";
            desArr[4] = srcArr[1] + "_";
            desArr[5] = srcArr[0] + "_";
            desArr[6] = srcArr[4] + "_";
            desArr[7] = srcArr[5] + "_";
            desArr[8] = srcArr[7] + "_";
            desArr[9] = srcArr[6] + "_";
        } else if (srcArr[0].equals("c")) {
            desArr[0] = srcArr[9] + "_";
            desArr[1] = srcArr[8] + "_";
            desArr[2] = srcArr[3] + "_";
            desArr[3] = srcArr[1] + "_";
            desArr[4] = srcArr[2] + "_";
            desArr[5] = srcArr[0] + "_";
            desArr[6] = srcArr[6] + "_";
            desArr[7] = srcArr[7] + "_";
            desArr[8] = srcArr[5] + "_";
            desArr[9] = srcArr[4] + "_";
        } else if (srcArr[0].equals("m")) {
            desArr[0] = srcArr[6] + "_";
            desArr[1] = srcArr[5] + "_";
            desArr[2] = srcArr[7] + "_";
            desArr[3] = srcArr[4] + "_";
            desArr[4] = srcArr[3] + "_";
            desArr[5] = srcArr[0] + "_";
            desArr[6] = srcArr[2] + "_";
            desArr[7] = srcArr[9] + "_";
            desArr[8] = srcArr[1] + "_";
            desArr[9] = srcArr[8] + "_";
        } else if (srcArr[0].equals("p")) {
            desArr[0] = srcArr[3] + "_";
            desArr[1] = srcArr[4] + "_";
            desArr[2] = srcArr[5] + "_";
            desArr[3] = srcArr[7] + "_";
            desArr[4] = srcArr[6] + "_";
            desArr[5] = srcArr[0] + "_";
            desArr[6] = srcArr[1] + "_";
            desArr[7] = srcArr[8] + "_";
            desArr[8] = srcArr[2] + "_";
            desArr[9] = srcArr[9] + "_";
        } else if (srcArr[0].equals("k")) {
            desArr[0] = srcArr[8] + "_";
            desArr[1] = srcArr[5] + "_";
            desArr[2] = srcArr[6] + "_";
            desArr[3] = srcArr[7] + "_";
            desArr[4] = srcArr[9] + "_";
            desArr[5] = srcArr[0] + "_";
            desArr[6] = srcArr[2] + "_";
            desArr[7] = srcArr[1] + "_";
            desArr[8] = srcArr[3] + "_";
            desArr[9] = srcArr[4] + "_";
        }

        // swap two distinct random slots and append their indices
        while (true) {
            // Same distinct-slot draw as in ScrumblingForFlash.
            seq2 = String.valueOf(random.nextInt(maxValue));
            if (seq1 != Integer.parseInt(seq2)) {
                break;
            }
        }
        tempvalue = desArr[Integer.parseInt(seq2)];
        desArr[Integer.parseInt(seq2)] = desArr[seq1];
        desArr[seq1] = tempvalue;
        // Appends the two swapped slot digits, e.g. "37", as in ScrumblingForFlash.
        desArr[10] = seq1 + seq2;

        for (int i = 0; i < desArr.length; i++) {
            destiStr += desArr[i];
        }
        return destiStr;
    }

    public boolean isInternetConnectivityAvailable() {
        // Uses the same test as checkConnection, but with this activity's own context.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }


    /**This class for downloading to internal or external memory*/
    @SuppressLint("StaticFieldLeak")
    class DownloadBookAPKServer extends AsyncTask<String, String, Integer> {

        /**
         * Created in onPreExecute on the UI thread and dismissed in onPostExecute.
         */
        ProgressDialog progressDialog;
        int downloadedSize = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground. The dialog is determinate (0-100) and
            // not cancelable.
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setTitle("Please wait");
            progressDialog.setMessage("Downloading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setMax(100);
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            Log.e("", "Downloading");
            try {
                // Reads the apkUrl field, not params. The first connection is used only for the
                // content length, and openStream opens a second connection for the body.
                URL url = new URL(apkUrl);
                URLConnection connection = url.openConnection();
                connection.connect();
                // this will be useful so that you can show a typical 0-100% progress bar
                int fileLength = connection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream(),
                        10240);
                // Output stream
                Path = downloadBookPath + apkPath;
                // From KitKat the folder and any parent folders of a nested apkPath are created
                // first, so that FileOutputStream does not fail on a missing directory.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Path = downloadBookPath;

                    File fileCheck = new File(Path);
                    if (!fileCheck.exists()) {
                        fileCheck.mkdirs();
                    }
                    Path = Path + apkPath;
                    if (!new File(Path).exists()) {
                        new File(Path).getParentFile().mkdirs();
                    }
                } else {
                    if (!new File(Path).exists()) {
                        new File(Path).getParentFile().mkdirs();
                    }
                }

                // When a file of exactly the server's length already exists, the write is skipped
                // and the task still reports success.
                if (getFileSize(new File(Path)) != fileLength) {
                    OutputStream output = new FileOutputStream(new File(Path));

                    byte data[] = new byte[1024];

                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // writing data to file
                        output.write(data, 0, count);

                        // publishing the progress....
                        // After this onProgressUpdate will be called
                        publishProgress("" + (int) ((total * 100) / fileLength));
                    }
                    // flushing output
                    output.flush();
                    // closing streams
                    output.close();
                }
                input.close();
                // 1 means the file is in place; any exception returns 0 instead.
                return 1;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Exception", "Downloading Exception" + e);
            }
            return 0;
        }


        protected void onProgressUpdate(String... progress) {
            // Runs on the UI thread and parses the percentage back from its String form.
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }


        protected void onPostExecute(Integer result) {

            progressDialog.dismiss();
            if (result == 1) {
                Log.e("", "path " + Path);
                Toast.makeText(getApplicationContext(), "Download successfully", Toast.LENGTH_LONG).show();
                // The package name is read from the downloaded archive itself, not from the page's
                // path.
                String packageName = getPackageNameByAPK(Path);

                if (installedPackage(packageName)) {
                    Path = downloadBookPath + apkPath;
                    if (new File(Path).exists())
                        new File(Path).delete();
                    LaunchSimulationCall(packageName);
                } else if (installedPackage(packageName)) {
                    Path = downloadBookPath + apkPath;
                    if (new File(Path).exists())
                        new File(Path).delete();
                    LaunchSimulationCall(packageName);
                } else {
                    // Not installed yet, so launchActivity starts the install flow.
                    launchActivity();
                }
            } else {
                // On failure any partial file is removed and an error toast is shown.
                if (new File(Path).exists())
                    new File(Path).delete();
                Toast.makeText(getApplicationContext(), "Download error, Please try again", Toast.LENGTH_LONG).show();
            }
        }
    }


    /*JavaScriptInterface class*/
    class JavaScriptInterface {

        //getting username and password value from login page
        @JavascriptInterface
        public void getLoginDetails(String userName, String passWord) {
            // Stores the credentials so that the next loadWebView call builds the login URL from
            // them.
            SharedPreference.writeStringData(MainActivity.this, SharedPreference.userName, userName);
            SharedPreference.writeStringData(MainActivity.this, SharedPreference.passWord, passWord);
        }

        @JavascriptInterface
        public void exitApplication() {
            // finishAffinity closes this task's activities, then System.exit ends the process.
            finishAffinity();
            System.exit(0);
        }

        //called by the web page to launch or download the content apk.
        @JavascriptInterface
        public void GetContentPath(String apkPath, String webBookID) {
            // Bridge methods run off the UI thread, and CheckApkInstallOrNot shows toasts and
            // starts an AsyncTask, so the call is posted to the UI thread. webBookID is not passed
            // on.
            runOnUiThread(() -> CheckApkInstallOrNot(apkPath));
        }
    }

    /**
     * A class to handle Chrome events (like seeking to particular positions etc)
     */
    private class MyChrome extends WebChromeClient {

        /**
         * The fullscreen video view while one is shown; null otherwise.
         */
        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;
        protected FrameLayout mFullscreenContainer;
        /**
         * Saved orientation and system UI flags, restored when the fullscreen view is hidden.
         */
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        MyChrome() {
        }

        public Bitmap getDefaultVideoPoster() {
            // No poster is supplied while no fullscreen view is shown.
            if (mCustomView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(MainActivity.this.getApplicationContext().getResources(), R.drawable.video_poster);
        }

        public void onHideCustomView() {
            ((FrameLayout) MainActivity.this.getWindow().getDecorView()).removeView(this.mCustomView);
            // The restore steps run in the reverse order of onShowCustomView, and the WebView is
            // told last, through the callback, that the view is gone.
            this.mCustomView = null;
            MainActivity.this.getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            MainActivity.this.setRequestedOrientation(this.mOriginalOrientation);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }

        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A second show request while a view is already up hides it instead, so repeated
            // requests toggle fullscreen.
            if (this.mCustomView != null) {
                onHideCustomView();
                return;
            }
            this.mCustomView = view;
            // The current flags and orientation are saved before they are changed, so
            // onHideCustomView can restore them.
            this.mOriginalSystemUiVisibility = MainActivity.this.getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = MainActivity.this.getRequestedOrientation();
            this.mCustomViewCallback = callback;
            ((FrameLayout) MainActivity.this.getWindow().getDecorView()).addView(this.mCustomView,
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Applies a literal set of system UI flags for the fullscreen view.
            MainActivity.this.getWindow().getDecorView().setSystemUiVisibility(3846);
        }

        //===== Handling PopUp Events in Navigations ======//
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Leaves the alert to the default WebChromeClient handling.
            return super.onJsAlert(view, url, message, result);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(MyReceiver);
        super.onDestroy();
    }

    //saving instance state of the WebView
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the WebView's back/forward history with the activity state.
        webView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so the restored history replaces the page that onCreate loaded.
        webView.restoreState(savedInstanceState);
    }


    /*dection intenet connectivity*/
    public class MyReceiver extends BroadcastReceiver {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onReceive(Context context, Intent intent) {

            // Each connectivity broadcast replaces the WebView's touch listener, so only the
            // latest state counts.
            if (checkConnection(context)) {

                // Returning false lets touches reach the WebView normally.
                webView.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
                noInternet.setVisibility(View.INVISIBLE);

            } else {

                // swallow touches while offline
                webView.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                // The offline image is shown while the listener above consumes every touch.
                noInternet.setVisibility(View.VISIBLE);
            }
        }
    }
}
