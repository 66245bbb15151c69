/*
 * Tests MainActivity under Robolectric: what it loads at start, how a page login is remembered,
 * how it reacts to connectivity broadcasts, exit and back from the page, the loading UI, video
 * pause and resume, full-screen video, and saving and restoring state. The launch and page helpers
 * start the activity from the package's TV launcher intent and fetch the JavaScript bridge object,
 * and ContentTest reuses both. Each test builds its own activity, so no state carries over apart
 * from what the activity itself persists, such as the stored login.
 */
package dm.demo.androidtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /*starts MainActivity from the TV launcher's intent, as Android does*/
    static ActivityController<MainActivity> launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLeanbackLaunchIntentForPackage("dm.demo.androidtv");
        // setup runs the activity through create, start, resume and becoming visible, so tests
        // begin with a fully shown screen.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    /*the JavaScript interface that the portal's page calls as Android*/
    static MainActivity.JavaScriptInterface page(MainActivity activity) {
        WebView webView = activity.findViewById(R.id.webView);
        // Android is the name under which the activity exposes the bridge, and the cast fails if
        // another type is registered under it.
        return (MainActivity.JavaScriptInterface) shadowOf(webView).getJavascriptInterface("Android");
    }

    private static void assertVisibility(int visibility, View... views) {
        for (View view : views) {
            assertEquals(visibility, view.getVisibility());
        }
    }

    @Test
    public void startShowsPortalHomeSecureAtFontScaleOne() {
        // The font scale is raised before launch, so the final assertion shows that the activity
        // forces it back to 1.0.
        RuntimeEnvironment.setFontScale(2.0f);
        MainActivity activity = launch().get();
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals("http://content.example/tube/", shadowOf(webView).getLastLoadedUrl());
        // FLAG_SECURE is a single bit in the window flags, so masking it tells whether the window
        // is marked secure.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertEquals(1.0f, activity.getResources().getConfiguration().fontScale, 0f);
    }

    @Test
    public void loginFromPageIsRememberedForNextStart() {
        // The credentials stored through the bridge must show up in the URL that the next launch
        // loads.
        page(launch().get()).getLoginDetails("tv user", "p&w");
        WebView next = launch().get().findViewById(R.id.webView);
        // The values are URL-encoded, with the space becoming %20 and the & inside the password
        // becoming %26, so it cannot split the query; the double && is the exact separator
        // expected.
        assertEquals("http://content.example/tube/UserLogin/AndroidLogin?UserId=tv%20user&&pwd=p%26w",
                shadowOf(next).getLastLoadedUrl());
    }

    @Test
    public void connectivityLossShowsNoInternetAndSwallowsTouches() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        WebView webView = activity.findViewById(R.id.webView);
        View noInternet = activity.findViewById(R.id.noInternet);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);

        // A null active network is how the shadow connectivity manager reports being offline, and
        // the broadcast then lets the activity's receiver check it again.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts are delivered through the main looper, so it must be idled before the view
        // changes can be seen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, noInternet.getVisibility());
        // A true return means the touch listener consumes the event, so the page gets no input
        // while offline.
        assertTrue(shadowOf(webView).getOnTouchListener().onTouch(webView, touch));

        shadowOf(cm).setActiveNetworkInfo(online);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, noInternet.getVisibility());
        assertFalse(shadowOf(webView).getOnTouchListener().onTouch(webView, touch));

        // Destroying the activity must unregister its connectivity receiver, and the final check
        // proves that none is left.
        controller.pause().stop().destroy();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication())
                .hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
    }

    @Test
    public void exitFromPageFinishesAndExitsProcess() {
        MainActivity activity = launch().get();
        // The security manager turns System.exit into an exception, so the test survives the call
        // and can read the status. checkPermission is emptied so that every other check passes,
        // including the reset to null later.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            page(activity).exitApplication();
            // Reaching this line means exitApplication returned without calling System.exit.
            fail("the process did not exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // The manager is removed in finally, so later tests can exit normally even if an
            // assertion fails.
            System.setSecurityManager(null);
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backGoesBackInWebViewElseLeaves() {
        MainActivity activity = launch().get();
        WebView webView = activity.findViewById(R.id.webView);
        // Two history entries give the WebView one step to go back to.
        shadowOf(webView).pushEntryToHistory("http://content.example/tube/");
        shadowOf(webView).pushEntryToHistory("http://content.example/tube/page");
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // After that step there is no earlier entry, so the second press finishes the activity
        // without a further goBack, and the count stays 1.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageLoadingShowsThenHidesLoadingUi() {
        MainActivity activity = launch().get();
        WebView webView = activity.findViewById(R.id.webView);
        View layout = activity.findViewById(R.id.layOutForLoadingImageAndBar);
        View bar = activity.findViewById(R.id.lodingBar);
        View image = activity.findViewById(R.id.imageForloadingBar);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String url = "http://content.example/tube/page";

        // Calling the client callbacks directly acts out a page load without any network.
        client.onPageStarted(webView, url, null);
        assertVisibility(View.VISIBLE, bar, image);
        client.onPageFinished(webView, url);
        assertVisibility(View.INVISIBLE, layout, bar, image);
        // When a page finishes, the activity runs a script that starts the element with id video.
        assertEquals("javascript:(function() { document.getElementById('video').play(); })()",
                shadowOf(webView).getLastLoadedUrl());

        // The outer layout is asserted visible only after shouldOverrideUrlLoading, so this call
        // comes before the second page start.
        client.shouldOverrideUrlLoading(webView, url);
        client.onPageStarted(webView, url, null);
        assertVisibility(View.VISIBLE, layout, bar, image);
        client.onPageFinished(webView, url);
        assertVisibility(View.INVISIBLE, layout, bar, image);
    }

    @Test
    public void pauseStopsVideoAndResumePlaysIt() {
        ActivityController<MainActivity> controller = launch();
        WebView webView = controller.get().findViewById(R.id.webView);
        controller.pause();
        // Pausing and resuming each load a script URL, so the last loaded URL shows which script
        // ran.
        assertEquals("javascript:pauseVideo();", shadowOf(webView).getLastLoadedUrl());
        controller.resume();
        assertEquals("javascript:playContent();", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void fullScreenVideoIsShownOverWindowThenHidden() {
        MainActivity activity = launch().get();
        WebView webView = activity.findViewById(R.id.webView);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int systemUi = decor.getSystemUiVisibility();
        View video = new View(activity);
        // A one-element array lets the lambda record the callback, since lambdas cannot assign
        // captured locals.
        boolean[] hidden = {false};
        // No default poster is supplied until a custom view is shown.
        assertNull(chrome.getDefaultVideoPoster());

        // The video view must be attached straight onto the decor view and the window's system UI
        // flags set to the asserted value.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertSame(decor, video.getParent());
        assertEquals(3846, decor.getSystemUiVisibility());
        // While the video is shown, the default poster is a bitmap 64 pixels wide.
        assertEquals(64, chrome.getDefaultVideoPoster().getWidth());

        // Hiding must undo every step of showing: the view is detached, the saved system UI flags
        // come back, the callback fires and the poster returns to null.
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(systemUi, decor.getSystemUiVisibility());
        assertTrue(hidden[0]);
        assertNull(chrome.getDefaultVideoPoster());
    }

    @Test
    public void webViewStateIsSavedAndRestored() {
        ActivityController<MainActivity> controller = launch();
        WebView webView = controller.get().findViewById(R.id.webView);
        shadowOf(webView).pushEntryToHistory("http://content.example/tube/page");
        Bundle state = new Bundle();
        // saveInstanceState collects the WebView's back and forward list into the bundle.
        controller.saveInstanceState(state);

        Intent launcher = controller.getIntent();
        // A new activity built from the same launcher intent and started with the saved bundle
        // must restore that history instead of just loading the home page.
        MainActivity restored = Robolectric.buildActivity(MainActivity.class, launcher).setup(state).get();
        WebView restoredView = restored.findViewById(R.id.webView);
        assertEquals("http://content.example/tube/page", restoredView.copyBackForwardList().getCurrentItem().getUrl());
    }
}
