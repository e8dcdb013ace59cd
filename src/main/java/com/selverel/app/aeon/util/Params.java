package com.selverel.app.aeon.util;

import android.util.Log;

import com.selverel.app.aeon.constants.SsidParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Params {

	private static final String TAG = "params";

	/**
	 * Liste aller SsidParams-Objekte, die mit ihrem Ssid als Key in einer Map
	 * gehalten werden.
	 */
	private Map<String, SsidParams> allParams;

	/**
	 * Referenz auf die aktuellen SsidParams, in der Regel die, die zur aktuell
	 * verwendeten Wifi passen.
	 */
	private SsidParams currentSsidParams;

	/**
	 * Constructor.
	 */
	public Params() {
		init();
	}

	/**
	 * Standardwerte der SSID-abhaengigen Parameter.
	 */
	private void init() {
			// The map starts with a single default entry keyed by its own SSID.
			allParams = new HashMap<String, SsidParams>(3);
			SsidParams params = new SsidParams();
			allParams.put(params.getSSID(), params);
		try {
			Log.i(TAG, toJSON(0));
        	Log.i(TAG, toJSON(1));
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		// A null SSID selects the first map entry, which here is the default entry.
		setCurrentSsid(null);
	}

	/**
	 * Erzeugt eine JSON-Repraesentation aller Parameter, stets mit
	 * Einrueckstiefe 1.
	 * 
	 * @param indentFactor
	 *            wird nicht ausgewertet
	 * @return JSON-String in der Struktur einer Array von Objekten
	 */
	public String toJSON(int indentFactor) throws JSONException {
		JSONArray ja = new JSONArray();
		for (SsidParams params : allParams.values()) {
			JSONObject jo = params.toJSONObject();
			ja.put(jo);
		}
		Log.i("LOG", "toJSON=" + ja.toString());
		Log.i("LOG", "toJSON=" + ja.toString(1));
		return ja.toString(1);
	}

	/**
	 * Ersetzt die aktuellen Parameter durch die, die im uebergebenen JSON-Objekt
	 * enthalten sind. Wirft eine JSONException und veraendert die aktuellen
	 * Parameter auch im Fehlerfall nicht, wenn das uebergebene Objekt nicht
	 * parsebar ist.
	 * 
	 * @param jsonText
	 *            JSON-String, der geparst werden soll und dessen Werte dann die
	 *            aktuellen ersetzen.
	 */
	public void fromJSON(String jsonText) throws JSONException {
		Map<String, SsidParams> newAllParams = new HashMap<String, SsidParams>();
		// Null text leaves both the map and the current entry unchanged. A parse error throws
		// before the assignment below, so the old state is kept.
		if (jsonText != null) {
			JSONArray ja = new JSONArray(jsonText);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				SsidParams pa = new SsidParams();
				pa.fromJSONObject(jo);
				// Entries with the same SSID overwrite each other, so the last one in the array
				// wins.
				newAllParams.put(pa.getSSID(), pa);
			}
			// Nur wenn das Parsen komplett klappt, erfolgt eine Veraenderung
			// der aktuellen Parameter
			allParams = newAllParams;
			// After a successful load, the current entry resets to the first key of the new map.
			// This throws NoSuchElementException if the array was empty.
			currentSsidParams = getSsidParams(null);
		}
	}

	/**
	 * @param ssid
	 *            SSID, fuer die die Parameter zurueckgegeben werden sollen. Ist
	 *            sie null, wird der erste Eintrag der Map verwendet.
	 * @return Aktuelle Parameter
	 */
	public SsidParams getSsidParams(String ssid) {
		String key = ssid;
		if (ssid == null) {
			// HashMap iteration order is unspecified, so with several entries "first" is not tied
			// to insertion order. An empty map throws here.
			key = allParams.keySet().iterator().next();
		}
		// An SSID that is not in the map returns null.
		return allParams.get(key);
	}

	/**
	 * Example: keys a and b give "[a,b]". An empty map gives just "]", because the opening
	 * delimiter is only written together with a key.
	 */
	public String getSsids() {
		StringBuffer result = new StringBuffer();
		String delimiter = "[";
		for (String ssid : allParams.keySet()) {
			result.append(delimiter).append(ssid);
			delimiter = ",";
		}
		result.append("]");
		return result.toString();
	}

	public boolean hasSsid(String Ssid) {
		// Exact, case-sensitive key match.
		return allParams.keySet().contains(Ssid);
	}

	/**
	 * All getters and setters below act on currentSsidParams. They throw NullPointerException if
	 * setCurrentSsid chose an SSID that has no entry.
	 */
	public String getInternetPollIntervall() {
		return currentSsidParams.getInternetPollIntervall();
	}

	public String getLoggedInText() {
		return currentSsidParams.getLoggedInText();
	}

	public String getLoggedOutText() {
		return currentSsidParams.getLoggedOutText();
	}

	public String getLogInParams() {
		return currentSsidParams.getLogInParams();
	}

	public String getLogInURL() {
		return currentSsidParams.getLogInURL();
	}

	public String getLogOutURL() {
		return currentSsidParams.getLogOutURL();
	}

	public String getLongWait() {
		return currentSsidParams.getLongWait();
	}

	public String getMediumWait() {
		return currentSsidParams.getMediumWait();
	}

	public long getNumInternetPollIntervall(int base) {
		return currentSsidParams.getNumInternetPollIntervall(base);
	}

	public long getNumLongWait(int base) {
		return currentSsidParams.getNumLongWait(base);
	}

	public long getNumMediumWait(int base) {
		return currentSsidParams.getNumMediumWait(base);
	}

	public long getNumShortWait(int base) {
		return currentSsidParams.getNumShortWait(base);
	}

	public long getNumWaitForSsidPollIntervall(int base) {
		return currentSsidParams.getNumWaitForSsidPollIntervall(base);
	}

	public String getShortWait() {
		return currentSsidParams.getShortWait();
	}

	public String getSSID() {
		// Wraps the SSID in double quotes, so abc becomes "abc" with the quotes included.
		return "\"" + currentSsidParams.getSSID() + "\"";
	}

	public String getStatusCheckFailedResponse() {
		return currentSsidParams.getStatusCheckFailedResponse();
	}

	public String getStatusCheckSucceededResponse() {
		return currentSsidParams.getStatusCheckSucceededResponse();
	}

	public String getStatusCheckUrl() {
		return currentSsidParams.getStatusCheckUrl();
	}

	public String getUserAgent() {
		return currentSsidParams.getUserAgent();
	}

	public String getWaitForSsidPollIntervall() {
		return currentSsidParams.getWaitForSsidPollIntervall();
	}

	public void setInternetPollIntervall(String internetPollIntervall) {
		currentSsidParams.setInternetPollIntervall(internetPollIntervall);
	}

	public void setLoggedInText(String loggedInText) {
		currentSsidParams.setLoggedInText(loggedInText);
	}

	public void setLoggedOutText(String loggedOutText) {
		currentSsidParams.setLoggedOutText(loggedOutText);
	}

	public void setLogInParams(String logInParams) {
		currentSsidParams.setLogInParams(logInParams);
	}

	public void setLogInURL(String logInURL) {
		currentSsidParams.setLogInURL(logInURL);
	}

	public void setLogOutURL(String logOutURL) {
		currentSsidParams.setLogOutURL(logOutURL);
	}

	public void setLongWait(String longWait) {
		currentSsidParams.setLongWait(longWait);
	}

	public void setMediumWait(String mediumWait) {
		currentSsidParams.setMediumWait(mediumWait);
	}

	public void setShortWait(String shortWait) {
		currentSsidParams.setShortWait(shortWait);
	}

	public void setSSID(String Ssid) {
		currentSsidParams.setSSID(Ssid);
	}

	public void setStatusCheckFailedResponse(
			String statusCheckFailedResponse) {
		currentSsidParams
				.setStatusCheckFailedResponse(statusCheckFailedResponse);
	}

	public void setStatusCheckSucceededResponse(
			String statusCheckSucceededResponse) {
		currentSsidParams
				.setStatusCheckSucceededResponse(statusCheckSucceededResponse);
	}

	public void setStatusCheckUrl(String statusCheckUrl) {
		currentSsidParams.setStatusCheckUrl(statusCheckUrl);
	}

	public void setUserAgent(String userAgent) {
		currentSsidParams.setUserAgent(userAgent);
	}

	public void setWaitForSsidPollIntervall(
			String waitForSsidPollIntervall) {
		currentSsidParams
				.setWaitForSsidPollIntervall(waitForSsidPollIntervall);
	}

	/**
	 * Setzt den die aktuellen Parameter auf die zur aktuellen SSID passenden
	 * Parameter.
	 * 
	 * @param currentSsid
	 *            Aktuelle SSID
	 */
	public void setCurrentSsid(String currentSsid) {
		Log.i(TAG, "setCurrentSsid(" + currentSsid + ")");
		// An unknown SSID sets the current entry to null, and null picks the first map entry.
		currentSsidParams = getSsidParams(currentSsid);
		Log.i(TAG, "SSID=" + currentSsid);
	}
}
