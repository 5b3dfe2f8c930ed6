/*
 * Keeps the in-memory set of ad campaigns and provider ad units, feeds it from provider events,
 * mirrors campaign counters and daily request counts into CapSettings, and deletes cached creative
 * files no live campaign needs. requestLoad or requestRefresh runs the first full load
 * (loadCampaigns) on a background handler thread; later calls only rebuild or poke the
 * AdNetworkProvider set. Providers report back through onNetworkEvent, whose handlers replace the
 * campaign list or unit list wholesale and persist each CampaignState change. The single stored
 * LoadCallback is fired once by notifyReady. start2 must run before anything posts to the worker,
 * because it creates the handler.
 */
package com.elderix.sdk.provider;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.util.SparseArray;

import com.elderix.sdk.cache.AdCore;
import com.elderix.sdk.cache.EventDispatcher;
import com.elderix.sdk.cache.EventDispatcher.EventType;
import com.elderix.sdk.frequency.CapFilter;
import com.elderix.sdk.frequency.CapManager;
import com.elderix.sdk.config.AdConfig;
import com.elderix.sdk.cache.AdManager2;
import com.elderix.sdk.core.FileCache;
import com.elderix.sdk.model.AdList;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.AdModel.AdState;
import com.elderix.sdk.model.AdModel.LabelSet;
import com.elderix.sdk.model.AdModel.TargetGroups;
import com.elderix.sdk.model.AdSetting;
import com.elderix.sdk.model.Placement;
import com.elderix.sdk.model.asset.Asset;
import com.elderix.sdk.model.asset.AssetKey;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.model.card.CardType;
import com.elderix.sdk.net.HttpDispatcher;
import com.elderix.sdk.net.NetworkUtil;
import com.elderix.sdk.adsource.AdSourceCfg;
import com.elderix.sdk.adsource.Provider;
import com.elderix.sdk.provider.db.CapSettings;
import com.elderix.sdk.provider.db.CapSettings.CampaignState;
import com.elderix.sdk.provider.db.CapSettings.DailyCount;
import com.elderix.sdk.provider.db.ProfileDatabase;
import com.elderix.sdk.tracking.TrackingKey;
import com.elderix.sdk.tracking.TrackingStore;
import com.elderix.sdk.tracking.TrackingUtil;
import com.elderix.sdk.ui.view.card.AdViewFactory;
import com.elderix.sdk.util.AdUtils;
import com.elderix.sdk.util.Connectivity;
import com.elderix.sdk.util.DeviceInfoProvider;
import com.elderix.sdk.util.ErrorLog;
import com.elderix.sdk.util.Logger;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subscribes to session end, ad-view attach state and SDK shut-down events; the constructor
 * registers it with the event bus.
 */
public class AdRepository implements EventDispatcher.EventListener
{

	/**
	 * One ad unit of a provider, built from an UPDATE_AD_UNIT entry. isWithinGuardTime reads
	 * guardTime and lastRequestTime to space out profile requests.
	 */
	public static class ProviderAd
	{
		public int		unitId;
		public int		providerId;
		public String[]	placementGroups;
		public double	weight;
		public String	pkey;
		public String	type;
		public boolean	hasVideo;
		public JSONObject props;
		/**
		 * Sum of the stored daily counts for this unit when the unit list was rebuilt, plus one
		 * for each ADREQ event since then.
		 */
		public int		requests;
		public int		fills;
		/**
		 * Milliseconds, from "guard_time". With the default 0, isWithinGuardTime is false unless
		 * the clock has gone backwards.
		 */
		public long		guardTime;
		public long		lastRequestTime;
		/**
		 * Set from "get_up_time" or by a SLEEP event for this unit.
		 */
		public long wakeTime;
		/**
		 * Defaults to 1.0 when the JSON has no "global_fill_rate".
		 */
		public double	globalFillRate;
		public TargetGroups		targetGroups;
		/**
		 * Defaults to 2 when the JSON has no "layer".
		 */
		public int		layer;
		public LabelSet	labels;
	}
	
	/**
	 * Per-campaign snapshot given out by getCampaignSummaries; status holds the AdState ordinal.
	 */
	public static class CampaignSummary
	{
		public int		providerId;
		public String	id;
		public String	versionTag;
		/**
		 * Row id of the stored profile; the ad-list sweep in onAdList skips campaigns whose row id
		 * is above -1.
		 */
		public int		rowId;
		public int		status;
	}
	
	/**
	 * Fired at most once per stored callback, because notifyReady clears it after the call.
	 */
	public interface LoadCallback
	{
		public void		onLoaded(boolean result);
	}
	
	/**
	 * A listener is removed from pendingProfiles before either method is called on it, so it hears
	 * about a request at most once.
	 */
	public interface ProfileListener
	{
		public void		onProfileEmpty();
		public void		onProfile(AdModel model);
	}
	
	/**
	 * adCore, httpDispatcher and storage are set later through setters; the event handlers and
	 * loaders dereference adCore and storage, so both must be set first.
	 */
	public AdManager2					sdk;
	public AdCore						adCore;
	public EventDispatcher				eventBus;
	public HttpDispatcher				httpDispatcher;
	public FileCache					fileCache;
	public TrackingStore				storage;
	public CapSettings					capSettings;
	public ProfileDatabase				profileDatabase;
	
	/**
	 * Stays null until start2 creates it on the looper of handlerThread.
	 */
	private Handler						handler = null;
	private HandlerThread 				handlerThread = null;
	/**
	 * Keyed by provider id. loadCampaigns and reloadProviders replace it as a whole instead of
	 * editing it.
	 */
	public SparseArray<AdNetworkProvider> providers;
	/**
	 * Parsed form of the saved ".ad_source" file. The worker loads it lazily when null, and
	 * updateAdSource replaces it.
	 */
	public AdSourceCfg					adSource;
	/**
	 * Usually replaced as a whole through setCampaigns, so a caller holding an earlier list keeps
	 * seeing that old list.
	 */
	public List<AdModel>				campaigns;
	/**
	 * Keyed by campaign id and null until loadCampaigns or ensureDebugCampaign builds it. Every
	 * change to a record goes back to storage through capSettings.saveCampaignState.
	 */
	public Map<String, CampaignState>	campaignStatuses;

	public List<ProviderAd>				adUnits;
	/**
	 * Keyed by unit id, one listener per unit; a second storeProfile for the same unit overwrites
	 * the first listener.
	 */
	public SparseArray<ProfileListener>	pendingProfiles;
	/**
	 * One counter per unit per UTC day, updated by onAdRequest and added back into unit counters
	 * when the unit list is rebuilt.
	 */
	public List<DailyCount>				dailyCounts;
	/**
	 * Ids of campaigns whose views are currently attached; session cleanup never removes these.
	 */
	public Set<String>					shownCampaignIds;
	/**
	 * Chooses between a full load and a provider reload or refresh in requestLoad and
	 * requestRefresh.
	 */
	public boolean						ready;
	private boolean 					shutDown = false;
	/**
	 * Set by updateAdSource when the source's updatedTime differs; cleared by every notifyReady.
	 */
	private boolean						sourceChanged = false;
	public boolean						loading;
	private LoadCallback				callback = null;
	/**
	 * Maximum age of a cached ad list before isAdListStale reports it: 1000 * 60 * 10 = 600000 ms,
	 * i.e. ten minutes.
	 */
	private long 						adListGuardTime = 1000 * 60 * 10;
	/**
	 * Maximum age of ".ad_source" before needsAdListRefresh asks for a new one; 60000 ms is one
	 * minute.
	 */
	private long						sourceRefreshTime = 60000;
	/**
	 * While null, needsAdListRefresh always returns false.
	 */
	private String						sourceTag = null;
	private CapManager					impressionTracker = null;

	private final EventType[] subscribedEvents = new EventType[]
	{
		EventType.SESSION_END,
		EventType.AD_VIEW_ATTACHED_TO_WINDOW_STATE,
		EventDispatcher.EventType.SDK_SHUT_DOWN
	};

