/*
 * Persisted job that uploads a string payload for a message id. When uploads are enabled, it
 * Base64-encodes the payload's UTF-8 bytes, encrypts them with AES under a key derived from an MD5
 * digest, and gzips the result. It then hands the bytes to the upload client. The job queue
 * retries any thrown error with exponential backoff.
 */
package me.garrevo.android.sdk.core.task;

import android.content.Context;
import android.util.Base64;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

import me.garrevo.android.sdk.core.config.ConfigManager;
import me.garrevo.android.sdk.core.network.UploadClient;

public class EncryptedUploadTask extends BaseTask {

    private final int messageId;
    private String payload;

    public EncryptedUploadTask(int messageId, String payload) {
        // Needs network, waits 10 seconds before the first run, and is persisted so it survives
        // process restarts.
        super(new Params(1)
                .requireNetwork()
                .delayInMs(10000)
                .persist());
        this.payload = payload;
        this.messageId = messageId;
    }

    public static byte[] compress(byte[] content) {
        // Null or empty input yields null, as does any error while compressing.
        if (content == null || content.length == 0) {
            return null;
        }
        try {
            ByteArrayOutputStream compressed = new ByteArrayOutputStream();
            OutputStream gzip = new GZIPOutputStream(compressed);
            gzip.write(content);
            // Closing the gzip stream writes its trailer, so the bytes are read only after close.
            gzip.close();
            return compressed.toByteArray();
        } catch (Throwable ignored) {
        }
        return null;
    }

    public static byte[] encrypt(byte[] plainText) throws
            UnsupportedEncodingException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException, ShortBufferException {


        // Generate key
        final String ENCRYPTION_KEY = "YOUR_ENCRYPTION_KEY";

        byte[] keyBytes = new byte[16];
        byte[] messageDigest = MessageDigest.getInstance("MD5")
                .digest(ENCRYPTION_KEY.getBytes("UTF-8"));
        // MD5 yields 16 bytes, so the copy takes the whole digest as a 128-bit AES key.
        System.arraycopy(messageDigest, 0, keyBytes, 0, keyBytes.length);
        SecretKeySpec encryptKey = new SecretKeySpec(keyBytes, "AES");

        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");

        // Encrypt
        // ----------------------------------------------------------------------------
        c.init(Cipher.ENCRYPT_MODE, encryptKey);

        // getOutputSize leaves room for padding; with PKCS5, a 32-byte input grows to 48 bytes,
        // one full extra block.
        byte[] cipherText = new byte[c.getOutputSize(plainText.length)];
        int updateLength = c.update(plainText, 0, plainText.length, cipherText, 0);
        // doFinal writes the padded last block after the bytes that update already produced.
        c.doFinal(cipherText, updateLength);

        return cipherText;
    }

    @Override public void onAdded() {

    }

    @Override protected void onCancel(int cancelReason, Throwable throwable) {

    }

    @Override public void onRun() throws IOException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException {

        Context context = getApplicationContext();
        // With uploads disabled the run finishes normally, so the job completes without sending
        // and is not retried.
        if (ConfigManager.getInstance(context).isUploadEnabled()) {
            UploadClient uploadClient =
                    new UploadClient(getApplicationContext());

            byte[] data = Base64.encode(payload.getBytes("UTF-8"), Base64.NO_WRAP);
            data = encrypt(data);
            data = compress(data);

            uploadClient.send(messageId, data);

            // The payload is cleared only after send returns; if send throws, it stays set for the
            // retry.
            payload = null;
        }
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // The delay before each retry grows exponentially with runCount from a 60-second base,
        // whatever the error.
        return RetryConstraint.createExponentialBackoff(runCount, 60000);
    }
}
