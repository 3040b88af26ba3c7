package com.lorvania.android;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTestBase {

    @Test
    public void splashGoesToLoginWhenNotLoggedIn() {
        launch(SplashActivity.class);
        final android.content.Intent[] next = new android.content.Intent[1];
        waitUntil(() -> (next[0] = nextStarted()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
