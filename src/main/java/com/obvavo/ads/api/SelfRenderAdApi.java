/*
 * Self-render ad contract with no members beyond those of SelfRenderBase.
 */
package com.obvavo.ads.api;

import com.obvavo.ads.SelfRenderBase;

public interface SelfRenderAdApi extends SelfRenderBase {
}
