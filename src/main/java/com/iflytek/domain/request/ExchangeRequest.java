/*
 * Posts the key exchange. The constructor takes the first 16 characters of a generated UUID as the
 * session key and stores it as SessionToken's userId, which BaseRequest later uses to encrypt
 * bodies. The body packs that key, the appid, a fresh UUID and the UUID encrypted under the key
 * into one array, then encrypts the whole array with the server's RSA public key.
 */
package com.iflytek.domain.request;

import com.android.a.a_2;
import com.iflytek.common.util.UuidUtils;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.network.http.PostRequest;
import com.iflytek.domain.a.CryptoUtils;
import com.iflytek.domain.b.AppConstants;
import com.iflytek.domain.b.SessionToken;

import java.security.PublicKey;

public class ExchangeRequest extends PostRequest {

    private final String key = UuidUtils.generateUuid().substring(0, 16);

    private final PublicKey publicKey;

    public ExchangeRequest(HttpCallback f, PublicKey publicKey) {
        super(BaseRequest.buildUrl("exchange", null), f, "exchange");
        // This happens at construction, so every new exchange replaces the key at once, before any
        // reply arrives.
        SessionToken.getInstance().userId = key;
        this.publicKey = publicKey;
    }

    @Override
    public HttpResponse2 createResult() {
        return new ExchangeResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser() {
        return new ExchangeResultParser();
    }

    @Override
    public byte[] t() throws a_2 {
      byte[] paramId = null;
      
      try {
          byte[] aes = key.getBytes("UTF-8");
          byte[] appid = AppConstants.appId.getBytes("UTF-8");
          byte[] uuid = UuidUtils.generateUuid().getBytes("UTF-8");
          byte[] aesUuid = CryptoUtils.encryptAes(key, uuid);

          // Layout: key bytes, one byte with the appid length, appid, uuid, encrypted uuid.
          // Example: with a 16-byte key and an 8-byte appid, byte 16 holds 8, the appid fills 17
          // to 24 and the uuid starts at 25.
          byte[] exchangeData = new byte[aes.length + appid.length + 1 + uuid.length + aesUuid.length];
          System.arraycopy(aes, 0, exchangeData, 0, aes.length);
          exchangeData[aes.length] = (byte)appid.length;
          System.arraycopy(appid, 0, exchangeData, aes.length + 1, appid.length);
          System.arraycopy(uuid, 0, exchangeData, aes.length + 1 + appid.length, uuid.length);
          System.arraycopy(aesUuid, 0, exchangeData, aes.length + 1 + appid.length + uuid.length, aesUuid.length);
          
          paramId = CryptoUtils.encryptRsa(exchangeData, publicKey);
      } catch (Exception e) {
        e.printStackTrace();
      }
      // Any failure is only printed, and the body returned is null.
      return paramId;
    }

}
