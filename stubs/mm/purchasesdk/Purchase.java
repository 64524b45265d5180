// Stand-in for China Mobile MM's billing SDK (billing is not rebuilt here). It answers unpaid:
// every order, query and unsubscribe fails with a reason text. Only a test's own call to
// setPaid(true) lets orders through; then an order answers 102 (104 when the pay code is
// already ordered), a query of an ordered code 101 and its unsubscribe 103. Each call is logged
// with its arguments (tag "Purchase"), and each answer goes to the listener at once.
package mm.purchasesdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Purchase {
    private static final String TAG = "Purchase";
    private static final Purchase instance = new Purchase();
    private static final Map<Integer, String> reasons = new HashMap<Integer, String>();

    static {
        reasons.put(100, "init ok");
        reasons.put(101, "query ok: pay code is ordered");
        reasons.put(102, "order ok");
        reasons.put(103, "unsubscribe ok");
        reasons.put(104, "pay code is already ordered");
        reasons.put(200, "init failed: no app id or app key");
        reasons.put(401, "order failed: unpaid");
        reasons.put(402, "pay code or trade id is not ordered");
    }

    private String appId;
    private String appKey;
    private boolean paid;
    private int trades;
    /** Trade id of each ordered pay code. */
    private final Map<String, String> ordered = new HashMap<String, String>();

    public static Purchase getInstance() {
        return instance;
    }

    public static String getReason(int code) {
        String reason = reasons.get(code);
        return reason != null ? reason : "unknown code " + code;
    }

    /** For tests only: paid lets orders through; unpaid forgets what was ordered. */
    public void setPaid(boolean paid) {
        this.paid = paid;
        ordered.clear();
    }

    public void setAppInfo(String appId, String appKey) {
        Log.i(TAG, "setAppInfo " + appId + " " + appKey);
        this.appId = appId;
        this.appKey = appKey;
    }

    public void setTimeout(int connectTimeout, int readTimeout) {
        Log.i(TAG, "setTimeout " + connectTimeout + " " + readTimeout);
    }

    public void init(Context context, OnPurchaseListener listener) {
        Log.i(TAG, "init");
        boolean set = appId != null && !appId.isEmpty() && appKey != null && !appKey.isEmpty();
        listener.onInitFinish(set ? 100 : 200);
    }

    public void order(Context context, String payCode, OnPurchaseListener listener) {
        Log.i(TAG, "order " + payCode);
        finishOrder(payCode, listener);
    }

    public void order(Context context, String payCode, int count, OnPurchaseListener listener) {
        Log.i(TAG, "order " + payCode + " count " + count);
        finishOrder(payCode, listener);
    }

    public void order(Context context, String payCode, int count, boolean contract,
            OnPurchaseListener listener) {
        Log.i(TAG, "order " + payCode + " count " + count + " contract " + contract);
        finishOrder(payCode, listener);
    }

    public void order(Context context, String payCode, int count, String notifyUrl,
            boolean contract, OnPurchaseListener listener) {
        Log.i(TAG, "order " + payCode + " count " + count + " notifyUrl " + notifyUrl
                + " contract " + contract);
        finishOrder(payCode, listener);
    }

    public void query(Context context, String payCode, OnPurchaseListener listener) {
        Log.i(TAG, "query " + payCode);
        listener.onQueryFinish(ordered.containsKey(payCode) ? 101 : 402, trade(payCode));
    }

    public void query(Context context, String payCode, String tradeId, OnPurchaseListener listener) {
        Log.i(TAG, "query " + payCode + " tradeId " + tradeId);
        listener.onQueryFinish(tradeId.equals(ordered.get(payCode)) ? 101 : 402, trade(payCode));
    }

    public void unsubscribe(Context context, String payCode, OnPurchaseListener listener) {
        Log.i(TAG, "unsubscribe " + payCode);
        listener.onUnsubscribeFinish(ordered.remove(payCode) != null ? 103 : 402);
    }

    private void finishOrder(String payCode, OnPurchaseListener listener) {
        int code = 401;
        if (paid) {
            code = ordered.containsKey(payCode) ? 104 : 102;
            if (code == 102) {
                ordered.put(payCode, "T" + (++trades));
            }
        }
        listener.onBillingFinish(code, trade(payCode));
    }

    private HashMap<String, String> trade(String payCode) {
        HashMap<String, String> result = new HashMap<String, String>();
        result.put("payCode", payCode);
        result.put("tradeId", ordered.get(payCode));
        return result;
    }
}
