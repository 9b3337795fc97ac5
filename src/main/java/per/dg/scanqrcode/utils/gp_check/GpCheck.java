/*
 * Decides once per install whether the app came from Google Play and tells MopubManager whether it
 * may show ads. On the first run no "gp" note is stored yet. The code then asks the Play Install
 * Referrer service, logs the referrer details to Flurry, stores "1" or "0" under "loc1" and calls
 * setCanShow to match. Later runs read the stored value instead. The referrer answer arrives
 * through a callback, so on the first run check returns before anything is decided. If the
 * connection is not OK or reading the details throws, nothing is stored and the next call asks
 * again.
 */
package per.dg.scanqrcode.utils.gp_check;

import android.content.Context;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import per.dg.scanqrcode.utils.MopubManager;

public class GpCheck {



    /**
     * Any Throwable raised in the synchronous part is caught and printed here, so check never
     * throws to its caller; the callback has its own catch.
     */
    public static void check(final Context context){
        try{
            System.out.println("sam check---->checkGP run 0");
            //获取本地保存的 gp 状态值
            String gp=CommonUtil.getSettingNote(context,"loc1","gp");
            // null means no decision has been stored yet, which sends control to the referrer
            // lookup.
            if (gp==null){

                System.out.println("sam check---->checkGP run 1");
                //creating and starting the install referrer client
                final  InstallReferrerClient referrerClient=InstallReferrerClient.newBuilder(context.getApplicationContext()).build();
                referrerClient.startConnection(new InstallReferrerStateListener() {
                    @Override
                    public void onInstallReferrerSetupFinished(int responseCode) {
                        System.out.println("sam check---->onInstallReferrerSetupFinished---->"+responseCode);
                        System.out.println("sam check---->Thread---->"+Thread.currentThread().getName());
                        // Handle callback
                        switch (responseCode) {
                            case InstallReferrerResponse.OK:
                                //connected
                                //read referrer values
                                try{
                                    // getInstallReferrer and the getters below are called only
                                    // after an OK response, when the connection is established.
                                    ReferrerDetails response = referrerClient.getInstallReferrer();
                                    String referrerUrl=response.getInstallReferrer();
                                    System.out.println("sam check---->referrerUrl-->"+referrerUrl);  //get referrerURL after connection  e.g. utm_source=google-play&utm_medium=organic
                                    long referrerClickTime=response.getReferrerClickTimestampSeconds();
                                    System.out.println("sam check---->getReferrerClickTimestampSeconds-->"+referrerClickTime);    //referrer clicked time e.g. 1519891740
                                    long appInstallTime=response.getInstallBeginTimestampSeconds();
                                    System.out.println("sam check---->getInstallBeginTimestampSeconds-->"+appInstallTime);   //app install time
                                    final boolean instantExperienceLaunched=response.getGooglePlayInstantParam(); //the value will be true/false
                                    long referrerClickTimestampServerSeconds=response.getReferrerClickTimestampServerSeconds();
                                    long installBeginTimestampServerSeconds=response.getInstallBeginTimestampServerSeconds();
                                    String installVersion=response.getInstallVersion();

                                    // Numbers and the instant flag are turned into strings because
                                    // Flurry takes a String map; a null referrer or version goes
                                    // in as null.
                                    Map<String, String> param1=new HashMap<String, String>();
                                    param1.put("referrerUrl",referrerUrl);
                                    param1.put("referrerClickTime",referrerClickTime+"");
                                    param1.put("getGooglePlayInstantParam",instantExperienceLaunched+"");
                                    param1.put("InstallBeginTimestampServerSeconds",installBeginTimestampServerSeconds+"");
                                    param1.put("appInstallTime",appInstallTime+"");
                                    param1.put("ver",installVersion);
                                    FlurryAgent.logEvent(context.getPackageName()+"-->gpinfo",param1);

                                    //check whether the app was installed from Google Play
                                    if(installBeginTimestampServerSeconds>0&&appInstallTime>0&&installVersion!=null&&referrerUrl.indexOf("utm_source=google-play")>=0){
                                        Map<String, String> par=new HashMap<String, String>();
                                        par.put("gp","1");
                                        // Once stored, the value sends later launches to the else
                                        // branch at the top, so the referrer service is not asked
                                        // again.
                                        CommonUtil.saveSettingNote(context,"loc1",par);
                                        FlurryAgent.logEvent(context.getPackageName()+" : gp install");
                                        MopubManager.getInstance(context).setCanShow(true);
                                    }else{
                                        Map<String, String> par=new HashMap<String, String>();
                                        par.put("gp","0");
                                        CommonUtil.saveSettingNote(context,"loc1",par);
                                        FlurryAgent.logEvent(context.getPackageName()+" : gp no install");
                                        MopubManager.getInstance(context).setCanShow(false);
                                    }
                                    System.out.println("sam check---->getGooglePlayInstantParam-->"+instantExperienceLaunched);
                                    System.out.println("sam check---->getReferrerClickTimestampServerSeconds-->"+referrerClickTimestampServerSeconds);
                                    System.out.println("sam check---->getInstallBeginTimestampServerSeconds-->"+installBeginTimestampServerSeconds);
                                    System.out.println("sam check---->getInstallVersion-->"+installVersion);
                                    //disconnect
                                    referrerClient.endConnection();

                                }catch(Throwable e){
                                    e.printStackTrace();
                                }
                                break;
                            // Unsupported and unavailable responses store nothing, so the lookup
                            // runs again on the next check.
                            case InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                                //api not supported
                                break;
                            case InstallReferrerResponse.SERVICE_UNAVAILABLE:
                                //connection couldn't be established
                                break;
                        }
                        // Whatever the answer, the client is let go.
                        referrerClient.endConnection();
                    }

                    @Override
                    public void onInstallReferrerServiceDisconnected() {
                        // A dropped connection is only logged; no reconnect is started here.
                        System.out.println("sam check---->onInstallReferrerServiceDisconnected");
                    }
                });
            }else{
                // Any stored value other than "1" counts as not from Play and is also logged to
                // Flurry as its own event.
                if (gp.equals("1")){
                    System.out.println("sam check---->gppp-->1");
                    MopubManager.getInstance(context).setCanShow(true);
                }else{
                    System.out.println("sam check---->Thread---->"+Thread.currentThread().getName());
                    FlurryAgent.logEvent(context.getPackageName()+" : no dau");
                    System.out.println("sam check---->gppp-->0");
                    MopubManager.getInstance(context).setCanShow(false);
                }
            }
        }catch(Throwable e){
            e.printStackTrace();
        }
    }
}