	/**
	 * Reads the three timing and tag settings from the ad config once, using the same fallbacks as
	 * the field initializers; updateSettings can change them later.
	 */
	public AdRepository(AdManager2 sdk, EventDispatcher eventBus, FileCache fileCache)
	{	
		this.sdk = sdk;
		this.eventBus = eventBus;
		this.fileCache = fileCache;
		this.capSettings = new CapSettings(sdk.getContext());
		this.profileDatabase = new ProfileDatabase(sdk.getContext());
		// Background-priority thread that is not started here; start2 starts it.
		this.handlerThread = new HandlerThread("RepositoryThread", Process.THREAD_PRIORITY_BACKGROUND);
		this.campaigns = new LinkedList<AdModel>();
		this.adUnits = new LinkedList<ProviderAd>();
		this.pendingProfiles = new SparseArray<ProfileListener>();
		this.dailyCounts = new LinkedList<DailyCount>();
		this.shownCampaignIds = new HashSet<String>();
		this.adListGuardTime = this.sdk.getAdConfig() != null ? 
								this.sdk.getAdConfig().getAdListGuardTime() :
								1000 * 60 * 10;
		this.sourceRefreshTime = this.sdk.getAdConfig() != null ? 
								this.sdk.getAdConfig().getSourceRefreshTime() :
								1000 * 60;
		this.sourceTag = this.sdk.getAdConfig() != null ? 
								this.sdk.getAdConfig().getSourceTag() :
								null;
		this.impressionTracker = new CapManager(this.capSettings);
		
		// Registration happens at construction, before start2, so events can arrive before the
		// worker handler exists.
		this.eventBus.addListener(this);
	}
	
	public void setConfig(AdCore config)
	{
		this.adCore = config;
	}

	public void setHttpDispatcher(HttpDispatcher httpDispatcher)
	{
		this.httpDispatcher = httpDispatcher;
	}
	
	public void setStorage(TrackingStore storage)
	{
		this.storage = storage;
	}

	/**
	 * Must be called once before runOnWorker, postDelayed or removeCallback. The handler's
	 * handleMessage is empty, so only posted Runnables do any work.
	 */
	public void start2() {
		handlerThread.start();
		
		// Runnables posted here run one at a time on the repository thread, in the order they were
		// posted.
		handler = new Handler(handlerThread.getLooper())
		{
			public void handleMessage(Message msg)
			{
			}
		};
		
		// In debug mode this seeds the single debug campaign and marks the repository ready.
		ensureDebugCampaign();
	}

	public MacroReplacer getSettings() {
		return this.sdk.getMacroReplacer();
	}

	/**
	 * Returns the current list object itself; a later setCampaigns swaps the field and leaves the
	 * returned list as it was.
	 */
	public synchronized  List<AdModel>	getCampaigns()
	{
		return campaigns;
	}
	
	/**
	 * Linear scan that returns the first campaign whose id equals the argument, or null when none
	 * matches.
	 */
	public synchronized AdModel	getCampaign(String campaignId)
	{
		for( AdModel campaign : campaigns )
		{
			if( campaign.getCampaignId().equals(campaignId) )
			{
				return campaign;
			}
		}
		
		return null;
	}

	public synchronized List<ProviderAd>	getAdUnits()
	{
		return adUnits;
	}
	
	/**
	 * True while a profile request for this unit waits for NEW_AD_PROFILE or NO_AD_PROFILE.
	 */
	public boolean hasProfile(ProviderAd unit)
	{
		return pendingProfiles.get(unit.unitId) != null;
	}
	
	/**
	 * Example: last request at 1000, guard 5000, now 4000 gives 3000 < 5000, so the unit is still
	 * guarded.
	 */
	public boolean isWithinGuardTime(ProviderAd unit)
	{
		return (System.currentTimeMillis() - unit.lastRequestTime) < unit.guardTime;
	}
	
	/**
	 * Does nothing when the unit's provider id is not in providers. Otherwise it asks that
	 * provider, then records the listener and the request time.
	 */
	public void storeProfile(ProviderAd unit, ProfileListener listener)
	{
		AdNetworkProvider provider = providers.get(unit.providerId);
		
		if( provider != null )
		{
			provider.resolveUnit(unit);
			pendingProfiles.put(unit.unitId, listener);
			unit.lastRequestTime = System.currentTimeMillis();
		}
	}

	/**
	 * Requires adCore to be set; the call is skipped when it has no event logger.
	 */
	public void logEvent(String event)
	{
		if( this.adCore.getEventLogger() != null )
		{
			this.adCore.getEventLogger().record(event);
		}
	}

	/**
	 * Work issued from the worker thread runs inline instead of being queued behind the task
	 * already running; calls from other threads are posted to the handler.
	 */
	public void runOnWorker(Runnable run)
	{
		if( handlerThread.getThreadId() == Thread.currentThread().getId() )
		{
			run.run();
		}
		else
		{
			handler.post(run);
		}
	}

	/**
	 * Passes straight through to the worker handler, which must exist, so start2 must have run.
	 */
	public void postDelayed(Runnable run, long delay)
	{
		this.handler.postDelayed(run, delay);
	}

	/**
	 * Removes only pending posts of this same Runnable instance.
	 */
	public void removeCallback(Runnable run)
	{
		this.handler.removeCallbacks(run);
	}
	
	/**
	 * Dispatches a provider event by its "type" string, and ignores every event in debug mode. A
	 * missing key throws a JSONException, which is reported without changing state.
	 */
	public void onNetworkEvent(final int providerId, JSONObject evt)
	{
		try
		{
			if( sdk.isDebug() ) return;

			String type = evt.getString("type");
			if( type.equals("UPDATE_SERVER_TIME") )
			{
				onUpdateServerTime(evt.getLong("server_time"));
			}
			else if( type.equals("UPDATE_AD_LIST") )
			{
				onAdList(providerId, evt.getJSONObject("adlist"));
			}
			else if( type.equals("UPDATE_AD_UNIT") )
			{
				onAdUnitUpdate(providerId, evt.getJSONArray("units"));
			}
			else if( type.equals("NEW_AD_PROFILE") )
			{
				onNewProfile(providerId, evt.getInt("unit_id"), evt.getJSONObject("profile"));
			}
			else if( type.equals("NO_AD_PROFILE") )
			{
				onNoProfile(providerId, evt.getInt("unit_id"));
			}
			else if( type.equals("ADREQ") )
			{
				onAdRequest(providerId, evt.getJSONObject("props"));
			}
			else if( type.equals("SLEEP") )
			{
				updateWakeTime(providerId, evt.getInt("unit_id"), evt.getLong("get_up_time"));
			}
			else if( type.equals("READY") )
			{
				// This local shadows the ready field and leaves it unchanged. The callback fires
				// only when every provider reports ready; with 3 providers and one not ready,
				// nothing happens.
				boolean ready = true;
				for( int i = 0; i < providers.size(); ++i )
				{
					ready &= providers.valueAt(i).isReady();
				}
				if( ready ) notifyReady(true);
			}
			else
			{
				Logger.log("Receive unknown event(%s) from network(%d) : %s", type, providerId, evt.toString());
			}
		}
		catch(Throwable th)
		{
			ErrorLog.report(this.eventBus, th);
		}
		}
	
	/**
	 * Updates only the first unit matching both ids; when no unit matches, the event has no
	 * effect.
	 */
	private void	updateWakeTime(int providerId, int unitId, long wakeTime)
	{
		for( ProviderAd unit : adUnits )
			if( unit.providerId == providerId && unit.unitId == unitId )
				{
					unit.wakeTime = wakeTime;
					break;
			}
	}

	private void	onUpdateServerTime(long serverTime)
	{
		Logger.log("OnUpdateServerTime : %d", serverTime);
		// Example: server time 10000 and local time 9000 give +1000, which the SDK uses to shift
		// its session clock.
		long timediff = serverTime - System.currentTimeMillis();
		// update the time diff of this session
		this.sdk.adjustServerTime(timediff);
	}

