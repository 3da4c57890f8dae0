package com.obvifen.x3dgame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        X3DGameActivity a = Robolectric.buildActivity(X3DGameActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println(a.CallPlatformFunc("BaseLibVersion", "", ""));
        System.out.println(a.CallPlatformFunc("GetNotchLength", "", ""));
        System.out.println(a.getDPI());
    }
}
