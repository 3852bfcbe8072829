/*
 * Stand-in for com.symedex.xnfc.card.CardManager, which reads transit cards from an NFC tag. The
 * test reader holds a bank card only, so there is no transit card to read.
 */
package com.symedex.xnfc.card;

import android.content.res.Resources;
import android.nfc.Tag;

import com.symedex.card.bean.Card;

public class CardManager {

    public static Card load(Tag tag, Resources resources) {
        return null;
    }
}
