/*
 * Base type whose subclasses answer a dynamic query by turning DynamicInData into DynamicOutData.
 */
package com.solmenia.html.view.dynamic;

public abstract class DynamicSupport {
    public abstract DynamicOutData queryDynamic(DynamicInData inData);
}
