package com.ixdalio.android;

import android.util.Log;

public class Util {
    /**
     * Check if given media is movie based on file extension
     * @param sourceHref
     * @return true if given source is movie, false if image
     */
    public static boolean isMovie(String sourceHref ) {

        // The suffix test is case-sensitive and has no dot, so "PNG" is unknown and any name
        // merely ending in these letters matches; a null sourceHref throws NullPointerException.
        if ( sourceHref.endsWith("png" ) ) {
            return false;
        } else if ( sourceHref.endsWith("jpg" ) ) {
            return false;
        } else if ( sourceHref.endsWith("gif" ) ) {
            return false;
        } else if ( sourceHref.endsWith("mov" ) ) {
            return true;
        } else if ( sourceHref.endsWith("flv" ) ) {
            return true;
        } else if ( sourceHref.endsWith("mp4" ) ) {
            return true;
        } else if ( sourceHref.endsWith("avi" ) ) {
            return true;
        } else if ( sourceHref.endsWith("wmv" ) ) {
            return true;
        } else if ( sourceHref.endsWith("3gp" ) ) {
            return true;
        }

        // Unknown formats are reported as not a movie, so callers cannot tell an image from an
        // unrecognised file by this result alone.
        Log.e("IDMOBILE", "Util.isMovie: unknown format, format=" + sourceHref );
        return false;
    }


    /**
     * Check if given media is image based on file extension
     * @param sourceHref
     * @return true if given source is image, false if movie
     */
    public static boolean isImage(String sourceHref ) {

        if ( sourceHref.endsWith("png" ) ) {
            return true;
        } else if ( sourceHref.endsWith("jpg" ) ) {
            return true;
        } else if ( sourceHref.endsWith("gif" ) ) {
            return true;
        } else if ( sourceHref.endsWith("mov" ) ) {
            return false;
        } else if ( sourceHref.endsWith("flv" ) ) {
            return false;
        } else if ( sourceHref.endsWith("mp4" ) ) {
            return false;
        } else if ( sourceHref.endsWith("avi" ) ) {
            return false;
        } else if ( sourceHref.endsWith("wmv" ) ) {
            return false;
        } else if ( sourceHref.endsWith("3gp" ) ) {
            return false;
        }

        // Unknown formats also return false here, so for an unrecognised name both isImage and
        // isMovie are false.
        Log.e("IDMOBILE", "Util.isImage: unknown format, format=" + sourceHref );
        return false;
    }

}
