package com.lorvania.android.model;

import java.util.List;

/**
 * The banner slides shown as one row at the top of a list.
 */
public class Banners {

    private List<Banner> banners;

    public Banners(List<Banner> banners) {
        this.banners = banners;
    }

    public List<Banner> getBanners() {
        return banners;
    }
}
