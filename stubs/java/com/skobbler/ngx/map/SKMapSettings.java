// Stand-in for the Skobbler map SDK's SKMapSettings (com.skobbler.ngx.map), written from the app's
// calls: compass shown and position, current position shown, follower mode, held in memory.
package com.skobbler.ngx.map;

public class SKMapSettings {

	public enum SKMapFollowerMode {
		NONE, POSITION_PLUS_HEADING
	}

	/**
	 * The compassShown and currentPositionShown flags are only stored, so nothing here draws a
	 * compass or a position marker, which the SDK shows on the map when these are set.
	 */
	private boolean compassShown, currentPositionShown;
	private SKScreenPoint compassPosition = new SKScreenPoint(0, 0);
	private SKMapFollowerMode followerMode = SKMapFollowerMode.NONE;

	public void setCompassShown(boolean compassShown) {
		this.compassShown = compassShown;
	}

	public SKScreenPoint getCompassPosition() {
		return compassPosition;
	}

	public void setCompassPosition(SKScreenPoint compassPosition) {
		this.compassPosition = compassPosition;
	}

	public void setCurrentPositionShown(boolean currentPositionShown) {
		this.currentPositionShown = currentPositionShown;
	}

	public SKMapFollowerMode getFollowerMode() {
		return followerMode;
	}

	public void setFollowerMode(SKMapFollowerMode followerMode) {
		this.followerMode = followerMode;
	}
}
