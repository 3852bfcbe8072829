package com.renvora.information;

import android.app.Activity;
import android.widget.TextView;

import com.elrinex.mpos.bean.CommandBean;
import com.google.gson.Gson;
import com.renvora.base.BaseApp;
import com.renvora.base.NativeAppTest;
import com.renvora.guide.GsonSvrDataBean;
import com.renvora.main.MainFragmentActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Base64;
import java.util.Scanner;

import stubserver.StubServer;

/**
 * A merchant logged in as the login screen does it, with the server list that the start screen
 * keeps; what the profile screens' tests share.
 */
public abstract class ProfileTest extends NativeAppTest {
    protected static final String PWD = "abc12345";
    protected String phone;

    @Before
    public void loggedInMerchant() throws Exception {
        try (InputStream in = new URL(serverUrl + "info?devid=test").openStream()) {
            BaseApp.setgSvrData(new Gson().fromJson(new Scanner(in, "UTF-8").useDelimiter("\\A").next(), GsonSvrDataBean.class));
        }
        phone = newPhone();
        register(phone, PWD);
        logIn(phone, PWD);
    }

    /** Real-name verification as the real-name screens submit it, then a new login for the server's status. */
    protected void verify(String idNumber) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        String photo = "data:image/jpg;base64," + Base64.getEncoder().encodeToString(png.toByteArray());
        send(CommandBean.NEW_MER_REG, new JSONObject().put("USERMP", phone).put("USERNAME", "测试持卡人").put("IDCARDNO", idNumber)
                .put("CARDNO", "6222021234567890128").put("ID_FRONT", photo).put("ID_BACK", photo).put("HAND_IDCARD", photo)
                .put("BANK_FRONT", photo));
        logIn(phone, PWD);
    }

    /** The new identity code that the action has the server send to the phone or e-mail address. */
    protected static String code(String target, Runnable action) throws Exception {
        String before = StubServer.lastCode(target);
        action.run();
        waitUntil(() -> StubServer.lastCode(target) != null && !StubServer.lastCode(target).equals(before));
        return StubServer.lastCode(target);
    }

    /** The screen that a row of the main screen's tabs opens, running. */
    protected static Activity fromMain(int row) throws Exception {
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        waitUntil(() -> main.findViewById(row) != null);
        return open(main, row);
    }

    /** The screen that a click on the view starts, running. */
    protected static Activity open(Activity from, int view) throws Exception {
        click(from, view);
        return open(nextStarted(from));
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void waitForToast(String text) throws Exception {
        waitUntil(() -> ShadowToast.showedToast(text));
    }
}
