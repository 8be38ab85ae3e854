/*
 * Bridges purchase requests and results between native code and a Java listener by routing them
 * through one Handler created in init. A buy request posts ITEM_BUY; handling it records the item
 * index in _itemIdx and asks the listener to start a market purchase. completeItemBuy and
 * failedItemBuy later post delayed messages that report that stored index to native code and reset
 * it to -1. init must run before any other posting method, since each one dereferences the
 * handler, and the handler's no-argument constructor binds it to the calling thread's Looper.
 */
package com.qualeren.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class IAPHelper{
    private static Context mContext;
    private static Handler mIAPHelperHandler;

    private static IAPHelperListener mListener;

    private static final int ITEM_BUY = 1;
    private static final int SUCCESS_PURCHASE = 2;
    private static final int FAIL_PURCHASE = 3;
    private static final int FAIL_PURCHASE_WITH_ERROR = 4;
    private static final int GAME_STARTED = 5;

    /**
     * Index of the purchase in progress, where -1 means none; set when ITEM_BUY is handled and
     * cleared by every result message.
     */
    private static int _itemIdx;

    private static boolean bIsStarted;

    public static void init(Context context, IAPHelperListener _listener)
    {
        bIsStarted = false;
        _itemIdx = -1;
        mContext = context;
        mListener = _listener;
        // All message handling runs on the thread that called init, so the handler's reads and
        // writes of _itemIdx and bIsStarted happen there.
        mIAPHelperHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case GAME_STARTED:
                        mListener.QueryPurchaseHistoryAsync();
                        bIsStarted = false;
                        break;
                    case ITEM_BUY:
                        _itemIdx = msg.arg1;
                        Log.i("cocos2d-x", "IAPHelper.java mIAPHelperHandler 44 _itemIdx:" + _itemIdx);
                        mListener.itemBuyInMarket(_itemIdx);
                        break;

                    case SUCCESS_PURCHASE:
                        // Reports the index stored by the last ITEM_BUY; if no request was
                        // recorded since the last result, this passes -1.
                        nativeCompleteItemBuy(_itemIdx);
                        _itemIdx = -1;
                        break;

                    case FAIL_PURCHASE:
                    {

                        nativeFailedItemBuy(_itemIdx);
                        _itemIdx = -1;
                    }break;
                    // Clears the pending index without notifying native code.
                    case FAIL_PURCHASE_WITH_ERROR:
                        _itemIdx = -1;
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private static void GameStarted()
    {
        if ( !bIsStarted )
        {
            Message msg = new Message();
            msg.what = GAME_STARTED;
            mIAPHelperHandler.sendMessage(msg);
        }
    }

    @SuppressWarnings("unused")
    private static void itemBuy(int idx) {
        Message msg = new Message();
        msg.what = ITEM_BUY;
        msg.arg1 = idx;
        Log.i("cocos2d-x", "IAPHelper.java itemBuy 84 idx:" + idx);
        mIAPHelperHandler.sendMessage(msg);
    }

    public static void completeItemBuy()
    {
        // Because of the 500 ms delay, native code receives whatever _itemIdx holds half a second
        // later, on the handler thread.
        mIAPHelperHandler.sendEmptyMessageDelayed(SUCCESS_PURCHASE, 500);
    }
    public static void failedItemBuy()
    {
        mIAPHelperHandler.sendEmptyMessageDelayed(FAIL_PURCHASE, 500);
    }

    /**
     * Unlike completeItemBuy, this calls native code at once on the caller's thread with the given
     * index and leaves _itemIdx untouched.
     */
    public static void CompleteItemBuy(int idx)
    {
        nativeCompleteItemBuy(idx);
    }
    public static void FailedItemBuy(int idx)
    {
        nativeFailedItemBuy(idx);
    }

    public static native void nativeCompleteItemBuy(int idx);
    public static native void nativeFailedItemBuy(int idx);


    public interface IAPHelperListener {
        void itemBuyInMarket(int idx);
        void QueryPurchaseHistoryAsync();
    }
}
