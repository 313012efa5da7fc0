package com.jalnolin.shield;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class DynamicCheck {
    public SecureListner listener = null;
    public void checklProc(Activity activity,SecureListner secureListner,String response,String from){
        listener = secureListner;
        try{
            Activity activity1 =  ShieldApplication.currentActivity;
            JSONObject json = new JSONObject(response);
            JSONArray jArray = (JSONArray) json.get("V");

            String reason = "";
            boolean isWarn = false;
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jsonObject = jArray.getJSONObject(i);
                // Each entry names a check class ("a1") and the method that runs it ("a2")
                Class cls = Class.forName("com.jalnolin.shield"+jsonObject.get("a1"));
                Constructor<?> cons = cls.getConstructor(new Class[]{JSONObject.class, Activity.class});
                Object objInst = cons.newInstance(new Object[]{jsonObject,activity});

                Method method = objInst.getClass().getMethod(String.valueOf(jsonObject.get("a2")));
                Object result = method.invoke(objInst);
                JSONObject ret = (JSONObject) result;
                if(ret.has("reason") && !String.valueOf(ret.get("reason")).equalsIgnoreCase("")){
                    ShieldApplication.setOnloading(false);
                    if(!jsonObject.has("warn")){
                        showAlertBoxClose(activity, String.valueOf(ret.get("reason")));
                        return;
                    }else{
                        isWarn = true;
                        reason = String.valueOf(ret.get("reason"));
                    }
                }
            }
            if(isWarn){
                if (ShieldApplication.isWarnRequired()){
                    showWarningAlert(activity, reason);
                } else {
                    showAlertBoxClose(activity,reason);
                }
            }else{
                ShieldApplication.setOnloading(false);
                ShieldApplication.receiverPending = true;
                secureListner.onSecureProceed();
            }
        }catch(Exception e){
            showAlertBoxClose(activity, String.valueOf(e.getMessage()));
        }
    }
    public void showAlertBoxClose(Activity act, String message) {
        try{
            if (act == null || act.isFinishing()) {
                return;
            }
            act.runOnUiThread(() -> {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(act);
                alertDialog.setTitle("Security Alert");
                alertDialog.setMessage(message);
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton("Exit", (dialog, id) -> act.finishAffinity());
                AlertDialog alert = alertDialog.create();
                alert.show();
            });
        }catch(Exception e){}
    }

    public void showWarningAlert(Activity act, String message) {
        try {
            if (act == null || act.isFinishing()) {
                return;
            }
            act.runOnUiThread(() -> {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(act);
                alertDialog.setTitle("Security Alert");
                alertDialog.setMessage(message);
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton("Proceed",this::onProceedClicked);
                alertDialog.setNegativeButton("Exit", (dialog, id) -> act.finishAffinity());
                AlertDialog alert = alertDialog.create();
                alert.show();
            });
        } catch (Exception e) {
        }
    }
    public final void onProceedClicked(DialogInterface dialogInterface, int i) {
        ShieldApplication.setOnloading(false);
        ShieldApplication.receiverPending = true;
        listener.onSecureProceed();
    }

}
