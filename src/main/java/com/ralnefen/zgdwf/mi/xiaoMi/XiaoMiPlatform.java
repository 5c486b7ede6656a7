/*
 * Wraps the MiCommplatform game-center SDK for one activity, covering user agreement, login,
 * payment and exit. A lazily created singleton keeps the activity passed to init, and every SDK
 * call and toast uses it, so init must run before the other methods. Login results flow from the
 * stored login listener to Unity through GoogleConnectDefine.NotifyUnityMessage as JSON, with
 * Result 1 on success and -1 otherwise. Payment results only produce toasts.
 */
package com.ralnefen.zgdwf.mi.xiaoMi;

import android.app.Activity;
import android.widget.Toast;

import com.ralnefen.zgdwf.mi.GoogleConnectDefine;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import org.json.JSONObject;

public class XiaoMiPlatform {
    private Activity mActivity;
    /**
     * Becomes true on the first init call. Later calls still replace the activity, because the
     * assignment happens before this flag is checked.
     */
    public  boolean hasInit = false;

    /**
     * Static, so it outlives the instance's fields. It is overwritten on every successful login
     * and never cleared here.
     */
    private static MiAccountInfo accountInfo;
    private static volatile XiaoMiPlatform instance;

    /**
     * Uses double-checked locking: the volatile field lets threads that skip the lock see a fully
     * constructed instance, and the second null check stops two threads that both saw null from
     * creating two instances.
     */
    public static XiaoMiPlatform getInstance(){
        if (instance == null) {
            synchronized (XiaoMiPlatform.class) {
                if (instance == null) {
                    instance = new XiaoMiPlatform();
                }
            }
        }
        return instance;
    }
    private XiaoMiPlatform() {
    }

    public void init(Activity mContext){
        this.mActivity = mContext;
        if(hasInit){
            return;
        }
        hasInit = true;
    }

    public void alertUserAgreement(){
        MiCommplatform.getInstance().onUserAgreed(mActivity);
    }
    public void Login(){
        MiCommplatform.getInstance().miLogin(mActivity, loginProcessListener);
    }

    /**
     * Shared by the failure and cancel login branches. It always sends Result -1 with the given
     * text under the message name "Login".
     */
    private void NotifyUnityMessageLoginEnd(String msg){
        try{
            JSONObject obj = new JSONObject();
            obj.put("Result",-1);
            obj.put("msg",msg);
            GoogleConnectDefine.NotifyUnityMessage(GoogleConnectDefine.Login,obj);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    //正常退出游戏
    public void ExitGame() {
        onExitGame();
    }
    private void onExitGame() {
        // The process is killed only when the SDK reports code 10001. Any other code leaves the
        // game running.
        MiCommplatform.getInstance().miAppExit(mActivity, new OnExitListner() {
            @Override
            public void onExit(int i) {
                if (i == 10001) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });
    }
    //正常购买道具
    public void Pay( JSONObject itemData){
        // Fields are read in the order price, orderid, desc, sku, and the first missing one stops
        // the reads. For example, {"price":600} still pays with amount 600 and an empty order id,
        // while a missing price pays with 0.
        int price =0;
        String desc ="";
        String _orderid = "";
        try{
            price = itemData.getInt("price");
            _orderid = itemData.getString("orderid");
            desc =itemData.getString("desc");
            itemData.getString("sku");
        }catch (Exception e){
            // missing fields keep the values read so far
        }
      // The result arrives later through the callback and goes only to dealWithPayResult, so Unity
      // receives no payment message from this class.
      MiCommplatform.getInstance().miUniPay(mActivity, createMiBuyInfoWithMoney(price,_orderid,desc), new OnPayProcessListener() {
          @Override
          public void finishPayProcess(int i) {
              dealWithPayResult(i);
          }
      });
    }

    /**
     * Code -18006 shows a toast but sends nothing to Unity, so the earlier attempt's callback is
     * the one that reports. Unlisted codes report failure to Unity without a toast.
     */
    private OnLoginProcessListener loginProcessListener = new OnLoginProcessListener() {
        @Override
        public void finishLoginProcess(int code, MiAccountInfo miAccountInfo) {
            switch (code) {
                case 0:
                    // 登陆成功
                    accountInfo = miAccountInfo;
                    // Only the success path stores the account. The Unity message sends an empty
                    // nikeName even though the toast shows the SDK's value.
                    toast("登录成功" + "\nuid:" + accountInfo.getUid() + "\n" + "sessionId:" + accountInfo.getSessionId() + "\n" + "nikeName:" + accountInfo.getNikename());
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("Result",1);
                        obj.put("uid",accountInfo.getUid());
                        obj.put("session",accountInfo.getSessionId());
                        obj.put("nikeName","");
                        GoogleConnectDefine.NotifyUnityMessage(GoogleConnectDefine.Login,obj);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case -102:
                    // 登录失败
                    toast("登陆失败");
                    NotifyUnityMessageLoginEnd("登陆失败");
                    break;
                case -12:
                    // 取消登录
                    toast("取消登录");
                    NotifyUnityMessageLoginEnd("取消登录");
                    break;
                case -18006:
                    // 操作正在进行中
                    toast("正在执行，请不要重复操作");
                    break;
                default:
                    // 登录失败
                    NotifyUnityMessageLoginEnd("登陆失败");
                    break;
            }
        }
    };
    private MiBuyInfo createMiBuyInfoWithProductCode(String productCode,String _OrderId) {
        MiBuyInfo miBuyInfo = new MiBuyInfo();
        miBuyInfo.setProductCode(productCode);
        miBuyInfo.setCount(1);
        miBuyInfo.setCpOrderId(_OrderId);
        miBuyInfo.setCpUserInfo("3000");
        return miBuyInfo;
    }

    /**
     * Builds an amount-based order from the caller's order id and price, with the same fixed
     * user-info string as the product-code builder.
     */
    private MiBuyInfo createMiBuyInfoWithMoney( int price,String _OrderId, String desc) {
        MiBuyInfo miBuyInfo = new MiBuyInfo();
        miBuyInfo.setCpOrderId(_OrderId);
        miBuyInfo.setCpUserInfo("3000");
        miBuyInfo.setAmount(price);
        return miBuyInfo;
    }

    private void dealWithPayResult(int code) {
        switch (code) {
            case 0:
                //购买成功
                toast("购买成功");
                break;
            case -18003:
                //购买失败
                toast("购买失败");
                break;
            // Both cancel codes fall through to the same toast. Codes not listed are ignored
            // silently.
            case -12:
            case -18004:
                //取消购买
                toast("取消购买");
                break;
            case -18006:
                //操作正在进行中
                toast("正在执行，不要重复操作");
                break;
            case -102:
                //  您还没有登录，请先登录
                toast("您还没有登录，请先登录");
                break;
            case -18005:
                //  您已经购买过，无需购买
                toast("您已经购买过，无需购买");
                break;
            default:
                break;

        }
    }

    /**
     * Depends on the activity stored by init. Before init it runs with a null context.
     */
    private void toast(String message) {
        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
    }

}
