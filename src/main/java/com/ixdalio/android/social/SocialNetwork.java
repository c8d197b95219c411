/*
 * Lists the share targets, each with a lowercase key. For a subset of them it gives the native
 * app's component, and for a few it builds a web share URL. isInstalled checks whether that
 * component's package handles a plain-text ACTION_SEND. Sharer combines these to choose between
 * sending to the app, opening a web page and showing a chooser.
 */
package com.ixdalio.android.social;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public enum SocialNetwork {

	FACEBOOK("facebook"),
	WHATSAPP("whatsapp"),
	TWITTER("twitter"),
	PINTEREST("pinterest"),
	VK("vk"),
	INSTAGRAM("instagram"),
	REDDIT("reddit"),
	VIBER("viber"),
	TELEGRAM("telegram"),
	STEEM("steem"),
	TUMBLR("tumblr"),
	LINKEDIN("linkedin"),
	MESSENGER("messenger"),
	SNAPCHAT("snapchat"),
	WECHAT("wechat"),
	XING("xing"),
	YOUTUBE("youtube"),
	ESTEEM("esteem"),
	STEEMIT("steemit"),
	STEEMER("steemer"),
	ODNOKLASSNIKI("odnoklassniki"),
	QZONE("qzone"),
	LINE("line"),
	SMS("sms"),
	EMAIL("email"),
	GMAIL("gmail"),
	DISCORD("discord");

	/**
	 * Returned by getName. It differs from Enum.name(), which gives the constant's name; FACEBOOK
	 * yields "facebook" here but "FACEBOOK" from name().
	 */
	private String name;

	SocialNetwork(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns false at once for networks without a component. Otherwise it queries the plain-text
	 * ACTION_SEND handlers and compares only package names, so any share activity in that package
	 * counts, even one other than the named class.
	 */
	public boolean isInstalled(Context context) {
		if (getComponentName() == null) {
			return false;
		}

		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
		List<ResolveInfo> apps = pm.queryIntentActivities(intent,0);
		if (!apps.isEmpty()) {
			for (ResolveInfo app : apps) {
				if (getComponentName().getPackageName().equals(app.activityInfo.packageName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Builds a new ComponentName on each call. TWITTER, REDDIT, VIBER, STEEM, YOUTUBE, ESTEEM,
	 * STEEMIT and QZONE have no case and get null.
	 */
	public ComponentName getComponentName() {
		switch (this) {
		case FACEBOOK:
			return new ComponentName("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias");
		case MESSENGER:
			return new ComponentName("com.facebook.orca", "com.facebook.messenger.intents.ShareIntentHandler");
		case WHATSAPP:
			return new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
		case TUMBLR:
			return new ComponentName("com.tumblr", "com.tumblr.creation.receiver.ShareActivity");
		case PINTEREST:
			return new ComponentName("com.pinterest", "com.pinterest.activity.create.PinItActivity");
		case LINKEDIN:
			return new ComponentName("com.linkedin.android", "com.linkedin.android.l2m.deeplink.DeepLinkHelperActivity");
		case VK:
			return new ComponentName("com.vkontakte.android", "com.vkontakte.android.SendActivity");
		case ODNOKLASSNIKI:
			return new ComponentName("ru.ok.android", "ru.ok.android.ui.activity.ChooseShareActivity");
		case XING:
			return new ComponentName("com.xing.android", "com.xing.android.share.presentation.ui.activity.GlobalShareActivity");
		case STEEMER:
			return new ComponentName("com.steemapp.lokisveil.steemapp", "com.steemapp.lokisveil.steemapp.MainActivity");
		case TELEGRAM:
			return new ComponentName("org.telegram.messenger", "org.telegram.ui.LaunchActivity");
		case WECHAT:
			return new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
		case SNAPCHAT:
			return new ComponentName("com.snapchat.android", "com.snapchat.android.LandingPageActivity");
		case EMAIL:
			return new ComponentName("com.android.email","com.android.email.activity.MessageCompose");
		case GMAIL:
			return new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
		case INSTAGRAM:
			return new ComponentName("com.instagram.android","com.instagram.direct.share.handler.DirectShareHandlerActivity");
		case SMS:
			return new ComponentName("com.android.mms","com.android.mms.ui.ComposeMessageActivity");
		case LINE:
			return new ComponentName("jp.naver.line.android","jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity");
		case DISCORD:
			return new ComponentName("com.discord","com.discord.app.AppActivity$IncomingShare");
			default:
				return null;
		}
	}

	/**
	 * Arguments are appended exactly as given, with no encoding, so the values must already be
	 * valid in a URL. viaHandler is read only for TWITTER and title only for TUMBLR.
	 */
	public String getShareUrl(String url, String title, String text, String viaHandler, String facebookAppId) {
		switch (this) {
		case FACEBOOK:
		case MESSENGER:
			// https://www.facebook.com/sharer/sharer.php?u={url}
			if (facebookAppId == null || "".equals(facebookAppId)) {
				return "https://www.facebook.com/sharer/sharer.php?u="+ url;
			} else {
				// https://www.facebook.com/dialog/share?app_id={appId}&display=popup&href={url}

				return "https://www.facebook.com/dialog/share?app_id="
						+ facebookAppId + "&display=popup&href=" + url;
			}
		case TWITTER:
			// https://twitter.com/intent/tweet?url={url}&text={text}&via={via}
			String twitterUrl = "https://twitter.com/intent/tweet?url=" + url;
			if (text != null && text.length() > 0) {
				twitterUrl += "&text=" + text;
			}
			if (viaHandler != null && viaHandler.length() > 0) {
				twitterUrl += "&via=" + viaHandler;
			}
			return twitterUrl;
		case REDDIT:
			// https://www.reddit.com/submit?url={url}
			return "https://www.reddit.com/submit?url=" + url;
		case TUMBLR:
			// https://www.tumblr.com/share?data-content={url}&data-title={title}&data-caption={text}
			String tumblrUrl = "https://www.tumblr.com/share?data-content=" + url;
			if (title != null && title.length() > 0) {
				tumblrUrl += "&data-title=" + title;
			}
			if (text != null && text.length() > 0) {
				tumblrUrl += "&data-caption=" + text;
			}
			return tumblrUrl;
		case PINTEREST:
			// https://pinterest.com/pin/create/button/?url={url}&description={text}
			String pinterestUrl = "https://pinterest.com/pin/create/button/?url="+ url;
			if (text != null && text.length() > 0) {
				pinterestUrl += "&description=" + text;
			}
			return pinterestUrl;
		case SMS:
			// sms:?body=TEXT
			return "sms:?body="+text;
		// Every network without a case returns null. Sharer.share treats that as the signal to
		// show the app chooser.
		default:
			return null;
		}
	}
}
