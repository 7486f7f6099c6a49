/*
 * Abstract media source handed to players: subclasses supply source type, player type and source
 * string, while cacheability, preparation, validity, label and close default to inert values.
 */
package com.iflytek.musicplayer;

import java.io.IOException;

public abstract class MediaItem {

	public abstract SourceType getSourceType();

	public enum SourceType {
		Type_TTS,
		Type_NOR,
		TYPE_LOCALTTS,
		Type_PCM,
		TYPE_CACHE;

	}

	/**
	 * Items of different source types never match, so matchesItem only compares items sharing a
	 * source type.
	 */
	public boolean isSameAs(MediaItem item) {
		if (item == null) {
			return false;
		}
		if (getSourceType() != item.getSourceType()) {
			return false;
		}
		return matchesItem(item);
	}

	protected abstract boolean matchesItem(MediaItem item);

	public abstract PlayerType getPlayerType();

	public abstract String getSource();

	public void setLabel(String label) {
	}

	public boolean isCacheable() {
		return false;
	}

	public void close() throws IOException {
	}

	public boolean isPrepared() {
		return false;
	}

	public boolean isValid() {
		return true;
	}

	public String getLabel() {
		return null;
	}
}
