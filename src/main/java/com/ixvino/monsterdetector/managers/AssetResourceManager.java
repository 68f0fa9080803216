/*
 * Picks a random file from a named asset directory and opens it, either as an AssetFileDescriptor
 * or as a decoded Bitmap, using the AssetManager taken once from the context at construction. If
 * an IOException occurs, the stack trace is printed and null is returned.
 */
package com.ixvino.monsterdetector.managers;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class AssetResourceManager {
	private Context context;
	private AssetManager assetManager;
	
	public AssetResourceManager(Context applicationContext) {
		this.context = applicationContext;
		init();
	}
	
	private void init() {
		this.assetManager = context.getAssets();		
	}
	
	public AssetFileDescriptor getRandomAssetFd(String targetDir) {
		AssetFileDescriptor assetFd = null;
		
		try {
			String[] soundFileList = assetManager.list(targetDir);
			// Math.random() lies in [0, 1), so the index falls in 0..length-1; with 4 files, a
			// draw of 0.9 gives index 3.
			int randomNum = (int)(Math.random() * soundFileList.length);
			assetFd = assetManager.openFd(targetDir + "/" + soundFileList[randomNum]);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return assetFd;
	}
	
	public Bitmap getRandomAssetBitmap(String targetDir) {
		Bitmap bitmap = null;
		
		try {
			String[] imageFileList = assetManager.list(targetDir);
			int randomNum = (int)(Math.random() * imageFileList.length);
			InputStream istr = assetManager.open(targetDir + "/" + imageFileList[randomNum]);
			bitmap = BitmapFactory.decodeStream(istr);
			istr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bitmap;
	}
}
