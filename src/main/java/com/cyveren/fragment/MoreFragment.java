/*
 * Drives a settings screen that shows the login state, toggles for four third-party account
 * authorisations, feedback and recommended-apps entries, and the app version. onViewCreated looks
 * up the views and wires their click handlers. updateUserInfo and updateView then redraw the login
 * row and the four toggle images from what each helper reports, and onResume repeats both. Each
 * toggle either asks to revoke an existing authorisation or starts a new one. For Sina, QZone and
 * TencentWeibo, bindSocial or unbindSocial reports the account to the server under a channel code.
 * onActivityResult forwards OAuth results to the Weibo and TencentWeibo helpers.
 */
package com.cyveren.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyveren.easyrecipe.R;
import com.cyveren.lib.net.Protocol;
import com.cyveren.lib.util.Logger;
import com.cyveren.lib.util.ReflectionFactory;
import com.cyveren.lib.util.SharePersistent;
import com.cyveren.recipe.App;
import com.cyveren.recipe.FeedbackActivity;
import com.cyveren.recipe.LoginActivity;
import com.cyveren.recipe.RecommendAppsActivity;
import com.cyveren.recipeframe.WebAPI;
import com.cyveren.recipeframe.common.Common;
import com.cyveren.recipeframe.common.LoginManager;
import com.cyveren.social.QZone;
import com.cyveren.social.TencentUserInfo;
import com.cyveren.social.TencentWeibo;
import com.cyveren.social.evernote.Evernote;
import com.cyveren.social.evernote.EvernoteRequestListener;
import com.cyveren.social.renren.RenrenOAuthObject;
import com.cyveren.social.sinaweibo.SinaWeibo;
import com.cyveren.social.sinaweibo.WeiboHelper;
import com.cyveren.user.UserInfo;
import com.cyveren.webapi.bean.Bean;
import com.cyveren.webapi.bean.SimpleBean;
import com.tencent.tauth.http.Callback;
import com.weibo.net.Weibo;

import org.json.JSONObject;

/**
 * View fields are assigned only in onViewCreated, so updateView and updateUserInfo need that
 * method to have run first.
 */
public class MoreFragment extends Fragment {
	/**
	 * Toggle images; updateView sets each one to btn_on or btn_off from its helper's authorisation
	 * check.
	 */
	private ImageView sinabindView;
	private ImageView qqZonebindView;
	private ImageView tencentbindView;
	private ImageView evernotebindView;
	private TextView versionNameText;
	
