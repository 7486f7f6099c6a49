/*
 * Declares an abstract Player subtype that adds no members of its own.
 */
package com.iflytek.musicplayer;

public abstract class BasePlayer extends Player
{
	
}
