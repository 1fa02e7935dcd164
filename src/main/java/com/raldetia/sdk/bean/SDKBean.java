/*
 * Empty common base type for the SDK layer's data beans.
 */
package com.raldetia.sdk.bean;

public class SDKBean {
}
