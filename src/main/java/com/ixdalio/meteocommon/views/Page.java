/*
 * Defines the callbacks the Pager uses to build, refresh, show, hide, animate and tear down each
 * page view, passing the adapter position and the id derived from it, where -1 marks an ad page.
 * openSection and closeSection do nothing unless overridden, and a page reports section changes
 * through the SectionListener the Pager installs, which the Pager fans out to its attached pages.
 */
package com.ixdalio.meteocommon.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class Page {
	
	public interface SectionListener {
		public void onSectionOpened(int idx);
		public void onSectionClosed(int idx);
	}
	
	public interface OnPageReallySelectedListener {
		public void onPageReallySelected(int previousPosition, int position, int id);
	}
	
	/**
	 * Null until setSectionListener is called; Pager installs it on the content page in
	 * setContentPage.
	 */
	protected SectionListener sectionListener = null;

	public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, int position, int id, boolean first);
	
	public abstract void refresh(View v, int position, int id);
	
	public abstract void startAnimations(View v, int position, int id);

	public abstract void showPage(View v, int position, int id);
	
	public abstract void stopAnimations(View v, int position, int id);
	
	public abstract void hidePage(View v, int position, int id);
	
	public void openSection(View v, int position, int id, int index) {}
	
	public void closeSection(View v, int position, int id, int index) {}
	
	public abstract void onDestroyView(View v, int position, int id);
	
	public abstract void setRefreshDone();
	
	public void setSectionListener(SectionListener sectionListener) {
		this.sectionListener = sectionListener;
	}

}
