package dm.demo.androidtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /*starts MainActivity from the TV launcher's intent, as Android does*/
    static ActivityController<MainActivity> launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLeanbackLaunchIntentForPackage("dm.demo.androidtv");
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    @Test
    public void startShowsPortalHomeSecureAtFontScaleOne() {
        RuntimeEnvironment.setFontScale(2.0f);
        MainActivity activity = launch().get();
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals("http://content.example/tube/", shadowOf(webView).getLastLoadedUrl());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertEquals(1.0f, activity.getResources().getConfiguration().fontScale, 0f);
    }

    @Test
    public void loginFromPageIsRememberedForNextStart() {
        WebView webView = launch().get().findViewById(R.id.webView);
        MainActivity.JavaScriptInterface page =
                (MainActivity.JavaScriptInterface) shadowOf(webView).getJavascriptInterface("Android");
        page.getLoginDetails("tv user", "p&w");
        WebView next = launch().get().findViewById(R.id.webView);
        assertEquals("http://content.example/tube/UserLogin/AndroidLogin?UserId=tv%20user&&pwd=p%26w",
                shadowOf(next).getLastLoadedUrl());
    }

    @Test
    public void connectivityLossShowsNoInternetAndSwallowsTouches() {
        MainActivity activity = launch().get();
        WebView webView = activity.findViewById(R.id.webView);
        View noInternet = activity.findViewById(R.id.noInternet);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);

        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, noInternet.getVisibility());
        assertTrue(shadowOf(webView).getOnTouchListener().onTouch(webView, touch));

        shadowOf(cm).setActiveNetworkInfo(online);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, noInternet.getVisibility());
        assertFalse(shadowOf(webView).getOnTouchListener().onTouch(webView, touch));
    }
}