	/**
	 * Creates a record only when none exists, so counters of a campaign the server sends again
	 * survive. New records start with zero counters and are persisted at once.
	 */
	private void	ensureCampaignStatus(String campaignId, int status, int remaining)
	{
		if( campaignStatuses.get(campaignId) == null )
		{
			CampaignState state = new CampaignState();
			state.campaignId = campaignId;
			state.lastImpressionTime = 0;
			state.reuse = 0;
			state.fileSize = 0;
			state.state = status;
			state.impressions = 0;
			state.fills = 0;
			state.remaining = remaining;
			
			campaignStatuses.put(campaignId, state);
			capSettings.saveCampaignState(campaignId, 
					state.state, 
					state.reuse,
					state.fileSize,
					state.lastImpressionTime, 
					state.impressions,
					state.fills,
					state.remaining);
		}
	}

	/**
	 * Does nothing for an unknown campaign id; reuse is stored as 1 or 0.
	 */
	private void	saveCampaignStatus(String campaignId, int status, boolean reuse, long fileSize)
	{
		CampaignState state = campaignStatuses.get(campaignId);
		if( state != null )
		{

			state.state = status;
			state.reuse = reuse ? 1 : 0;
			state.fileSize = fileSize;
			
			capSettings.saveCampaignState(campaignId, 
					state.state, 
					state.reuse,
					state.fileSize,
					state.lastImpressionTime, 
					state.impressions,
					state.fills,
					state.remaining);
		}
	}


	/**
	 * Only state changes here, but the whole record is written, so edits made in memory to other
	 * fields (such as remaining in onAdList) are persisted by this call too.
	 */
	private void	updateCampaignState(String campaignId, int state)
	{
		CampaignState status = campaignStatuses.get(campaignId);
		if( status != null )
		{
			status.state = state;
			capSettings.saveCampaignState(campaignId, 
					status.state, 
					status.reuse,
					status.fileSize,
					status.lastImpressionTime, 
					status.impressions,
					status.fills,
					status.remaining);
		}
	}

	public synchronized void clearDatabase()
	{
		capSettings.clear();
	}

	public synchronized void clearProfiles()
	{
		profileDatabase.clear();
	}

	/**
	 * Records an impression for the campaign's state record, mirrors the counters onto the
	 * matching model, and persists them. Unknown ids are ignored.
	 */
	public synchronized void	onImpression(String campaignId)
	{
		CampaignState state = campaignStatuses.get(campaignId);
		if( state != null )
		{
			state.lastImpressionTime = sdk.getClock().now();
			++state.impressions;
			// remaining -1 means unlimited and never changes. A positive count drops by one, so 3
			// becomes 2, and 1 becomes 0, which marks the campaign for deletion.
			if( state.remaining != -1 && state.remaining > 0 ) --state.remaining;
			if( state.remaining == 0 ) state.state = AdState.MARK_DELETED.ordinal();
			
			long now = System.currentTimeMillis();
			for( AdModel model : campaigns )
			{
				if( model.getCampaignId().equals(campaignId) )
				{
					// Stores the impression time for each impression-count key of the model, using
					// system time rather than the SDK clock.
					impressionTracker.saveImpressions(model.getId(),
							model.getImpressionCounts().keys(),
							now);
					
					// States are persisted as AdState ordinals, so the enum order must stay fixed
					// for stored records to map back to the right state.
					model.setStatus(AdState.values()[state.state]);
					model.setLastImpressionTime(state.lastImpressionTime);
					model.setImpressions(state.impressions);
					model.setRemaining(state.remaining);
					break;
				}
			}
		}
		else
		{
			return;
		}
		
		capSettings.saveCampaignState(campaignId, 
				state.state, 
				state.reuse,
				state.fileSize,
				state.lastImpressionTime, 
				state.impressions,
				state.fills,
				state.remaining);
	}

	/**
	 * Each click increments the campaign's fills counter, copies it to the matching model and
	 * persists the record. Unknown ids are ignored.
	 */
	public synchronized void	onClick(String campaignId)
	{
		CampaignState state = campaignStatuses.get(campaignId);
		if( state != null )
		{
			++state.fills;
			for( AdModel model : campaigns )
			{
				if( model.getCampaignId().equals(campaignId) )
				{
					model.setFills(state.fills);
					break;
				}
			}
		}
		else
		{
			return;
		}
		
		capSettings.saveCampaignState(campaignId, 
				state.state, 
				state.reuse,
				state.fileSize,
				state.lastImpressionTime, 
				state.impressions,
				state.fills,
				state.remaining);
	}

	/**
	 * Both parts must hold: Wi-Fi or a unit without video, and support for either the VAST video
	 * or the native video card. Units whose JSON has no "has_video" default to video, so they need
	 * Wi-Fi.
	 */
	private boolean	isProviderAllowed(ProviderAd unit)
	{
		return (Connectivity.isWifi() || !unit.hasVideo) &&
				(AdViewFactory.getSupported().get(CardType.CARD_VIDEO_VAST.ordinal()) ||
				AdViewFactory.getSupported().get(CardType.NATIVE_VIDEO.ordinal()));
	}
	
	/**
	 * Video card types need Wi-Fi. A card type disabled in the ad config is rejected, and with no
	 * config nothing is disabled. The view factory must also support the card type.
	 */
	private boolean	isCampaignAllowed(AdModel campaign)
	{
		if( !(Connectivity.isWifi() || !CardType.isVideo(campaign.getCardType())) )
		{
			return false;
		}
		
		if( this.sdk.getAdConfig() != null &&
				this.sdk.getAdConfig().isCardDisabled(campaign.getCardType()) )
		{
			return false;
		}
		
		return AdViewFactory.getSupported().get(campaign.getCardType().ordinal());
	}

	/**
	 * Merges one provider's ad list into a copy of the campaign list and publishes the copy.
	 * Campaigns the provider dropped are marked deleted. The raw JSON is cached for the next
	 * start.
	 */
	private void	onAdList(int providerId, JSONObject json)
	{
		try
		{
			// A new list is built so holders of the previous list never see it change.
			List<AdModel> campaigns = new LinkedList<AdModel>(this.campaigns);
			AdList adlist = AdList.fromJson(json);
			List<AdModel> aplist = new LinkedList<AdModel>();
			
			// Campaigns failing isCampaignAllowed are dropped here. A campaign kept earlier that
			// is no longer allowed, such as a video card after Wi-Fi is lost, is therefore marked
			// deleted by the sweep below.
			for( AdModel campaign : adlist.getModels() )
			{
				if( isCampaignAllowed(campaign) )
				{
					aplist.add(campaign);
				}
			}
			
			for( AdModel campaign : aplist)
			{
				AdModel oldcampaign = null;
				for( AdModel model : campaigns )
				{
					if( model.getProviderId() == providerId && 
							campaign.getId() == model.getId() )
					{
						oldcampaign = model;
						break;
					}
				}
				
				// New campaign: its state record is created before adCore is told about it, and it
				// starts in NEED_CREATIVE.
				if( oldcampaign == null )
				{
					ensureCampaignStatus(campaign.getCampaignId(),
							AdState.NEED_CREATIVE.ordinal(),
							campaign.getRemaining());
					
					campaign.setStatus(AdState.NEED_CREATIVE);
					campaigns.add(campaign);
				
					adCore.notifyCampaign(campaign);
				}
				else 
				{
					// Assets already on disk: cover generation decides the state. READY on
					// success; on failure the old model is reported and the state goes back to
					// NEED_CREATIVE.
					if( AdUtils.areAssetsReady(adCore.getContext(), campaign.getAssets()) )
					{
						// Uses the cover timeout from the creative settings, so the ad config must
						// be present on this path.
						if( !CapFilter.generateVideoCover(adCore.getContext(), 
														campaign, 
														this.sdk.getAdConfig().getCreativeSettings().getCoverTimeout()) )
						{
							adCore.notifyCampaign(oldcampaign);
							updateCampaignState(campaign.getCampaignId(), AdState.NEED_CREATIVE.ordinal());
							Logger.log("Post processing error");
						}
						else
						{
							this.updateCampaignState(campaign.getCampaignId(), AdState.READY.ordinal());
						}
					}
					else if( oldcampaign.getStatus() != AdState.NEED_CREATIVE )
					{
						adCore.notifyCampaign(oldcampaign);
						updateCampaignState(campaign.getCampaignId(), AdState.NEED_CREATIVE.ordinal());
					}
					
					// Entry time carries over from the old model, so the campaign's age counts
					// from its first arrival.
					campaign.setEntryTime(oldcampaign.getEntryTime());
					
					// Counters come from the stored record, not the incoming JSON. The stored
					// state also overrides the status set just above.
					CampaignState state = campaignStatuses.get(campaign.getCampaignId());
					if( state != null )
					{
						campaign.setStatus(AdState.values()[state.state]);
						campaign.setLastImpressionTime(state.lastImpressionTime);
						campaign.setImpressions(state.impressions);
						campaign.setTotalImpressions(state.impressions);
						campaign.setFills(state.fills);
						// A server limit replaces the stored remaining only when it is not -1 and
						// differs. For example, stored 3 and server 5 persist 5 with the current
						// state.
						if( campaign.getRemaining() != -1 && campaign.getRemaining() != state.remaining )
						{
							state.remaining = campaign.getRemaining();
							this.updateCampaignState(campaign.getCampaignId(), campaign.getStatus().ordinal());
						}
					}
					
					// Replacing the old model moves the updated campaign to the end of the list.
					campaigns.remove(oldcampaign);
					campaigns.add(campaign);
				}
				for( String key : campaign.getImpressionCounts().keys() )
					impressionTracker.isCapped(key, campaign.getImpressionCounts().countOf(key));
			}

			// Sweep: only this provider's campaigns that came from ad lists (row id not above -1)
			// and are missing from the new list.
			for( AdModel model : campaigns )
			{
				boolean contains = false;
				if( model.getProviderId() != providerId ) continue;
				if( model.getRowId() > -1 ) continue;
				
				for( AdModel campaign : aplist )
				{
					if( model.getProviderId() == providerId && 
							model.getId() == campaign.getId() )
					{
						contains = true;
						break;
					}
				}
				
				if( !contains && model.getStatus() != AdState.MARK_DELETED )
				{
					updateCampaignState(model.getCampaignId(), AdState.MARK_DELETED.ordinal());
					model.setStatus(AdState.MARK_DELETED);
					
					adCore.notifyCampaign(model);
				}
			}
			
			// loadAdList reads this cache at the next full load, and its modified time drives
			// isAdListStale.
			this.fileCache.writeFile(this.fileCache.fileName(providerId, ".ad_list"), json.toString());
			
			setCampaigns(campaigns);
		}
		catch(Throwable th)
		{
			ErrorLog.report(this.eventBus, th);
		}
	}
	
