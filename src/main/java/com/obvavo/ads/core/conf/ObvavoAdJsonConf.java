/*
 * Gson-mapped root of the ad configuration JSON: a string map under platformConf and two lists
 * under adControl and adChannelGame. Each field starts as an empty collection, so Gson, which runs
 * the no-arg constructor, leaves an empty value when a key is absent from the JSON.
 */
package com.obvavo.ads.core.conf;

import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

public class ObvavoAdJsonConf {

    @SerializedName("platformConf")
    private LinkedTreeMap<String, String> platformConf = new LinkedTreeMap<>();
    @SerializedName("adControl")
    private List<AdControlDTO> adControl = new ArrayList<>();
    @SerializedName("adChannelGame")
    private List<AdChannelGameDTO> adChannelGame = new ArrayList<>();

    /**
     * Getters return the held collections themselves, so callers that edit them change this
     * object's state.
     */
    public LinkedTreeMap<String, String> getPlatformConf() {
        return platformConf;
    }

    public void setPlatformConf(LinkedTreeMap<String, String> platformConf) {
        this.platformConf = platformConf;
    }

    public List<AdControlDTO> getAdControl() {
        return adControl;
    }

    public void setAdControl(List<AdControlDTO> adControl) {
        this.adControl = adControl;
    }

    public List<AdChannelGameDTO> getAdChannelGame() {
        return adChannelGame;
    }

    public void setAdChannelGame(List<AdChannelGameDTO> adChannelGame) {
        this.adChannelGame = adChannelGame;
    }

}
