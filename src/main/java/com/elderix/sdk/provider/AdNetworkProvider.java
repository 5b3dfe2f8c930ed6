/*
 * Runs one ad provider's downloaded script and acts as that script's host. start queues initialize
 * on the host's worker. initialize either loads the cached script JSON or first downloads a new
 * copy when the stored updated_time is older than the placement's. requestAds then calls the
 * script's getAdListTag or getAdUnits. Each script call returns an action that
 * invokeScriptFunction carries out, such as an HTTP or VAST request whose outcome is passed to a
 * named script callback. The script in turn reaches back through callFunction for properties,
 * stored values and events. A pending-call counter keeps host and scriptEngine alive after destroy
 * until the last in-flight call finishes.
 */
package com.elderix.sdk.provider;

import com.elderix.script.engine.ScriptEngine;
import com.elderix.script.engine.ScriptHost;
import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.model.AdSetting;
import com.elderix.sdk.model.Placement;
import com.elderix.sdk.net.HttpDispatcher;
import com.elderix.sdk.adsource.Provider;
import com.elderix.sdk.adsource.Unit;
import com.elderix.sdk.util.CollectionUtils;
import com.elderix.sdk.util.ErrorLog;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.m.VastParser;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdNetworkProvider implements ScriptHost {
    /**
     * Maps each name the script may call to the case number that callFunction switches on. A name
     * that is not in this map gets an empty result object.
     */
    private Map<String, Integer> functionIds;

    public AdRepository host;
    public JSONObject appConfig;
    public JSONArray segmentsJson;
    public Provider placement;
    public List<Unit> units;
    public String scriptPath;
    public ScriptEngine scriptEngine;

    private String sessionId;
    /**
     * Counts script invocations and HTTP requests still in flight. Every incrementPending in
     * invokeScriptFunction is matched by exactly one decrementPending on each path through its
     * worker task. Teardown waits for this count to reach zero after destroy.
     */
    private int pendingCalls = 0;
    /**
     * started makes start run only once. destroyed is set on the worker thread rather than by the
     * destroy call itself. ready records whether READY has been reported since the last
     * requestAds.
     */
    public boolean started;
    public boolean destroyed;
    public boolean ready;

    public AdNetworkProvider(
        AdRepository host,
        JSONObject appConfig,
        JSONArray segmentsJson,
        Provider placement,
        List<Unit> units
    ) {
        this.host = host;
        this.appConfig = appConfig;
        this.segmentsJson = segmentsJson;
        this.placement = placement;
        this.units = units;

        // The script JSON lives in the file cache under the provider id with a ".script" suffix.
        // The same id with an empty suffix names the provider's own directory, which is created
        // below if missing.
        this.scriptPath = this.host.fileCache.getPath(this.placement.providerId, ".script");
        this.scriptEngine = null;

        this.sessionId = System.currentTimeMillis() + "_" + this.placement.providerId;

        File pdir = new File(this.host.fileCache.getPath(this.placement.providerId, ""));

        if (!pdir.exists()) {
            pdir.mkdirs();
        }

        this.started = false;
        this.destroyed = false;
        this.ready = false;

        // These numbers must match the case labels in callFunction. Adding a script function needs
        // both an entry here and a case there.
        this.functionIds = new HashMap<String, Integer>();

        this.functionIds.put("emit", 0);
        this.functionIds.put("getAppProperty", 1);
        this.functionIds.put("getSDKProperty", 2);
        this.functionIds.put("getProviderProperty", 3);
        this.functionIds.put("getValue", 4);
        this.functionIds.put("setValue", 5);
        this.functionIds.put("md5", 6);
        this.functionIds.put("getCampaignStatus", 7);
        this.functionIds.put("random", 8);
        this.functionIds.put("getSDKConfig", 9);
        this.functionIds.put("isAdBlocked", 10);
        this.functionIds.put("log", 11);
    }

    /**
     * Synchronized, so only the first call on a provider that is not destroyed queues initialize.
     * Later calls do nothing, and a destroyed provider is never started.
     */
    public synchronized void start() {
        if (!this.started && !this.destroyed) {
            this.started = true;

            this.host.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    initialize();
                }
            });
        }
    }

    public synchronized void destroy() {
        if (!this.destroyed) {
            // The READY fallback is cancelled at once, but destroyed is only set once the worker
            // runs the queued task. Work queued before it still sees the provider as live.
            this.host.removeCallback(this.readyNotifier);

            this.host.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    // Locks the provider because pendingCalls and destroyed are shared with
                    // decrementPending. If calls are still in flight, host and scriptEngine are
                    // kept, and the last decrementPending releases them instead.
                    synchronized (AdNetworkProvider.this) {
                        if (!destroyed) {
                            destroyed = true;

                            if (pendingCalls <= 0) {
                                scriptEngine = null;
                                host = null;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Uses the cached script when the stored updated_time is at least placement.updatedTime.
     * Otherwise it downloads the script, starting at retry 0.
     */
    private void initialize() {
        if (!this.destroyed) {
            if (!this.isScriptOutdated()) {
                loadCachedScript();
            } else {
                upgradeScript(0);
            }
        }

    }

    /**
     * If no script file exists, scriptEngine stays as it was (null before any load). requestAds
     * then returns without calling the script. Read, parse and load errors go to reportError.
     */
    private void loadCachedScript() {
        if (!this.destroyed) {
            try {
                if (this.host.fileCache.exists(this.scriptPath)) {
                    JSONObject script = new JSONObject(
                        this.host.fileCache.readText(this.scriptPath)
                    );

                    this.loadScript(script);
                }

                this.requestAds();
            } catch (Throwable e) {
                this.reportError(host, e);
            }
        }
    }

    /**
     * Wraps a string as {"value": ...}; for example, "OK" becomes {"value":"OK"}. This is the
     * shape used for the result and error fields handed to script callbacks.
     */
    private JSONObject createValueJson(String value) {
        JSONObject json = new JSONObject();

        try {
            json.put("value", value);
        } catch (Throwable e) {
            this.reportError(host, e);
        }

        return json;
    }

    private synchronized void incrementPending() {
        this.pendingCalls++;
    }

    /**
     * Whichever call brings the count to zero after destroy releases the engine and host.
     * Callbacks that finish after that point find host null.
     */
    private synchronized void decrementPending() {
        this.pendingCalls--;

        if (this.pendingCalls == 0 && this.destroyed) {
            this.scriptEngine = null;
            this.host = null;
        }
    }

    /**
     * Takes host as a parameter because the field may already be null after teardown. The error is
     * dropped when host or its eventBus is null.
     */
    private void reportError(AdRepository host, Throwable t) {
        if (host != null && host.eventBus != null) {
            ErrorLog.report(host.eventBus, t);
        }
    }

    /**
     * Runs a script function on the worker and carries out the action in its retValue. Nothing
     * happens once host is null or the provider is destroyed. The count is raised before posting,
     * so destroy cannot release host while this task waits in the queue.
     */
    private void invokeScriptFunction(
        final String functionName,
        final JSONObject args
    ) {
        if (this.host != null && !this.destroyed) {
            this.incrementPending();

            this.host.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (SdkConfig.DEBUG) {
                            Logger.debug(
                                "Provider [%d] invoke function \"%s\"",
                                placement.providerId,
                                functionName
                            );
                        }

                        JSONObject result = null;

                        try {
                            // If the engine throws (including when no script was ever loaded), the
                            // pending count is released here and the task returns early.
                            result = scriptEngine.invoke(
                                functionName,
                                args
                            );
                        } catch (Throwable t) {
                            decrementPending();
                            reportError(host, t);
                            return;
                        }

                        if (SdkConfig.DEBUG) {
                            Logger.debug(
                                "Provider [%d] invoke function \"%s\" result : \n%s",
                                placement.providerId,
                                functionName,
                                result.toString(2)
                            );
                        }

                        // The script result must contain a retValue object with an action string.
                        // A missing key throws JSONException, which the outer catch reports before
                        // releasing the count.
                        JSONObject retValue = result
                            .getJSONObject("retValue");

                        String action = retValue.getString("action");

                        if (action.equals("NOP")) {
                            decrementPending();
                        } else if (action.equals("HTTP")) {
                            // url, method and type are required, while callback, data, ext and
                            // inspector are optional. ext is echoed back unchanged to the
                            // callback, so the script can match a reply to its request.
                            final String url = retValue.getString("url");
                            final String method = retValue.getString("method");
                            final String type = retValue.getString("type");
                            final String callback = retValue.optString("callback", null);
                            final JSONObject data = retValue.optJSONObject("data");
                            final JSONObject ext = retValue.optJSONObject("ext");
                            final JSONObject inspector = retValue.optJSONObject("inspector");

                            // type JSON supports GET and POST. type VAST supports only GET. For a
                            // request that was started, the pending count is released inside its
                            // callback rather than here.
                            if (type.equals("JSON")) {
                                if (method.equals("GET")) {
                                    if (SdkConfig.DEBUG) {
                                        host.logEvent(
                                            String.format(
                                                "Provider [%d] start http (GET) : %s",
                                                placement.providerId,
                                                url
                                            )
                                        );
                                    }

                                    // The GET passes an empty string as the second argument.
                                    // Whatever JSON comes back is handed to the script callback.
                                    host.httpDispatcher.get(
                                        url,
                                        "",
                                        new HttpDispatcher.JsonCallback() {
                                            @Override
                                            public void onSuccess(final JSONObject data) {
                                                if (SdkConfig.DEBUG) {
                                                    try {
                                                        host.logEvent(
                                                            String.format(
                                                                "Provider [%d] end http (GET) : \n%s",
                                                                placement.providerId,
                                                                data.toString()
                                                            )
                                                        );
                                                    } catch (Exception e) {
                                                        Logger.error(e);
                                                    }
                                                }

                                                // The callback receives args such as
                                                // {"result":{"value":"OK"},"data":{...},"ext":{...}}.
                                                // invokeScriptFunction raises the count before the
                                                // decrement below runs, so the count never drops to
                                                // zero between the request and its callback.
                                                if (callback != null) {
                                                    try {
                                                        JSONObject args = new JSONObject();

                                                        args.put(
                                                            "result",
                                                            createValueJson("OK")
                                                        );

                                                        args.put("data", data);

                                                        if (ext != null) {
                                                            args.put("ext", ext);
                                                        }

                                                        invokeScriptFunction(callback, args);
                                                    } catch (Throwable t) {
                                                        reportError(host, t);
                                                    }
                                                }

                                                decrementPending();
                                            }

                                            @Override
                                            public void onError(int errorCode) {
                                                Logger.debug(
                                                    "Provider [%d] end http (GET) : Error(%d)",
                                                    placement.providerId,
                                                    errorCode
                                                );

                                                // On failure the callback receives, for example,
                                                // {"result":{"value":"FAIL"},"error":{"value":"404"}}
                                                // for an error code of 404, plus ext if the script
                                                // supplied it.
                                                if (callback != null) {
                                                    try {
                                                        JSONObject args = new JSONObject();

                                                        args.put(
                                                            "result",
                                                            createValueJson("FAIL")
                                                        );

                                                        args.put(
                                                            "error",
                                                            createValueJson(String.valueOf(errorCode))
                                                        );

                                                        if (ext != null) {
                                                            args.put("ext", ext);
                                                        }

                                                        invokeScriptFunction(callback, args);
                                                    } catch (Throwable t) {
                                                        reportError(host, t);
                                                    }
                                                }

                                                decrementPending();
                                            }
                                        }
                                    );
                                } else if (method.equals("POST")) {
                                    if (SdkConfig.DEBUG) {
                                        host.logEvent(
                                            String.format(
                                                "Provider [%d] start http (POST) : %s ==> %s",
                                                placement.providerId,
                                                url,
                                                data.toString()
                                            )
                                        );
                                    }

                                    // The script's data object is passed to postJson. The returned
                                    // JSON reaches the callback the same way as for GET.
                                    host.httpDispatcher.postJson(
                                        url,
                                        data,
                                        new HttpDispatcher.JsonCallback() {
                                            @Override
                                            public void onSuccess(JSONObject returnedData) {
                                                if (SdkConfig.DEBUG) {
                                                    try {
                                                        host.logEvent(
                                                            String.format(
                                                                "Provider [%d] end http (POST) : \n%s",
                                                                placement.providerId,
                                                                returnedData.toString()
                                                            )
                                                        );
                                                    } catch (Exception e) {
                                                        Logger.error(e);
                                                    }
                                                }

                                                if (callback != null) {
                                                    try {
                                                        JSONObject args = new JSONObject();

                                                        args.put(
                                                            "result",
                                                            createValueJson("OK")
                                                        );

                                                        args.put("data", returnedData);

                                                        if (ext != null) {
                                                            args.put("ext", ext);
                                                        }

                                                        invokeScriptFunction(callback, args);
                                                    } catch (Throwable t) {
                                                        reportError(host, t);
                                                    }
                                                }

                                                decrementPending();
                                            }

                                            @Override
                                            public void onError(int errorCode) {
                                                Logger.debug(
                                                    "Provider [%d] end getting ad list : Error(%d)",
                                                    placement.providerId,
                                                    errorCode
                                                );

                                                // Same failure reply as the GET path: a result of
                                                // FAIL and the error code as a string, with ext
                                                // echoed back.
                                                if (callback != null) {
                                                    try {
                                                        JSONObject args = new JSONObject();

                                                        args.put(
                                                            "result",
                                                            createValueJson("FAIL")
                                                        );

                                                        args.put(
                                                            "error",
                                                            createValueJson(String.valueOf(errorCode))
                                                        );

                                                        if (ext != null) {
                                                            args.put("ext", ext);
                                                        }

                                                        invokeScriptFunction(callback, args);
                                                    } catch (Throwable t) {
                                                        reportError(host, t);
                                                    }
                                                }

                                                decrementPending();
                                            }
                                        }
                                    );
                                } else {
                                    // An unknown method releases the count without calling the
                                    // script back, so the script gets no reply.
                                    Logger.debug(
                                        "Provider [%d] failed to handle callback: Unknown http method %s",
                                        placement.providerId,
                                        method
                                    );

                                    decrementPending();
                                }
                            } else if (type.equals("VAST")) {
                                if (SdkConfig.DEBUG) {
                                    host.logEvent(
                                        String.format(
                                            "Provider [%d] start http (VAST) : %s",
                                            placement.providerId,
                                            url
                                        )
                                    );
                                }

                                if (method.equals("GET")) {
                                    // VastParser fetches and parses the VAST document using the
                                    // script's inspector object. The parsed JSON is then handed to
                                    // the callback under data.
                                    VastParser.load(
                                        host.httpDispatcher,
                                        url,
                                        inspector,
                                        new VastParser.VastCallback() {
                                            @Override
                                            public void onSuccess(JSONObject data) {
                                                if (SdkConfig.DEBUG) {
                                                    try {
                                                        host.logEvent(
                                                            String.format(
                                                                "Provider [%d] end http (VAST) : \n%s",
                                                                placement.providerId,
                                                                data.toString()
                                                            )
                                                        );
                                                    } catch (Exception e) {
                                                        Logger.error(e);
                                                    }
                                                }

                                                if (callback != null) {
                                                    try {
                                                        JSONObject args = new JSONObject();

                                                        args.put(
                                                            "result",
                                                            createValueJson("OK")
                                                        );

                                                        args.put("data", data);

                                                        if (ext != null) {
                                                            args.put("ext", ext);
                                                        }

                                                        invokeScriptFunction(callback, args);
                                                    } catch (Throwable t) {
                                                        reportError(host, t);
                                                    }
                                                }

                                                decrementPending();
                                            }

                                            @Override
                                            public void onFailure(int errorCode) {
                                                Logger.debug(
                                                    "Provider [%d] end http (VAST) : Error (%d)\n",
                                                    placement.providerId,
                                                    errorCode
                                                );

                                                if (callback != null) {
                                                    try {
                                                        JSONObject args = new JSONObject();

                                                        args.put(
                                                            "result",
                                                            createValueJson("FAIL")
                                                        );

                                                        args.put(
                                                            "error",
                                                            createValueJson(String.valueOf(errorCode))
                                                        );

                                                        if (ext != null) {
                                                            args.put("ext", ext);
                                                        }

                                                        invokeScriptFunction(callback, args);
                                                    } catch (Throwable t) {
                                                        reportError(host, t);
                                                    }
                                                }

                                                decrementPending();
                                            }
                                        }
                                    );
                                } else if (method.equals("POST")) {
                                    // A VAST POST is not carried out. The count is released and no
                                    // callback is made.
                                    Logger.debug(
                                        "Provider [%d] failed to handle vast callback: Not implemented (%s)",
                                        placement.providerId,
                                        method
                                    );

                                    decrementPending();
                                } else {
                                    Logger.debug(
                                        "Provider [%d] failed to handle vast callback: Unknown http method %s",
                                        placement.providerId,
                                        method
                                    );

                                    decrementPending();
                                }
                            } else {
                                // A type other than JSON or VAST is logged and releases the count.
                                Logger.debug(
                                    "Provider [%d] failed to handle action: %s",
                                    placement.providerId,
                                    action
                                );

                                decrementPending();
                            }
                        } else {
                            // Any action other than NOP or HTTP is ignored silently but still
                            // releases the count.
                            decrementPending();
                        }
                    } catch (Throwable t) {
                        reportError(host, t);
                        decrementPending();
                    }
                }
            });
        }
    }

    /**
     * Set once getAdUnits has been queued for an ADTAG provider. After that, later requestAds
     * calls send nothing for ADTAG.
     */
    public boolean unitsSent;

    // Reports READY on the script's behalf if it has not emitted it in time.
    private Runnable readyNotifier = new Runnable() {
        @Override
        public void run() {
            JSONObject event = new JSONObject();

            try {
                event.put("type", "READY");
            } catch (JSONException e1) {
                Logger.error(e1);
            }

            if (!ready && !destroyed) {
                ready = true;
                host.onNetworkEvent(placement.providerId, event);
            }
        }
    };

    /**
     * Needs a loaded script. ready is reset and the 20-second fallback armed before the script is
     * called. For a type other than ADLIST or ADTAG, no script call is made, so the fallback
     * reports READY after 20 s.
     */
    public synchronized void requestAds() {
        if (!this.destroyed && this.scriptEngine != null) {
            // "ADTAG" providers only get their units once.
            if (!this.placement.type.equals("ADTAG") || !this.unitsSent) {
                this.ready = false;
                this.host.postDelayed(this.readyNotifier, 20000);

                if (this.placement.type.equals("ADLIST")) {
                    try {
                        JSONObject args = new JSONObject();

                        // The stored ad list is passed as adlist only when one exists. Otherwise
                        // the script gets an empty args object.
                        String json = this.host.loadAdListJson(this.placement.providerId);

                        if (json != null) {
                            args.put("adlist", new JSONObject(json));
                        }

                        invokeScriptFunction("getAdListTag", args);
                    } catch (Throwable t) {
                        reportError(host, t);
                    }
                } else if (this.placement.type.equals("ADTAG")) {
                    if (!this.unitsSent) {
                        try {
                            JSONObject args = new JSONObject();

                            args.put("app", this.appConfig);
                            args.put("segments", this.segmentsJson);
                            args.put("provider", this.placement.props);

                            {
                                // This second put replaces the raw segments array with an object
                                // of the form {"items": [...]}. The script therefore sees only the
                                // wrapped form.
                                JSONObject segmentsItems = new JSONObject();

                                segmentsItems.put("items", this.segmentsJson);

                                args.put("segments", segmentsItems);
                            }

                            {
                                JSONArray unitsJson = new JSONArray();

                                for (Unit unit : this.units) {
                                    unitsJson.put(unit.json);
                                }

                                JSONObject unitsItems = new JSONObject();
                                unitsItems.put("items", unitsJson);

                                args.put("units", unitsItems);
                            }

                            {
                                // placement_groups maps each placement name to the string form of
                                // its groups, taken from the SDK settings.
                                AdSetting sdkConfig = this.host.getSdkConfig();

                                JSONObject json = new JSONObject();

                                for (Placement placement : sdkConfig.getPlacements()) {
                                    json.put(
                                        placement.getName(),
                                        placement.getGroups().toString()
                                    );
                                }

                                args.put("placement_groups", json);
                            }

                            invokeScriptFunction("getAdUnits", args);

                            // Set only after the call has been queued. If anything above throws,
                            // unitsSent stays false and the next requestAds tries again.
                            this.unitsSent = true;
                        } catch (Throwable t) {
                            reportError(host, t);
                        }
                    }
                }
            }
        }
    }

    /**
     * Requires start to have been called but not destroy. Passes the ad to the script as {"unit":
     * {...}}, with placement_groups as a JSON array of strings.
     */
    public synchronized void resolveUnit(final AdRepository.ProviderAd ad) {
        if (!this.destroyed && this.started) {
            try {
                JSONObject unitJson = new JSONObject();

                unitJson.put("unit_id", ad.unitId);
                unitJson.put("provider_id", ad.providerId);
                unitJson.put("weight", ad.weight);
                unitJson.put("pkey", ad.pkey);
                unitJson.put("props", ad.props);

                {
                    JSONArray groupsJson = new JSONArray();

                    for (String g : ad.placementGroups) {
                        groupsJson.put(g);
                    }

                    unitJson.put("placement_groups", groupsJson);
                }

                JSONObject args = new JSONObject();
                args.put("unit", unitJson);

                invokeScriptFunction("resolveUnit", args);
            } catch (Throwable t) {
                reportError(host, t);
            }
        }
    }

    /**
     * Downloads the script from placement.url and retries with a linear delay of (retryCount + 1)
     * × 5000 ms. After failures at retries 0–3, waits of 5, 10, 15 and 20 s follow. Retry 4
     * exceeds the limit and stops without downloading, so at most four downloads run and the
     * provider never gets a script this session.
     */
    private void upgradeScript(final int retryCount) {
        if (!this.destroyed) {
            if (retryCount > 3) {
                Logger.debug(
                    "Disable ad network [%d] for this session : too many retries",
                    this.placement.providerId
                );

                return;
            }

            Logger.debug(
                "Start upgrading ad network [%d] ...",
                this.placement.providerId
            );

            this.host.httpDispatcher.get(
                this.placement.url,
                "",
                new HttpDispatcher.JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        try {
                            if (!destroyed) {
                                Logger.debug(
                                    "End upgrading ad network [%d] : Success",
                                    placement.providerId
                                );

                                // The script is written before updated_time is stored. If the
                                // process stops between the two steps, the stored time still looks
                                // outdated and the script is downloaded again. loadCachedScript
                                // then reads the file back and requests ads.
                                host.fileCache.writeText(
                                    scriptPath,
                                    data.toString()
                                );

                                storeValue(
                                    "updated_time",
                                    String.valueOf(placement.updatedTime)
                                );

                                loadCachedScript();
                            }
                        } catch (Throwable t) {
                            reportError(host, t);
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        if (!destroyed) {
                            Logger.debug(
                                "End upgrading ad network [%d] : error(%d)",
                                placement.providerId,
                                errorCode
                            );

                            host.postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        upgradeScript(retryCount + 1);
                                    }
                                },
                                ((retryCount + 1) * 5000)
                            );
                        }
                    }
                }
            );
        }
    }

    /**
     * Builds one {ad_id, creative_id, status} object per campaign of this provider. If something
     * fails partway, the objects built so far, possibly none, are returned.
     */
    private JSONArray buildAdStatusList() {
        JSONArray result = new JSONArray();

        try {
            List<AdRepository.CampaignSummary> campaigns =
                this.host.getCampaignSummaries(this.placement.providerId);

            for (AdRepository.CampaignSummary campaign : campaigns) {
                JSONObject o = new JSONObject();
                o.put("ad_id", campaign.id);
                o.put("creative_id", campaign.versionTag);
                o.put("status", campaign.status);
                result.put(o);
            }
        } catch (Throwable t) {
            reportError(host, t);
        }

        return result;
    }

    @Override
    public JSONObject callFunction(String name, JSONObject args) {
        JSONObject result = new JSONObject();

        try {
            if (!this.functionIds.containsKey(name)) {
                Logger.debug(
                    "Unknown function invokation [%s]",
                    name
                );

                return result;
            }

            switch (this.functionIds.get(name)) {
                // A READY event is forwarded only the first time after each requestAds reset, and
                // it cancels the fallback timer. Repeated READY events are swallowed. Any other
                // event type is always forwarded to the host.
                case 0: {
                    boolean forward = true;

                    String type = args.getString("type");

                    if (type.equals("READY")) {
                        if (!this.ready) {
                            this.ready = true;
                            this.host.removeCallback(this.readyNotifier);
                        } else {
                            forward = false;
                        }
                    }

                    if (forward) {
                        this.host.onNetworkEvent(this.placement.providerId, args);
                    }

                    break;
                }

                // A key of the form "name:n" reads the n-th (1-based) item of an array in
                // appConfig. For example, "tags:2" with tags ["a","b"] gives "b". A missing array
                // or an index out of range gives "". A non-numeric n throws, and the result comes
                // back empty.
                case 1: {
                    String key = args.optString("key");
                    String value = null;

                    if (key != null) {
                        if (key.contains(":")) {
                            String[] parts = key.split(":");

                            int index = Integer.parseInt(parts[1]) - 1;

                            JSONArray array = this.appConfig.optJSONArray(parts[0]);

                            if (array != null && array.length() > index) {
                                value = array.optString(index, "");
                            }
                        } else {
                            value = this.appConfig.optString(
                                args.optString("key", ""),
                                ""
                            );
                        }
                    }

                    result.put("value", value != null ? value : "");

                    break;
                }

                case 2: {
                    String key = args.optString("key", "");
                    // If the setting is null, JSONObject.put with a null value leaves the key out,
                    // so the script gets an object with no value.
                    Object value = this.host.getSettings().get(key);
                    result.put("value", value);

                    break;
                }

                case 3: {
                    String key = args.optString("key", "");

                    result.put(
                        "value",
                        this.placement.props.optString(key, "")
                    );

                    break;
                }

                // getValue and setValue use the profile database keyed by provider id, so each
                // provider has its own namespace. A missing key reads as "".
                case 4: {
                    String key = args.optString("key", "");

                    result.put(
                        "value",
                        this.getStoredValue(key, "")
                    );

                    break;
                }

                case 5: {
                    // Stores only when both key and value are present. Otherwise the call does
                    // nothing.
                    if (args.has("key") && args.has("value")) {
                        String key = args.getString("key");
                        String value = args.getString("value");

                        this.storeValue(key, value);
                    }

                    break;
                }

                case 6: {
                    if (args.has("key")) {
                        result.put(
                            "value",
                            CollectionUtils.md5(args.getString("key"))
                        );
                    }

                    break;
                }

                case 7: {
                    result.put("value", this.buildAdStatusList());
                    break;
                }

                case 8: {
                    // A double in the range [0, 1) from Math.random.
                    result.put("value", Math.random());
                    break;
                }

                case 9: {
                    result.put("value", this.host.getAdSettings().toJson());
                    break;
                }

                case 10: {
                    result.put("value", this.host.isCampaignBlocked(args.getString("key")));
                    break;
                }

                // Log messages from the script are printed only in debug builds.
                case 11: {
                    if (SdkConfig.DEBUG) {
                        Logger.debug(
                            "provider[" + this.placement.providerId + "]" + args.getString("key")
                        );
                    }

                    break;
                }
            }
        } catch (Throwable t) {
            reportError(host, t);
        }

        return result;
    }

    public boolean isReady() {
        return this.ready;
    }

    private void loadScript(JSONObject info) {
        try {
            // A fresh engine is created on each load, and this provider is attached as its host
            // before the script is loaded. The engine is assigned before load runs, so it stays
            // set even if load throws.
            this.scriptEngine = new ScriptEngine();
            this.scriptEngine.setHost(this);
            this.scriptEngine.load(info);
        } catch (Throwable t) {
            this.reportError(host, t);
        }
    }

    /**
     * Falls back to the default once host has been released by teardown.
     */
    private String getStoredValue(String key, String defaultValue) {
        return this.host != null ?
            this.host.profileDatabase.getValue(
                this.placement.providerId,
                key,
                defaultValue
            ) :
            defaultValue;
    }

    private void storeValue(String key, String value) {
        if (this.host != null) {
            this.host.profileDatabase.putValue(
                this.placement.providerId,
                key,
                value
            );
        }
    }

    /**
     * A missing value defaults to -1, so a script that was never downloaded counts as outdated
     * whenever placement.updatedTime is 0 or more. For example, stored 100 and placement 120 give
     * true, and the script is downloaded.
     */
    private boolean isScriptOutdated() {
        long storedUpdatedTime =
            Long.parseLong(this.getStoredValue("updated_time", "-1"));

        return storedUpdatedTime < this.placement.updatedTime;
    }
}
