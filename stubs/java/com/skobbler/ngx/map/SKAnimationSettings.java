// Stand-in for the Skobbler map SDK's SKAnimationSettings (com.skobbler.ngx.map), written from the
// app's calls: only ANIMATION_NONE, passed when annotations are added.
package com.skobbler.ngx.map;

public class SKAnimationSettings {

	public static final SKAnimationSettings ANIMATION_NONE = new SKAnimationSettings();
}
