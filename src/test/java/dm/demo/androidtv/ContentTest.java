/*
 * Checks the page's GetContentPath call under Robolectric, against an HTTP server on port 5353
 * serving target/content. An installed content app is started with a view intent that carries the
 * name's fields reordered and a language id. A missing app is downloaded, passed to the package
 * installer once the unknown-sources settings screen returns, and launched on the next resume.
 * Each test gets a new server and a fully started MainActivity from setUp.
 */
package dm.demo.androidtv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import stubs.ContentServer;

/*the page asks for a content app, which is launched, or downloaded and installed*/
@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    /**
     * The same relative path names the file on the server under target/content and the download
     * under the external files folder, and the package is com. followed by the folder name.
     */
    private static final String APP = "content/tv/b_dm_tv_051_en_1_2_3_4_5/app.apk";
    private static final String PACKAGE = "com.b_dm_tv_051_en_1_2_3_4_5";

    private HttpServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MainActivity.JavaScriptInterface page;

    @Before
    public void setUp() throws Exception {
        server = ContentServer.start(new File("target/content"), 5353);
        controller = MainActivityTest.launch();
        activity = controller.get();
        page = MainActivityTest.page(activity);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registering the package with the shadow package manager is what makes the activity find
        // the content app installed.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private File downloaded(String path) {
        return new File(activity.getExternalFilesDir(""), path);
    }

    private void awaitToast() throws InterruptedException {
        // The result of the download arrives later, so this polls at most 1000 times at 10 ms,
        // about ten seconds, and idles the main looper each time so that a posted toast can show.
        for (int i = 0; i < 1000 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /*dm holds the name's ten fields in another order, then two distinct index digits*/
    private static void assertScrambled(String name, String dm, String separator) {
        // Pattern.quote is needed because split takes a regex, in which an unquoted dot matches
        // any character.
        List<String> fields = new ArrayList<>(Arrays.asList(name.split(Pattern.quote(separator))));
        List<String> scrambled = new ArrayList<>(Arrays.asList(dm.split(Pattern.quote(separator))));
        // With ten name fields, index 10 is the eleventh part, the index digits, so for
        // b_dm_tv_051_en_1_2_3_4_5 the ten parts left are b, dm, tv, 051, en and 1 to 5 in some
        // order.
        String indices = scrambled.remove(10);
        assertTrue(indices, indices.matches("\\d\\d") && indices.charAt(0) != indices.charAt(1));
        Collections.sort(fields);
        // Sorting both lists means any order passes, but a dropped, added or changed field fails.
        Collections.sort(scrambled);
        assertEquals(fields, scrambled);
    }

    @Test
    public void installedContentAppIsLaunchedAndStaleApkDeleted() throws Exception {
        install(PACKAGE);
        File stale = downloaded(APP);
        stale.getParentFile().mkdirs();
        // A leftover APK at the download path must be gone once the installed app is launched.
        assertTrue(stale.createNewFile());

        page.GetContentPath(APP, "1");

        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, launched.getAction());
        assertEquals("com://eureka/" + PACKAGE, launched.getDataString());
        assertEquals("102", launched.getStringExtra("lang_id"));
        assertScrambled("b_dm_tv_051_en_1_2_3_4_5", launched.getStringExtra("dm"), "_");
        assertFalse(stale.exists());
    }

    @Test
    public void installedFlashContentAppIsLaunchedByItsAirPackage() {
        String air = "air.k.demo.tv.A052.en.A1.A2.A3.A4.A5";
        install(air);

        page.GetContentPath("content/tv/k_demo_tv_052_en_1_2_3_4_5/app.apk", "1");

        // In this case the data string carries everything, split on commas into the package URI,
        // dm= with the reordered fields, and the language id.
        String[] uri = shadowOf(activity).getNextStartedActivity().getDataString().split(",");
        assertEquals("com://eureka/" + air, uri[0]);
        assertTrue(uri[1].startsWith("dm="));
        // substring(3) drops the dm= prefix, and the fields split on dots as in the package name.
        assertScrambled("k.demo.tv.A052.en.A1.A2.A3.A4.A5", uri[1].substring(3), ".");
        assertEquals("102", uri[2]);
    }

    @Test
    public void refusedPathsGiveTheirMessages() {
        page.GetContentPath("409", "1");
        assertEquals("User already login other device.", ShadowToast.getTextOfLatestToast());
        page.GetContentPath("content/app.apk", "1");
        assertEquals("Data is not available", ShadowToast.getTextOfLatestToast());
        // The next expected text is the same as the last toast's, so without the reset the
        // assertion could pass on the old toast.
        ShadowToast.reset();
        // A path that climbs out of the content folder through .. segments gets the same refusal.
        page.GetContentPath("content/tv/b_dm_tv_051_en_1_2_3_4_5/../../../../app.apk", "1");
        assertEquals("Data is not available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageCallFromBridgeThreadIsRunOnMainThread() throws Exception {
        // A call from another thread, like the WebView bridge's, must be handed to the main
        // looper, and it shows nothing until that looper is idled.
        Thread bridge = new Thread(() -> page.GetContentPath("409", "1"));
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("User already login other device.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingContentAppIsDownloadedInstalledThenLaunched() throws Exception {
        page.GetContentPath(APP, "1");
        awaitToast();
        assertEquals("Download successfully", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(Files.readAllBytes(new File("target/content", APP).toPath()),
                Files.readAllBytes(downloaded(APP).toPath()));

        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(234, request.requestCode);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, request.intent.getAction());
        // Install permission is granted before the result comes back, and the installer start
        // checked below shows that the flow goes on despite the cancelled result code.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // the settings screen answers cancelled even when the user allows installs
        shadow.receiveResult(request.intent, Activity.RESULT_CANCELED, null);

        Intent installer = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The APK is offered through a content URI under downloads rather than as a file path.
        assertEquals("content://dm.demo.androidwebview.provider/downloads/" + APP, installer.getDataString());

        install(PACKAGE);
        // The pause and resume make the activity try the launch again, now that the package
        // exists, and delete the APK.
        controller.pause().resume();
        assertEquals("com://eureka/" + PACKAGE, shadow.getNextStartedActivity().getDataString());
        assertFalse(downloaded(APP).exists());
    }

    @Test
    public void failedDownloadGivesErrorAndLeavesNoFile() throws Exception {
        // The server has no folder for these fields, so it answers 404 and the download fails
        // without leaving a file.
        String missing = "content/tv/b_dm_tv_051_en_9_9_9_9_9/app.apk";
        page.GetContentPath(missing, "1");
        awaitToast();
        assertEquals("Download error, Please try again", ShadowToast.getTextOfLatestToast());
        assertFalse(downloaded(missing).exists());
    }
}
