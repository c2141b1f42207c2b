/*
 * Tests UmengUtils in a Robolectric application. Profile sign-in and sign-off must reach the
 * MobclickAgent analytics SDK, which a shadow replaces by logging each call. The channel must be
 * resolved in a fixed order. The channel test points the application's sourceDir at a generated
 * APK carrying a Walle channel block, and strips UMENG_CHANNEL from the manifest meta-data.
 * UmengUtils holds the channel in its static sChannel, so setUp, tearDown and each step of the
 * lookup test clear it by reflection before the next read. tearDown also puts back the original
 * sourceDir.
 */
package com.zentafen.m.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class UmengUtilsTest {
    /**
     * Holds the generated APK; TemporaryFolder deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private String sourceDir;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Saved before any test changes it, because the channel lookup result follows the APK at
        // this path.
        sourceDir = app.getApplicationInfo().sourceDir;
        resetChannel();
    }

    @After
    public void tearDown() throws Exception {
        app.getApplicationInfo().sourceDir = sourceDir;
        resetChannel();
    }

    /**
     * Sets the static sChannel to null by reflection, so the next preInit or getChannel starts
     * without a value left by an earlier lookup.
     */
    private static void resetChannel() throws Exception {
        Field field = UmengUtils.class.getDeclaredField("sChannel");
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * An empty zip whose APK signing block holds Walle's pair (id 0x71777777) with {"channel": channel}.
     */
    private String walleApk(String channel) throws Exception {
        // For channel "w1" the value is the 16-byte JSON {"channel":"w1"}, so pairs = 8 + 4 + 16 =
        // 28 (pair length field, id, value), blockSize = 28 + 8 + 16 = 52 (pairs, repeated size,
        // 16-byte magic) and the buffer is 8 + 52 + 22 = 82 bytes.
        byte[] value = ("{\"channel\":\"" + channel + "\"}").getBytes(StandardCharsets.UTF_8);
        int pairs = 8 + 4 + value.length;
        long blockSize = pairs + 8 + 16;
        ByteBuffer buf = ByteBuffer.allocate((int) (8 + blockSize) + 22).order(ByteOrder.LITTLE_ENDIAN);
        // Little-endian block layout: the leading size, then one pair whose length counts the
        // 4-byte id plus the value.
        buf.putLong(blockSize).putLong(4 + value.length).putInt(0x71777777).put(value);
        // The trailing size must equal the leading one, and it is followed by the magic that marks
        // an APK signing block.
        buf.putLong(blockSize).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        // The signing block ends here, at offset 60 for "w1". The end record below points at this
        // offset as the central directory start, so a reader finds the block just before it.
        int centralDir = buf.position();
        // 22-byte end-of-central-directory record: signature, four zero disk and entry counts,
        // zero directory size, the directory offset and a zero comment length.
        buf.putInt(0x06054b50).putShort((short) 0).putShort((short) 0).putShort((short) 0).putShort((short) 0)
                .putInt(0).putInt(centralDir).putShort((short) 0);
        File apk = tmp.newFile("walle.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(buf.array());
        }
        return apk.getPath();
    }

    /** Records the profile calls the analytics SDK receives. */
    @Implements(MobclickAgent.class)
    public static class ShadowMobclickAgent {
        /**
         * Static because the shadowed SDK methods are static; a test that reads it clears it
         * first.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static void onProfileSignIn(String userId) {
            calls.add("in " + userId);
        }

        @Implementation
        protected static void onProfileSignIn(String provider, String userId) {
            calls.add("in " + provider + " " + userId);
        }

        @Implementation
        protected static void onProfileSignOff() {
            calls.add("off");
        }
    }

    @Test
    @Config(shadows = ShadowMobclickAgent.class)
    public void signOffSignsTheUserOff() {
        ShadowMobclickAgent.calls.clear();
        UmengUtils.onProfileSignIn("42");
        // Sign-off with a user id, or with a provider and user id, reaches the SDK as the
        // argument-less onProfileSignOff, so "off" is logged both times.
        UmengUtils.onProfileSignOff("42");
        UmengUtils.onProfileSignIn("wx", "42");
        UmengUtils.onProfileSignOff("wx", "42");
        assertEquals(Arrays.asList("in 42", "off", "in wx 42", "off"), ShadowMobclickAgent.calls);
    }

    @Test
    public void channelLookupOrder() throws Exception {
        // raw channel_config is empty and the build's APK has no Walle block: the manifest's UMENG_CHANNEL
        UmengUtils.preInit();
        assertEquals("official", UmengUtils.getChannel());

        // a channel Walle wrote into the installed APK comes before the manifest, for preInit and getChannel
        app.getApplicationInfo().sourceDir = walleApk("w1");
        // Cleared so preInit reads the new APK instead of keeping the manifest channel found by
        // the first step.
        resetChannel();
        UmengUtils.preInit();
        assertEquals("w1", UmengUtils.getChannel());
        // Cleared again after preInit, so getChannel must find the Walle channel on its own rather
        // than through a value preInit stored.
        resetChannel();
        assertEquals("w1", UmengUtils.getChannel());

        // no source at all
        app.getApplicationInfo().sourceDir = sourceDir;
        // Takes the package manager's own ApplicationInfo, so removing the meta-data affects later
        // manifest lookups; "rce" is what getChannel then gives with neither source.
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.metaData.remove("UMENG_CHANNEL");
        resetChannel();
        assertEquals("rce", UmengUtils.getChannel());
    }
}