	/**
	 * Rebuilds the whole unit list: units of other providers are copied, the incoming entries are
	 * parsed, and counters are rebuilt from the daily counts. The new list then replaces the old
	 * one under the lock.
	 */
	private void	onAdUnitUpdate(int providerId, JSONArray units)
	{
		List<ProviderAd> newUnits = new LinkedList<ProviderAd>();
		for( ProviderAd unit : adUnits )
		{
			if( unit.providerId != providerId )
			{
				ProviderAd newUnit = new ProviderAd();
				newUnit.unitId = unit.unitId;
				newUnit.providerId = unit.providerId;
				// Placement groups are copied element by element; props, targetGroups and labels
				// are shared with the old unit.
				newUnit.placementGroups = new String[unit.placementGroups.length];
				for( int i = unit.placementGroups.length - 1; i >= 0; --i )
				{
					newUnit.placementGroups[i] = unit.placementGroups[i];
				}
				newUnit.weight = unit.weight;
				newUnit.type = unit.type;
				newUnit.pkey = unit.pkey;
				newUnit.props = unit.props;
				newUnit.hasVideo = unit.hasVideo;
				// Counters restart at zero here because the daily-count pass below adds them back,
				// giving every unit the same totals however often the list is rebuilt.
				newUnit.requests = 0;
				newUnit.fills = 0;
				newUnit.guardTime = unit.guardTime;
				newUnit.lastRequestTime = unit.lastRequestTime;
				newUnit.wakeTime = unit.wakeTime;
				newUnit.globalFillRate = unit.globalFillRate;
				newUnit.targetGroups = unit.targetGroups;
				newUnit.layer = unit.layer;
				newUnit.labels = unit.labels;
				newUnits.add(newUnit);
			}
		}
		
		// Walks backwards and appends, so incoming units end up in reverse order. A bad entry is
		// reported and skipped without losing the rest.
		for( int i = units.length() - 1; i >= 0; --i )
		{
			try
			{
				JSONObject o = units.optJSONObject(i);
				if( o == null ) continue;
				
				ProviderAd unit = new ProviderAd();
				unit.unitId = o.getInt("unit_id");
				// The provider id comes from each entry, not from the event's provider argument.
				unit.providerId = o.getInt("provider_id");
				JSONArray groups = o.getJSONArray("placement_groups");
				unit.placementGroups = new String[groups.length()];
				for( int j = groups.length() - 1; j >= 0; --j )
				{
					unit.placementGroups[j] = groups.getString(j);
				}
				unit.weight = o.getDouble("weight");
				unit.type = o.getString("type");
				unit.pkey = o.getString("pkey");
				unit.props = o.getJSONObject("props");
				unit.wakeTime = o.optLong("get_up_time", 0L);
				unit.hasVideo = o.optBoolean("has_video", true);
				unit.requests = 0;
				unit.fills = 0;
				unit.guardTime = o.optLong("guard_time", 0);
				unit.globalFillRate = o.optDouble("global_fill_rate", 1.0);
				unit.targetGroups = TargetGroups.fromJson(o);
				unit.layer = o.optInt("layer", 2);
				unit.labels = LabelSet.fromJson(o);
				
   				// Carries over the last request time of any existing unit with the same unit id,
   				// so the guard time survives a unit refresh.
   				long oldlast = 0;
   				for( ProviderAd ua : adUnits )
   				{
   					if( ua.unitId == unit.unitId )
   					{
   						oldlast = ua.lastRequestTime;
   						break;
   					}
   				}
   				unit.lastRequestTime = oldlast;
				
				if( !isProviderAllowed(unit) ) continue;
				
				newUnits.add(unit);
			}
			catch(Throwable th)
			{
				ErrorLog.report(this.eventBus, th);
			}
		}
		
		// Adds every loaded day for each unit. Two days with 10 and 5 requests give requests = 15.
		for( DailyCount count : this.dailyCounts )
		{
			for( ProviderAd ua : newUnits )
			{
				if( ua.unitId == count.unitId )
				{
					ua.requests += count.impressions;
					ua.fills += count.fills;
					break;
				}
			}
		}
		
		// Swapping under the lock means the synchronized getAdUnits never sees a half-built list.
		synchronized( this )
		{
			adUnits = newUnits;
		}
	}
	
	/**
	 * Sets the state on the first in-memory model with the same campaign id, then persists state,
	 * reuse and file size if a record exists.
	 */
	public void	updateCampaign(AdModel campaign, AdState state, boolean reuse, long fileSize)
	{
		if( campaigns != null && campaigns.size() > 0 )
		{
			for( AdModel model : campaigns )
			{
				if( model.getCampaignId().equals(campaign.getCampaignId()) )
				{
					model.setStatus(state);
					break;
				}
			}
		}
		
		saveCampaignStatus(campaign.getCampaignId(), state.ordinal(), reuse, fileSize);
	}

	public void		setCampaignState(AdModel campaign, AdState state)
	{
		campaign.setStatus(state);
		updateCampaignState(campaign.getCampaignId(), state.ordinal());
	}

	/**
	 * Replaces the list reference, then dispatches DATA_ADLIST_CHANGED carrying only the event
	 * type.
	 */
	private void setCampaigns(List<AdModel> campaigns) {
		this.campaigns = campaigns;

		if( this.eventBus != null )
		{
			Bundle bundle = new Bundle();
			bundle.putInt("type", EventType.DATA_ADLIST_CHANGED.ordinal());
	
			this.eventBus.dispatch(bundle);
		}
	}
	
