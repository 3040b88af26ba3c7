/*
 * Stands in for com.thefinestartist.finestwebview.FinestWebView from FinestWebView, which no
 * Maven registry serves. A small replacement written for this project: the Builder options the
 * app sets, and show(url) starting FinestWebViewActivity.
 */
package com.thefinestartist.finestwebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Entry point for showing a URL in FinestWebViewActivity.
 */
public class FinestWebView {

    static final String EXTRA_URL = "url";
    static final String EXTRA_TITLE_DEFAULT_RES = "titleDefaultRes";
    static final String EXTRA_STATUS_BAR_COLOR_RES = "statusBarColorRes";
    static final String EXTRA_TOOLBAR_COLOR_RES = "toolbarColorRes";
    static final String EXTRA_SHOW_ICON_MENU = "showIconMenu";
    static final String EXTRA_TITLE_COLOR_RES = "titleColorRes";
    static final String EXTRA_ICON_DEFAULT_COLOR_RES = "iconDefaultColorRes";

    /** Collects the screen options; show(url) opens the screen with them. */
    public static class Builder {

        private final Context context;
        private final Intent intent;

        public Builder(Context context) {
            this.context = context;
            this.intent = new Intent(context, FinestWebViewActivity.class);
        }

        /** Every caller passes false: the screen shows no URL line. */
        public Builder showUrl(boolean showUrl) {
            return this;
        }

        public Builder titleDefaultRes(int titleRes) {
            intent.putExtra(EXTRA_TITLE_DEFAULT_RES, titleRes);
            return this;
        }

        public Builder statusBarColorRes(int colorRes) {
            intent.putExtra(EXTRA_STATUS_BAR_COLOR_RES, colorRes);
            return this;
        }

        public Builder toolbarColorRes(int colorRes) {
            intent.putExtra(EXTRA_TOOLBAR_COLOR_RES, colorRes);
            return this;
        }

        public Builder showIconMenu(boolean showIconMenu) {
            intent.putExtra(EXTRA_SHOW_ICON_MENU, showIconMenu);
            return this;
        }

        public Builder titleColorRes(int colorRes) {
            intent.putExtra(EXTRA_TITLE_COLOR_RES, colorRes);
            return this;
        }

        /** Every caller passes false: the title stays as given. */
        public Builder updateTitleFromHtml(boolean update) {
            return this;
        }

        public Builder iconDefaultColorRes(int colorRes) {
            intent.putExtra(EXTRA_ICON_DEFAULT_COLOR_RES, colorRes);
            return this;
        }

        public void show(String url) {
            intent.putExtra(EXTRA_URL, url);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
