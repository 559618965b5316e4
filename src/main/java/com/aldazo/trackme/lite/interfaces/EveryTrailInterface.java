/*
 * Callback that receives an integer result code and optional string parameters from EveryTrail
 * tasks.
 */
package com.aldazo.trackme.lite.interfaces;

public interface EveryTrailInterface {
	public void OnEveryTrailTaskCompleted(int result, String...params);
}