	/**
	 * Returns false at the first failing check: campaign known, assets ready, state READY,
	 * placement with config, placement group containing the placement, active schedule, target
	 * labels, config present, and not blocked. Any exception also yields false.
	 */
	public boolean	isCampaignReady(String placementName, String campaignId)
	{
		try
		{
			AdModel campaign = this.getCampaign(campaignId);
			if( campaign == null ) return false;
			if( !AdUtils.areAssetsReady(adCore.getContext(), campaign.getAssets()) ) return false;
			if( campaign.getStatus() != AdState.READY ) return false;
			
			Placement placement = this.sdk.getPlacement(placementName);
			if( placement == null || placement.getConfig() == null ) return false;
			boolean hasPlacementId = false;
			// The campaign qualifies when at least one of its placement groups exists and contains
			// the placement name.
			for( String pId : campaign.getPlacementIds() )
			{
				Placement group = this.sdk.getPlacementGroup(pId);
				if( group != null && group.contains(placementName) )
				{
					hasPlacementId = true;
					break;
				}
			}
			if( !hasPlacementId ) return false;
			long now = this.sdk.getClock().now();
			if( !CapFilter.isInActiveSchedule(campaign, now) ) return false;
			// Target labels are copied into a set for the group match.
			List<String> targetGroup = this.sdk.getTargetLabels();
			Set<String> labels = new HashSet<String>();
			for( String label : targetGroup )
			{
				labels.add(label);
			}
			if( !CapFilter.matchesAnyGroup(campaign.getGroups(), labels) ) return false;
			
	        if( this.sdk.getAdConfig() == null ) return false;
	        
	        return !CapFilter.isBlocked(campaign, 
								        now, 
								        this.sdk.getAdConfig().getWindowFor(placement.getConfig()),
								        this.sdk.getProfile(),
								        false,
								        this.sdk.getBlockedLabels(),
								        impressionTracker);
		}
		catch(Throwable th)
		{
			ErrorLog.report(this.eventBus, th);
		}
		return false;
	}

	/**
	 * A parsed, unblocked profile is always stored and gets its row id. Only allowed profiles join
	 * the campaign list and go to the waiting listener. In every other case the listener gets
	 * onProfileEmpty.
	 */
	private void	onNewProfile(final int providerId, final int unitId, JSONObject json)
	{	
		boolean found = false;
		try
		{
			AdModel model = AdModel.fromJson(json);
			if( model != null && !isCampaignBlocked(model.getKey()) )
			{
				// The row id marks the campaign as profile-based, so ad-list sweeps skip it and
				// cleanup can delete its row.
				model.setRowId(this.capSettings.saveProfile(json.toString()));
				if( isCampaignAllowed(model) )
				{
					List<AdModel> temp = new LinkedList<AdModel>();
					
					for( AdModel campaign : campaigns )
					{
						temp.add(campaign);
					}
					
					temp.add(model);
					
					// Creates the state record only if absent, using the profile's own status and
					// remaining.
					this.ensureCampaignStatus(model.getCampaignId(), model.getStatus().ordinal(), model.getRemaining());
					for( String key : model.getImpressionCounts().keys() )
						impressionTracker.isCapped(key, model.getImpressionCounts().countOf(key));
					setCampaigns(temp);
					
					if( pendingProfiles.get(unitId) != null )
					{
						ProfileListener listener = pendingProfiles.get(unitId);
						
						pendingProfiles.remove(unitId);
						listener.onProfile(model);
					}
					
					found = true;
				}
			}
		}
		catch(Throwable th)
		{
			ErrorLog.report(this.eventBus, th);
		}
		
		// Covers blocked, unparseable and disallowed profiles and thrown exceptions. A listener
		// already removed on the success path is not called again.
		if( !found && pendingProfiles.get(unitId) != null )
		{
			ProfileListener listener = pendingProfiles.get(unitId);
			
			pendingProfiles.remove(unitId);
			listener.onProfileEmpty();
		}
	}

	/**
	 * Fails the waiting listener for this unit, if there is one; the provider id is only logged.
	 */
	private void	onNoProfile(int providerId, int unitId)
	{
		Logger.log("onNoAdProfile for provider (%d) : \n%d", providerId, unitId);

		try
		{
			ProfileListener listener = pendingProfiles.get(unitId);
			if( listener != null )
			{
				pendingProfiles.remove(unitId);
				listener.onProfileEmpty();
			}
		}
		catch(Throwable th)
		{
			ErrorLog.report(this.eventBus, th);
		}
	}

	/**
	 * Tracks the raw request with its provider id, then counts it for the unit's UTC day; "result"
	 * 1 also counts as a fill. The daily count is persisted on every event.
	 */
	private void	onAdRequest(int providerId, JSONObject json)
	{
		try
		{
			TrackingUtil.put(json, TrackingKey.PROVIDER_ID, providerId);
			storage.track(json);
			long now = System.currentTimeMillis();
			// Floors to UTC midnight with 86400000 ms per day. For example, now = 100000000 leaves
			// 13600000 as remainder, so the day is 86400000.
			long dayCode = now - now % (60 * 60 * 24 * 1000);
			int unitId = json.getInt("unit_id");
			int result = json.getInt("result");
			DailyCount count = null;
			for( DailyCount iterCount : this.dailyCounts )
			{
				if( iterCount.unitId == unitId && iterCount.day == dayCode )
				{
					count = iterCount;
					break;
				}
			}
			
			if( count == null )
			{
				count = new DailyCount();
				count.unitId = unitId;
				count.day = dayCode;
				count.impressions = 0;
				count.fills = 0;
				
				this.dailyCounts.add(count);
			}
			
			++count.impressions;
			if( result == 1 ) ++count.fills;

			this.capSettings.saveDailyCount(count.unitId, count.day, count.impressions, count.fills);
			
			// Bumps only the first unit with this unit id.
			for( ProviderAd ua : adUnits )
			{
				if( ua.unitId == count.unitId )
				{
					++ua.requests;
					if( result == 1 ) ++ua.fills;
					break;
				}
			}
		}
		catch(Throwable th)
		{
			ErrorLog.report(this.eventBus, th);
		}
	}
	
	/**
	 * Builds a summary for each campaign of the given provider; ids and version tags are turned
	 * into strings.
	 */
	public List<CampaignSummary>	getCampaignSummaries(int providerId)
	{
		List<CampaignSummary> ret = new LinkedList<CampaignSummary>();
		for( AdModel model : campaigns )
		{
			if( model.getProviderId() == providerId )
			{
				CampaignSummary summary = new CampaignSummary();
				summary.providerId = providerId;
				summary.id = String.valueOf(model.getId());
				summary.versionTag = String.valueOf(model.getVersionTag());
				summary.rowId = model.getRowId();
				summary.status = model.getStatus().ordinal();
				
				ret.add(summary);
			}
		}
		
		return ret;
	}

	/**
	 * Appends every model from the cached list of an ADLIST provider, without the
	 * isCampaignAllowed filter. Parse errors are reported and leave the list as it was.
	 */
	private void loadAdList(Provider providerData, List<AdModel> ret)
	{
		if( providerData.type.equals("ADLIST") )
		{
			try
			{
				String text = loadAdListJson(providerData.providerId);
				if( text != null )
				{
					AdList adlist = AdList.fromJson(new JSONObject(text));
					if( adlist != null )
					{
						for( AdModel model : adlist.getModels() )
						{
							ret.add(model);
						}
					}
				}
			}
			catch(Throwable th)
			{
				ErrorLog.report(this.eventBus, th);
			}
		}
	}

	/**
	 * loadAdList treats a null result as no cached list.
	 */
	public String	loadAdListJson(int providerId)
	{
		return this.fileCache.readFile(this.fileCache.fileName(providerId, ".ad_list"));
	}

	/**
	 * Reads storage directly instead of the in-memory copies; the same holds for the three getters
	 * below.
	 */
	public synchronized SparseArray<String>	getPendingProfiles()
	{
		return this.capSettings.loadProfiles();
	}

	public synchronized List<DailyCount> getDailyCounts()
	{
		return this.capSettings.loadDailyCounts();
	}

	public synchronized List<CapSettings.CampaignState> getCampaignStatuses()
	{
		return this.capSettings.loadCampaignStates();
	}

	public synchronized List<CapSettings.CapConfig> getProviderStatuses()
	{
		return this.capSettings.loadCapConfigs();
	}

