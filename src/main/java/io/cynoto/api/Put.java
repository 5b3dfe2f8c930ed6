/*
 * Defines PUT endpoints and builds their requests the same way Post does. The URL comes from
 * constructUrl, and every non-null param becomes a UTF-8 form field in the PUT body.
 */
package io.cynoto.api;

import io.cynoto.utils.ErrorUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;

public class Put<T> extends Api<T> {

    /**
     * This is an absolute URL with a [uuid] segment handed to constructUrl. Any param also stays
     * in the body, since every non-null entry is form-encoded.
     */
    public static final Put<Void> REPORT_SCREENINFO = new Put<Void>("http://tracking.example/context/[uuid]");
    
    public Put(String urlPattern) {
        this.setUrlPattern(urlPattern);
    }

    Put(String urlPattern, String jsonKey) {
        super(jsonKey);
        this.setUrlPattern(urlPattern);
    }

    Put(String urlPattern, Class<T> classTypeHolder) {
        super(classTypeHolder);
        this.setUrlPattern(urlPattern);
    }

    Put(String urlPattern, String jsonKey, Class<T> classTypeHolder) {
        super(jsonKey, classTypeHolder);
        this.setUrlPattern(urlPattern);
    }

    @Override
    protected HttpRequestBase constructMethod(Map<String, Object> params) {
        String url = constructUrl(urlPattern, params);
        HttpPut put = new HttpPut(url);
        if (params != null) {
            List<NameValuePair> qparams = new ArrayList<NameValuePair>();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                String key = entry.getKey();
                Object val = entry.getValue();
                if (val != null) {
                    qparams.add(new BasicNameValuePair(key, val.toString()));
                }
            }
            // Unlike Post, this logs the name=value pairs, so parameter values appear in the error
            // log.
            ErrorUtils.error("url = " + url + "\n params: " + qparams);
            try {
                put.setEntity(new UrlEncodedFormEntity(qparams, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return put;
    }
}
