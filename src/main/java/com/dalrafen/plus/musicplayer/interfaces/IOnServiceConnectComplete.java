/*
 * Callback pair that tells a listener a service connection was made or lost.
 */
package com.dalrafen.plus.musicplayer.interfaces;

public interface IOnServiceConnectComplete {
	public void OnServiceConnectComplete();
	public void OnServiceDisconnect();
}