	/**
	 * Keyed by provider id and limited to ADLIST providers with a cached file. A file that fails
	 * to parse is reported and left out.
	 */
	public synchronized SparseArray<JSONObject> getAdListJsons()
	{
		SparseArray<JSONObject> ret = new SparseArray<JSONObject>();
		if( adSource != null )
		{
			for( int i = 0; i < adSource.providers.size(); ++i )
			{
				Provider providerData = adSource.providers.valueAt(i);
				if( providerData.type.equals("ADLIST") )
				{
					try
					{
						String text = this.fileCache.readFile(this.fileCache.fileName(providerData.providerId, ".ad_list"));
						if( text != null )
						{
							ret.put(providerData.providerId, new JSONObject(text));
						}
					}
					catch(Throwable th)
					{
						ErrorLog.report(this.eventBus, th);
					}
				}
			}
		}
		return ret;
	}

	public synchronized String getAdSourceJson() {
		// Returns "{}" when no source has been saved.
		return this.fileCache.exists(".ad_source") ?
				this.fileCache.loadText(".ad_source") :
				"{}";
	}

	/**
	 * Rebuilds the provider set on the worker from adSource, loading the file only when no source
	 * is in memory. The new providers start before the old ones are destroyed.
	 */
	private void reloadProviders() {
		this.runOnWorker(new Runnable()
		{
			@Override
			public void run() 
			{
				try
				{
					if( adSource == null )
					{
						adSource = AdSourceCfg.fromJson(
								new JSONObject(fileCache.loadText(".ad_source")));
					}
					
					SparseArray<AdNetworkProvider> newProviders = new SparseArray<AdNetworkProvider>();
					if( adSource != null )
					{
						adCore.getAppHolder().setAppId(AdRepository.this.adSource.app);
	
						for( int i = 0; i < adSource.providers.size(); ++i )
						{
							Provider providerData = adSource.providers.valueAt(i);
							AdNetworkProvider provider = new AdNetworkProvider(AdRepository.this, 
																				adSource.app, 
																				adSource.inventories, 
																				providerData,
																				adSource.units.get(providerData.providerId));
							newProviders.put(providerData.providerId, provider);
						}
					}
					
					for( int i = 0; i < newProviders.size(); ++i )
					{
						newProviders.valueAt(i).start();
					}
					
					// Pending profile requests belonged to the old providers, so each listener is
					// failed with onProfileEmpty and the map is cleared.
					for( int i = 0; i < pendingProfiles.size(); ++i )
					{
						pendingProfiles.valueAt(i).onProfileEmpty();
					}
					pendingProfiles.clear();
					
					// The field points at the new set before the old providers are destroyed.
					SparseArray<AdNetworkProvider> oldProviders = providers;
					providers = newProviders;
					for( int i = 0; oldProviders != null && i < oldProviders.size(); ++i )
					{
						oldProviders.valueAt(i).destroy();
					}
				}
				catch(Throwable th)
				{
					ErrorLog.report(eventBus, th);
					notifyReady(false);
					return;
				}

				// With no providers no READY event can come, so success is reported at once;
				// otherwise it waits for onNetworkEvent.
				if( providers.size() == 0 ) notifyReady(true);
			}
		});
	}
	
	/**
	 * Checks its prerequisites on the calling thread and reports failure at once when the config,
	 * session, profile, ad setting, network connection or saved ".ad_source" is missing.
	 */
	private void loadCampaigns() {

		if( sdk == null ||
			sdk.getAdConfig() == null ||
			sdk.getSession() == null ||
			sdk.getProfile() == NetworkUtil.TYPE_NONE ||
			sdk.getAdSetting() == null ||
			Connectivity.getNetworkType() == NetworkUtil.TYPE_NONE ||
			!fileCache.exists(".ad_source") )
		{
				notifyReady(false);
				return;
		}

		this.runOnWorker(new Runnable()
		{
			public void run()
			{
				loading = true;
				try
				{
					// The status map is rebuilt from storage; a later record with the same
					// campaign id overwrites an earlier one.
					campaignStatuses = new HashMap<String, CampaignState>();
					for( CampaignState state : capSettings.loadCampaignStates() )
					{
						campaignStatuses.put(state.campaignId, state);
					}

			        capSettings.clearOldStates();
			        long now = System.currentTimeMillis();
			        // The cutoff is today's UTC midnight minus retention. For example, now =
			        // 100000000 and a retention of 86400000 give a cutoff of 0. Daily counts are
			        // loaded after this pruning.
			        now = now - (now % (24 * 60 * 60 * 1000));
			        long retention = sdk.getAdConfig().getRetention();
			        capSettings.deleteBefore(now - retention);
			        dailyCounts = capSettings.loadDailyCounts();
					
					// Each stored profile needs a state record, or its row is deleted. Rows that
					// do not parse are deleted too.
					SparseArray<String> pendingJson = capSettings.loadProfiles();
					List<AdModel> campaignList = new LinkedList<AdModel>();
					for( int i = 0; i < pendingJson.size(); ++i )
					{
						AdModel model	= AdModel.fromJson(new JSONObject(pendingJson.valueAt(i)));
						if( model != null )
						{
							model.setRowId(pendingJson.keyAt(i));
							if(!campaignStatuses.containsKey(model.getCampaignId())) {
								capSettings.deleteById(model.getRowId());
							} else {
								campaignList.add(model);
							}
						}
						else
						{
							Logger.log("Get response from DB that is not a valid profile : %s", pendingJson.valueAt(i));
							capSettings.deleteById(pendingJson.keyAt(i));
						}
					}
					providers = new SparseArray<AdNetworkProvider>();

					if( adSource == null )
					{
						adSource = AdSourceCfg.fromJson(new JSONObject(fileCache.loadText(".ad_source")));
					}
					
					if( adSource != null ) {
						adCore.getAppHolder().setAppId(adSource.app);

						for( int i = 0; i < adSource.providers.size(); ++i )
						{
							Provider providerData = adSource.providers.valueAt(i);

							// Campaigns from each ADLIST provider's cached list join the stored
							// profiles before the providers are built.
							loadAdList(providerData, campaignList);
							AdNetworkProvider provider = new AdNetworkProvider(AdRepository.this, 
																				adSource.app, 
																				adSource.inventories, 
																				providerData,
																				adSource.units.get(providerData.providerId));
							providers.put(providerData.providerId, provider);
						}
					}
					
					impressionTracker.loadStates();

					// Expiry is judged by the SDK clock, not by system time.
					now = sdk.getClock().now();
					// Names of files still needed; deleteStaleFiles keeps anything listed here.
					Map<String, Boolean> cleanupTable = new HashMap<String, Boolean>();
					for( Iterator<AdModel> iter = campaignList.iterator(); iter.hasNext(); )
					{
						AdModel model = iter.next();

						String campaignId = model.getCampaignId();
						CampaignState state = campaignStatuses.get(campaignId);
						// Copies the stored counters onto the model. A campaign without a record
						// is treated as deleted.
						if( state != null )
						{	
							model.setStatus(AdState.values()[state.state]);
							model.setLastImpressionTime(state.lastImpressionTime);
							model.setImpressions(state.impressions);
							model.setTotalImpressions(state.impressions);
							model.setFills(state.fills);
							model.setRemaining(state.remaining);
						}
						else
						{
							Logger.log("Something wrong with campaign status!");
							model.setStatus(AdState.MARK_DELETED);
						}
						if( model.getStatus() != AdState.MARK_DELETED &&
							model.getExpireTime() >= now )
						{
							for( Map.Entry<AssetKey, Asset> entry : model.getAssets().entrySet() )
							{
								Asset asset = entry.getValue();
								// Only video and image assets name files to keep; other asset
								// types are ignored.
								switch( asset.getType() )
								{
									case VIDEO:
									{
										VideoAsset videoAsset = (VideoAsset) asset;
										cleanupTable.put(videoAsset.getFileName(), true);
									}
									break;
									case IMAGE:
									{
										ImageAsset imageAsset = (ImageAsset) asset;
										cleanupTable.put(imageAsset.getFileName(), true);
									}
									break;
								}
							}
							CapFilter.registerCoverNames(model, cleanupTable);
						}
						else
						{
							if( state != null )
							{
								// A profile-based campaign loses its stored row and, if it
								// downloaded files, its totals are saved. An ad-list campaign
								// saves daily impressions instead.
								if( model.getRowId() != -1 )
								{
									capSettings.deleteById(model.getRowId());
									
									if( state.fileSize > 0 )
									{
										JSONObject rawData = TrackingUtil.fromCampaign(model);
										TrackingUtil.put(rawData, TrackingKey.TOTAL_FILE_SIZE, state.fileSize);
										TrackingUtil.put(rawData, TrackingKey.REUSE, state.reuse);
										TrackingUtil.put(rawData, TrackingKey.IMPRESSIONS, state.impressions);
										
										adCore.getDataStore().save(rawData);
									}
								}
								else if( state.fileSize > 0 )
								{
									adCore.getDataStore().saveDailyImpressions(model.getId(),
								        		state.impressions,
								        		state.fileSize);
								}

								campaignStatuses.remove(model.getCampaignId());
							}

							iter.remove();
						}
					}

					// cleanup files
					try
					{
						// Files are pruned only after the block window has passed. The current
						// advertising id folder is cleaned only while tracking is enabled; the
						// previous id's folder is cleaned whenever it differs.
						long guardTime = sdk.getAdConfig().getBlockWindow();
						long now2 = System.currentTimeMillis();
						
						String adId = DeviceInfoProvider.get(sdk.getContext()).getAdvertisingId();
						String lastAdId = DeviceInfoProvider.get(sdk.getContext()).getLastAdvertisingId();

						if( DeviceInfoProvider.isAdTrackingEnabled() )
							deleteStaleFiles(adId, cleanupTable, now2, guardTime);

						if( !adId.equals(lastAdId) )
							deleteStaleFiles(lastAdId, cleanupTable, now2, guardTime);
					}
					catch(Throwable th)
					{
						ErrorLog.report(eventBus, th);
					}

					// Providers start before ready is set and the campaign list is published.
					for( int i = 0; i < providers.size(); ++i )
					{
						providers.valueAt(i).start();
					}
					
					ready = true;
					setCampaigns(campaignList);
				}
				catch(Throwable th)
				{
					ErrorLog.report(eventBus, th);
					// ready stays false, so the next requestLoad retries the full load.
					loading = false;
					notifyReady(false);
					return;
				}

				loading = false;
				if( providers.size() == 0 ) notifyReady(true);
			}
		});
	}
	
