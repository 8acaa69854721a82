/*
 * Asks the server to send a password-recovery link for an email address, attaching a freshly
 * generated random token. doInBackground returns the reply text, or null on a network error.
 * onPostExecute maps that value to an OnPasswordRecovered callback.
 */
package com.zalderex.track.asyncktask;

import android.os.AsyncTask;
import android.util.Log;

import com.zalderex.track.callbacks.OnPasswordRecovered;
import com.zalderex.track.helpers.AppConfig;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class RecoverPasswordTask extends AsyncTask<String, Void, String> {
    private static final String TAG = "RecoverPasswordTask";
    private OnPasswordRecovered onPasswordRecovered;


    public RecoverPasswordTask(OnPasswordRecovered onPasswordRecovered) {
        this.onPasswordRecovered = onPasswordRecovered;
    }

    /**
     * Writes two lowercase hex digits per byte, so the output is twice the input length. %02x
     * prints a negative byte as its unsigned value, so {0x0A, (byte) 0xFF} gives "0aff".
     */
    public static String byteArrayToHex(byte[] a) {
        StringBuilder sb = new StringBuilder(a.length * 2);
        for(byte b: a)
            sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /**
     * Returns the SHA-1 digest of the UTF-8 bytes as 40 hex characters, or null if the platform
     * has no SHA-1 provider.
     */
    String sha1Hash( String toHash )
    {
        String hash = null;
        try
        {
            MessageDigest digest = MessageDigest.getInstance( "SHA-1" );
            byte[] bytes = toHash.getBytes(StandardCharsets.UTF_8);
            digest.update(bytes, 0, bytes.length);
            bytes = digest.digest();
            hash = byteArrayToHex(bytes);
        }
        catch( NoSuchAlgorithmException e )
        {
            e.printStackTrace();
        }
        return hash;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            // 20 bytes from SecureRandom become a 40-character hex token.
            byte[] tokenBytes = new byte[20];
            new SecureRandom().nextBytes(tokenBytes);
            String token = byteArrayToHex(tokenBytes);
            Document document = Jsoup.connect(AppConfig.BASE_URL + "/func/fn_connect.php")
                    .data("cmd", "recover_url")
                    .data("email" , strings[0])
                    .data("token" , token)
                    .ignoreContentType(true)
                    .post();

            return document.text();
        } catch (IOException e) {
            e.printStackTrace();
            // A null result makes onPostExecute call onDocumentNull.
            return null;

        }
    }



    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (s!=null){
            Log.i(TAG, "onPostExecute: not null"+ s);
            // Only the exact replies "ERROR_EMAIL_NOT_FOUND" and "OK" are matched. Any other
            // non-null reply triggers no callback.
            if (s.equals("ERROR_EMAIL_NOT_FOUND")){
                Log.i(TAG, "onPostExecute: not found");
                onPasswordRecovered.onEmailNotRegistered();
            }else if (s.equals("OK")){
                Log.i(TAG, "onPostExecute: success");
                onPasswordRecovered.onRecoverySuccessful();
            }
        }else {
            Log.i(TAG, "onPostExecute: null");
            onPasswordRecovered.onDocumentNull();
        }

    }
}
