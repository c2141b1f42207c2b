/*
 * Drives LocalStoragePlugin through a page opened in MainActivity, setting, reading, bulk-setting,
 * listing, removing and cleaning items of named stores. Each call goes through answer, which reads
 * the state and data fields of the JSON answer.
 */
package org.apache.cordova.plugin;

import static org.junit.Assert.*;

import android.content.Context;

import com.zentafen.m.MainActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalStoragePluginTest {
    @Rule
    public final ExternalResource statics = CordovaPage.statics();

    /**
     * Executes one LocalStoragePlugin action, takes its single result and parses that result as
     * JSON, so callers can read state and data.
     */
    private static JSONObject answer(CordovaPage page, String action, Object... args) throws Exception {
        return page.single(page.exec("LocalStoragePlugin", action, args)).json();
    }

    @Test
    public void itemsAreKeptPerNamedStore() throws Exception {
        CordovaPage page = CordovaPage.openInMain(CordovaPage.startMain().get(), CordovaPage.URL);

        assertEquals(0, answer(page, "base_localStorageSetItem", "S", "k", "v").getInt("state"));
        assertEquals("v", answer(page, "base_localStorageGetItem", "S", "k").getString("data"));
        // the page's stores are kept apart from the app's own preference files
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("S", Context.MODE_PRIVATE).contains("k"));
        // an empty value is not stored
        answer(page, "base_localStorageSetItems", "S", new JSONObject("{\"a\":\"1\",\"b\":\"\"}"));
        // The all-items answer holds the whole store as a JSON string in data. After the bulk set
        // it has k from before and a, while b, whose value was empty, is left out, so there are
        // two entries.
        JSONObject all = new JSONObject(answer(page, "base_localStorageAllItems", "S").getString("data"));
        assertEquals(2, all.length());
        assertEquals("v", all.getString("k"));
        assertEquals("1", all.getString("a"));
        // A bulk set given no items object answers state 1001 instead of 0.
        assertEquals(1001, answer(page, "base_localStorageSetItems", "S").getInt("state"));

        // the store name defaults to "LocalStorage"; stores do not share items
        answer(page, "base_localStorageSetItem", "", "k", "other");
        assertEquals("other", answer(page, "base_localStorageGetItem", "LocalStorage", "k").getString("data"));
        assertEquals("v", answer(page, "base_localStorageGetItem", "S", "k").getString("data"));

        answer(page, "base_localStorageRemoveItem", "S", "k");
        // A removed key reads back as an empty string, not as a missing data field.
        assertEquals("", answer(page, "base_localStorageGetItem", "S", "k").getString("data"));
        assertEquals(0, answer(page, "base_localStorageClean", "S").getInt("state"));
        // After cleaning, the all-items answer has no data field at all.
        assertFalse(answer(page, "base_localStorageAllItems", "S").has("data"));
    }
}
