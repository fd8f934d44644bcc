/*
 * Kinds of notification sound; each picks a raw audio resource to play.
 */
package com.garleno.android.session;

public enum SoundType {

	LOGIN,
	
	LOGOUT, 
	
	SUCCESS, 
	
	INTERNETERROR, 
	
	ENDOFSESSION;
}
