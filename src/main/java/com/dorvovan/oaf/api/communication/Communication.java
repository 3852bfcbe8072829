package com.dorvovan.oaf.api.communication;

import android.content.Context;

import com.dorvovan.oaf.api.cardReader.CardReader;
import com.dorvovan.oaf.api.display.Display;
import com.dorvovan.oaf.api.emv.EmvHandler;
import com.dorvovan.oaf.api.iccard.ICCardHandler;
import com.dorvovan.oaf.api.pinpad.PinPad;
import com.dorvovan.oaf.api.printer.Printer;
import com.dorvovan.oaf.api.storage.Storage;
import com.dorvovan.oaf.api.terminal.Terminal;

import org.scf4a.Event;

/**
 * Link to a mobile payment device. open() prepares communication for a connect type, and close()
 * ends it. startConnect() and disConnect() report through OnDeviceConnectListener, and
 * startScanner() and stopScanner() look for devices. getConnectionStatus() gives the current link
 * state as a boolean. The get* methods return handles for the device modules: PinPad, Printer,
 * CardReader, ICCardHandler, Display, Storage, Terminal and EmvHandler.
 */
public interface Communication {

    /*************************************************
     * 功能描述: 打开与移动支付设备通信
     *
     * @param type 连接类型
     * @param context 上下文
     *
     * @return none
     *************************************************/
    void open(Event.ConnectType type, Context context);

    /*************************************************
     * 功能描述: 关闭与移动支付设备通信
     *
     * @param none
     *
     * @return none
     *************************************************/
    void close();

    /*************************************************
     * 功能描述: 启动连接
     *
     * @param address 待连接设备地址
     * @param listener 连接回调
     *
     * @return none
     *************************************************/
    void startConnect(String address, OnDeviceConnectListener listener);

    /*************************************************
     * 功能描述: 断开与移动支付设备的连接
     *
     * @param listener 断开连接回调
     *
     * @return none
     *************************************************/
    void disConnect(OnDeviceConnectListener listener);

    /*************************************************
     * 功能描述: 扫描设备
     *
     * @param listener 扫描回调
     **
     * @return none
     *************************************************/
    void startScanner(OnDeviceScannerListener listener);
    
    /*************************************************
     * 功能描述: 停止扫描设备
     *
     * @param none
     **
     * @return none
     *************************************************/
    void stopScanner();
    
    /*************************************************
     * 功能描述: 获取当前连接的状态
     *
     * @param none
     *
     * @return 连接状态
     *************************************************/
    boolean getConnectionStatus();
    
    /*************************************************
     * 功能描述: 获取物理键盘模块设备句柄
     *
     * @param none
     *
     * @return PinPad 物理键盘句柄
     *************************************************/
    PinPad getPinPad();

    /*************************************************
     * 功能描述: 获取内置打印机模块设备句柄
     *
     * @param none
     *
     * @return Printer 打印机模块句柄
     *************************************************/
    Printer getPrinter();

    /*************************************************
     * 功能描述: 获取磁卡模块设备模块句柄
     *
     * @param none
     *
     * @return CardReader 磁卡模块句柄
     *************************************************/
    CardReader getCardReader();

    /*************************************************
     * 功能描述: 获取IC卡模块设备模块句柄
     *
     * @param none
     *
     * @return ICCardHandler IC卡模块句柄
     *************************************************/
    ICCardHandler getICCard();

    /*************************************************
     * 功能描述: 获取显示模块设备句柄
     *
     * @param none
     *
     * @return Display 显示模块句柄
     *************************************************/
    Display getDisplay();

    /*************************************************
     * 功能描述: 获取Storage设备句柄
     *
     * @param none
     *
     * @return Storage Storage句柄
     *************************************************/
    Storage getStorage();

    /*************************************************
     * 功能描述: 获取Terminal设备句柄
     *
     * @param none
     *
     * @return Terminal Terminal句柄
     *************************************************/
    Terminal getTerminal();

    /*************************************************
     * 功能描述: 获取EmvHandler设备句柄
     *
     * @param none
     *
     * @return EmvHandler EmvHandler句柄
     *************************************************/
    EmvHandler getEmvHandler();
}
