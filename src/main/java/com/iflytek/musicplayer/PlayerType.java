/*
 * Player kinds that media items report and that players accept through supports.
 */
package com.iflytek.musicplayer;

public enum PlayerType {
	TypeNETTTS,
	TypeNORMusic,
	TypeLOCALTTS,
	TypeIFLYTTS,
	TypePCM,

	TYPE_CACHE;
}
