/*
 * Plain mutable holder with no checks: every field stays null until its setter runs, and each
 * getter returns exactly what was set, empty strings included.
 */
package com.ixdalio.android.moreapps;

/**
 * One more-apps page: texts, the store package or web url, and the logo and visual image urls.
 */
public class MoreappsItem {

	private String title;
	private String text;
	private String buttonTitle;
	/**
	 * Holds either kind of target the class comment names; nothing here tells them apart.
	 */
	private String url;
	private String logo;
	private String visual;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getButtonTitle() {
		return buttonTitle;
	}

	public void setButtonTitle(String buttonTitle) {
		this.buttonTitle = buttonTitle;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getVisual() {
		return visual;
	}

	public void setVisual(String visual) {
		this.visual = visual;
	}

}