	public AdSetting getSdkConfig()
	{
		return this.sdk.getAdSetting();
	}
	
	public AdConfig getAdSettings()
	{
		return this.sdk.getAdConfig();
	}

	/**
	 * Not ready counts as pending. Otherwise it is pending when any live provider (not destroyed,
	 * with a script engine) is an ADLIST one with a stale list or an ADTAG one that has not sent
	 * its units.
	 */
	public synchronized boolean	hasPendingLoad() {
		if( !ready ) return true;
		
		boolean adListStale = isAdListStale();
		for( int i = 0; i < providers.size(); ++i )
		{
			AdNetworkProvider provider = providers.valueAt(i);
			if( provider.destroyed || provider.scriptEngine == null ) continue;
			if( provider.placement.type.equals("ADLIST") && adListStale ) return true;
			if( provider.placement.type.equals("ADTAG") && !provider.unitsSent ) return true;
		}
		
		return false;
	}
	
	/**
	 * Asks every provider that has not sent its units to request ads. With no providers, success
	 * is reported at once.
	 */
	private void refreshProviders() {

		this.runOnWorker(new Runnable()
		{
			public void run()
			{
				try
				{
					for( int i = 0; i < providers.size(); ++i )
					{
						if( !providers.valueAt(i).unitsSent )
						{
							providers.valueAt(i).requestAds();
						}
					}
				}
				catch(Throwable th)
				{
					ErrorLog.report(eventBus, th);
					notifyReady(false);
					return;
				}

				if( providers.size() == 0 ) notifyReady(true);
			}
		});
	}
	
	@Override
	public void onEvent(Bundle evt)
	{
		try
		{
			// Once SDK_SHUT_DOWN arrives, all later events are ignored.
			if( shutDown ) return;
			
			// The event type travels as an ordinal under "type", so sender and receiver must share
			// the same EventType order.
			EventType eventType = EventType.values()[evt.getInt("type")];
			if( eventType == EventType.SESSION_END )
			{
				cleanupCampaignsAsync();
			}
			else if( eventType == EventType.AD_VIEW_ATTACHED_TO_WINDOW_STATE )
			{
				// "result" 1 means the view was attached; any other value removes the id.
				boolean visible = evt.getInt("result") == 1;
				String campaignId = evt.getString("campaign_id");
				if( visible ) this.shownCampaignIds.add(campaignId);
				else		  this.shownCampaignIds.remove(campaignId);
			}
			else if( eventType == EventType.SDK_SHUT_DOWN )
			{
				shutDown = true;
			}
		}
		catch(Throwable th)
		{
			ErrorLog.report(this.eventBus, th);
		}
	}

	@Override
	public List<EventType> getEventTypes() 
	{
		return Arrays.asList(subscribedEvents);
	}

	private void cleanupCampaignsAsync() {
		// Runs on the repository thread against snapshots of the campaign list and shown ids.
		// Campaign states are read and removed from the shared map under the repository lock.
		runOnWorker(new Runnable()
		{
			public void run()
			{
				try
				{
					if( campaigns == null ||
						shownCampaignIds == null ||
						campaignStatuses == null ||
						sdk.getAdConfig() == null ) return;

					List<AdModel> copiedModels = new LinkedList<AdModel>();
					copiedModels.addAll(campaigns);

					Set<String> shownIds = new HashSet<String>();
					shownIds.addAll(shownCampaignIds);

					long guardTime = sdk.getAdConfig().getBlockWindow();
					long now = System.currentTimeMillis();
					// now is system time and is compared with file modification times; now2 is the
					// SDK clock and is compared with campaign expiry.
					long now2 = sdk.getClock().now();

					Map<String, Boolean> cleanupTable = new HashMap<String, Boolean>();
					for( Iterator<AdModel> iter = copiedModels.iterator(); iter.hasNext(); )
					{
						AdModel model = iter.next();

						String campaignId = model.getCampaignId();
						CampaignState state;
						synchronized( AdRepository.this )
						{
							state = campaignStatuses.get(campaignId);
						}
						if( state == null )
						{	
							Logger.log("Something wrong with campaign status!");
							// The copied list holds the same model objects, so this status change
							// is also visible through the shared list.
							model.setStatus(AdState.MARK_DELETED);
						}
						// Shown campaigns are kept, and their files protected, even when deleted
						// or expired.
						if( !shownIds.contains(campaignId) &&
							(model.getStatus() == AdState.MARK_DELETED ||
							model.getExpireTime() < now2) )
						{
							if( state != null )
							{
								if( model.getRowId() != -1 )
								{
									capSettings.deleteById(model.getRowId());
									
									if( state.fileSize > 0 )
									{
										JSONObject rawData = TrackingUtil.fromCampaign(model);
										TrackingUtil.put(rawData, TrackingKey.TOTAL_FILE_SIZE, state.fileSize);
										TrackingUtil.put(rawData, TrackingKey.REUSE, state.reuse);
										TrackingUtil.put(rawData, TrackingKey.IMPRESSIONS, state.impressions);
										
										adCore.getDataStore().save(rawData);
									}
								}
								else if( state.fileSize > 0 )
								{
									adCore.getDataStore().saveDailyImpressions(model.getId(),
							        		state.impressions,
							        		state.fileSize);
								}

								synchronized( AdRepository.this )
								{
									campaignStatuses.remove(model.getCampaignId());
								}
							}

							iter.remove();
							continue;
						}

						for( Map.Entry<AssetKey, Asset> entry : model.getAssets().entrySet() )
						{
							Asset asset = entry.getValue();
							switch( asset.getType() )
							{
								case VIDEO:
								{
									VideoAsset videoAsset = (VideoAsset) asset;
									cleanupTable.put(videoAsset.getFileName(), true);
								}
								break;
								case IMAGE:
								{
									ImageAsset imageAsset = (ImageAsset) asset;
									cleanupTable.put(imageAsset.getFileName(), true);
								}
								break;
							}
						}
						// Cover images are also protected during session cleanup, as in the
						// load-time cleanup.
						CapFilter.registerCoverNames(model, cleanupTable);
					}

					// Removed campaigns leave the shared list as well.
					if( copiedModels.size() != campaigns.size() ) setCampaigns(copiedModels);

					String adId = DeviceInfoProvider.get(sdk.getContext()).getAdvertisingId();
					String lastAdId = DeviceInfoProvider.get(sdk.getContext()).getLastAdvertisingId();
					
					if( DeviceInfoProvider.isAdTrackingEnabled() )
						deleteStaleFiles(adId, cleanupTable, now, guardTime);

					if( !adId.equals(lastAdId) )
						deleteStaleFiles(lastAdId, cleanupTable, now, guardTime);
				}
				catch(Throwable th)
				{
					ErrorLog.report(eventBus, th);
				}
			}
		});
	}

