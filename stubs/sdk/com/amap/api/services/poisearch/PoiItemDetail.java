/*
 * Stand-in for the AMap search SDK (AMap's servers): the detail of one place. The app only
 * names the type (OnPoiSearchListener.onPoiItemDetailSearched), and nothing produces one.
 */
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
