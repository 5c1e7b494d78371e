/*
 * Robolectric tests of start-up. A TestHost with good or bad keys must log the matching init
 * outcome under the egsdk tag. Resource look-ups by name must work once the host is set up. The
 * splash must pick the image that matches the orientation qualifier.
 */
package com.obvadex.union.impl;

import static com.obvadex.union.impl.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tellerel.sdk.utils.CPResourceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The proxy application, init and the splash. */
@RunWith(RobolectricTestRunner.class)
public class InitTest {
    private TestHost host;

    @After
    public void tearDown() {
        // Stops the test server. Each test must assign host, or this throws a
        // NullPointerException.
        host.stop();
    }

    private String initResult(String params) throws Exception {
        host = new TestHost(params);
        // The init answer is posted to the main looper from a worker thread. waitFor idles that
        // looper until the first egsdk line appears.
        waitFor(() -> !ShadowLog.getLogsForTag("egsdk").isEmpty());
        return ShadowLog.getLogsForTag("egsdk").get(0).msg;
    }

    @Test
    public void proxyApplicationLetsTheSdkFindItsLayoutsByName() throws Exception {
        host = new TestHost(TestHost.params(TestHost.APPID, TestHost.APPKEY, TestHost.PAYKEY));
        // getIdentifier returns 0 when nothing matches, so a nonzero id means the layout was found
        // by name through KyzhApplication.context.
        assertNotEquals(0, CPResourceUtil.getLayoutId("kyzh_activity_login_dialog"));
        assertNotEquals(0, CPResourceUtil.getLayoutId("kyzh_activity_choose_account_dialog"));
    }

    @Test
    public void initWithTheServersKeysSucceeds() throws Exception {
        assertEquals("初始化成功", initResult(TestHost.params(TestHost.APPID, TestHost.APPKEY, TestHost.PAYKEY)));
    }

    @Test
    public void initWithAWrongAppkeyFails() throws Exception {
        assertEquals("初始化失败", initResult(TestHost.params(TestHost.APPID, "wrong", TestHost.PAYKEY)));
    }

    @Test
    public void initWithParamsLackingTheAppkeyFails() throws Exception {
        // These params have appid and paykey but no appkey key at all.
        assertEquals("初始化失败", initResult("{\"appid\":\"" + TestHost.APPID + "\",\"paykey\":\"" + TestHost.PAYKEY + "\"}"));
    }

    private int splashShown() throws Exception {
        host = new TestHost(TestHost.params(TestHost.APPID, TestHost.APPKEY, TestHost.PAYKEY));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new EGameXiaoBingSplashPlugin(RuntimeEnvironment.getApplication()).showSplash(activity);
        FrameLayout content = activity.findViewById(android.R.id.content);
        // The splash is taken to be the last child added to the content view.
        ImageView image = (ImageView) content.getChildAt(content.getChildCount() - 1);
        // This is the drawable's source resource id as Robolectric recorded it.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    @Config(qualifiers = "land")
    public void splashShowsTheLandImageInLandscape() throws Exception {
        // The expected id is looked up by name in the test package, and the qualifier decides the
        // orientation.
        assertEquals(RuntimeEnvironment.getApplication().getResources().getIdentifier("eg_img_splash_land", "drawable", "com.obvadex.union.impl"), splashShown());
    }

    @Test
    @Config(qualifiers = "port")
    public void splashShowsThePortImageInPortrait() throws Exception {
        assertEquals(RuntimeEnvironment.getApplication().getResources().getIdentifier("eg_img_splash_port", "drawable", "com.obvadex.union.impl"), splashShown());
    }
}
