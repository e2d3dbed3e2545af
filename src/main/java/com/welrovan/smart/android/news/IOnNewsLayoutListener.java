package com.welrovan.smart.android.news;

/**
 * What the news page asks of the page that holds it.
 */
public interface IOnNewsLayoutListener {

    void onSwithToGameClicked();

    void onSearchClicked();

    boolean isProInstalled();

    void onSearchSetting();
}
