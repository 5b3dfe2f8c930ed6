/*
 * Downloads a VAST document over HTTP, walks its XML with a pull parser and reports the flattened
 * ad as JSON through a callback. load creates one VastAd that every document in a wrapper chain
 * writes into, so trackers from wrappers and from the final inline ad add up, while single-valued
 * fields keep the last value read. When config names a reporting URL, each response body or HTTP
 * error code is posted there before it is handled. Each parse method starts on its element's start
 * tag and returns on the matching end tag, which keeps the caller's loop in step; elements it does
 * not know are passed over by skipElement.
 */
package com.elderix.sdk.m;

import android.util.Xml;

import com.elderix.sdk.net.HttpDispatcher;
import com.elderix.sdk.util.Logger;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VastParser {
    /**
     * onFailure gets -1 for empty bodies, parse errors and broken wrapper chains, or the
     * dispatcher's error code for HTTP errors; onSuccess receives the result of toJson, which is
     * null when JSON building fails.
     */
    public interface VastCallback {
        void onFailure(int errorCode);

        void onSuccess(JSONObject json);
    }

    /**
     * Each call starts with a fresh ad; the outcome arrives only through callback, since load
     * returns nothing.
     */
    public static void load(final HttpDispatcher dispatcher, final String vastUrl, final JSONObject config, final VastCallback callback) {
        VastAd ad = new VastAd();
        fetchAndParse(ad, dispatcher, vastUrl, config, callback);
    }

    private static void fetchAndParse(final VastAd ad, final HttpDispatcher dispatcher, final String vastUrl, final JSONObject config, final VastCallback callback) {
        // The starting URL is seeded into visited so a wrapper pointing back to it is rejected.
        Set<String> visited = new HashSet<String>();
        visited.add(vastUrl);
        fetchAndParse(ad, dispatcher, vastUrl, config, callback, visited);
    }

    private static void fetchAndParse(final VastAd ad, final HttpDispatcher dispatcher, final String vastUrl, final JSONObject config, final VastCallback callback, final Set<String> visited) {
        // Cleared before every fetch so the flag reflects only the newest document; otherwise the
        // inline ad at the end of a wrapper chain would keep the flag, hit its already visited URI
        // and never reach onSuccess.
        ad.isWrapper = false;

        // Parsing and any further wrapper fetch run inside this callback, so the chain advances
        // one document per response.
        dispatcher.fetchText(vastUrl, new HttpDispatcher.StringCallback() {
            @Override
            public void onSuccess(final String responseText) {
                // The raw body is posted with the requested URL and, if present, config's data
                // object as extra; the reply and any exception are ignored, and the post happens
                // even for an empty body.
                if (config != null && config.optString("url").length() > 0) {
                    try {
                        JSONObject data = new JSONObject();
                        data.put("url", vastUrl);
                        data.put("payload", responseText);
                        if (config.optJSONObject("data") != null) {
                            data.put("extra", config.optJSONObject("data"));
                        }

                        dispatcher.postJson(
                                config.optString("url"),
                                data,
                                new HttpDispatcher.JsonCallback() {
                                    @Override
                                    public void onSuccess(JSONObject response) {}

                                    @Override
                                    public void onError(int errorCode) {}
                                });
                    } catch (Exception e) {
                    }
                }

                // An empty body fails with -1 before parsing; a body of only whitespace reaches
                // the parser instead and fails there.
                if (responseText.equals("")) {
                    callback.onFailure(-1);

                    return;
                }

                try {
                    parseVast(ad, responseText);

                    // A wrapper points to another VAST document; keep collecting into the same ad
                    if (ad.isWrapper) {
                        // visited.add returns false for a URL already fetched in this chain, so A
                        // to B to A fails with -1 instead of looping; a wrapper without
                        // VASTAdTagURI fails the same way.
                        if (ad.vastAdTagUri == null || !visited.add(ad.vastAdTagUri)) {
                            callback.onFailure(-1);
                        } else {
                            // Recurses with the same ad and visited set, so the next document adds
                            // to what this one parsed.
                            fetchAndParse(ad, dispatcher, ad.vastAdTagUri, config, callback, visited);
                        }
                    } else {
                        callback.onSuccess(ad.toJson());
                    }
                } catch (Exception e) {
                    // Reached for XML errors, a root element other than VAST, and
                    // NumberFormatException from numeric attributes such as bitrate or skipoffset.
                    callback.onFailure(-1);
                    Logger.logException(e);
                }
            }

            @Override
            public void onError(int errorCode) {
                // Same reporting as for a response, with the HTTP error code as the payload text.
                if (config != null && config.optString("url").length() > 0) {
                    try {
                        JSONObject data = new JSONObject();
                        data.put("url", vastUrl);
                        data.put("payload", String.valueOf(errorCode));
                        if (config.optJSONObject("data") != null) {
                            data.put("extra", config.optJSONObject("data"));
                        }

                        dispatcher.postJson(
                                config.optString("url"),
                                data,
                                new HttpDispatcher.JsonCallback() {
                                    @Override
                                    public void onSuccess(JSONObject response) {}

                                    @Override
                                    public void onError(int errorCode) {}
                                });
                    } catch (Exception e) {
                    }
                }

                // The dispatcher's error code is passed through unchanged.
                callback.onFailure(errorCode);
            }
        });
    }

    private static void parseVast(VastAd ad, String content) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        // With namespace processing off, getName returns names as written, including any prefix,
        // so only unprefixed tags match.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(content));
        // nextTag skips the prolog and whitespace to the first element, and require throws unless
        // that element is VAST.
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, "VAST");
        // The loop stops at VAST's end tag, because every child element is consumed through its
        // own end tag before the next call to next.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name != null && name.equals("Ad")) {
                // Each Ad element overwrites adId and parses into the same object, so with several
                // Ad elements the last id wins and their trackers and media files are merged.
                ad.adId = parser.getAttributeValue(null, "id");

                parseAd(ad, parser);
            } else {
                skipElement(parser);
            }
        }
    }

    private static void parseAd(VastAd ad, XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Ad");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name != null && name.equals("InLine")) {
                parseInLine(ad, parser);
            } else if (name != null && name.equals("Wrapper")) {
                // Set before the wrapper is parsed so fetchAndParse follows VASTAdTagURI
                // afterwards instead of reporting success.
                ad.isWrapper = true;
                parseWrapper(ad, parser);
            } else {
                skipElement(parser);
            }
        }
    }

    private static void parseInLine(VastAd ad, XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "InLine");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            // Elements other than AdSystem, AdTitle, Impression and Creatives, extensions for
            // example, are skipped with all their children.
            if (name != null && name.equals("AdSystem")) {
                ad.adSystem = readTagText(parser, "AdSystem");
            } else if (name != null && name.equals("AdTitle")) {
                ad.adTitle = readTagText(parser, "AdTitle");
            } else if (name != null && name.equals("Impression")) {
                // Each Impression element adds its own impression tracker, with surrounding
                // whitespace trimmed.
                ad.addTracker(new Tracker("impression", readTagText(parser, "Impression")));
            } else if (name != null && name.equals("Creatives")) {
                parseCreatives(ad, parser);
            } else {
                skipElement(parser);
            }
        }
    }

    private static void parseWrapper(VastAd ad, XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Wrapper");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            // Wrapper impressions and creatives are collected too, so their tracking URLs are kept
            // next to those of the ad the chain ends in.
            if (name != null && name.equals("Impression")) {
                ad.addTracker(new Tracker("impression", readTagText(parser, "Impression")));
            } else if (name != null && name.equals("Creatives")) {
                parseCreatives(ad, parser);
            } else if (name != null && name.equals("VASTAdTagURI")) {
                parseAdTagUri(ad, parser);
            } else {
                skipElement(parser);
            }
        }
    }

    private static void parseAdTagUri(VastAd ad, XmlPullParser parser) throws IOException, XmlPullParserException {
        // The last VASTAdTagURI in a wrapper wins; an element without text yields an empty string
        // rather than null.
        ad.vastAdTagUri = readTagText(parser, "VASTAdTagURI");
    }

    private static void parseCreatives(VastAd ad, XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Creatives");
        // Each Creative element is parsed into the same ad, so trackers and media files from all
        // creatives accumulate.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name != null && name.equals("Creative")) {
                // Overwritten by every Creative, including one with no Linear, and set to null
                // when the id attribute is absent.
                ad.creativeId = parser.getAttributeValue(null, "id");
                parseCreative(ad, parser);
            } else {
                skipElement(parser);
            }
        }
    }

    private static void parseCreative(VastAd ad, XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Creative");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name != null && name.equals("Linear")) {
                ad.hasLinear = true;
                // A value without a colon is taken as a percentage with its last character
                // dropped, so "25%" gives 25; a value with a colon is a time converted to
                // milliseconds. A missing attribute leaves the previous values as they were.
                String skipOffset = parser.getAttributeValue(null, "skipoffset");
                if (skipOffset != null && skipOffset.indexOf(":") < 0) {
                    ad.skipOffsetIsPercentage = true;
                    ad.skipOffset = Long.parseLong(skipOffset.substring(0, skipOffset.length() - 1));
                } else if (skipOffset != null && skipOffset.indexOf(":") >= 0) {
                    ad.skipOffsetIsPercentage = false;
                    ad.skipOffset = parseTime(skipOffset);
                }

                parseLinear(ad, parser);
            } else {
                skipElement(parser);
            }
        }
    }

    private static void parseLinear(VastAd ad, XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Linear");
        while (parser.next() != XmlPullParser.END_TAG) {
            // getName is read before the event check; for text events it returns null, and those
            // events are skipped by the check below anyway.
            String name = parser.getName();

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            if (name != null && name.equals("Duration")) {
                // Stored in milliseconds; a Duration element without text yields 0 through
                // parseTime.
                ad.duration = parseTime(readTagText(parser, "Duration"));
            } else if (name != null && name.equals("TrackingEvents")) {
                parseTrackingEvents(ad, parser);
            } else if (name != null && name.equals("MediaFiles")) {
                parseMediaFiles(ad, parser);
            } else if (name != null && name.equals("VideoClicks")) {
                parseVideoClicks(ad, parser);
            } else {
                skipElement(parser);
            }
        }
    }

    // Parses HH:MM:SS or HH:MM:SS.mmm into milliseconds; returns 0 if the value is malformed
    private static long parseTime(String time) {
        long result = 0;
        // Example: "01:02:03.250" splits into 01, 02 and 03.250, giving 3600000 + 120000 + 3000 +
        // 250 = 3723250.
        String[] parts = time.split(":");
        try {
            long hoursAndMinutes = Long.parseLong(parts[0]) * 60 * 60 * 1000 + Long.parseLong(parts[1]) * 60 * 1000;
            if (parts[2].indexOf(".") >= 0) {
                String[] parts2 = parts[2].split("\\.");
                long withSeconds = hoursAndMinutes + Long.parseLong(parts2[0]) * 1000;
                // The digits after the dot are added as a plain count of milliseconds, so "05.250"
                // gives 5250.
                result = Long.parseLong(parts2[1]) + withSeconds;
            } else {
                result = Long.parseLong(parts[2]) * 1000 + hoursAndMinutes;
            }
        } catch (Exception e) {
            // Too few colon-separated parts raise ArrayIndexOutOfBoundsException and non-digits
            // raise NumberFormatException; both end up here.
            Logger.logException(e);
        }

        return result;
    }

    private static void parseMediaFiles(VastAd ad, XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "MediaFiles");
        // Every MediaFile is consumed whatever its type, which keeps the parser positioned on its
        // end tag for the require check below.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name != null && name.equals("MediaFile")) {
                parser.require(XmlPullParser.START_TAG, null, "MediaFile");

                String type = parser.getAttributeValue(null, "type");
                String bitrate = parser.getAttributeValue(null, "bitrate");
                String width = parser.getAttributeValue(null, "width");
                String height = parser.getAttributeValue(null, "height");

                // readText leaves the parser on MediaFile's end tag; the replacements turn
                // entities that remain after XML decoding into characters, so text written as
                // &amp;amp; ends up as a single &.
                String url = readText(parser).replaceAll("&amp;", "&").replaceAll("&lt;", "<").replaceAll("&gt;", ">");

                if (type != null) {
                    String lowerType = type.toLowerCase();
                    // Only video/mp4 files, matched without regard to case, are kept; others are
                    // read and dropped.
                    if ("video/mp4".equals(lowerType)) {
                        MediaFile mediaFile = new MediaFile();
                        mediaFile.url = url;
                        mediaFile.type = lowerType;
                        // A missing bitrate, width or height becomes 0; a non-numeric one throws
                        // NumberFormatException and the whole load fails with -1.
                        mediaFile.bitrate = bitrate != null ? Integer.parseInt(bitrate) : 0;
                        mediaFile.width = width != null ? Integer.parseInt(width) : 0;
                        mediaFile.height = height != null ? Integer.parseInt(height) : 0;

                        ad.mediaFiles.add(mediaFile);
                    }
                }

                parser.require(XmlPullParser.END_TAG, null, "MediaFile");
            } else {
                skipElement(parser);
            }
        }
    }

    private static void parseVideoClicks(VastAd ad, XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "VideoClicks");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name != null && name.equals("ClickThrough")) {
                // A later ClickThrough replaces an earlier one, while every ClickTracking adds
                // another click tracker.
                ad.clickThroughUrl = readTagText(parser, "ClickThrough");
            } else if (name != null && name.equals("ClickTracking")) {
                ad.addTracker(new Tracker("click", readTagText(parser, "ClickTracking")));
            } else {
                skipElement(parser);
            }
        }
    }

    private static void parseTrackingEvents(VastAd ad, XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "TrackingEvents");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name != null && name.equals("Tracking")) {
                // The event attribute is null when it is absent, and such a tracker is still added
                // under a null event name.
                String event = parser.getAttributeValue(null, "event");

                long offsetInt = 0;
                boolean offsetIsPercentage = false;
                boolean isProgressTrack = false;
                boolean hasOffset = false;

                // Only progress events read offset, using the skipoffset rule: no colon means a
                // percentage with its last character dropped, so "10%" gives 10; otherwise a time
                // in milliseconds.
                if (event != null && event.equals("progress")) {
                    isProgressTrack = true;

                    String offset = parser.getAttributeValue(null, "offset");
                    if (offset != null && !offset.equals("")) {
                        hasOffset = true;
                        if (offset.indexOf(":") < 0) {
                            offsetIsPercentage = true;
                            offsetInt = Long.parseLong(offset.substring(0, offset.length() - 1));
                        } else {
                            offsetIsPercentage = false;
                            offsetInt = parseTime(offset);
                        }
                    }
                }

                // The URL is read even for trackers that are then dropped, which moves the parser
                // past the Tracking end tag.
                String url = readTagText(parser, "Tracking");
                Tracker tracker = new Tracker(event, url);

                // Progress trackers without an offset are logged and not added; other events keep
                // offset -1 and isPercentage false.
                if (isProgressTrack) {
                    if (hasOffset) {
                        tracker.isPercentage = offsetIsPercentage;
                        tracker.offset = offsetInt;

                        ad.addTracker(tracker);
                    } else {
                        Logger.log("Wrong progress no offset tracking url %s", url);
                    }
                } else {
                    ad.addTracker(tracker);
                }
            } else {
                skipElement(parser);
            }
        }
    }

    private static String readTagText(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        // An element holding child elements instead of text throws at the end tag check, because
        // readText stops on the child's start tag.
        parser.require(XmlPullParser.START_TAG, null, tag);

        String result = readText(parser);

        parser.require(XmlPullParser.END_TAG, null, tag);

        return result;
    }

    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // next() reports CDATA sections as TEXT too, so CDATA-wrapped URLs are read the same way,
        // and nextTag then moves to the end tag; for an empty element next() already returns the
        // end tag and the result stays empty.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }

        // Trimming removes the line breaks and indentation that usually surround URLs in VAST
        // files.
        return result.trim();
    }

    private static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Must start on a start tag; anything else throws IllegalStateException.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }

        // depth counts open elements, so nested children with the same name are handled, and the
        // parser is left on the matching end tag.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
