package com.lorvania.android;

import android.view.View;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class Issue7MainTest extends AppTestBase {

    @Test
    public void drawerHeader() {
        logIn("player1", "secret1");
        MainActivity main = launch(MainActivity.class);
        View header = ((android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        waitUntil(() -> true);
        System.out.println("HEADER: " + texts(header));
        System.out.println("ALL: " + texts(main));
    }
}
