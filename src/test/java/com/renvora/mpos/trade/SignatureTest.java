package com.renvora.mpos.trade;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.renvora.mpos.common.Constant;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import testreader.TestReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The signature sent with a card payment is drawn on white, as Robolectric's native graphics
 * render it (a JVM of its own: see the pom's native-graphics profile).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureTest extends PayTest {

    @Test
    public void signatureIsSentOnWhite() throws Exception {
        useReader(TestReader.Family.GW);
        Answers result = start("pay", "startPay", "{\"type\":\"bank_card\",\"amount\":\"000000004000\"}");
        sign();
        assertEquals("2", answer(result).getString("trans_status"));

        File[] signatures = new File(Constant.LOCAL_FILE_PATH).listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, signatures.length);
        Bitmap signature = BitmapFactory.decodeFile(signatures[0].getPath());
        int ground = signature.getPixel(signature.getWidth() - 2, signature.getHeight() - 2);
        assertTrue(Integer.toHexString(ground), Color.red(ground) > 240 && Color.green(ground) > 240 && Color.blue(ground) > 240);
        int stroke = signature.getPixel(35, 25); // on the line the finger drew
        assertTrue(Integer.toHexString(stroke), Color.red(stroke) < 100);
    }
}
