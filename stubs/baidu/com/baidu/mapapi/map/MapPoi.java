// Stand-in for the Baidu map SDK: a point of interest tapped on the map (no stand-in map has any).
package com.baidu.mapapi.map;

public class MapPoi {
}
