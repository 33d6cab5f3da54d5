/*
 * Exposes the account functions of UserAuthManager to other processes through an AIDL binder.
 * onBind stores the application context and returns one shared stub, and every stub method
 * forwards to the UserAuthManager singleton with that context. Object results are flattened into
 * maps with plain string keys. Local result listeners are wrapped so they call the client's IPC
 * listener, and a RemoteException from the client is printed rather than thrown back into
 * UserAuthManager. Every stub call needs the context, which is set in onBind before the stub is
 * handed to any client.
 */
package com.lenovo.lsf.lenovoid.aidl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.lenovo.lsf.lenovoid.AccountInfo;
import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.OnSTInfoListener;
import com.lenovo.lsf.lenovoid.OnUkiInfoListener;
import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.UkiInfo;
import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;

import java.util.HashMap;
import java.util.Map;

public class LenovoIDIpcService extends Service {

	/**
	 * Application context captured in onBind and passed to every UserAuthManager call; it is null
	 * until the first bind.
	 */
	Context mContext;

	/**
	 * One stub instance serves all bound clients, and calls from other processes arrive on binder
	 * threads rather than the main thread.
	 */
	private final LenovoIDIpcInterface.Stub mBinder = new LenovoIDIpcInterface.Stub() {

		@Override
		public String getMD5AuthToken(String userInfo) {
			return null;
		}

		@Override
		public String getUserName() {
			return UserAuthManager.getInstance().getUserName(mContext);
		}

		@Override
		public String getUserId(String account, String wsid) {
			return UserAuthManager.getInstance().getUserId(mContext, account,
					wsid);
		}

		@Override
		public void init(String appId) {
			UserAuthManager.getInstance().initIpc(mContext, appId);
		}

		@Override
		public int getStatus() {
			// The status object is reduced to its int value because the interface method returns
			// an int.
			return UserAuthManager.getInstance().getStatus(mContext).value();
		}

		@Override
		public String getDeviceId() {
			return UserAuthManager.getInstance().getDeviceId(mContext);
		}

		@Override
		public void showAccountPage(String wsid) {
			UserAuthManager.getInstance().showAccountPageIpc(mContext, wsid);
		}

		@Override
		public void unInit() {
			UserAuthManager.getInstance().clean(mContext);
		}

		@Override
		public String getLastError() {
			return UserAuthManager.getInstance().getLastError(mContext);
		}

		@Override
		public String getLastErrorString() {
			return UserAuthManager.getInstance().getLastErrorString(mContext);
		}

		/**
		 * getACCOUNT INFO
		 */
		@Override
		public Map<String, Object> getAccountInfo(String userInfo, String wsid) {

			AccountInfo info = UserAuthManager.getInstance().getAccountInfo(
					mContext, userInfo, wsid);

			// Converts AccountInfo into a map so the client needs no AccountInfo class; the
			// isbinded entry holds a Boolean and the others hold whatever the getters return.
			Map<String, Object> mapInfo = new HashMap<String, Object>();
			mapInfo.put("userid", info.getUserId());
			mapInfo.put("error", info.getErrorMessage());
			mapInfo.put("isbinded", info.isBinded());
			mapInfo.put("phonenum", info.getPhoneNumber());
			return mapInfo;
		}

		@Override
		public String showActivePage() {
			return UserAuthManager.getInstance().showActivePageIpc(mContext);
		}

		@Override
		public String checkAccount(String userInfo, String wsid,
				String accountType, String countryCode) {
			return UserAuthManager.getInstance().checkAccount(mContext,
					userInfo, wsid, accountType, countryCode);
		}

		@Override
		public void getStDataByQuickLogin(String deviceId, final OnAuthenListenerIpc callback,
				boolean isST, Bundle bundle) {

			UserAuthManager.getInstance().getStDataByQuickLoginInfo(
					mContext,
					deviceId,
					isST,
					new OnSTInfoListener() {
						@Override
						public void onFinished(STInfo stInfo) {
							// On success the client receives the ST string, otherwise the error
							// code, and the boolean passed with it tells the client which of the
							// two it got.
							String data = stInfo.isStinfo() ? stInfo.getSt() : stInfo.getErrorCode();
							// With a null callback the result is still computed but is not
							// delivered to anyone.
							if (callback != null) {
								try {
									callback.onFinished(stInfo.isStinfo(), data);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
						}
					}, bundle);
		}

		@Override
		public String showBindPage() {
			return UserAuthManager.getInstance().showBindPageIpc(mContext);
		}

		@Override
		public String getStData(String userInfo, boolean isST,
				final OnAuthenListenerIpc listener, Bundle bundle) {

			// Stays null when the client passed no listener, so UserAuthManager gets null and the
			// client receives only what getStDataIpc returns.
			OnAuthenListener listeners = null;
			if (listener != null) {
				listeners = new OnAuthenListener() {
					@Override
					public void onFinished(boolean isStinfo, String data) {
						try {
							listener.onFinished(isStinfo, data);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				};
			}

			return UserAuthManager.getInstance().getStDataIpc(mContext,
					userInfo, isST, listeners, bundle);
		}

		@Override
		public String getRegistLogcation(String eUri, String userinfo) {
			return UserAuthManager.getInstance().getRegistLogcation(mContext,
					eUri, userinfo);
		}

		@Override
		public String showUkiInfoPage() {
			return UserAuthManager.getInstance().showUkiInfoPageIpc(mContext);
		}

		@Override
		public void getUki(OnUkiInfoListenerIpc listeners,String wsid) {
			
			// Copied into a final local so the anonymous listener below can capture it.
			final OnUkiInfoListenerIpc listener = listeners;
			UserAuthManager.getInstance().getUkiInfo(mContext,
					new OnUkiInfoListener() {

						@Override
						public void onResult(UkiInfo mUkiInfo) {
							try{
								// Flattens UkiInfo into a map with errorcode, alias, gender and
								// avatar entries before it crosses the process boundary.
								Map<String, Object> uki = new HashMap<String, Object>();
								uki.put("errorcode", mUkiInfo.getErrorcode());
								uki.put("alias", mUkiInfo.getAlias());
								uki.put("gender", mUkiInfo.getGender());
								uki.put("avatar", mUkiInfo.getAvatar());
								listener.onResult(uki);
							}catch(RemoteException e){
								e.printStackTrace();
							}
						}
						
					}, wsid);

		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Set on every bind before the stub is returned, so a client holding the stub finds the
		// context already set.
		mContext = getApplicationContext();
		return mBinder;
	}
}
