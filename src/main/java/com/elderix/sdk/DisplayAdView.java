/*
 * Wraps one stream-type ad slot for a placement. At construction it reads the slot's session and
 * placement settings. It then fetches a campaign from the ad store's cache, either synchronously
 * or through a ready callback, builds a card view controller for it, and relays view events to
 * tracking and to the host's __AdListener. loadAd drives the flow and calls loadView once a model
 * is present; loadView replaces viewController, and getView, play, stop, mute, resize and destroy
 * then act on that controller. State such as context, adModel, viewController and the status flags
 * lives in fields inherited from AbstractAd and is shared by all these methods. A listener must be
 * set through setAdListener2 before loadAd, or the load stops early.
 */
package com.elderix.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.RelativeLayout;

import com.elderix.sdk.cache.AdCacheManager;
import com.elderix.sdk.cache.AdManager2;
import com.elderix.sdk.model.AdType;
import com.elderix.sdk.model.Placement;
import com.elderix.sdk.ui.display.MoatAdTracker;
import com.elderix.sdk.ui.view.card.AdViewEvents;
import com.elderix.sdk.ui.view.card.AdViewFactory;
import com.elderix.sdk.util.DeviceInfoProvider;
import com.elderix.sdk.util.Logger;
import com.torrobex.sdk.AdError;
import com.torrobex.sdk.__AdListener;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

public class DisplayAdView extends AbstractAd {
	
	private __AdListener adListener = null;
	/**
	 * Set by checkVideoListener; gates the start, end and progress video callbacks sent to
	 * adListener.
	 */
	private boolean hasVideoCallbacks = false;
	
	/**
	 * Passed to onSoundChanged on every controller loadView builds and whenever setVideoAutoRepeat
	 * runs.
	 */
	private boolean videoAutoRepeat = true;
	/**
	 * Integer.MIN_VALUE until setWidth or resize runs; loadView passes it as is to
	 * onLayoutChanged.
	 */
	private int width = Integer.MIN_VALUE;
	
	/**
	 * Bound to the context's main looper in init; the delayed load path posts view creation and
	 * listener callbacks through it.
	 */
	private Handler mainHandler = null;
	
	/**
	 * Handed to applyOptions on every controller loadView builds.
	 */
	private Map<String, Object> extraParams = null;
	
	public DisplayAdView(final Context context, final String placement, final Map<String, Object> extraParams) {
        super();

        init(context, placement, extraParams);
    }
	
	private void init(final Context context, final String requestId, final Map<String, Object> extraParams) {
		// When MoatAdTracker reports its SDK as available, the given context is kept, so an
		// Activity stays reachable for getView() and loadView. Otherwise only the application
		// context is held and no Activity is bound implicitly.
		if (MoatAdTracker.isSdkAvailable()) {
		    this.context = context;
		} else {
		    this.context = context.getApplicationContext();
		}

		this.fallbackUrl = DeviceInfoProvider.getInstance(this.context).getFallbackUrl();
		this.adStore = AdManager2.getInstance(this.context);
		
		this.requestId = requestId;
		
		// contentId stays null when the store has no placement config for this id; it later
		// reaches setLabel.
		final Placement placementConfig = adStore.getPlacement(this.requestId);
		if (placementConfig != null) {
			this.contentId = placementConfig.getId();
		}
		
		// Default slot index. setPlace overrides it before the next loadAd, where it becomes part
		// of the cache key and the controller's priority.
		this.adIndex = 1;
		
		this.adStore.registerPlacement(this.requestId);
		
		this.mainHandler = new Handler(this.context.getMainLooper());
		
		this.extraParams = extraParams;
		
		// Session id and completion flag are read once here; loadAd uses key in the cache key and
		// isCompleted in every error it builds.
		this.key = adStore.getSessionId();
		this.isCompleted = adStore.isCompleted();
		
		Logger.log("DISPLAY_AD", this + "Init");
	}
	
