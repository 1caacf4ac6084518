// Stand-in for the Baidu search SDK transit route result (never searched by the app).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
