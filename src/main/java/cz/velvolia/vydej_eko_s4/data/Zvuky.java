/*
 * Resolves a sound path chosen for the beep set to one of the WAV files bundled in the app assets,
 * and returns an AssetFileDescriptor that a caller can hand to a media player. getPipnuti matches
 * the full external-storage path exactly and hands off to a one-line getter for each file. Every
 * getter opens its file through the AssetManager taken from the Context at construction.
 */
package cz.velvolia.vydej_eko_s4.data;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import java.io.IOException;

public class Zvuky {
    Resources res;
    AssetManager am;
    Context ctx;
	public Zvuky(Context ctx){
        res= ctx.getResources();
        this.am=ctx.getAssets();
        this.ctx=ctx;
	}
	/**
	 * The comparison is exact and case-sensitive against each literal string, so a null path or
	 * any other spelling falls through to the default. Each call opens a fresh descriptor, and the
	 * caller is left to close it.
	 */
	public AssetFileDescriptor getPipnuti(String cesta) throws IOException {
		Log.e("Eko","pipnutí: "+cesta);
		if("/storage/emulated/0/Vydej/Zvuky/Pipani/1dlouze.wav".equals(cesta)){
            return getPip1Dlouze();
		}else if("/storage/emulated/0/Vydej/Zvuky/Pipani/2dlouze.wav".equals(cesta)){
            return getPip2Dlouze();
		}else if("/storage/emulated/0/Vydej/Zvuky/Pipani/3dlouze.wav".equals(cesta)){
            return getPip3Dlouze();
		}else if("/storage/emulated/0/Vydej/Zvuky/Pipani/4dlouze.wav".equals(cesta)){
            return getPip4Dlouze();
		}else if("/storage/emulated/0/Vydej/Zvuky/Pipani/1kratce.wav".equals(cesta)){
            return getPip1Kratce();
		}else if("/storage/emulated/0/Vydej/Zvuky/Pipani/2kratce.wav".equals(cesta)){
            return getPip2Kratce();
		}else if("/storage/emulated/0/Vydej/Zvuky/Pipani/3kratce.wav".equals(cesta)){
            return getPip3Kratce();
		}else if("/storage/emulated/0/Vydej/Zvuky/Pipani/4kratce.wav".equals(cesta)){
            return getPip4Kratce();
		}else if("/storage/emulated/0/Vydej/Zvuky/Pipani/5kratce.wav".equals(cesta)){
            return getPip5Kratce();
		}else if("/storage/emulated/0/Vydej/Zvuky/Pipani/trylek.wav".equals(cesta)){
            return getPipTrylek();
		}
		// An unmatched path plays the single long beep instead of failing.
		Log.e("Eko","default");
		return getPip1Dlouze();


	}

	
	
	/**
	 * openFd throws IOException when the asset is missing or is stored compressed in the package,
	 * and every getter below passes that exception on unchanged.
	 */
	public AssetFileDescriptor getPip1Dlouze() throws IOException {
        return am.openFd("1dlouze.wav");
	}
	

	public AssetFileDescriptor getPip2Dlouze() throws IOException {
        return am.openFd("2dlouze.wav");
	}
	

	public AssetFileDescriptor getPip3Dlouze() throws IOException {
        return am.openFd("3dlouze.wav");
	}
	
	

	public AssetFileDescriptor getPip4Dlouze() throws IOException {
        return am.openFd("4dlouze.wav");
	}
	
	

	public AssetFileDescriptor getPip1Kratce() throws IOException {
        return am.openFd("1kratce.wav");
	}

	public AssetFileDescriptor getPip2Kratce() throws IOException {
        return am.openFd("2kratce.wav");
	}
	

	public AssetFileDescriptor getPip3Kratce() throws IOException {
        return am.openFd("3kratce.wav");
	}
	

	public AssetFileDescriptor getPip4Kratce() throws IOException {
        return am.openFd("4kratce.wav");
	}
	

	public AssetFileDescriptor getPip5Kratce() throws IOException {
        return am.openFd("5kratce.wav");
	}
	

	public AssetFileDescriptor getPipTrylek() throws IOException {
        return am.openFd("trylek.wav");
	}

}