	/**
	 * Only affects later loads; the current controller keeps the index it received in loadView.
	 */
	public void setPlace(final int index) {
		Logger.log("DISPLAY_AD", this + "setPlace[" + index + "]");
		
		this.adIndex = index;
	}
	
	public void setWidth(final int width) {
		Logger.log("DISPLAY_AD", this + "setWidth[" + width + "]");
		
		this.width = width;
	}
	
	/**
	 * Uses the held context as the Activity when it is one; with an application context nothing is
	 * bound and only the overlay view is returned.
	 */
	public View getView() {

		Activity activity = null;
		if (context instanceof Activity) {
			activity = (Activity)context;
		}

		return getView(activity);
	}

	public View getView(final Activity activity) {
		Logger.log("DISPLAY_AD", this + "getView[" + activity + "]");
		
		return resolveView(activity);
	}

	/**
	 * Returns null while no controller exists; otherwise binds a non-null Activity to the
	 * controller before returning its overlay view.
	 */
	private View resolveView(final Activity activity) {
		View view = null;

		if (viewController != null) {
			if (activity != null) {
				viewController.bindActivity(activity);	
			}
			
			view = viewController.getOverlayView();
		}

		return view;
	}
	
	/**
	 * Stored so later loads pick it up, and pushed through onSoundChanged to any existing
	 * controller.
	 */
	public void setVideoAutoRepeat(final boolean v) {
		Logger.log("DISPLAY_AD", this + "setIsVideoAutoRepeat[" + v + "]");
		
		videoAutoRepeat = v;
		
		if (viewController != null) {
			viewController.onSoundChanged(videoAutoRepeat);
		}
	}

