/*
 * Wraps the mobile purchase SDK for the Unity game: it configures the shared Purchase instance
 * once, then runs order, query and unsubscribe requests on the activity's UI thread. Each request
 * gets its own IAPOnPurchaseListener carrying the name of a Unity object, and the finish callbacks
 * turn result codes into named messages on that object, passing the SDK's reason text. init must
 * run before any request, since it sets m_context, which every request uses.
 */
package com.elberen.ydmmplugins;

import android.app.AlertDialog;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class Ydmm {
    private static final String TAG_STRING = "ydmm";
    /**
     * Set by init; every request posts to and passes this activity, so it must be set first.
     */
    private UnityPlayerActivity m_context = null;

    public Ydmm() {
    }

    public void init(UnityPlayerActivity activity) {
        m_context = activity;
        String appId =activity.getString(R.string.mmappId);
        String appKey = activity.getString(R.string.mmappKey);
        Purchase pay = Purchase.getInstance();
        // App id and key come from the mmappId and mmappKey string resources.
        pay.setAppInfo(appId, appKey);
        pay.setTimeout(1000, 1000);
        // This listener has no Unity object name; init results only reach onInitFinish, which does
        // not send to Unity.
        pay.init(activity, new IAPOnPurchaseListener(null));
    }

    public void order (final String payCode, final String objName, final int count) {
        Log.v(TAG_STRING, "order_n payCode :" + payCode + " ; count :" + String.valueOf(count));
        // The SDK call is posted to the UI thread, so this returns before the order starts and the
        // result arrives later through the listener.
        m_context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG_STRING, "order_n payCode :" + payCode + " ; count :" + String.valueOf(count));
                Purchase pay = Purchase.getInstance();
                // A count of 1 uses the overload without a count; any other value, e.g. 3, is
                // passed through to the SDK as the count.
                if (count == 1) {
                    pay.order(m_context, payCode, new IAPOnPurchaseListener(objName));
                } else {
                    pay.order(m_context, payCode, count, new IAPOnPurchaseListener(objName));
                }
            }
        });
    }


    public void order (final String Month_payCode, final String objName, final int count, final boolean contract, final String notifyUrl) {
        m_context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG_STRING, "order_time payCode :" + Month_payCode + " ; count :" + String.valueOf(count));
                Purchase pay = Purchase.getInstance();
                // A null or empty notifyUrl selects the overload without a URL; contract is passed
                // in both cases.
                if (notifyUrl != null && !notifyUrl.isEmpty()) {
                    pay.order(m_context, Month_payCode, count, notifyUrl, contract, new IAPOnPurchaseListener(objName));
                } else {
                    pay.order(m_context, Month_payCode, count, contract, new IAPOnPurchaseListener(objName));
                }
            }
        });
    }

    public void query(final String payCode, final String objName, final String tradeId) {
        m_context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG_STRING, "query  payCode : " + payCode);
                Purchase pay = Purchase.getInstance();
                // A non-empty tradeId selects the overload that also takes it; null or empty
                // queries by payCode alone.
                if (tradeId != null && !tradeId.isEmpty()) {
                    pay.query(m_context, payCode, tradeId, new IAPOnPurchaseListener(objName));
                } else {
                    pay.query(m_context, payCode, new IAPOnPurchaseListener(objName));
                }
            }
        });
    }

    public void unsubscribe (final String payCode, final String objName) {
        m_context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG_STRING, "unsubscribe  payCode : " + payCode);

                Purchase pay = Purchase.getInstance();
                pay.unsubscribe(m_context, payCode, new IAPOnPurchaseListener(objName));
            }
        });

    }

    private class IAPOnPurchaseListener implements OnPurchaseListener {
        /**
         * Unity object that receives this listener's result messages.
         */
        private String m_objName = null;

        public IAPOnPurchaseListener(String objName) {
            m_objName = objName;
        }

        /**
         * The apply and download progress callbacks are left empty.
         */
        @Override
        public void onAfterApply() {

        }

        @Override
        public void onAfterDownload() {

        }

        @Override
        public void onBeforeApply() {

        }

        @Override
        public void onBeforeDownload() {

        }

        @Override
        public void onBillingFinish(int errorCode, HashMap arg1) {
            String strMessage = Purchase.getReason(errorCode);
            Log.v(TAG_STRING, strMessage);
            // Code 104 sends OnHasAuth and then OnOrderSuccess; 102 sends only OnOrderSuccess; any
            // other code, e.g. 105, sends OnOrderFailed. All carry the reason text.
            if(104 == errorCode)
            {
                UnityPlayer.UnitySendMessage(m_objName, "OnHasAuth", strMessage);
            }
            if(102 == errorCode || 104 == errorCode)
            {
                UnityPlayer.UnitySendMessage(m_objName, "OnOrderSuccess", strMessage);
            }
            else
            {
                UnityPlayer.UnitySendMessage(m_objName, "OnOrderFailed", strMessage);
            }
        }

        @Override
        public void onInitFinish(int code) {
            String strMessage = Purchase.getReason(code);
            Log.v(TAG_STRING, strMessage);
            // Any code other than 100 shows the reason in a dialog, posted so it is built on the
            // UI thread whichever thread the SDK calls back on.
            if(100 != code)
            {
                m_context.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        new AlertDialog.Builder(m_context)
                                .setTitle("Init Result")
                                .setMessage(strMessage)
                                .setNegativeButton("OK", null)
                                .show();
                    }
                });
            }
        }

        @Override
        public void onQueryFinish(int code, HashMap arg1) {
            String strMessage = Purchase.getReason(code);
            Log.v(TAG_STRING, strMessage);
            // Only 101 counts as a successful query; every other code sends OnQueryFailed.
            if(101 == code)
            {
                UnityPlayer.UnitySendMessage(m_objName, "OnQuerySuccess", strMessage);
            }
            else
            {
                UnityPlayer.UnitySendMessage(m_objName, "OnQueryFailed", strMessage);
            }
        }

        @Override
        public void onUnsubscribeFinish(int code) {
            String strMessage = Purchase.getReason(code);
            Log.v(TAG_STRING, strMessage);
            // Only 103 counts as success; other codes send OnUnsubFailde.
            if(103 == code)
            {
                UnityPlayer.UnitySendMessage(m_objName, "OnUnsubSuccess", strMessage);
            }
            else
            {
                UnityPlayer.UnitySendMessage(m_objName, "OnUnsubFailde", strMessage);
            }
        }
    }
}
