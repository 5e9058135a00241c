/*
 * Bridge that exposes the event API to JavaScript in a WebView. Each @JavascriptInterface method
 * logs the call and forwards to DCEvent. The map-taking variants first turn a JSON object string
 * into a flat key-to-string map through parseJsonMap. A malformed JSON string raises
 * JSONException, which is logged, and the event is then not recorded.
 */
package com.dataeye.channel.tv;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.dataeye.cache.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DCEventJsInterface {
	@SuppressWarnings("unused")
	private Context	context;
	
	public DCEventJsInterface(Context context){
		this.context = context;
	}
	
	/**
	 * Overloads are told apart by argument count; each logs before forwarding, so bridge calls
	 * show up in the SDK's own log.
	 */
	@JavascriptInterface
	public void onEvent(String eventId){
        Logger.logSelf("invoke DCEvent.onEvent from js");
        DCEvent.onEvent(eventId);
    }
    
    @JavascriptInterface
    public void onEvent(String eventId,String label){
        Logger.logSelf("invoke DCEvent.onEvent from js");
        DCEvent.onEvent(eventId, label);
    }
    
    /**
     * @param eventId  String
     * @param jsonMap  JSON string of the parameters
     */
    @JavascriptInterface
    public void onEventWithMap(String eventId, String jsonMap){
        Logger.logSelf("invoke DCEvent.onEventWithMap from js");
        try {
            // parseJsonMap runs first, so invalid JSON skips the event entirely; for example
            // {"lvl":3} yields the map lvl="3".
            DCEvent.onEvent(eventId, parseJsonMap(jsonMap));
        } catch (JSONException e) {
            Logger.logDefaultError(e.getMessage(), e);
        }
    }
    
    @JavascriptInterface
    public void onEventCount(String eventId, int count){
        Logger.logSelf("invoke DCEvent.onEventCount from js");
        DCEvent.onEventCount(eventId,count);
    	
    }
    
    /**
     * Long overload for JS numbers; the value is narrowed to int, keeping only the low 32 bits, so
     * 4294967297 becomes 1.
     */
    @JavascriptInterface
    public void onEventCount(String eventId, long count){
        Logger.logSelf("invoke DCEvent.onEventCount from js ");
        DCEvent.onEventCount(eventId,(int)count);
    }
	
    
    @JavascriptInterface
    public void onEventDuration(String eventId, long duration){   	
        Logger.logSelf("invoke DCEvent.onEventDuration from js");
        DCEvent.onEventDuration(eventId,duration);
    }
    
    @JavascriptInterface
    public void onEventDuration(String eventId,String label,long duration){
        Logger.logSelf("invoke DCEvent.onEventDuration from js");
        DCEvent.onEventDuration(eventId,label,duration);
    }
    /**
     * @param eventId
     *            String
     * @param jsonMap
     *            JSON string of the parameters
     */
    @JavascriptInterface
    public void onEventDurationWithMap(String eventId, String jsonMap, long duration){
        Logger.logSelf("invoke DCEvent.onEventDurationWithMap from js");
        try {
            // Same parse-then-forward path as onEventWithMap, with the duration passed through
            // unchanged.
            DCEvent.onEventDuration(eventId, parseJsonMap(jsonMap),duration);
        } catch (JSONException e) {
            Logger.logDefaultError(e.getMessage(), e);
        }
    }
    
    @JavascriptInterface
    public void onEventBegin(String eventId){
        Logger.logSelf("invoke DCEvent.onEventBegin from js");
        DCEvent.onEventBegin(eventId);    	
    }
    
    @JavascriptInterface
    public void onEventEnd(String eventId){
        Logger.logSelf("invoke DCEvent.onEventEnd from js");
        DCEvent.onEventEnd(eventId);
    }
    
    /**
     * @param eventId
     *            String
     * @param jsonMap
     *            JSON string of the parameters
     */
    @JavascriptInterface
    public void onEventBeginWithMap(String eventId, String jsonMap){
        Logger.logSelf("invoke DCEvent.onEventBeginWithMap from js");
        try {
            DCEvent.onEventBegin(eventId, parseJsonMap(jsonMap));
        } catch (JSONException e) {
            Logger.logDefaultError(e.getMessage(), e);
        }
    }
    
    /**
     * Builds a HashMap from the object's top-level keys. Every value is read with getString, so
     * numbers and booleans arrive in their string form. An empty object has null names(), which
     * the loop guard turns into an empty map. An invalid string throws JSONException.
     */
    private Map parseJsonMap(String jsonStr) throws JSONException {
        Map paramMap = new HashMap();
        JSONObject jo = new JSONObject(jsonStr);
        JSONArray names = jo.names();
        for (int i = 0; names != null && i < names.length(); i++) {
            String key = names.getString(i);
            String value = jo.getString(key);
            paramMap.put(key, value);
        }
        return paramMap;
    }
}
