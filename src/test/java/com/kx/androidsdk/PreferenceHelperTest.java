/*
 * Runs PreferenceHelper on Robolectric's application context. It first reads the DEBUG flag and
 * the ORIENTATION int before anything is stored, expecting false and the passed default 3. It then
 * stores true and 1 and expects both back.
 */
package com.kx.androidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Boolean and int preferences stored and read back. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceHelperTest {

    @Test
    public void storesAndReadsBackValues() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(PreferenceHelper.getValue(context, PreferenceHelper.DEBUG));
        // 3 is only the fallback passed in, so getting 3 back shows nothing is stored yet.
        assertEquals(3, PreferenceHelper.getIntValue(context, PreferenceHelper.ORIENTATION, 3));
        PreferenceHelper.setValue(context, PreferenceHelper.DEBUG, true);
        PreferenceHelper.setIntValue(context, PreferenceHelper.ORIENTATION, 1);
        assertTrue(PreferenceHelper.getValue(context, PreferenceHelper.DEBUG));
        assertEquals(1, PreferenceHelper.getIntValue(context, PreferenceHelper.ORIENTATION, 3));
    }
}
