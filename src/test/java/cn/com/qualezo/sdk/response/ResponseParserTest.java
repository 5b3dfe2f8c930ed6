/*
 * Feeds JSON texts to ResponseFacade and checks the parsed ad and init entities, including the
 * cases where parsing gives null. The fixtures use unquoted keys and single quotes, which the
 * parser accepts.
 */
package cn.com.qualezo.sdk.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.qualezo.sdk.base.entity.MAdEntity;
import cn.com.qualezo.sdk.base.entity.MInitData;
import cn.com.qualezo.sdk.base.entity.MMaterial;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

    @Test
    public void adResponseGivesMaterialsClickUrlRefreshAndTracking() {
        // Of the four materials only two are kept: the one with an empty type and the text one
        // with empty url and text are dropped. The height 'x' is not a number and reads as 0,
        // outside '1' turns on isOpenSys, and ca.w gives the confirm width.
        MAdEntity ad = ResponseFacade.parseAdEntity("{status:'success',type:'html',cu:'http://c/1',outside:'1',rt:'15',guid:'g1',"
                + "lbs:{lat:'31.2',lng:'121.5',dst:'9'},"
                + "mtr:[{type:'img',url:'http://m/a.png',w:'320',h:'x',tsr:'0'},{type:'',url:'http://m/skip'},{type:'txt',url:'',text:''},{type:'txt',text:'hi'}],"
                + "ca:{x:'1',y:'2',w:'3',h:'4'},tracking:[{et:'2',tku:['http://t/show']},{et:'3',tku:[]}]}");
        assertEquals("html", ad.getAdType());
        assertEquals("http://c/1", ad.getClickUrl());
        assertTrue(ad.isOpenSys());
        assertEquals("15", ad.getRt());
        assertEquals("31.2", ad.getLat());
        assertEquals("3", ad.getConfirmWidth());
        List materials = ad.getMaterialList();
        assertEquals(2, materials.size());
        MMaterial img = (MMaterial) materials.get(0);
        assertEquals(320, img.getWidth());
        assertEquals(0, img.getHeight());
        assertFalse(img.ismTransparent());
        assertEquals("hi", ((MMaterial) materials.get(1)).getText());
        Map tracking = ad.getTrackingList();
        // Tracking is keyed by the integer event type; event 3, whose URL list is empty, gets no
        // entry.
        assertEquals(Arrays.asList("http://t/show"), tracking.get(2));
        assertFalse(tracking.containsKey(3));
    }

    @Test
    public void failureWithResetCarriesOnlyTheFlagAndBadJsonGivesNull() {
        MAdEntity reset = ResponseFacade.parseAdEntity("{status:'failure',errcode:'5',reset:'1',cu:'http://c'}");
        assertEquals("1", reset.getNeedReset());
        // A failure keeps the reset flag but not the click URL it also carries.
        assertNull(reset.getClickUrl());
        // A material that is not an object, or an empty text, makes the parser return null.
        assertNull(ResponseFacade.parseAdEntity("{mtr:[1]}"));
        assertNull(ResponseFacade.parseAdEntity(""));
    }

    @Test
    public void initNeedsSuccessAndAllFiveFields() {
        MInitData init = ResponseFacade.parseInitData("{status:'success',ad:'http://a',ru:'http://r',pk:'p',mv:'2',mj:'http://j'}");
        assertEquals("http://a", init.getRequestUrl());
        assertEquals("http://r", init.getTrackUrl());
        // Without mj the init data is null, as it is for any failure.
        assertNull(ResponseFacade.parseInitData("{status:'success',ad:'http://a',ru:'http://r',pk:'p',mv:'2'}"));
        assertNull(ResponseFacade.parseInitData("{status:'failure',errcode:'7'}"));
    }
}