	/**
	 * Login row; updateUserInfo replaces its click handler on every call, so the handler always
	 * matches the current login state.
	 */
	private LinearLayout userLayout;
	private TextView userName;
	private TextView exitText;
	private ImageView  imgNext;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with a null parent, so the container's layout parameters are not applied and
		// the view is not attached here.
		return inflater.inflate(R.layout.f_more, null);
	}

	// 绑定事件监听
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		userLayout = (LinearLayout) view.findViewById(R.id.setting_user_info_layout);
		userName = (TextView) view.findViewById(R.id.setting_username);
		userName.setText(UserInfo.getInstance(getActivity()).nick);
		exitText = (TextView) view.findViewById(R.id.exit_text);
		imgNext=(ImageView) view.findViewById(R.id.img_next);
		// updateUserInfo uses userLayout, userName, exitText and imgNext, so it runs only after
		// all four have been found.
		updateUserInfo();

		sinabindView = (ImageView) view.findViewById(R.id.sina_bind);		
		qqZonebindView = (ImageView) view.findViewById(R.id.qq_bind);
		tencentbindView = (ImageView) view.findViewById(R.id.tencent_bind);
		
		// Shared empty listener for every "返回" button; the platform dismisses the dialog on any
		// button press.
		final DialogInterface.OnClickListener cencelClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		};
		sinabindView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// A valid stored Sina token means the toggle is on, so a tap offers to revoke it;
				// otherwise it starts a token request.
				if (SinaWeibo.isTokenCorrect(getActivity())) {
					DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The server unbind uses SinaWeibo.userId and is sent before the local
							// token is deleted; channel "1" is also used by the matching
							// bindSocial call.
							unbindSocial(SinaWeibo.userId,"1");
							SinaWeibo.deleteToken(getActivity());
							updateView();
						}
					};
					Common.builder(getActivity()).setTitle("提示")
							.setMessage("确认取消新浪微博授权吗？")
							.setNegativeButton("返回", cencelClickListener)
							.setPositiveButton("确定", onClickListener).show();
				} else {
					WeiboHelper
							.reqAccessToken(
									getActivity(),
									new WeiboHelper.RequestTokenListener() {

										public void onCompleted() {
											// Wrapped because getActivity() returns null if the
											// fragment was detached while authorisation was
											// running.
											try {
												Common.showToast(
														getActivity(),
														"授权成功", Toast.LENGTH_SHORT);
											} catch (Exception e) {
											}
											updateView();
											// Reports the newly authorised Sina id and nickname to
											// the server under channel "1", after the toggles are
											// redrawn.
											bindSocial(SinaWeibo.userId,"1",SinaWeibo.userNick);	
										}

										public void onFailed() {
											try {
												Common.showToast(
														getActivity(),
														"授权失败", Toast.LENGTH_SHORT);
											} catch (Exception e) {
											}
											updateView();
										}

									});
				}
			}
		});
		qqZonebindView.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				final QZone qzone = QZone.getInstance(getActivity());
				// satisfyConditions decides whether QZone counts as authorised; the same check
				// drives the qq_bind image in updateView.
				if (qzone.satisfyConditions()) {
			
					DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							unbindSocial(qzone.mOpenId,"2");
							qzone.logout();
							updateView();
						}
					};
					Common.builder(getActivity()).setTitle("提示")
							.setMessage("确认取消QQ空间授权吗？")
							.setNegativeButton("返回", cencelClickListener)
							.setPositiveButton("确定", onClickListener).show();
				} else {

					qzone.auth( new QZone.OAuthListener() {
				
						@Override
						public void onFailed() {
							updateView();
						}
						
						@Override
						public void onCompelete() {
							updateView();
							// The nickname is only known once getUserInfo answers, so bindSocial
							// is deferred to that callback; if it fails, the account stays
							// authorised locally but is not bound on the server.
							qzone.getUserInfo(new Callback() {
								
								@Override
								public void onSuccess(Object obj) {
									com.tencent.tauth.bean.UserInfo userInfo=(com.tencent.tauth.bean.UserInfo)obj;
									bindSocial(qzone.mOpenId,"2",userInfo.getNickName());																									
									
								}
								
								@Override
								public void onFail(int ret, String msg) {
									
									
								}
							});
							
						}
					});

				}
				
				}
		});
		
		tencentbindView.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				// A new TencentWeibo helper is built on each tap with the current activity.
				final TencentWeibo tencentWeibo = new TencentWeibo(getActivity());
				if (tencentWeibo.hasOAuthed()) {
					DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							unbindSocial(tencentWeibo.getOpenId(),"5");
							tencentWeibo.deleteToken();
							updateView();
							Logger.e("===tencentWeibo.DialogInterface()==247==");
						}
					};
					Common.builder(getActivity()).setTitle("提示")
							.setMessage("确认取消腾讯微博授权吗？")
							.setNegativeButton("返回", cencelClickListener)
							.setPositiveButton("确定", onClickListener).show();
				} else {
					// Nothing in this branch refreshes the toggle or binds the account;
					// onActivityResult handles the TencentWeibo result through oAuthCallBack.
					tencentWeibo.getOAuthV2ImplicitGrant();				
				}
				
			 }
		});
		
		evernotebindView = (ImageView) view.findViewById(R.id.evernote_bind);
		evernotebindView.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				final Evernote evernote=new  Evernote(getActivity());
				if (evernote.isAuth()) {
					DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Evernote is revoked locally only, with no unbindSocial call, just as
							// its authorisation path never calls bindSocial.
							evernote.cancelAuth();
							updateView();
						}
					};
					Common.builder(getActivity()).setTitle("提示")
							.setMessage("确认取消Evernote授权吗？")
							.setNegativeButton("返回", cencelClickListener)
							.setPositiveButton("确定", onClickListener).show();
				} else {
					evernote.startAuth(new EvernoteRequestListener(){

						private static final long serialVersionUID = 6350993833211777346L;

						@Override
						public void failed() {
							
						}

						@Override
						public void completed() {
							// The background thread only posts back to the UI thread, so the
							// status check and the toasts run on the main thread; the catch covers
							// getActivity() returning null after detachment.
							new Thread(new Runnable() {
								public void run() {
									try {
										getActivity().runOnUiThread(
												new Runnable() {
													public void run() {
														// isAuthcomplete, not isAuth, decides which toast
														// appears, and only the success branch refreshes the
														// toggles.
														if (evernote.isAuthcomplete()
																) {
															updateView();
															Common.showToast(getActivity(), "授权成功", Toast.LENGTH_SHORT);
														} else {
															Common.showToast(getActivity(), "授权失败", Toast.LENGTH_SHORT);
														}
													}
												});
									} catch (Exception e) {
									}
								}
							}).start();
						}
					});
					
				}
			}
		});
		
		
		view.findViewById(R.id.feedback).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The intent is built with the application context, but startActivity is
						// called on the fragment.
						Intent intent = new Intent(getActivity()
								.getApplicationContext(), FeedbackActivity.class);
						startActivity(intent);

					}
				});
		view.findViewById(R.id.additional_app).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity()
								.getApplicationContext(), RecommendAppsActivity.class);
						startActivity(intent);
					}
				});
		
		// The divider line and the recommended-apps entry are shown or hidden together, according
		// to App.hideOtherExchanges.
		if(App.hideOtherExchanges){
			view.findViewById(R.id.line).setVisibility(View.GONE);
			view.findViewById(R.id.additional_app).setVisibility(View.GONE);
		}else{
			view.findViewById(R.id.line).setVisibility(View.VISIBLE);
			view.findViewById(R.id.additional_app).setVisibility(View.VISIBLE);
		}
		
		
		versionNameText =(TextView)view.findViewById(R.id.versionName);
		// The return value is ignored; the call is made to fill versionNameText.
		getAppVersionName(getActivity());
		} 
		

  
	/**
	 * Asks for confirmation before logging out; only the positive button clears any state.
	 */
	private void exit(){
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				// Renren session clearing is wrapped so that a failure there does not stop the
				// rest of the logout.
				try{
					RenrenOAuthObject   renren =new RenrenOAuthObject(getActivity());
					renren.clearSession(getActivity());
				}catch(Exception e){
					
				}
				
				// Stored user info and the saved feedback content and email are removed before
				// LoginManager logs out; updateUserInfo then redraws the row as logged out.
				UserInfo.getInstance(getActivity().getApplicationContext()).delete(getActivity().getApplicationContext());
				SharePersistent.getInstance().deletePerference(getActivity().getApplicationContext(), "feedback_content");
				SharePersistent.getInstance().deletePerference(getActivity().getApplicationContext(), "feedback_email");
				LoginManager.logOutManager();
				updateUserInfo();
			}
		};
		Common.builder(getActivity()).setMessage("确定要退出登录吗?").setTitle("提示")
				.setPositiveButton("确认", onClickListener)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * When logged in, shows the nickname and exit label, and a tap opens the logout dialog. When
	 * logged out, shows "登录" with the arrow, and a tap opens LoginActivity.
	 */
	private void updateUserInfo() {
		if (UserInfo.getInstance(getActivity()).hasLogin()) {
			userName.setText(UserInfo.getInstance(getActivity()).nick);
			exitText.setVisibility(View.VISIBLE);
			imgNext.setVisibility(View.GONE);
			
			userLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					exit();
				}
			});
		} else {
			userName.setText("登录");
			exitText.setVisibility(View.GONE);
			imgNext.setVisibility(View.VISIBLE);
			
			userLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(getActivity()
							.getApplicationContext(), LoginActivity.class);
					startActivity(intent);
				    }
			});
		}
	}
	
    /**
     * Recomputes all four toggles from the helpers' current state, so callers can run it after any
     * change without tracking which service changed; it uses getActivity() unchecked and needs an
     * attached fragment.
     */
    private void updateView() {
		if (SinaWeibo.isTokenCorrect(getActivity().getApplicationContext())) {
			sinabindView.setImageResource(R.drawable.btn_on);
		} else {
			sinabindView.setImageResource(R.drawable.btn_off);
		}
		QZone  qzone = QZone.getInstance(getActivity());
		if (qzone.satisfyConditions()) {
			qqZonebindView.setImageResource(R.drawable.btn_on);
		} else {
			qqZonebindView.setImageResource(R.drawable.btn_off);
		}
		
		TencentWeibo  tencentWeibo=new TencentWeibo(getActivity());
		if(tencentWeibo.hasOAuthed()){
			tencentbindView.setImageResource(R.drawable.btn_on);
		}else{
			tencentbindView.setImageResource(R.drawable.btn_off);
		}
		
		Evernote evernote=new Evernote(getActivity());
		if (evernote.isAuth()) {
			evernotebindView.setImageResource(R.drawable.btn_on);
		} else {
			evernotebindView.setImageResource(R.drawable.btn_off);
		}
	}
    
	/**
	 * Fetches the TencentWeibo profile and binds it under channel "5"; it is called after a
	 * successful OAuth callback.
	 */
	private void getTencentWeiboUserInfo(){
	  final TencentWeibo tencentWeibo=new TencentWeibo(getActivity());
	  tencentWeibo.getUserInfo(new TencentWeibo.TencentWeiboListener() {
		
		@Override
		public void onError() {
			
			
		}
		
		@Override
		public void onComplete(JSONObject response) {
		   try {
			// ReflectionFactory maps the response's "data" object onto TencentUserInfo; any
			// parsing error is swallowed, and then no bind is sent.
			TencentUserInfo tencentUserInfo = (TencentUserInfo) ReflectionFactory.create(response.getJSONObject("data"), TencentUserInfo.class);
			bindSocial(tencentUserInfo.openid,"5",tencentUserInfo.name);
		} catch (Exception e) {
		}
			
		}
	});
	}

    /**
     * Sends an unbind request for auid on the given channel; both result callbacks are empty, so
     * success or failure is never shown or acted on.
     */
    private  void unbindSocial(String  auid,String channel){
			WebAPI.getUnbindSocial(getActivity(),auid,channel).startTrans(
					new Protocol.OnJsonProtocolResult(SimpleBean.class) {

						@Override
						public void onResult(Bean bean) {

						}

						@Override
						public void onException(Exception e) {

						}
					});
    }
    
    /**
     * Same pattern as unbindSocial, but built with the application context and carrying the
     * nickname; its result is likewise ignored.
     */
    private  void bindSocial(final String  auid,final String channel,final String nick){
    	WebAPI.getBindSocial(getActivity().getApplicationContext(),auid,channel,nick).startTrans(
    			
				new Protocol.OnJsonProtocolResult(SimpleBean.class) {

					@Override
					public void onResult(Bean bean) {

					}

					@Override
					public void onException(Exception e) {

					}
				});    	
    	
    }
   
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are not filtered by requestCode here; both the Weibo SDK's authorizeCallBack and
		// TencentWeibo.oAuthCallBack receive every one.
		Weibo.getInstance().authorizeCallBack(requestCode, resultCode, data);
	
		
	  final TencentWeibo tencentWeibo=new TencentWeibo(getActivity());
	  tencentWeibo.oAuthCallBack(requestCode, resultCode, data, new TencentWeibo.TencentWeiboListener() {
		
		@Override
		public void onError() {
    			try {
					Common.showToast(getActivity(), "授权失败", Toast.LENGTH_SHORT);
				} catch (Exception e) {
				}
			
		}
		
		@Override
		public void onComplete(JSONObject response) {
    			// On success the toggles are refreshed first, then getTencentWeiboUserInfo fetches
    			// the profile and binds it.
    			updateView();
				try {
					Common.showToast(getActivity(), "授权成功", Toast.LENGTH_SHORT);
				} catch (Exception e) {
				}
				getTencentWeiboUserInfo();	
			
		}
	});
		
	}

	/**
	 * Reads versionName from the package info; when it is non-empty, for example "2.1", the label
	 * becomes the app name followed by "V2.1". A null or empty version returns "" and leaves the
	 * label as it is, and any exception is logged before the current value is returned.
	 */
	public String getAppVersionName(Context context) {
		String versionName="";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				versionName="";
			}else{
				versionNameText.setText(getResources().getString(R.string.app_name) + "V" +versionName);
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		// Both refreshes run on every resume, so changes made in LoginActivity or an OAuth screen
		// show when the user returns.
		updateView();
		updateUserInfo();
	}

	/**
	 * Fixed title string for this screen.
	 */
	public String getViewTitle() {
		return "更多";
	}
	@Override
	public void onPause() {
		
		super.onPause();
		
		
	}

}
