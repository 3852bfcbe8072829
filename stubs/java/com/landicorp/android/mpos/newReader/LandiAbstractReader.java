/*
 * Stand-in for com.landicorp.android.mpos.newReader.LandiAbstractReader, the base of the LD
 * reader (JiaLianReader). It talks to the shared test reader: connecting to its LD address,
 * loading work keys and reading the configured card, with the PIN entered on the reader's keypad
 * and the IC data arranged by the online DOL the subclass configured on its reader implementation.
 * Listener calls come on the main looper.
 */
package com.landicorp.android.mpos.newReader;

import android.content.Context;

import com.landicorp.android.mpos.customer.LandiCustomer;
import com.landicorp.mpos.readerBase.BasicReader;
import com.landicorp.mpos.readerBase.BasicReaderListeners;

import testreader.TestReader;

public abstract class LandiAbstractReader {
    private final TestReader reader = TestReader.get();
    private PublicInterface.ConnectDeviceListener connectListener;
    private PublicInterface.ReadCardListener pendingRead;

    public LandiAbstractReader(Context context) {
        createReaderImpl(context);
    }

    protected abstract BasicReader getReaderImpl();

    protected abstract void createReaderImpl(Context context);

    public void setLogCtrl(boolean enable) {
    }

    public void connectDeviceWithBluetooth(final String btMac, final PublicInterface.ConnectDeviceListener listener) {
        connectListener = listener;
        reader.post(new Runnable() {
            @Override
            public void run() {
                if (reader.connect(btMac) == TestReader.Family.LD) {
                    listener.connectSuccess();
                } else {
                    reader.disconnect(TestReader.Family.LD);
                    listener.connectFailed("no LD reader at " + btMac);
                }
            }
        });
    }

    public boolean isConnect() {
        return reader.isConnected(TestReader.Family.LD);
    }

    public void disconnectLink() {
        if (!isConnect()) return;
        reader.disconnect(TestReader.Family.LD);
        final PublicInterface.ConnectDeviceListener listener = connectListener;
        if (listener != null) {
            reader.post(new Runnable() {
                @Override
                public void run() {
                    listener.deviceDisconnect();
                }
            });
        }
    }

    public void closeDevice() {
        disconnectLink();
    }

    /** Loads a work key (16 bytes under the master key) checked against its check value. */
    public boolean loadKey(PublicInterface.KeyType keyType, byte[] key, byte[] checkValue) {
        TestReader.KeyType type = keyType == PublicInterface.KeyType.PIN_KEY ? TestReader.KeyType.PIN
                : keyType == PublicInterface.KeyType.MAC_KEY ? TestReader.KeyType.MAC
                : keyType == PublicInterface.KeyType.TDK_KEY ? TestReader.KeyType.TDK : null;
        return isConnect() && type != null && reader.loadWorkKey(type, key, checkValue);
    }

    public void readCard(PublicInterface.TradeType tradeType, long amount, int timeOut, String displayTitle,
                         boolean needEncTrack, boolean needPin, PublicInterface.ReadCardListener listener) {
        readCard(tradeType, amount, timeOut, displayTitle, needEncTrack, needPin, false, listener);
    }

    /**
     * Reads the card: a swiped chip card is asked to be inserted (and times out); with needPin the
     * cardholder enters the PIN (failing without PIN key); then readCardSuccess with the card's
     * data, the PIN block (all F without PIN) and the IC data of the configured online DOL.
     */
    public void readCard(PublicInterface.TradeType tradeType, final long amount, int timeOut, String displayTitle,
                         boolean needEncTrack, final boolean needPin, boolean isQps,
                         final PublicInterface.ReadCardListener listener) {
        pendingRead = listener;
        reader.post(new Runnable() {
            @Override
            public void run() {
                if (pendingRead != listener) return;
                pendingRead = null;
                if (!isConnect()) {
                    listener.failReadCard();
                    return;
                }
                TestReader.Card card = reader.card();
                listener.notifyReadCard();
                if (card.swipedChipCard()) {
                    listener.insertICcard();
                    listener.operaTimeOut();
                    return;
                }
                byte[] pin = null;
                if (needPin && card.hasPin()) {
                    listener.notifyInputPin();
                    pin = reader.pinBlock(card.pan);
                    if (pin == null) {
                        listener.failReadPin();
                        return;
                    }
                }
                BasicReaderListeners.CardType type = card.kind == TestReader.Kind.SWIPE
                        ? BasicReaderListeners.CardType.MAGNETIC_CARD
                        : card.kind == TestReader.Kind.IC ? BasicReaderListeners.CardType.IC_CARD
                        : BasicReaderListeners.CardType.RF_CARD;
                byte[] ic = null;
                String seq = null;
                if (card.kind != TestReader.Kind.SWIPE) {
                    ic = reader.icData(String.valueOf(amount), 0, TestReader.Family.LD);
                    BasicReader impl = getReaderImpl();
                    if (impl instanceof LandiCustomer) ic = ((LandiCustomer) impl).onlineData(ic);
                    seq = card.sequence;
                }
                MposCardInfo info = new MposCardInfo(type, card.pan, reader.track2(), reader.track3(), seq,
                        pin == null ? TestReader.unhex("FFFFFFFFFFFFFFFF") : pin, ic);
                getTusnStep(info);
                listener.readCardSuccess(info);
            }
        });
    }

    /** Last step before a read is reported; nothing to add for the test reader. */
    protected void getTusnStep(MposCardInfo cardInfo) {
    }

    /** Cancels a read in progress. */
    public void cancelTrade() {
        final PublicInterface.ReadCardListener listener = pendingRead;
        pendingRead = null;
        if (listener != null) {
            reader.post(new Runnable() {
                @Override
                public void run() {
                    listener.cancelReadCard();
                }
            });
        }
    }
}
