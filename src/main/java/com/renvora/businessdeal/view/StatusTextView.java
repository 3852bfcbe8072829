/*
 * A TextView that shows one of six fixed status labels, each with its own text and color. The
 * label is chosen either by an integer attribute in the layout XML or by code through the Status
 * enum. Both paths run the same integer switch, which also records the current Status for
 * getStatus.
 */
package com.renvora.businessdeal.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renvora.mpos.R;

public class StatusTextView extends TextView {


    /**
     * 状态枚举
     */
    public static enum Status {
        //完成
        WC,
        //联系客服
        LXKF,
        //提现
        TX,
        //签购单
        QGD,
        // 查看签购单
        QGD_GREEN,
        //解冻按钮
        JD
    }

    //当前状态
    private Status status;
    public StatusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //获取xml指定的状态
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StatusTextView);
        // Reads index 0 of the StatusTextView styleable. When the attribute is absent, the default
        // -1 matches no case in the switch, so text, color and status stay unchanged and status
        // remains null.
        int status_value = typedArray.getInt(0, -1);
        setXmlStatus(status_value);
        typedArray.recycle();
    }

    //设置状态
    private void setXmlStatus(int value){
        // Values 0 to 5 follow the enum's declaration order; for example, 3 gives QGD with blue
        // text. Values outside that range are ignored.
        switch (value){
            case 0:
                status = Status.WC;
                setTextColor(Color.WHITE);
                this.setText("完成");
                break;
            case 1:
                status = Status.LXKF;
                setTextColor(Color.WHITE);
                this.setText("联系客服");
                break;
            case 2:
                status = Status.TX;
                setTextColor(Color.BLUE);
                this.setText("立即提现");
                break;
            case 3:
                status = Status.QGD;
                setTextColor(Color.BLUE);
                this.setText("查看签购单");
                break;
            case 4:
                status = Status.QGD_GREEN;
                setTextColor(Color.GREEN);
                this.setText("查看签购单");
                break;
            case 5:
                status =  Status.JD;
                setTextColor(Color.GREEN);
                this.setText("申请解冻");
                break;
        }
    }


    //设置状态--代码设置
    public void setStatus(Status status){
        // Maps each enum constant back to its integer, so code and XML share the one switch that
        // sets text and color.
        switch (status){
            case WC:
                setXmlStatus(0);
                break;
            case LXKF:
                setXmlStatus(1);
                break;
            case TX:
                setXmlStatus(2);
                break;
            case QGD:
                setXmlStatus(3);
                break;
            case QGD_GREEN:
                setXmlStatus(4);
                break;
            case JD:
                setXmlStatus(5);
                break;
        }
    }


    //获取当前状态
    public Status getStatus(){
        // Null until a valid XML value or setStatus has been applied.
        return status;
    }
}
