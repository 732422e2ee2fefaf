package net.almenex.android.base.pub.interstitial;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import briroro.InterstitialAd2;
import briroro.InterstitialAdListener2;
import briroro.SdkInitChecker;
import briroro.VideoListener;

import net.almenex.android.base.pub.AdListener;
import net.almenex.android.base.pub.VideoAdListener;
import net.almenex.android.base.pub.error.MNetError;
import net.almenex.android.base.pub.logging.MNetLog;

/**
 * This is the public API class to show interstitial. An instance of this class
 * is used to load and show the interstitial
 */
public final class InterstitialAd {

	public static final String TAG = "##InterstitalAd##";
	
	/**
	 * This is set in the constructor. The null checks only matter if this public field is
	 * reassigned later.
	 */
	public InterstitialAd2 mInterstitialObject;
	
	/** A list of listeners passed by developer for callbacks on AdListener */
	public List<InterstitialListener> mAdListeners = new ArrayList<InterstitialListener>();
	/** A list of listeners passed by developer for callbacks on VideoAdListener */
	public List<VideoAdListener> mVideoListeners = new ArrayList<VideoAdListener>();
	
	/**
	 * A single proxy listener registered internally in the 
	 * {@link InterstitialAd#mInterstitialObject} object
	 * This listener takes the responsibility of delivering the callbacks to all
	 * the listeners passed by the developer through {@link InterstitialAd#mAdListeners} list.
	 */
	public InterstitialAdListener2 mProxyListenerObject;
	/**
	 * A single proxy listener registered internally in the 
	 * {@link InterstitialAd#mInterstitialObject} object
	 * This listener takes the responsibility of delivering the callbacks to all
	 * the listeners passed by the developer through {@link InterstitialAd#mVideoListeners} list.
	 */
	public VideoListener mProxyVideoListenerObject;

	/**
	 * Constructor.
	 * 
	 * @param context
	 */
	public InterstitialAd(final Context context) {
		this(context, null);
	}

	/**
	 * Constructor.
	 * 
	 * @param context
	 * @param adUnitId - Optional. If this is specified user will not have to specify it every 
	 * time while creating a request 
	 */
	public InterstitialAd(final Context context, final String adUnitId) {
		mInterstitialObject = new InterstitialAd2(context, adUnitId);
	}
	
	/**
	 * Notifies all the users  of the onAdClicked callback
	 */
	private void fireOnAdClicked() {
		if(mAdListeners == null) {
			return;
		}
		// Listeners must not add or remove listeners from inside a callback, because the ArrayList
		// iteration would throw ConcurrentModificationException.
		for(InterstitialListener appListener : mAdListeners) {
			appListener.onAdClicked();
		}
	}

	/**
	 * Notifies all the users  of the onAdClosed callback
	 */
	private void fireOnAdClosed() {
		if(mAdListeners == null) {
			return;
		}
		for(InterstitialListener appListener : mAdListeners) {
			appListener.onAdClosed();
		}
	}

	/**
	 * Notifies all the users  of the onAdLoaded callback
	 */
	private void fireOnAdLoaded() {
		if(mAdListeners == null) {
			return;
		}
		for(AdListener appListener : mAdListeners) {
			appListener.onAdLoaded();
		}
	}

	/**
	 * Notifies all the users  of the onError callback
	 * 
	 * @param error
	 * @param errorType
	 */
	private void fireOnError(final String error, final int errorType) {
		if(mAdListeners == null) {
			return;
		}
		for(InterstitialListener appListener : mAdListeners) {
			appListener.onError(new MNetError(error, errorType));
		}
	}
	

	/**
	 * Notifies all the users  of the onInterstitialShown callback
	 */
	private void fireOnInterstitialShown() {
		if(mAdListeners == null) {
			return;
		}
		for(InterstitialListener appListener : mAdListeners) {
			appListener.onInterstitialShown();
		}
	}
	
	/**
	 * Notifies all the users  of the onVideoCompleted callback
	 */
	private void fireOnVideoCompleted() {
		if(mVideoListeners == null) {
			return;
		}
		for(VideoAdListener appListener : mVideoListeners) {
			appListener.onVideoCompleted();
		}
	}
	
	/**
	 * Notifies all the users  of the onVideoStarted callback
	 */
	private void fireOnVideoStarted() {
		if(mVideoListeners == null) {
			return;
		}		
		for(VideoAdListener appListener : mVideoListeners) {
			appListener.onVideoStarted();
		}
	}

	/**
	 * Registers a listener to an interstitial ad
	 * 
	 * @param listener
	 */
	public final void addListener(final InterstitialListener listener) {
		if(mInterstitialObject==null || listener==null) {
			return;
		}
		
		mAdListeners.add(listener);
		
		// Only one proxy is ever registered with mInterstitialObject. Later listeners join the
		// list and are reached through it. A listener added twice is called twice.
		if(mProxyListenerObject!=null) {
			return;
		}
		
		mProxyListenerObject = new InterstitialAdListener2() {
			@Override
			public void onAdClicked() {
				fireOnAdClicked();
			}

			@Override
			public void onAdClosed() {
				fireOnAdClosed();
			}

			@Override
			public void onAdLoaded() {
				fireOnAdLoaded();
			}

			@Override
			public void onError(final String error, final int errorType) {
				fireOnError(error, errorType);
			}

			@Override
			public void onInterstitialShown() {
				fireOnInterstitialShown();
			}
		};
		// The proxy is registered after the list add, so the first listener gets every callback
		// from here on.
		mInterstitialObject.addListener(mProxyListenerObject);
	}
	

