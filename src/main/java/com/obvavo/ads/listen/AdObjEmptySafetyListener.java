/*
 * Base for adapters that pair an ad, held weakly, with that ad's listener holder.
 */
package com.obvavo.ads.listen;

import com.obvavo.ads.Ad;
import com.obvavo.core.tool.ObjEmptySafety;

import java.lang.ref.WeakReference;

public class AdObjEmptySafetyListener<AdImpl extends Ad,AdListener extends com.obvavo.ads.listen.AdListener>  {

    /**
     * Weak, so get() may return null once the ad is collected; subclasses must check it.
     */
    protected WeakReference<AdImpl> adImplReference;

    protected ObjEmptySafety<AdListener> adListenerObjEmptySafety;

    public AdObjEmptySafetyListener(AdImpl ad, ObjEmptySafety<AdListener> adListenerObjEmptySafety){
        this.adImplReference = new WeakReference<>(ad);
        this.adListenerObjEmptySafety = adListenerObjEmptySafety;
    }
}
