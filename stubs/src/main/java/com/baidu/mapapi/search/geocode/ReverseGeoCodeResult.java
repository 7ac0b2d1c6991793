// Stand-in for the Baidu search SDK's ReverseGeoCodeResult: the app ignores its content.
package com.baidu.mapapi.search.geocode;

/**
 * Empty here; the SDK's result holds an address and point.
 */
public class ReverseGeoCodeResult {
}
