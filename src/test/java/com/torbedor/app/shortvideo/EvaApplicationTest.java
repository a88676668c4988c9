package com.torbedor.app.shortvideo;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EvaApplicationTest {
    @Test
    public void startsTheApplicationWithItsResources() {
        EvaApplication app = (EvaApplication) RuntimeEnvironment.getApplication();
        assertEquals(app, EvaApplication.getInstance());
        assertEquals("短剧", app.getString(R.string.vest_app_name));
    }
}
