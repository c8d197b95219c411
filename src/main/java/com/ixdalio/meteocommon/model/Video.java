/*
 * Subclasses supply every value, and the class holds no state of its own; getRadar may return
 * null, as WebcamVideo always does.
 */
package com.ixdalio.meteocommon.model;

/**
 * An entry of the videos screen: a movie (video type 0) or a still image (video type 1), with a
 * title and a locally stored thumbnail.
 */
public abstract class Video {

	public abstract int getVideoType();

	public abstract String getTitle();

	public abstract String getThumbnailFile();

	public abstract String getImage();

	public abstract String getMovie();

	public abstract Radar getRadar();

}