	/**
	 * Builds a fresh view controller for adModel and reports whether that succeeded. Callers check
	 * adModel first; a null model would throw inside the try and end as false. Any exception also
	 * resets isMuted to false.
	 */
	private boolean loadView() {

		boolean result = false;
		
		try {
			Logger.log("DISPLAY_AD", this + "loadView");
			
			// Empties the previous controller's overlay, cast to RelativeLayout, before the
			// controller is replaced below.
			if (viewController != null
					&& viewController.getOverlayView() != null) {
				((RelativeLayout)viewController.getOverlayView()).removeAllViews();
			}

			if (context == null) {
				result = false;
			} else {
				// Reset first so it is true only when the new controller yields a view, as set
				// further down.
				isMuted = false;
				
				// The factory picks the view class by the model's card type. The listener maps
				// each view event to a tracking call; for click, mute, unmute and impression it
				// notifies adListener only when that tracking call returns true.
				viewController = AdViewFactory
						.forCardType(adModel.getCardType())
						.create(context, AdType.STREAM, adModel, new AdViewEvents.Listener() {

							@Override
							public void onStart() {
								try {
									Logger.log("DISPLAY_AD", DisplayAdView.this + "onStart");
									// onStart and onStop map to the inherited onPrepare and
									// onRelease.
									DisplayAdView.this.onPrepare();
								} catch (Exception e) {
									Logger.logException(e);
								}
							}

							@Override
							public void onStop() {
								try {
									Logger.log("DISPLAY_AD", DisplayAdView.this + "onStop");
									DisplayAdView.this.onRelease();
								} catch (Exception e) {
								}
							}
							
							@Override
							public void onClick(final String token) {
								try {
									Logger.log("DISPLAY_AD", DisplayAdView.this + "onClick");
									
									boolean reported = trackClick(token);
									if (reported && adListener != null) {
										adListener.onAdClicked();
									}
								} catch (Exception e) {
								}
							}
							
							@Override
							public void onMute(final String token) {
								try {
									Logger.log("DISPLAY_AD", DisplayAdView.this + "onMute");
									
									boolean reported = trackMute(token);
									if (reported && adListener != null) {
										adListener.onAdMute();
									}
								} catch (Exception e) {
								}
							}
							
							@Override
							public void onUnmute(final String token) {
								try {
									Logger.log("DISPLAY_AD", DisplayAdView.this + "onUnmute");
									
									boolean reported = trackUnmute(token);
									if (reported && adListener != null) {
										adListener.onAdUnmute();
									}
								} catch (Exception e) {
								}
							}
							
							@Override
                            public void onReplay(final String token) {
                                try {
                                    Logger.log("DISPLAY_AD", DisplayAdView.this + "onReplay");
                                    
                                    trackReplay(token);
                                } catch (Exception e) {
                                }
                            }
							
							@Override
                            public void onDismiss() {
                            }
							
							@Override
                            public void onShow() {
                            }
							
							@Override
                            public void onHide() {
                            }
		
							@Override
							public void onImpression(final String token) {
								try {
									Logger.log("DISPLAY_AD", DisplayAdView.this + "onImpression");
									
									boolean reported = trackImpression(token);
									if (reported && adListener != null) {
									    adListener.onAdImpression();
									}
								} catch (Exception e) {
								}
							}
							
							@Override
                            public void onVideoStart() {
							    // Video callbacks reach the listener only after checkVideoListener
							    // has set hasVideoCallbacks.
							    if (hasVideoCallbacks) {
							        try {
    			                        Logger.log("DISPLAY_AD", DisplayAdView.this + "onVideoStart");
    			                        
    			                        if (adListener != null) {
                                            adListener.onVideoStart();
                                        }
    			                    } catch (Exception e) {
    			                    }
							    }
                            }

                            @Override
                            public void onVideoEnd() {
                                if (hasVideoCallbacks) {
                                    try {
                                        Logger.log("DISPLAY_AD", DisplayAdView.this + "onVideoEnd");
                                        
                                        if (adListener != null) {
                                            adListener.onVideoEnd();
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }

                            @Override
                            public void onVideoProgress(final int currentPosition, final int duration) {
                                if (hasVideoCallbacks) {
                                    try {
                                        if (adListener != null) {
                                            adListener.onVideoProgress(currentPosition, duration);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }

                            // VAST playback events are only tracked; none of them reaches
                            // adListener.
                            @Override
                            public void onVastVideoStart() {
                                try {
                                    trackStart();
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onVastVideoFirstQuartile() {
                                try {
                                    trackFirstQuartile();
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onVastVideoMidpoint() {
                                try {
                                    trackMidpoint();
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onVastVideoThirdQuartile() {
                                try {
                                    trackThirdQuartile();
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onVastVideoComplete() {
                                try {
                                    trackComplete();
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onVastRewind() {
                                try {
                                    trackRewind();
                                } catch (Exception e) {
                                }
                            }
                            
                            @Override
                            public void onVastVideoProgress(final List<String> trackingUrls) {
                                try {
                                    trackProgress(trackingUrls);
                                } catch (Exception e) {
                                }
                            }
                            
                            @Override
                            public void onVastVideoPause() {
                                try {
                                    trackPause();
                                } catch (Exception e) {
                                }
                            }
                            
                            @Override
                            public void onVastVideoResume() {
                                try {
                                    trackResume();
                                } catch (Exception e) {
                                }
                            }
						});

				// requestId, contentId, the session id that loadAd stored in trackingUrl, adIndex,
				// the auto-repeat flag, the extra parameters and the width are all applied before
				// relayoutViews runs.
				viewController.setImpressionId(requestId);
				viewController.setLabel(contentId);
				viewController.setPlacement(trackingUrl);
				viewController.setPriority(adIndex);
				viewController.onSoundChanged(videoAutoRepeat);
				viewController.applyOptions(extraParams);
				viewController.onLayoutChanged(width);
				
				viewController.relayoutViews();
				
				// Bounds start at the origin with the controller's laid-out size, e.g. a 320 by
				// 250 layout gives Rect(0, 0, 320, 250). They are set only when an overlay view
				// resolves.
				if (resolveView(context instanceof Activity ? (Activity)context : null) != null) {
					isMuted = true;
	
					setAdBounds(new Rect(0, 0, viewController.getLayoutWidth(), viewController.getLayoutHeight()));
				}
				
				// True even when no overlay view resolved, so callers treat the load as
				// successful.
				result = true;
			}


		} catch (Exception e) {
			result = false;
			isMuted = false;
			
			Logger.logException(e);
		}

		return result;
	}
	
	/**
	 * Loads a campaign for this slot and reports the outcome through adListener. A timeout of 0
	 * reads the cache synchronously on the calling thread. Any other value waits for the cache
	 * manager's ready or failure callback and posts the result to the main handler. Each call
	 * increments errorCount and sets isActive false until a branch finishes. Exceptions are
	 * swallowed.
	 */
	public void loadAd(final long timeout) {
		try {
			isActive = false;
			errorCount++;
			// The current session id is kept in trackingUrl and later handed to the controller's
			// setPlacement.
			trackingUrl = adStore.getSessionId();

			Logger.log("DISPLAY_AD", this + "loadAd timeout: %s", String.valueOf(timeout));

			// Every trackPlayback call below measures from this elapsed-realtime start.
			final long startTime = SystemClock.elapsedRealtime();

			// Checks run in order: hibernation, then a missing context or listener, then guard
			// time. Each one sets isActive and ends the load.
			if (adStore.isHibernating()) {
				isActive = true;

				Logger.log("DISPLAY_AD", DisplayAdView.this + "SDK hibernate");
				
				if (adListener != null) {
					adListener.onError(createAdError(requestId, AdError.SDK_HIBERNATE, isCompleted));
				}
			} else if (context == null || adListener == null) {
				isActive = true;

				trackPlayback(14, startTime);

				if (adListener != null) {
					adListener.onError(createAdError(requestId, AdError.CONTEXT_NULL, isCompleted));
				}
			} else {
				if (adStore.isInGuardTime(requestId)) {
					isActive = true;
					
					Logger.log("DISPLAY_AD", this + "Request in guard time");

					if (adListener != null) {
						adListener.onError(createAdError(requestId, AdError.NO_FILL, isCompleted));
					}

					trackPlayback(3, startTime);
				} else {
					// Cache key is key_requestId_adIndex, e.g. session "S", placement "feed" and
					// index 2 give "S_feed_2".
					final String adUnit = new StringBuilder().append(key)
							.append("_").append(requestId).append("_")
							.append(adIndex).toString();

					if (timeout == 0) {
						final AdCacheManager.LoadStatus loadStatus = new AdCacheManager.LoadStatus();
						// loadStatus receives the failure code when no campaign comes back; that
						// code is tracked and placed in the error with time 0.
						adModel = adStore.getCacheManager().loadCampaign(adUnit, requestId, adIndex, null, loadStatus);

						isActive = true;
						
						if (adModel != null) {
						    // The synchronous path calls adListener directly; it was checked
						    // non-null in the branch above.
						    if (loadView()) {
						        Logger.log("DISPLAY_AD", DisplayAdView.this + "loadAd on ready");
							
		                        trackPlayback(1, startTime);
		                        
		                        adListener.onAdLoaded();
						    } else {
	                            Logger.log("DISPLAY_AD", DisplayAdView.this + "loadView fail");
	                            
	                            trackPlayback(15, startTime);
	                            
	                            adModel = null;
	                            adListener.onError(createAdError(requestId, AdError.INTERNAL_ERROR, isCompleted));
	                        }
						} else {
							Logger.log("DISPLAY_AD", DisplayAdView.this + "loadAd on failed , result: %d", loadStatus.status);
							
							trackPlayback(loadStatus.status, startTime);
							adListener.onError(createAdErrorWithTime(requestId, loadStatus.status, 0L, isCompleted));
						}
					} else {
						// The callback can arrive after destroy, so onReady checks context,
						// mainHandler and adListener before keeping the model.
						adStore.getCacheManager().loadWithReadyListener(adUnit, requestId, adIndex, new AdCacheManager.ReadyListener() {

							@Override
							public void onReady(final com.elderix.sdk.model.AdModel adModel) {
								Logger.log("DISPLAY_AD", DisplayAdView.this + "loadAd on ready");
								
								// isActive turns true as soon as the callback fires, before the
								// posted view work runs.
								isActive = true;

								if (context != null && mainHandler != null
										&& adListener != null) {

									DisplayAdView.this.adModel = adModel;

									// loadView builds Android views, so it and onAdLoaded run on
									// the main looper.
									mainHandler.post(new Runnable() {

										@Override
										public void run() {
											if (loadView()) {
												trackPlayback(
														1,
														startTime);
	
												if (adListener != null) {
													adListener.onAdLoaded();
												}
											} else {
												Logger.log("DISPLAY_AD", DisplayAdView.this + " load View failed");
												DisplayAdView.this.adModel = null;
												
												trackPlayback(15, startTime);

												if (adListener != null) {
													adListener.onError(createAdError(requestId,
															AdError.INTERNAL_ERROR,
															isCompleted));
												}
											}
										}
									});
								} else {
									// Reached when destroy has cleared context or no listener is
									// set; the model is dropped and code 7 is tracked.
									Logger.log("DISPLAY_AD", DisplayAdView.this + " ad was be destoryed");
									
									DisplayAdView.this.adModel = null;
									
									trackPlayback(
											7,
											startTime);

									if (adListener != null) {
										adListener
												.onError(createAdError(
														requestId,
														AdError.INTERNAL_ERROR,
														isCompleted));
									}
								}
							}

							@Override
							public void onFailed(final int result) {
								isActive = true;

								trackPlayback(result, startTime);

								Logger.log("DISPLAY_AD", DisplayAdView.this + "loadAd on failed , result: %d", result);

								adModel = null;

								if (adListener != null && mainHandler != null) {
									// This error carries the requested timeout, whereas the
									// synchronous path passes 0.
									mainHandler.post(new Runnable() {

										@Override
										public void run() {
											if (adListener != null) {
												adListener.onError(createAdErrorWithTime(requestId, result, timeout, isCompleted));
											}
										}

									});
								}
							}
						}, null, timeout);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Stores the listener and re-checks it for video callbacks. If a model is already loaded and
	 * context is still set, it fires onAdLoaded at once, so a listener set after loading still
	 * hears about the ready ad.
	 */
	public void setAdListener2(final __AdListener adListener) {

		try {
			Logger.log("DISPLAY_AD", this + "setAdListener(%s)", adListener == null ? "null" : adListener.toString());
			
			this.adListener = adListener;

			checkVideoListener();

			if (adModel != null && context != null && this.adListener != null) {
				 this.adListener.onAdLoaded();
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Turns auto-play on and calls show only when the controller's isLoaded returns false; does
	 * nothing before a load.
	 */
	public void play() {
		Logger.log("DISPLAY_AD", this + "play");
		
		if (viewController != null) {
			// isHardwareAccelerated exists from API level 11; this check guards only the log line.
			if (Build.VERSION.SDK_INT >= 11) {
                Logger.log("DISPLAY_AD", this + "play, hardware acceleration: " + String.valueOf(viewController.getOverlayView().isHardwareAccelerated()));
            }

			viewController.setAutoPlay(true);
            if (!viewController.isLoaded()) {
                viewController.show();
            }
		}
	}

	/**
	 * Mirror of play: turns auto-play off and calls hide only when isLoaded returns false.
	 */
	public void stop() {
		Logger.log("DISPLAY_AD", this + "stop");
		
		if (viewController != null) {
			viewController.setAutoPlay(false);

			if (!viewController.isLoaded()) {
			    viewController.hide();
			}
		}
	}

	/**
	 * Acts only when canShow is false: calls onPrepared2 and records a mute with the controller's
	 * tracking key. No listener callback is made.
	 */
	public void mute() {
	    Logger.log("DISPLAY_AD", this + "mute");
        
	    if (viewController != null && !viewController.canShow()) {
	        viewController.onPrepared2();
	        
	        trackMute(viewController.getTrackingKey());
        }
    }

	/**
	 * Inverse of mute: acts only when canShow is true, calls onAutoStart and records an unmute.
	 */
	public void unmute() {
	    Logger.log("DISPLAY_AD", this + "unmute");
        
	    if (viewController != null && viewController.canShow()) {
	        viewController.onAutoStart();
            
	        trackUnmute(viewController.getTrackingKey());
        }
    }

	public boolean isMuted() {
	    Logger.log("DISPLAY_AD", this + "isMute");
	    
	    // Returns the controller's canShow, and true when no controller exists.
	    return (viewController != null)? viewController.canShow() : true;
    }
	
	/**
	 * Tears down the controller and sets isShown. Once context is cleared, later loadAd calls take
	 * the missing-context branch unless the SDK is hibernating, and a pending ready callback drops
	 * its model.
	 */
	public void destroy() {
		try {
			isShown = true;

			if (viewController != null) {
				viewController.detach();

				if (viewController.getOverlayView() != null) {
					((RelativeLayout)viewController.getOverlayView()).removeAllViews();
				}

				viewController.destroy();
				
				isMuted = false;
			}

		} catch (Exception e) {
		}
		
		// Cleared outside the try, so it happens even if teardown throws.
		context = null;
		
		Logger.log("DISPLAY_AD", this + "destroy");
	}
	
	/**
	 * isAdReady, getStatus and getAdId return the inherited isInteractive, getDuration and
	 * getClickThroughUrl values respectively.
	 */
	public boolean isAdReady() {
		return isInteractive();
	}
	
	public int getStatus() {
		return getDuration();
	}
	
	public String getAdId() {
		return getClickThroughUrl();
	}

	// Video callbacks are only forwarded to listeners that declare onVideoStart
	private void checkVideoListener() {

		if (adListener != null) {

			// getMethods lists public methods including inherited ones, so an onVideoStart
			// inherited from a supertype also sets the flag. The loop stops at the first match.
			final Method[] methods = adListener.getClass().getMethods();

			for (int i = 0; i < methods.length; ++i) {
				if (methods[i].getName().equals("onVideoStart")) {
					hasVideoCallbacks = true;

					break;
				}
			}
		}
	}
	
	public void setAdBounds(final Rect r) {
	    visibleRect = r;
	}
	
	public Rect getAdBounds() {
	    return visibleRect;
	}
	
	/**
	 * True only when a controller exists and reports hasAd.
	 */
	public boolean isAttachable() {
		boolean isAttachable = false;
		
		if (viewController != null) {
			isAttachable = viewController.hasAd();
		}
		
		Logger.log("DISPLAY_AD", this + "isAvailableAttachToWindow " + isAttachable);
		
		return isAttachable;
	}
	
	/**
	 * Stores the new width, passes it to onCountdownEnd and recomputes the bounds from the new
	 * layout size. With no controller it returns false and changes nothing.
	 */
	public boolean resize(final int w) {
		Logger.log("DISPLAY_AD", this + "resize width=" + w + " is null " + (viewController == null));
		
		boolean done = false;
		if (viewController != null) {
			this.width = w;
			viewController.onCountdownEnd(this.width);
			setAdBounds(new Rect(0, 0, viewController.getLayoutWidth(), viewController.getLayoutHeight()));
			done = true;
		}
		
		return done;
	}
}
