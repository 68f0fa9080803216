/*
 * Holds app-wide constants: a compile-time flag for the paid build and the folder names used for
 * free and paid jump scares, scary noises, supernatural content and public and private recorded
 * videos.
 */
package com.ixvino.monsterdetector;

public class Globals {

	public final static boolean isPaidVersion=false;
	public final static String scaresFolderNameFree="jumpscares/free";
	public final static String scaresFolderNamePaid="jumpscares/paid";
	public final static String scaryNoisesFolderName="scarynoises";
	public final static String supernaturalFolderName="supernatural";
	public static final String defaultSaveFolderName="scarevids";
	public final static String recordedVideoFolderNamePublic="scarevids";
	public final static String recordedVideoFolderNamePrivate="vids";

}
