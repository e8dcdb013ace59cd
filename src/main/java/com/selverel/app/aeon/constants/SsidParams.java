/*
 * Holds a set of network-login settings as strings with built-in defaults: a network name, a
 * status URL with its two expected response texts, login and logout URLs, a login parameter
 * template, page texts, a user agent and five timing values. toJSON and toJSONObject write all
 * fifteen fields under keys named after the fields, and fromJSON and fromJSONObject read them
 * back, so a saved object restores the same state. The timing values stay text and only become
 * numbers through the getNum wrappers, which fall back to a caller-supplied default. The remaining
 * methods are getters and setters that store values unchecked.
 */
package com.selverel.app.aeon.constants;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are mutable and carry no synchronization, so every setter and both loaders change
 * shared state in place.
 */
public class SsidParams {
    private static final  String TAG = "ssidparams";
    private String SSID="AEONMALL-FREE-WiFi"; 
    private String statusCheckUrl="https://app.mall-portal.example:8080/api//status.php"; 
    private String statusCheckFailedResponse="OK"; 
    private String statusCheckSucceededResponse="Internal Server Error"; 
    private String logInURL="https://securelogin.arubanetworks.com/cgi-bin/login";
    /**
     * Built once, at construction, from the initial SSID and statusCheckUrl; this works only
     * because those two fields are declared above it, and moving them below would embed "null"
     * instead. Fields are separated by '|', and $LOGIN and $PW are left as literal placeholders.
     */
    private String logInParams="user=$LOGIN|password=$PW|essid=" + SSID + "|cmd=authenticate|mac=$LOGIN|url=" +  statusCheckUrl;
    private String loggedInText="login"; 
    private String loggedOutText="Logout";
    private String logOutURL="https://app.mall-portal.example:8080/api//auth/disconn.php";
    private String userAgent="Aeon Wifi Android Login v1.0";
    /**
     * The three wait values below share one rule: stored as strings, read as numbers only through
     * getNum. No unit is fixed by this code.
     */
    private String waitForSsidPollIntervall="60";
    private String internetPollIntervall="60";
    private String longWait="60";
    private String mediumWait="15";
    private String shortWait="5";
    
    
    /**
     * Returns the same fifteen keys as toJSONObject. An indentFactor of 0 gives single-line
     * output, and any other value is passed to JSONObject.toString(int).
     */
    public String toJSON(int indentFactor) throws JSONException{
        JSONObject jo = new JSONObject();
        jo.put("SSID", SSID);
        jo.put("statusCheckUrl", statusCheckUrl);
        jo.put("statusCheckFailedResponse", statusCheckFailedResponse);
        jo.put("statusCheckSucceededResponse", statusCheckSucceededResponse);
        jo.put("logInURL", logInURL);
        jo.put("logInParams", logInParams);
        jo.put("loggedInText", loggedInText);
        jo.put("loggedOutText", loggedOutText);
        jo.put("logOutURL", logOutURL);
        jo.put("userAgent", userAgent);
        jo.put("waitForSsidPollIntervall", waitForSsidPollIntervall);
        jo.put("internetPollIntervall", internetPollIntervall);
        jo.put("shortWait", shortWait);
        jo.put("mediumWait", mediumWait);
        jo.put("longWait", longWait);

        // Logs the full contents twice at info level on every call, including the login template
        // and URLs.
        Log.i(TAG, "toString=" + jo.toString());
        Log.i(TAG, "toString(1)=" + jo.toString(1));
        
        // For example, toJSON(0) yields {"SSID":...} on one line, while toJSON(2) puts each key on
        // its own line indented by two spaces.
        return indentFactor==0 ? jo.toString(): jo.toString(indentFactor);
    }
    
