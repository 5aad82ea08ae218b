/*
 * Runs one HTTP POST off the main thread. It logs on with an account saved in shared preferences,
 * or registers when none is saved, then hands the XML reply to a caller-supplied SAX handler.
 * doInBackground builds the URL from params[0] and the stored credentials, adds the headers from
 * HttpHeader, records every Set-Cookie pair into the static HttpConstants.mapCookie, and returns
 * the status line as text. The caller reads parsed results through getXMLHandler once the task has
 * finished. The client's connection manager is shut down after the single request, so each
 * instance serves one execution.
 */
package com.velvalia.net.txprotocol;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.velvalia.net.utils.Md5Encoder;
import com.velvalia.net.utils.XmlSaxParser;

import java.io.InputStream;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.impl.cookie.CookieSpecBase;
import org.xml.sax.helpers.DefaultHandler;

public class HttpShakeHands extends AsyncTask<String, Integer, String> {
    private HttpClient mHttpClient;
    private Context mContext;
    /**
     * SAX handler that receives the response body. It is replaced by the one XmlSaxParser hands
     * back, so read it through getXMLHandler only after doInBackground finishes.
     */
    private DefaultHandler mDefaultHandler;
    
    /**
     * Both credentials start as HttpConstants.SHARED_DATA_EMPTY and are refilled by getAccountInfo
     * on every run. mStrPassword holds the Md5Encoder.toMd5 result, not the stored text.
     */
    private String mStrUserID;
    private String mStrPassword;
    
    private final String TAG = "HttpShakeHands";
    private final String URL_REGISTER = "/Passport/Register/TXAndroid";
    private final String URL_LOGON = "/Passport/Logon/TXAndroid";
    
    public HttpShakeHands(Context context, DefaultHandler defaultHandler) {
        mContext = context;   
        mStrUserID = HttpConstants.SHARED_DATA_EMPTY;
        mStrPassword = HttpConstants.SHARED_DATA_EMPTY;
        
        mHttpClient = new DefaultHttpClient();
        mDefaultHandler = defaultHandler;
    }
    
    public DefaultHandler getXMLHandler() {
        return mDefaultHandler;
    }
    
    @Override
    protected String doInBackground(String... params) {
        String strReturn = null;
        
        try {
            // params[0] is the base address. Called with no arguments this throws, and the catch
            // turns that into a null result.
            String strURL = params[0];
            
            // Get account info
            getAccountInfo();
            // Logon needs both values; if either is still the empty sentinel, the request
            // registers instead. Example logon URL: base, then /Passport/Logon/TXAndroid, then
            // HTTP_URL_SPLIT and the user ID, then HTTP_URL_SPLIT and the hashed password.
            if(!mStrUserID.equals(HttpConstants.SHARED_DATA_EMPTY) && !mStrPassword.equals(HttpConstants.SHARED_DATA_EMPTY)){
                // Stored account found, logon with it
                strURL = strURL + URL_LOGON;
                strURL = strURL + HttpConstants.HTTP_URL_SPLIT + mStrUserID;
                strURL = strURL + HttpConstants.HTTP_URL_SPLIT + mStrPassword;
            }
            else{
                // No account stored and so user couldn't logon, register instead
                strURL = strURL + URL_REGISTER;
            }
            
            HttpPost httpPost = new HttpPost(strURL);
            // Every header HttpHeader builds for this context is copied onto the request, in list
            // order.
            List<Header> listHeader = new HttpHeader(mContext).getHeader();
            for (int i = 0, nSize = listHeader.size(); i < nSize; ++i) {
                httpPost.addHeader(listHeader.get(i));
            }
            
            // execute HTTP Post Request
            HttpResponse httpResponse = mHttpClient.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();
            Header[] allHeaders = httpResponse.getAllHeaders();
            
            for (Header header : allHeaders) {
                Log.i(TAG, header.getName());
            }
            
            // Store cookies
            StringBuffer strCookie = new StringBuffer();
            // Parsed cookies take their default domain and path from this fixed origin, not from
            // strURL.
            CookieSpecBase cookieSpec = new BrowserCompatSpec(); 
            CookieOrigin cookieOrigin = new CookieOrigin("http://portal.example", 99, "/", false);
            for(Header header : allHeaders){
                if(header.getName().equalsIgnoreCase("Set-Cookie")){
                    for(Cookie cookie : cookieSpec.parse(header, cookieOrigin)){
                        Log.i(TAG, cookie.getName());
                        // Store cookie information
                        HttpConstants.mapCookie.put(cookie.getName(), cookie.getValue());
                        strCookie.append(cookie.getName())
                                 .append("=")
                                 .append(cookie.getValue())
                                 .append(";");
                    }
                }
            }
            
            // Get response status code and reason
            int nResponseCode = httpResponse.getStatusLine().getStatusCode();
            String strResponseMessage = httpResponse.getStatusLine().getReasonPhrase();
            // The status is returned for error codes too. For example, 404 with reason Not Found
            // gives "404" + HTTP_RESPONSE_SPLIT + "Not Found". The result is null only when an
            // exception was thrown.
            strReturn = String.valueOf(nResponseCode) + HttpConstants.HTTP_RESPONSE_SPLIT + strResponseMessage;
            
            // Parse XML response body
            InputStream inputStream = httpEntity.getContent();
            // A body is parsed only when the entity yields a stream. The status text is already
            // set at this point, so a parse failure still lands in the catch and discards it.
            if(inputStream != null){
                XmlSaxParser parser = new XmlSaxParser(inputStream, mDefaultHandler);
                mDefaultHandler = parser.getXMLHandler();
            }
            
        } catch (Exception e) {
            // Any failure, whether network, parsing or a missing argument, yields null, so callers
            // can tell it apart from a status reply.
            Log.e(TAG, "doInBackground Exception: " + e);
            strReturn = null;
        } finally {
            // Runs on success and failure alike; after this the client takes no further requests.
            mHttpClient.getConnectionManager().shutdown();
        }
        return strReturn;
    }
    
    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Cancellation also shuts the connection manager down, so connections are released even
        // when the task does not finish.
        mHttpClient.getConnectionManager().shutdown();
    }
    
    private void getAccountInfo(){
        SharedPreferences sharedData = mContext.getSharedPreferences(HttpConstants.SHARED_DATA_NAME, Context.MODE_PRIVATE);
        mStrUserID = sharedData.getString(HttpConstants.KEY_USER_ID, HttpConstants.SHARED_DATA_EMPTY);
        String strPassword = sharedData.getString(HttpConstants.KEY_PASSWORD, HttpConstants.SHARED_DATA_EMPTY);
        // The empty sentinel is kept unhashed so the check in doInBackground still sees a missing
        // password. Any other value is hashed from its platform-default-charset bytes.
        if(strPassword.equals(HttpConstants.SHARED_DATA_EMPTY)){
            mStrPassword = HttpConstants.SHARED_DATA_EMPTY;
        }
        else{
            mStrPassword = Md5Encoder.toMd5(strPassword.getBytes());
        }
        
    }
}
