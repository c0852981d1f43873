/*
 * Builds the slide-out menu panel: a header showing how many minutes have passed since the stored
 * login time, and a list whose labels come from one string array. Tapping the third entry starts
 * the tab activity with the inject action. Any other entry opens the URL at the same index in a
 * second string array. Every tap then closes the slide-out through the hosting MenuActivity.
 */
package com.galvonex.tl334.chtwifi.leftbar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvonex.tl334.chtwifi.Constants;
import com.galvonex.tl334.chtwifi.R;
import com.galvonex.tl334.chtwifi.utility.PlatformUtility;
import com.galvonex.tl334.chtwifi.utility.SettingUtility;

public class MenuFragment extends Fragment
{
    private MenuActivity mActivity;
    private ListView mListView;
    private TextView mTitleSummary;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The cast requires the host activity to be a MenuActivity, or a ClassCastException is
        // thrown here. The click handler later relies on it for getSlideoutHelper().
        mActivity = (MenuActivity) getActivity();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fblike_slideout_fragment, container, false);
        
        mTitleSummary = (TextView) v.findViewById(R.id.title_summary);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // A default of 0 means no login has been recorded, which selects the "no login time" text
        // below.
        long loginTime = prefs.getLong(getText(R.string.wispr_pref_logintime).toString(), 0);
        long useTime = 0;
        int useMins = 0;
        if (loginTime > 0)
        {
            useTime = System.currentTimeMillis() - loginTime;
            // Integer truncation drops partial minutes; for example, 150000 ms is 2.5 minutes and
            // shows as 2.
            useMins = (int) (useTime / 1000.0 / 60.0);
        }
        // The test is on useTime, not loginTime, so a stored time later than the current clock
        // also falls back to the no-login text.
        mTitleSummary.setText(useTime>0 ? "已使用"+useMins+"分鐘" : getString(R.string.infor_connect_no_login_time));
        
        mListView = (ListView) v.findViewById(R.id.list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Position 2 is the third list entry; it is the only one that does not open a
                // browser.
                if(position == 2){
                	SettingUtility.setShowcaseViewId(getActivity(), 1);
                	
                	Intent intent =new Intent(Constants.ACTION_MIM_INJECT);
                	intent.setClassName(getActivity().getPackageName(), getActivity().getPackageName()+".TabMainActivity");
                	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                	intent.putExtra("CALLER_TYPE", 3);
                	startActivity(intent);
                }else{
		            String[] urls = getResources().getStringArray(R.array.entryvalues_leftbar);
		            // The URLs are indexed by the click position, so this array must stay aligned
		            // with entries_leftbar.
		            PlatformUtility.openBrowser(getActivity(), urls[position]);
                }
                
                mActivity.getSlideoutHelper().close();
            }
        });
        
        String[] entry = getResources().getStringArray(R.array.entries_leftbar);
        ListAdapter adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, entry);
        mListView.setAdapter(adapter);
        
        return v;
    }
}