	/**
	 * Registers a VideoAdListener to an interstitial ad
	 * 
	 * @param listener
	 */
	public final void addVideoAdListener(final VideoAdListener listener) {
		if(mInterstitialObject==null || listener==null) {
			return;
		}
		
		mVideoListeners.add(listener);
		
		if(mProxyVideoListenerObject!=null) {
			return;
		}
		
		mProxyVideoListenerObject = new VideoListener() {
			@Override
			public void onVideoCompleted() {
				fireOnVideoCompleted();
			}

			@Override
			public void onVideoStarted() {
				fireOnVideoStarted();
			}
		};
		mInterstitialObject.addVideoListener(mProxyVideoListenerObject);
	}
	
	/**
	 * Destroys the interstitial. Once this method is called, all the 
	 * listeners passed to this object through {@link InterstitialAd#addListener(InterstitialListener)} and
	 * {@link InterstitialAd#addVideoAdListener(VideoAdListener)} will be removed
	 */
	public final void destroy() {
		// The proxy fields are kept, so a later addListener only appends to the list and registers
		// no new proxy.
		if(mInterstitialObject==null) {
			return;
		}
		
		if(mAdListeners!=null) {
			mAdListeners.clear();
		}
		if(mVideoListeners!=null) {
			mVideoListeners.clear();
		}
		mInterstitialObject.destroy();
	}

	/**
	 * 
	 * @return True if the ad has been received and can be displayed to the user,
	 * false otherwise.
	 */
	public final boolean isReady() {
		if(mInterstitialObject==null) {
			return false;
		}
		return mInterstitialObject.isReady();
	}

	/**
	 * Call this method when you want to populate the interstitial with the ad.
	 */
	public final void load() {
		// Loading requires the SDK to be initialized. Otherwise an error is logged and no listener
		// callback is fired.
		if (SdkInitChecker.isNotInitialized()) {
			MNetLog.error("Initialize SDK with MNet.Init()");
			return;
		}
		
		mInterstitialObject.load();
	}

	/**
	 * Removes all the listeners passed to this object
	 */
	public final void removeAllListeners() {
		if(mInterstitialObject==null) {
			return;
		}
		
		if(mAdListeners!=null) {
			mAdListeners.clear();
		}
		if(mVideoListeners!=null) {
			mVideoListeners.clear();
		}
		// The proxies are cleared with the lists, so a later addListener registers a new one.
		mInterstitialObject.clearListeners();
		mProxyListenerObject = null;
		mProxyVideoListenerObject = null;
	}

	/**
	 * Removes the specified listener from this object
	 * 
	 * @param listener - the listener to be removed
	 */
	public final void removeListener(final InterstitialListener listener) {
		if(mInterstitialObject==null) {
			return;
		}
		
		if(mAdListeners==null) {
			return;
		}
		
		if(listener==null) {
			return;
		}
		
		// Only the first matching entry is removed, so a listener added twice is still called
		// once.
		mAdListeners.remove(listener);
		
		if(mProxyListenerObject == null) {
			return;
		}
		
		// The proxy is detached only when the last app listener is gone. The next addListener then
		// creates and registers a new one.
		if(mAdListeners.isEmpty()) {
			List<InterstitialAdListener2> listeners = mInterstitialObject.listeners;
			if(listeners!=null) {
				listeners.remove(mProxyListenerObject);
			}
			mProxyListenerObject = null;
		}
	}
	

	/**
	 * Remove the specified VideoAdListener from this object.
	 * 
	 * @param listener
	 */
	public final void removeVideoListener(final VideoAdListener listener) {
		if(mInterstitialObject==null) {
			return;
		}
		
		if(mVideoListeners==null) {
			return;
		}
		
		if(listener==null) {
			return;
		}
		
		// Only the first matching entry is removed.
		mVideoListeners.remove(listener);
		if(mProxyVideoListenerObject == null) {
			return;
		}
		// The video proxy is detached once no video listeners remain, and it is recreated on the
		// next addVideoAdListener.
		if(mVideoListeners.isEmpty()) {
			List<VideoListener> videoListeners = mInterstitialObject.videoListeners;
			if(videoListeners!=null) {
				videoListeners.remove(mProxyVideoListenerObject);
			}
			mProxyVideoListenerObject = null;
		}
	}

	/**
	 * Assigns an adUnitId to this object if not already specified in the required param.
	 * 
	 * @param id
	 */
	public final void setAdUnitId(final String id) {
		if(mInterstitialObject==null) {
			return;
		}
		
		// This replaces any ad unit id given to the constructor.
		mInterstitialObject.adUnitId = id;
	}

	/**
	 * Sets context link for ad request
	 * @param value
	 */
	public final void setContextLink(String value) {
		if(mInterstitialObject==null) {
			return;
		}
		
		mInterstitialObject.adUrl = value;
	}

	/**
	 * Information about the application which is needed to appropriately place the ad. 
	 * This takes input in a string format of comma separated values
	 * @param keywords
	 */
	public final void setKeywords(String keywords) {
		if(mInterstitialObject==null) {
			return;
		}
		mInterstitialObject.setKeywords(keywords);
	}

	/**
	 * When you receive an InterstitialListener#onAdLoaded() callback, 
	 * call InterstitialAd#show() to display the loaded ad.
	 */
	public final void show() {
		if(mInterstitialObject==null) {
			return;
		}
		
		mInterstitialObject.show();
	}
}
