package com.velmerix.tag;

import static org.junit.Assert.assertNotNull;

import com.cysavio.camara.mafra.MainActivity;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void appStartsCordova() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CordovaWebView appView = ReflectionHelpers.getField(activity, "appView");
        assertNotNull(appView.getPluginManager());
    }
}
