/*
 * Callers add parameters, call Execute, then read responseCode and jObj. Parameters stay in the
 * list, so a second Execute on the same client sends them again.
 */
package com.bribevia.weatherforecast;

import android.net.Uri;
import android.text.TextUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Sends a GET with URL-encoded query parameters and keeps the HTTP status and the JSON body,
 * which is read from the error stream for an error status.
 */
public class RestFullClient
{
    public int responseCode;
    public JSONObject jObj;

    private String url;
    private ArrayList<String> params = new ArrayList<String>();

    public RestFullClient(String url)
    {
        this.url = url;
    }

    public void AddParam(String name, String value)
    {
        // Name and value are percent-encoded separately, e.g. "New York" becomes "New%20York", so
        // an "&" or "=" inside a value cannot split the pair.
        params.add(Uri.encode(name) + "=" + Uri.encode(value));
    }

    /**
     * The method is 0, a GET: the only request the app makes.
     */
    public void Execute(int method) throws Exception
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(url + "?" + TextUtils.join("&", params)).openConnection();
        try
        {
            responseCode = connection.getResponseCode();
            InputStream in = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            // The "\\A" delimiter makes the whole body one token. A body that is not JSON makes
            // Execute throw after responseCode is already set.
            jObj = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        finally
        {
            connection.disconnect();
        }
    }
}
