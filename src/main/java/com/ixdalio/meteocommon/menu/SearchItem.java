/*
 * The search row at the top of the menu. Its text field is prefilled from the activity's current
 * Search. The keyboard's search action and the search button both go through
 * onClickOnSearchButton, which calls the activity's handler only when the field is non-empty. The
 * EditText from the last inflate is kept so getSearchString returns what the user typed.
 */
package com.ixdalio.meteocommon.menu;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.R;

public class SearchItem extends MenuListItem {

    /**
     * Replaced on every getView, so it always refers to the most recently inflated row.
     */
    private EditText searchView;

    public SearchItem(BaseActivity activity) {
        super(activity);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View menuItem = getLayoutInflater().inflate(R.layout.menuitem_search, parent, false);
        searchView = (EditText) menuItem.findViewById(R.id.search);
        SearchInterface.Search search = ((BaseActivity) getActivity()).getSearch();
        // Prefills only non-empty text; otherwise the field keeps the layout's default content.
        if (search != null && search.text != null && !"".equals(search.text)) {
            searchView.setText(search.text);
        }
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions are ignored.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onClickOnSearchButton(v);
                }
                // Returns false so the editor action is not marked as handled here.
                return false;
            }
        });
        menuItem.findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickOnSearchButton(v);
            }
        });
        return menuItem;
    }

    private void onClickOnSearchButton(View v) {
        // getText().toString() gives a String, so the check below comes down to emptiness; text
        // made only of spaces still passes.
        String search = searchView.getText().toString();
        if (search != null && !"".equals(search)) {
            ((BaseActivity) getActivity()).onClickOnSearchButton(v);
        }
    }

    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        //Does nothing
    }

    public String getSearchString() {
        return searchView.getText().toString();
    }

    @Override
    protected int getViewType(int position) {
        // View type 0 is used only by the search row.
        return 0;
    }
}
