/*
 * Runnable that picks a random bitmap from the free scares asset folder and keeps it for
 * getJumpScareBitmap, which returns null until run has finished.
 */
package com.ixvino.monsterdetector.utilities;

import android.graphics.Bitmap;

import com.ixvino.monsterdetector.Globals;
import com.ixvino.monsterdetector.managers.AssetResourceManager;

public class ResourceLoader implements Runnable {

	private AssetResourceManager resourceManager;
	private Bitmap jumpScareBitmap;
	
	/**
	 * Leaves resourceManager unset, so run needs the other constructor.
	 */
	public ResourceLoader() {}
	public ResourceLoader(AssetResourceManager arm) {
		this.resourceManager = arm;
	}
	
	@Override
	public void run() {
		jumpScareBitmap = resourceManager.getRandomAssetBitmap(Globals.scaresFolderNameFree);
	}
	
	public Bitmap getJumpScareBitmap() {
		return jumpScareBitmap;
	}
}
