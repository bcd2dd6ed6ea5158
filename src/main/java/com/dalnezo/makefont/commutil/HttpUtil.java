/*
 * Builds, signs and sends the app's HTTP requests, then reads their replies as text. The static
 * helpers write common fields into a caller's map, append a sign over its values, and wrap the map
 * into a single "p" entry. sendRequest maps a path through AppConfig.serverUrl and hands it to
 * doGet or doPost. Both of those form-encode the name/value pairs and pass a 200 reply body to
 * readStream. Exceptions are caught only in sendRequest, so the private methods may throw and
 * leave the shared result object partly filled.
 */
package com.dalnezo.makefont.commutil;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.api.DownloadPlaceholder;
import com.dalnezo.makefont.commbean.HttpRequestResult;
import com.dalnezo.makefont.commutil.http.NameValuePair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class HttpUtil
{

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static HttpUtil instance;
    private DownloadPlaceholder apiClient;

    private HttpUtil()
    {
        apiClient = new DownloadPlaceholder();
    }

    public static HttpUtil getInstance()
    {

        if ( instance == null )
        {
            instance = new HttpUtil();
        }
        return instance;
    }

    /**
     * Writes into the caller's map and overwrites any values already under these six keys; "t"
     * holds the TimeUtil timestamp as a string. Call this before addSign so these fields are
     * covered by the sign.
     */
    public static void addCommonParams( Map<String, Object> params )
    {
        String timeStamp = "" + TimeUtil .getTimestamp();
        params .put( "client_type" , "app" );
        params.put( "sys" , DeviceUtil .getSystemInfo());
        params.put( "clientSW",AppUtil .getVersionName( MainApplication .getInstance() ));
        params.put( "ptype" ,DeviceUtil .getPlatformType());
        params.put( "platform","0");
        params .put( "t" , timeStamp );
    }

    /**
     * Values are joined in the map's own iteration order, with no keys or separators; values "app"
     * then "0" give "app0", and a null value adds the text "null". Entries added after this call
     * are not covered, and a second call folds the old "sign" value into the new one.
     */
    public static void addSign( Map<String, Object> params )
    {

        // the sign is a hash over all parameter values wrapped in the salt
        StringBuilder sb = new StringBuilder();
        for ( String key : params.keySet() ) {
            Object val = params.get(key);
            sb.append(val);
        }
        String s = sb.toString();
        String str = "YOUR_SIGN_SALT" + s + "YOUR_SIGN_SALT";
        String sign = HashUtil .hash(str);
        params .put( "sign" , sign );
    }

    /**
     * Returns a new map holding only "p" and leaves the input map unchanged. With logging off,
     * both branches put the plain JSON. With logging on, the valuesOnly branch Base64-encodes the
     * JSON without line breaks and XORs it with secretKeyOne. The other branch applies
     * xorDecryptString to the raw JSON.
     */
    public static Map<String, Object> encodeParams( boolean valuesOnly, Map<String, Object> originParams)
    {
        Map<String, Object> params = new HashMap<>();
        if ( valuesOnly )
        {
            String temp = new Gson() .toJson(originParams);
            // The XOR runs over the Base64 bytes, not over the JSON, and is computed before the
            // logging check. The resulting bytes are later read back with the platform default
            // charset.
            byte[] bytes = StringUtil .xorEncrypt( Base64 .encode(temp .getBytes(Charset .defaultCharset()),Base64.NO_WRAP), AppConfig .secretKeyOne );
            if ( Logger .logEnabled )
            {
                String s = new String(bytes,Charset .defaultCharset());
                params .put( "p" , s );
            }
            else
            {
                params .put( "p" , temp );
            }
        }
        else
        {
            if ( Logger .logEnabled )
            {
                String json = new Gson() .toJson(originParams);
                // No Base64 step here: the JSON text itself goes through xorDecryptString.
                String s = StringUtil .xorDecryptString( json, AppConfig .secretKeyOne );
                params .put( "p" , s );
            }
            else
            {
                params .put( "p" , new Gson() .toJson(originParams));
            }
        }
        return params;
    }

    /**
     * Uses the same "p" wrapper as encodeParams, but with logging on, Base64 comes before
     * xorDecryptString. Every put is the last step of its branch, so an exception leaves the
     * returned map empty.
     */
    public static Map<String, Object> encodeParamsSafe( Map<String, Object> originParams)
    {
        Map<String, Object> params = new HashMap<>();
        try
        {
            if ( Logger .logEnabled )
            {
                String temp = new Gson() .toJson(originParams);
                byte[] bytes = Base64 .encode(temp.getBytes(Charset .defaultCharset()),Base64.NO_WRAP);
                String s = new String(bytes,Charset .defaultCharset());
                String str = StringUtil .xorDecryptString( s, AppConfig .secretKeyOne );
                params .put( "p" , str );
            }
            else
            {
                params .put( "p" , new Gson() .toJson(originParams));
            }
        }
        catch (Exception e)
        {
            e .printStackTrace();
        }
        return params;
    }

    /**
     * url is a path that AppConfig.serverUrl turns into a full address. Any Throwable, Errors
     * included, is logged and swallowed, so the result is never null. Callers must check
     * responseCode and result to detect a failure.
     */
    public HttpRequestResult sendRequest( final String url, final List<NameValuePair> postParams, boolean isPost )
    {
        // doGet and doPost fill this object in place, so fields set before a failure, such as
        // responseCode, survive in the returned object even when the assignment below never
        // happens.
        HttpRequestResult result = new HttpRequestResult();
        try
        {
            if ( isPost)
            {
                result = doPost(result, AppConfig.serverUrl(url), postParams );
            }
            else
            {
                result = doGet(result, AppConfig.serverUrl(url), postParams );
            }
        }
        catch (Throwable e)
        {
            e .printStackTrace();
            Logger .logError("HttpUtil" , " sendRequest " + url + " error:" + e .getMessage() );
        }
        return result;
    }

    /**
     * Builds a query string: the first pair gets "?" and the rest get "&". Names are appended as
     * they are, and values are URL-encoded as UTF-8. For example, [("a","x y"),("b","")] yields
     * url + "?a=x+y&b=". Only a 200 reply has its body read; for any other code just responseCode
     * is set.
     */
    private HttpRequestResult doGet( HttpRequestResult result,final String url, final List<NameValuePair> params ) throws IOException
    {
        HttpURLConnection connection = null;
        try
        {
            HttpRequestResult hResult = result;
            StringBuilder sb = new StringBuilder();
            if ( params != null )
            {
                int i = 0;
                for ( NameValuePair param : params )
                {
                    sb .append(i == 0 ? "?" : "&");
                    sb .append( param .getName() );
                    sb .append( "=" );
                    // A null or empty value still emits "name=" with nothing after it.
                    if ( !TextUtils .isEmpty( param .getValue() ) )
                    {
                        sb .append( URLEncoder .encode( param .getValue(), "UTF-8" ) );
                    }
                    i++;
                }
            }
            String finalUrl = url + sb .toString();
            URL url1= new URL(finalUrl);
            connection= ( HttpURLConnection )url1 .openConnection();
            // 15 s to connect and 60 s for each read.
            connection .setConnectTimeout(15000);
            connection .setReadTimeout(60000);
            connection .setRequestMethod("GET");
            connection .connect();
            int responseCode = connection .getResponseCode();
            hResult.responseCode = responseCode;
            if ( responseCode == HttpURLConnection .HTTP_OK )
            {
                InputStream inputStream = connection .getInputStream();
                // The response's Content-Encoding decides decompression, matched against "gzip"
                // without regard to case.
                String acceptEncoding = connection.getHeaderField("Content-Encoding");
                if ( "gzip".equalsIgnoreCase(acceptEncoding))
                {
                    String content = readStream(inputStream, true, finalUrl);
                    hResult .result = content;
                }
                else
                {
                    String content = readStream(inputStream,false, finalUrl);
                    hResult .result = content;
                }
            }
            return hResult;
        }
        catch (Throwable e)
        {
            // Rethrown unchanged; the finally block still disconnects.
            throw e;
        }
        finally
        {
            if ( connection != null )
            {
                connection .disconnect();
            }
        }
    }

    /**
     * Sends the same encoding as doGet, minus the leading "?", as a form body. As in doGet, only a
     * 200 reply is read.
     */
    private HttpRequestResult doPost( HttpRequestResult result, final String url, final List<NameValuePair> params ) throws IOException
    {
        HttpURLConnection connection = null;
        try
        {
            HttpRequestResult hResult = result;

            URL url1= new URL(url);
            connection= ( HttpURLConnection )url1 .openConnection();
            connection .setConnectTimeout(15000);
            connection .setReadTimeout(60000);
            connection .setRequestMethod("POST");
            connection .setDoInput(true);
            connection .setDoOutput(true);
            connection .setUseCaches(false);
            connection .setInstanceFollowRedirects(true);
            connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            OutputStream outputStream = connection .getOutputStream();
            PrintStream ps= new PrintStream(outputStream);
            StringBuilder sb = new StringBuilder();
            if ( params != null )
            {
                int i = 0;
                for ( NameValuePair param : params )
                {
                    // The first pair gets no separator, giving for example "a=1&b=2".
                    sb .append(i == 0 ? "" : "&");
                    sb .append( param .getName() );
                    sb .append( "=" );
                    if ( !TextUtils .isEmpty( param .getValue() ) )
                    {
                        sb .append( URLEncoder .encode( param .getValue(), "UTF-8" ) );
                    }
                    i++;
                }
            }
            String postContent = sb .toString();
            ps .print(postContent);
            // The body has already been printed to the output stream; getResponseCode completes
            // the exchange and waits for the status.
            int responseCode = connection .getResponseCode();
            hResult.responseCode = responseCode;
            if ( responseCode == HttpURLConnection .HTTP_OK )
            {
                String acceptEncoding = connection.getHeaderField("Content-Encoding");
                InputStream inputStream = connection .getInputStream();
                if ( "gzip".equalsIgnoreCase(acceptEncoding))
                {
                    String content = readStream(inputStream, true, url);
                    hResult .result = content;

                }
                else
                {
                    String content = readStream(inputStream,false, url);
                    hResult .result = content;
                }
            }
            return hResult;
        }
        catch (Throwable e)
        {
            throw e;
        }
        finally
        {
            if ( connection != null )
            {
                connection .disconnect();
            }
        }
    }

    /**
     * Line terminators are dropped, so a body "a\nb" comes back as "ab". The bytes are decoded as
     * UTF-8 whatever charset the response declares.
     */
    private String readStream( InputStream is, boolean isGzip, String url ) throws IOException
    {
        InputStream is1 = is;
        BufferedReader rd = null;
        StringBuilder sb = new StringBuilder();
        String line = null;
        String content = null;
        try
        {
            if ( isGzip )
            {
                // The gzip wrapper goes under the reader so the reader decodes decompressed bytes.
                is1 = new GZIPInputStream( is1 );
            }
            rd = new BufferedReader( new InputStreamReader( is1, Charset .forName( "UTF-8" )));
            while ((line = rd .readLine()) != null)
            {
                sb .append(line);
            }
        }
        finally
        {
            // Closing is1 also closes the stream it wraps when gzip is in use.
            is1.close();
            if (rd != null)
            {
                rd.close();
            }
        }
        content = sb .toString();
        return content;
    }

}
