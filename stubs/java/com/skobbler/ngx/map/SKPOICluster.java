// Stand-in for the Skobbler map SDK's SKPOICluster (com.skobbler.ngx.map), written from the app's calls: only
// a type in SKMapSurfaceListener's signatures; the renderer stand-in raises no event that carries one.
package com.skobbler.ngx.map;

public class SKPOICluster {
}
