/*
 * A process-wide singleton that keeps RSA signing keys in preferences, one per certificate number.
 * Call listener() before requestCert(). requestCert takes and clears that listener, generates a
 * key pair and sends the public key to the server. On success it stores the private key under its
 * certificate number and records that number as current. signData later loads the key for a given
 * number and signs with it.
 */
package com.renvora.mpos.moduleimpl.pay.cert;

import android.util.Base64;

import com.renvora.mpos.bean.response.CaCertResponse;
import com.renvora.mpos.common.SpKeys;
import com.renvora.mpos.http.HttpClient;
import com.renvora.mpos.http.config.ApiRouter;
import com.renvora.mpos.http.config.NetApi;
import com.renvora.mpos.http.consumer.DataFunction;
import com.renvora.mpos.http.error.JLException;
import com.renvora.mpos.util.SpUtils;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import org.json.JSONObject;

/**
 * The certificate that signs trades: requestCert makes a key pair, has its public key certified
 * by the server (h/trans-srv/posSignCert) and keeps the certificate number (KEY_CA_NUMBER) with
 * the private key; signData signs with the key of a certificate number.
 */
public class PinCaManager {
    /**
     * e.g. certificate number "A1" keeps its key under "KEY_CA_PRIVATE_A1", so keys of several
     * certificates can coexist.
     */
    private static final String KEY_PREFIX = "KEY_CA_PRIVATE_";
    private static final PinCaManager INSTANCE = new PinCaManager();

    /**
     * Shared by every caller of the singleton; the last listener() set before requestCert is the
     * one answered.
     */
    private InitListener listener;

    public interface InitListener {
        void onSucc(String certNo);

        void onError(int code, String msg);
    }

    public static PinCaManager getInstance() {
        return INSTANCE;
    }

    public PinCaManager listener(InitListener listener) {
        this.listener = listener;
        return this;
    }

    public void requestCert() {
        // Taken and cleared before any work, so each listener answers at most one request; a
        // requestCert without a fresh listener reports to no one.
        InitListener answer = listener;
        listener = null;
        KeyPair pair;
        JSONObject body = new JSONObject();
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            pair = generator.generateKeyPair();
            // The "csr" field carries only the Base64 of the X.509-encoded public key.
            body.put("csr", Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP));
        } catch (Exception e) {
            if (answer != null) {
                // Every failure is reported with code -1.
                answer.onError(-1, "证书密钥生成失败");
            }
            return;
        }
        HttpClient.request(ApiRouter.getUrlWithModuleApi("pay", NetApi.POS_CA_CERT), body.toString())
                .map(new DataFunction<CaCertResponse>() {
                })
                .subscribe(response -> {
                    String certNo = response.getCert_sn();
                    // The private key is written before its number is recorded as current in
                    // KEY_CA_NUMBER.
                    SpUtils.setPrefString(KEY_PREFIX + certNo,
                            Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP));
                    SpUtils.setPrefString(SpKeys.KEY_CA_NUMBER, certNo);
                    if (answer != null) {
                        answer.onSucc(certNo);
                    }
                }, e -> {
                    if (answer != null) {
                        // Server and mapped request errors keep their JLException message; any
                        // other throwable gets a generic message.
                        String msg = e instanceof JLException ? ((JLException) e).getMessage() : "证书申请失败";
                        answer.onError(-1, msg);
                    }
                });
    }

    /**
     * SHA256withRSA over the UTF-8 data, Base64; throws when no key of that certificate is kept.
     */
    public CertBean signData(String certNo, String data) throws Exception {
        String key = SpUtils.getPrefString(KEY_PREFIX + certNo, "");
        // The empty default is how a missing key is detected.
        if (key.isEmpty()) {
            throw new JLException("证书不存在");
        }
        // PKCS8EncodedKeySpec matches the format of pair.getPrivate().getEncoded() stored by
        // requestCert.
        PrivateKey privateKey = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(key, Base64.NO_WRAP)));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(privateKey);
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return new CertBean(Base64.encodeToString(signature.sign(), Base64.NO_WRAP), certNo);
    }
}