    /**
     * Builds the same key set as toJSON but without logging. Any key added here must also be added
     * to toJSON and to both loaders, or a round trip drops it.
     */
    public JSONObject toJSONObject() throws JSONException{
        JSONObject jo = new JSONObject();
        jo.put("SSID", SSID);
        jo.put("statusCheckUrl", statusCheckUrl);
        jo.put("statusCheckFailedResponse", statusCheckFailedResponse);
        jo.put("statusCheckSucceededResponse", statusCheckSucceededResponse);
        jo.put("logInURL", logInURL);
        jo.put("logInParams", logInParams);
        jo.put("loggedInText", loggedInText);
        jo.put("loggedOutText", loggedOutText);
        jo.put("logOutURL", logOutURL);
        jo.put("userAgent", userAgent);
        jo.put("waitForSsidPollIntervall", waitForSsidPollIntervall);
        jo.put("internetPollIntervall", internetPollIntervall);
        jo.put("shortWait", shortWait);
        jo.put("mediumWait", mediumWait);
        jo.put("longWait", longWait);
        
        return jo;
    }
    
    
    /**
     * A null string leaves every field unchanged. Malformed JSON makes the JSONObject constructor
     * throw before any field is touched.
     */
    public void fromJSON(String json) throws JSONException {
        if (json == null)
                return;
        
        JSONObject jo = new JSONObject(json);
        // getString throws JSONException when a key is missing. Because fields are assigned in
        // order, a missing later key leaves the earlier fields already overwritten.
        SSID = jo.getString("SSID");
        statusCheckUrl = jo.getString("statusCheckUrl");
        statusCheckFailedResponse = jo.getString("statusCheckFailedResponse");
        statusCheckSucceededResponse = jo.getString("statusCheckSucceededResponse");
        
        logInURL = jo.getString("logInURL");
        logInParams = jo.getString("logInParams");
        loggedInText = jo.getString("loggedInText");
        loggedOutText = jo.getString("loggedOutText");
        logOutURL = jo.getString("logOutURL");
        
        userAgent = jo.getString("userAgent");
        // The five timing keys are optional: a missing key keeps the current value. For example,
        // an object without "shortWait" leaves shortWait at "5" on a fresh instance.
        waitForSsidPollIntervall = jo.optString("waitForSsidPollIntervall", this.waitForSsidPollIntervall);
        internetPollIntervall = jo.optString("internetPollIntervall", this.internetPollIntervall);
        shortWait = jo.optString("shortWait", this.shortWait);
        mediumWait = jo.optString("mediumWait", this.mediumWait);
        longWait = jo.optString("longWait", this.longWait);
        
    }   
    
    /**
     * Same reading rules as fromJSON, but with no null guard, so a null jo throws
     * NullPointerException on the first getString.
     */
    public void fromJSONObject(JSONObject jo) throws JSONException {
        
        SSID = jo.getString("SSID");
        statusCheckUrl = jo.getString("statusCheckUrl");
        statusCheckFailedResponse = jo.getString("statusCheckFailedResponse");
        statusCheckSucceededResponse = jo.getString("statusCheckSucceededResponse");
        
        logInURL = jo.getString("logInURL");
        logInParams = jo.getString("logInParams");
        loggedInText = jo.getString("loggedInText");
        loggedOutText = jo.getString("loggedOutText");
        logOutURL = jo.getString("logOutURL");
        
        userAgent = jo.getString("userAgent");
        waitForSsidPollIntervall = jo.optString("waitForSsidPollIntervall", this.waitForSsidPollIntervall);
        internetPollIntervall = jo.optString("internetPollIntervall", this.internetPollIntervall);
        shortWait = jo.optString("shortWait", this.shortWait);
        mediumWait = jo.optString("mediumWait", this.mediumWait);
        longWait = jo.optString("longWait", this.longWait);
        
    } 

    public String getLongWait() {
        return longWait;
    }

    public void setLongWait(String longWait) {
        this.longWait = longWait;
    }

    public String getMediumWait() {
        return mediumWait;
    }

    public void setMediumWait(String mediumWait) {
        this.mediumWait = mediumWait;
    }

    public String getShortWait() {
        return shortWait;
    }

