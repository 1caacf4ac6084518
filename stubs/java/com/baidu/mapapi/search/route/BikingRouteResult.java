// Stand-in for the Baidu search SDK biking route result (never searched by the app).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class BikingRouteResult extends SearchResult {
}
