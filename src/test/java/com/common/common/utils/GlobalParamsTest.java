package com.common.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GlobalParamsTest {
    private final GlobalParams params = GlobalParams.getInstance();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        params.clear2();
        params.setScheme("");
    }

    @Test
    public void storesInMemory() {
        // Values keep their type in memory, and getString turns a StringBuffer into its text.
        params.put("count", 5);
        params.put("name", new StringBuffer("abc"));
        assertEquals(5, params.get("count"));
        assertEquals("abc", params.getString("name"));
        params.remove("count");
        // A key that was removed reads back as null.
        assertNull(params.getString("count"));
        params.clear2();
        assertTrue(params.getParams().isEmpty());
    }

    @Test
    public void savesAndLoadsThroughPreferences() {
        params.put("count", 5);
        // After saving and loading, the int comes back as the string "5", and the plain Object is
        // not restored at all.
        params.put("skipped", new Object());
        params.saveToPreferences(context);
        params.clear2();
        params.loadFromPreferences(context);
        assertEquals(Collections.singletonMap("count", "5"), params.getParams());

        params.clear2();
        // Clearing the stored preferences, and not just memory, leaves nothing to load.
        params.clearPreferences(context);
        params.loadFromPreferences(context);
        assertTrue(params.getParams().isEmpty());
    }

    @Test
    public void comopenLinkSetsScheme() {
        // The msg query value of a comopen link becomes the scheme.
        params.parseIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("comopen://open?msg=hi&x=1")));
        assertEquals("hi", params.getScheme());
        // A link with a different scheme, and a comopen link without msg, both leave the earlier
        // scheme unchanged.
        params.parseIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://open?msg=other")));
        params.parseIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("comopen://open?x=1")));
        assertEquals("hi", params.getScheme());
        // Pairs without exactly one key and one value are dropped.
        assertEquals(Collections.singletonMap("b", "2"), params.parseQuery("comopen://o?a=&b=2&c=3=4"));
    }
}