	/**
	 * Scans the folder named by the given id. Only names that split into exactly two parts on "_"
	 * are candidates: "a_b" qualifies, while "a_b_c" and "abc" do not. A candidate not in the
	 * table is deleted when its age differs from now by more than guardTime in either direction.
	 */
	private void deleteStaleFiles(String path, Map<String, Boolean> cleanupTable, long now, long guardTime)
	{
		try
		{
			File folder = new File(path);
			if( folder.exists() )
			{
				for( File f : folder.listFiles() )
				{
					String fileName = f.getName();

					String split[] = fileName.split("_");
					if(split.length == 2)
					{
						try
						{
							if( !cleanupTable.containsKey(fileName) )
							{
								long timeDiff = now - f.lastModified();
								// Example: guardTime 3600000 and a file modified two hours ago
								// give 7200000 > 3600000, so the file is deleted.
								if( Math.abs(timeDiff) > guardTime )
								{
									f.delete();
								}
							}
						}
						catch(Throwable th)
						{
							ErrorLog.report(eventBus, th);
						}
					}
				}
			}
		}
		catch(Throwable th)
		{
			ErrorLog.report(eventBus, th);
		}
	}

	/**
	 * Returns the shared record itself; edits made to it are persisted only when one of the save
	 * methods runs.
	 */
	public CampaignState getCampaignStatus(String campaignId)
	{
		return campaignStatuses.get(campaignId);
	}
	
	/**
	 * Deletes stored data for each stored profile's campaign id, then compacts storage. Any
	 * failure stops the loop before compact and is reported.
	 */
	public void clearStoredProfiles()
	{
		try
		{
			SparseArray<String> profiles = capSettings.loadProfiles();
			if( profiles != null )
			{
				for( int i = 0; i < profiles.size(); ++i )
				{
					AdModel model = AdModel.fromJson(new JSONObject(profiles.valueAt(i)));
					
					capSettings.deleteByKey(model.getCampaignId());
				}
				capSettings.compact();
			}
		}
		catch(Throwable th)
		{
			ErrorLog.report(this.eventBus, th);
		}
	}
	
	public boolean isCampaignBlocked(String campaignKey)
	{
		return this.sdk.isBlocked(campaignKey);
	}

	
	/**
	 * Disabled or debug mode means no refresh. Otherwise a non-null tag plus either a forced
	 * refresh or an ".ad_source" older than sourceRefreshTime gives true. With 60000 ms, a file 90
	 * s old qualifies.
	 */
	public synchronized boolean needsAdListRefresh() {
		boolean result = false;
		
		if( !sdk.getAdConfig().isEnabled() || sdk.isDebug() ) return false;

		long timeGap = sourceRefreshTime;
		String tag = sourceTag;
		long modifiedTime = this.fileCache.lastModified(".ad_source");

		if( tag != null &&
			(this.sdk.isForceRefresh() ||
			Math.abs(System.currentTimeMillis() - modifiedTime) > timeGap) )
		{
			result = true;
		}
		
		return result;
	}

	public synchronized boolean isSourceChanged()
	{
		return sourceChanged;
	}

	/**
	 * Stale when any ADLIST provider's cached list differs in age from now by more than
	 * adListGuardTime. With 600000 ms, an 11-minute-old list is stale.
	 */
	public synchronized boolean isAdListStale()
	{		
		if( adSource == null ||
			!sdk.getAdConfig().isEnabled() || sdk.isDebug() ) return false;

		for( int i = 0; i < adSource.providers.size(); ++i )
		{
			Provider providerData = adSource.providers.valueAt(i);
			if( providerData.type.equals("ADLIST") )
			{
				long modifiedTime = fileCache.fileTime(fileCache.fileName(providerData.providerId, ".ad_list"));
				if( Math.abs(System.currentTimeMillis() - modifiedTime) > adListGuardTime ) return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Replaces any callback not yet fired. Runs a full load before the first success, and
	 * afterwards only rebuilds the providers.
	 */
	public void requestLoad(LoadCallback callback)
	{
		this.callback = callback;
		if( !this.ready )
		{
			this.loadCampaigns();
		}
		else
		{
			this.reloadProviders();
		}
	}

	/**
	 * Same as requestLoad, except that a ready repository only asks providers for ads without
	 * rebuilding them.
	 */
	public void requestRefresh(LoadCallback callback)
	{
		this.callback = callback;
		if( !this.ready )
		{
			this.loadCampaigns();
		}
		else
		{
			this.refreshProviders();
		}
	}

	/**
	 * Only in debug mode and only before the first load: the debug campaign is added to the
	 * current list in place, and a one-record status map is built without being persisted. Returns
	 * true whenever debug mode is on.
	 */
	private boolean ensureDebugCampaign()
	{
		if( sdk == null || !sdk.isDebug() ) return false;
		
		if( !ready )
		{
			AdModel campaign = this.sdk.getDebugCampaign();
			this.campaigns.add(campaign);
			
			CampaignState status = new CampaignState();
			status.campaignId = campaign.getCampaignId();
			status.state = AdState.NEED_CREATIVE.ordinal();
			status.remaining = campaign.getRemaining();
			
			campaignStatuses = new HashMap<String, CampaignState>();
			campaignStatuses.put(campaign.getCampaignId(), status);
			ready = true;
		}
		
		return true;
	}

	/**
	 * The file is saved before the source is swapped, so a failed save leaves adSource unchanged;
	 * the refresh flag is cleared before that save. sourceChanged compares updatedTime, and a
	 * first source is compared against 0.
	 */
	public synchronized boolean updateAdSource(JSONObject adSourceJson)
	{
		try
		{
			AdSourceCfg newAdSource = AdSourceCfg.fromJson(adSourceJson);
			if( newAdSource != null )
			{
				this.sdk.setRefreshFlag(false);
				if( !this.fileCache.save(".ad_source", adSourceJson.toString()) ) return false;
				
				long oldUpdateTs = adSource != null ? adSource.updatedTime : 0l;
				adSource = newAdSource;
				this.sourceChanged = adSource.updatedTime != oldUpdateTs;
				return true;
			}
			
			return false;
		}
		catch(Throwable th)
		{
			ErrorLog.report(eventBus, th);
			return false;
		}
	}

	public synchronized void updateSettings(long adListGuardTime, long sourceRefreshTime, String sourceTag) {
		this.adListGuardTime = adListGuardTime;
		this.sourceRefreshTime = sourceRefreshTime;

		// The refresh flag is raised when the tag changes: null to "x", "x" to null, or "x" to
		// "y". Two equal strings raise nothing.
		if( this.sourceTag != sourceTag )
		{
			if( this.sourceTag == null || !this.sourceTag.equals(sourceTag) )
			{
				this.sdk.setRefreshFlag(true);
			}
		}

		this.sourceTag = sourceTag;
	}

	/**
	 * Fires and clears the callback at most once. sourceChanged is reset on every call, even when
	 * no callback is waiting.
	 */
	private void notifyReady(boolean result)
	{
		if( callback != null )
		{
			callback.onLoaded(result);
			callback = null;
		}

		sourceChanged = false;
	}

	public synchronized CapManager getImpressionTracker()
	{
		return impressionTracker;
	}
}