    public void setShortWait(String shortWait) {
        this.shortWait = shortWait;
    }

    public String getLogInURL() {
        return logInURL;
    }


    public void setLogInURL(String logInURL) {
        this.logInURL = logInURL;
    }


    public String getLogInParams() {
        return logInParams;
    }


    public void setLogInParams(String logInParams) {
        this.logInParams = logInParams;
    }


    public String getLogOutURL() {
        return logOutURL;
    }


    public void setLogOutURL(String logOutURL) {
        this.logOutURL = logOutURL;
    }


    public String getSSID() {
        return SSID;
    }


    /**
     * Does not rebuild logInParams, which keeps whatever essid it was built or loaded with.
     */
    public void setSSID(String ssid) {
        SSID = ssid;
    }


    public String getStatusCheckUrl() {
        return statusCheckUrl;
    }


    public void setStatusCheckUrl(String statusCheckUrl) {
        this.statusCheckUrl = statusCheckUrl;
    }


    public String getLoggedInText() {
        return loggedInText;
    }


    public void setLoggedInText(String loggedInText) {
        this.loggedInText = loggedInText;
    }


    public String getLoggedOutText() {
        return loggedOutText;
    }


    public void setLoggedOutText(String loggedOutText) {
        this.loggedOutText = loggedOutText;
    }
    
        public void setUserAgent(String userAgent){
            this.userAgent = userAgent;
        }
        
        public String getUserAgent(){
            return this.userAgent;
        }


        public String getStatusCheckFailedResponse() {
            return statusCheckFailedResponse;
        }


        public void setStatusCheckFailedResponse(String statusCheckFailedResponse) {
            this.statusCheckFailedResponse = statusCheckFailedResponse;
        }


        public String getStatusCheckSucceededResponse() {
            return statusCheckSucceededResponse;
        }


        public void setStatusCheckSucceededResponse(String statusCheckSucceededResponse) {
            this.statusCheckSucceededResponse = statusCheckSucceededResponse;
        }


        public String getWaitForSsidPollIntervall() {
            return waitForSsidPollIntervall;
        }


        public void setWaitForSsidPollIntervall(String waitForSsidPollIntervall) {
            this.waitForSsidPollIntervall = waitForSsidPollIntervall;
        }


        public String getInternetPollIntervall() {
            return internetPollIntervall;
        }


        public void setInternetPollIntervall(String internetPollIntervall) {
            this.internetPollIntervall = internetPollIntervall;
        }
        
        /**
         * Each numeric getter passes its stored string to getNum, so the defaultValue is returned
         * whenever the string is null, empty or not a whole number.
         */
        public long getNumWaitForSsidPollIntervall(int defaultValue){
            return getNum(this.waitForSsidPollIntervall, defaultValue);
        }
        
        public long getNumInternetPollIntervall(int defaultValue){
            return getNum(this.internetPollIntervall, defaultValue);            
        }   

        public long getNumLongWait(int defaultValue){
            return getNum(longWait, defaultValue);
        }
        
        public long getNumMediumWait(int defaultValue){
            return getNum(mediumWait, defaultValue);
        }
        
        public long getNumShortWait(int defaultValue){
            return getNum(shortWait, defaultValue);
        }
        
        /**
         * Converts a stored timing string to a long. It never throws, and defaultValue is widened
         * from int.
         */
        private long getNum(String num, int defaultValue){
            
            if (num==null)
                return defaultValue;
            
            // An empty string returns the default without logging, unlike a failed parse.
            if (num.equals(""))
                return defaultValue;
            
            // Starts with the default so that a parse failure leaves value at defaultValue.
            long value = defaultValue;
            
            try{
                // parseLong accepts an optional sign and digits only, with no trimming. "60" gives
                // 60, while " 60", "1.5" or "abc" throw; the exception is logged and defaultValue
                // is returned.
                value = Long.parseLong(num);
            }catch (Exception e) {
                Log.e("Params", e.getMessage(), e);
            }
            
            return value;
        }
        

        
}
