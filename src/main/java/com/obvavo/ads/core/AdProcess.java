/*
 * Ad lifecycle stages, each with the string flag printAdProcess uses as its log tag.
 */
package com.obvavo.ads.core;

public enum AdProcess {

    load_ad_failed("adLoadFailed"),
    load_ad_success("adLoaded"),
    show_ad("showAd"),
    click_ad("clickAd"),
    close_ad("closeAd");

    private String flag;

    AdProcess(String flag) {
        this.flag = flag;
    }

    public String getFlag() {
        return flag;
    }

}
