/*
 * Sends the new password for the current account, together with the ticket in activity.tgt, on a
 * background thread and handles the result on the UI thread. Result 0 removes the stored marker
 * that triggers the set-password dialog and then calls login(). Every other code shows an error
 * message and reopens that dialog so the user can try again.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.utility.DialogUtil;
import com.lenovo.lsf.lenovoid.utility.LoadingDialogUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

class SetPasswordTask extends AsyncTask<Void, Void, Integer>
{
  
  final AccountInfoActivity activity;

  SetPasswordTask(AccountInfoActivity paramUserCenterActivity)
  {
	super();
	activity = paramUserCenterActivity;
  }

  protected Integer doInBackground(Void[] params)
  {
	return Integer.valueOf(LenovoIdServerApi.modifyPassword(activity,
		  activity.curAccountName, 3, activity.tgt, activity.newPassword, "+86"));
  }

  protected void onPostExecute(Integer result)
  {
	LoadingDialogUtil.dismissLoadingDialog();
	activity.setPwdTask = null;
	int value=result.intValue();
	  if (value == 0){
		  // Removing the key makes initView skip the set-password dialog on later creations.
		  SharedPreferences sp = activity.getSharedPreferences("lenovoid_reg_pwd", Context.MODE_PRIVATE);
		  SharedPreferences.Editor editor = sp.edit();
		  editor.remove("lenovoid_reg_pwd_key");
		  editor.commit();
		  activity.login();
	}else if(value==103){
		activity.ErrorLocal("string_no_account");
		activity.showPwd();
	}else if(value==101){
		activity.ErrorLocal("string_wrong_password");
		activity.showPwd();
	}else if(value==111){
		activity.ErrorLocal("string_invalid_account");
		activity.showPwd();
	}else if(value==135){
		activity.ErrorLocal("string_invalid_param_request");
		activity.showPwd();
	}else if(value==151){
		activity.ErrorLocal("string_repeated_request_failed");
		activity.showPwd();
	}else{
		activity.ErrorLocal("string_get_back_password_failed");
		activity.showPwd();
	}
	

  }

  @Override
  protected void onPreExecute() {
	  // Closes the set-password dialog before the loading dialog appears.
	  DialogUtil.dismiss();
	  LoadingDialogUtil.showLoadingDialog(activity, ResourceProxy.getResource(activity,"string","com_lenovo_lsf_string_modifying_password"));
  }
}
