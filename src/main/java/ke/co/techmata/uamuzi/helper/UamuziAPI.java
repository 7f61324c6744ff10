/*
 * Runs one HTTP request in the background against a fixed base URL and turns the JSON reply into a
 * uniform wrapper object. The constructor stores a JSON body, extra headers and query values.
 * execute must pass the method as params[0] and the path as params[1]. doInBackground builds the
 * URL, sets the headers, sends the body for POST or PUT, then reads the normal or the error
 * stream. An array or object reply comes back as an object holding response_code, data_count and a
 * data array, and a caught exception is kept in mException.
 */
package ke.co.techmata.uamuzi.helper;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UamuziAPI extends AsyncTask<String, Void, JSONObject> {

    String METHOD;
    String PATH;
    /**
     * Holds the exception caught in doInBackground, cleared in onPreExecute before the request
     * runs.
     */
    Exception mException = null;
    String BASE_URL = "https://backend.example/api";
    JSONObject jsonParams;
    HashMap<String, String> urlValues;
    HashMap<String, String> headers;



    /**
     * headers and urlValues may be null and are then skipped; jsonParams is read only for POST or
     * PUT.
     */
    public UamuziAPI(JSONObject jsonParams,
                     HashMap<String, String> headers,
                     HashMap<String, String> urlValues) {
        this.jsonParams = jsonParams;
        this.urlValues = urlValues;
        this.headers = headers;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mException = null;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        // METHOD is later compared by value with "GET", "DELETE", "POST" or "PUT"; any other
        // method falls through and sends no body.
        METHOD = params[0];
        // The path is appended straight after BASE_URL, with no separator added between them.
        PATH = params[1];
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(this.BASE_URL);
        urlBuilder.append(this.PATH);
        if (this.urlValues != null) {
            // The first key gets "?" and the rest get "&". Keys are appended as they are and values
            // URL-encoded, in HashMap order.
            int count = 1;
            for (String key : urlValues.keySet()) {
                String val = urlValues.get(key);
                if (count == 1) urlBuilder.append("?" + key + "=").append(Uri.encode(val));
                else urlBuilder.append("&" + key + "=").append(Uri.encode(val));
                Log.i("QueryValue ",key + ":" + val);
                count++;
            }
        }
        Log.i("url",urlBuilder.toString());
        InputStream is = null;
        JSONObject json = null;
        HttpURLConnection urlConnection = null;
        try {

            URL url = new URL(urlBuilder.toString());
            urlConnection = (HttpURLConnection) url.openConnection();

            // The caller's headers are applied after these defaults, so a caller key such as
            // Content-Type overrides them.
            urlConnection.setRequestProperty("Content-Type","application/json");
            urlConnection.setRequestProperty("Accept", "application/vnd.yielloh.v1");
            // setRequestProperty replaces an existing value for the same key, so only
            // "application/json" is sent as Accept.
            urlConnection.setRequestProperty("Accept", "application/json");
            if (this.headers != null) {
                for(String key: this.headers.keySet()) {
                    String val = this.headers.get(key);
                    urlConnection.setRequestProperty(key, val);

                    Log.i("Header",key + ":" + val);

                }
            }
            //Simple GET method
            if ("GET".equals(METHOD) || "DELETE".equals(METHOD)) {
                Log.i("method",METHOD);
                urlConnection.setDoInput(true);
                //set the request method type
                urlConnection.setRequestMethod(METHOD);
                //initialize the connection
                urlConnection.connect();
            }
            //simple POST or PUT methods
            else if ("POST".equals(METHOD) || "PUT".equals(METHOD)) {
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);

                // Read and connect timeouts of 10 s and 15 s apply only to POST and PUT; GET and
                // DELETE keep the connection defaults.
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod(METHOD);
                urlConnection.connect();
                // The body is written after connect(), UTF-8 encoded, as the JSON text of
                // jsonParams.
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(

                        new OutputStreamWriter(os, "UTF-8"));

                writer.write(this.jsonParams.toString()); writer.flush(); writer.close(); os.close();

            }
            Log.i("Response code", String.valueOf(urlConnection.getResponseCode()));
            String line;
            String jsonString = "";
            InputStream responseStream;
            // For codes of 400 and above the error stream is read, so the server's error body
            // still reaches the caller with its code. If that stream is null, the reader
            // constructor throws and the exception lands in mException.
            if(urlConnection.getResponseCode() >= 400) {
                responseStream = urlConnection.getErrorStream();
            }
            else   {
                responseStream = urlConnection.getInputStream();
            }
            is = responseStream;
            BufferedReader br =new BufferedReader(new InputStreamReader(responseStream));

            StringBuilder builder=new StringBuilder();

            // readLine strips line breaks and the lines are joined directly, which leaves JSON
            // content intact.
            while((line = br.readLine()) != null ) {
                builder.append(line);
            }

            jsonString = builder.toString();
            // Only the first character picks the branch, so a reply with leading whitespace takes
            // the "not JSON" path. For example, a 200 reply "[{..},{..}]" gives
            // {"response_code":200,"data_count":2,"data":[...]}.
            if (jsonString.startsWith("[", 0)) {
                final JSONArray jsonA = new JSONArray(jsonString);
                json = new JSONObject();
                json.put("response_code", urlConnection.getResponseCode());
                json.put("data_count", jsonA.length());
                json.put("data",jsonA);
                Log.i("jsonA",json.toString(2));
            }
            else if (jsonString.startsWith("{", 0)) {
                // Only published once fully built, so a failure here returns null
                JSONObject wrapped = new JSONObject();
                wrapped.put("response_code", urlConnection.getResponseCode());
                wrapped.put("data_count", 1);

                // A reply starting with "{" that does not parse to a JSONObject throws here and is
                // caught, leaving json null.
                JSONObject jsonO = (JSONObject) new JSONTokener(jsonString).nextValue();
                JSONArray jsonA = new JSONArray();
                // A single object is wrapped in a one-element array, so callers read data the same
                // way for both reply shapes.
                jsonA.put(0,jsonO);
                wrapped.put("data",jsonA);
                Log.i("jsonO",wrapped.toString(2));
                json = wrapped;
            }
            else {
                json  = null;
                Log.i("jsonU","Response not JSON");
            }

        } catch (Exception e) {
            mException = e;
        } finally {
            // is is set only once a response stream was chosen, so an earlier failure skips this
            // close.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // Do nothing.
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return json;
    }



    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
    }
}
