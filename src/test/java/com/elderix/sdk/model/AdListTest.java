/*
 * Parses a two-campaign server response with AdList.fromJson and checks what survives. It looks at
 * assets by key, click trigger responses where a trigger's own entry overrides the wildcard, and a
 * round trip of a model through the JSON its toString produces.
 */
package com.elderix.sdk.model;

import com.elderix.sdk.model.asset.AssetKey;
import com.elderix.sdk.model.asset.TextAsset;
import com.elderix.sdk.model.card.CardType;
import com.elderix.sdk.tracking.AdEventType;
import com.elderix.sdk.triggerresponse.handlers.RedirectHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdListTest {
    /**
     * Campaign 7 has an unknown asset key (nosuchkey) and a response with an unknown event, and
     * both must be skipped while the campaign is kept. Campaign 8's image1 is a string instead of
     * an object, and that must drop campaign 8 alone.
     */
    private static final String CAMPAIGNS = "{\"campaigns\":[{\"id\":7,\"campaign_id\":\"c7\",\"card_type\":\"CARD_IMAGE\","
            + "\"placement_ids\":[\"splash\"],\"assets\":{\"title1\":{\"type\":\"TEXT\",\"text\":\"Hello\"},"
            + "\"image1\":{\"type\":\"IMAGE\",\"url\":\"http://h/i.png\",\"size\":10},\"nosuchkey\":{\"type\":\"TEXT\"}},"
            + "\"trigger_responses\":[{\"trigger\":\"*\",\"event\":\"CLICK\",\"type\":\"REDIRECT\",\"value\":\"http://h/land\"},"
            + "{\"trigger\":\"btn\",\"event\":\"CLICK\",\"type\":\"REDIRECT\",\"value\":\"http://h/btn\"},"
            + "{\"trigger\":\"*\",\"event\":\"NO_SUCH_EVENT\",\"type\":\"REDIRECT\",\"value\":\"x\"}]},"
            + "{\"id\":8,\"card_type\":\"CARD_VIDEO\",\"assets\":{\"image1\":\"not an object\"}}]}";

    @Test
    public void readsTheCampaignsTheServerSends() throws Exception {
        // Parsing must not throw despite the broken campaign.
        AdList list = AdList.fromJson(new JSONObject(CAMPAIGNS));
        // the second campaign's broken asset drops that campaign only
        assertEquals(1, list.getModels().size());
        AdModel model = list.getModels().get(0);
        assertEquals("c7", model.getCampaignId());
        assertEquals(CardType.CARD_IMAGE, model.getCardType());
        assertEquals("Hello", ((TextAsset) model.getAsset(AssetKey.TITLE1)).getText());
        assertTrue(model.hasAsset(AssetKey.IMAGE1));
        // a trigger of its own wins over "*", others fall back to "*"; unknown events are skipped
        assertEquals("http://h/btn", model.getTriggerResponse("btn", AdEventType.CLICK).getUrl());
        // The fallback is the wildcard entry, built as a RedirectHandler from its REDIRECT type.
        assertTrue(model.getTriggerResponse("other", AdEventType.CLICK) instanceof RedirectHandler);
        assertEquals("http://h/land", model.getTriggerResponse("other", AdEventType.CLICK).getUrl());
        // No IMPRESSION response exists, because the only non-CLICK entry named an unknown event
        // and was dropped; the lookup returns null instead of throwing.
        assertNull(model.getTriggerResponse("*", AdEventType.IMPRESSION));

        // the profile extra an interstitial carries to its activity reads back the same
        AdModel copy = AdModel.fromJson(new JSONObject(model.toString()));
        // toString must produce JSON that fromJson accepts again, keeping the campaign id and the
        // wildcard click URL.
        assertEquals("c7", copy.getCampaignId());
        assertEquals("http://h/land", copy.getTriggerResponse("*", AdEventType.CLICK).getUrl());
    }
}
