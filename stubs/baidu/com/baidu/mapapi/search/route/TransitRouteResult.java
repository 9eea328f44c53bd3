// Stand-in for the Baidu route search SDK: a transit search answer (no stand-in search makes one).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
