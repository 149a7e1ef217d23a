/*
 * Shows a popup window whose content is the inflated menu dialog layout, with a list fed by an
 * inner adapter that always reports two rows. The constructor stores the activity, the province
 * and the city; the adapter uses the activity's inflater to build each row.
 */
package com.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.azapp.itlsdq.R;

public class NetBookMenuWindow extends PopupWindow {
	 public View m_popuView;
	ListView mListView;
	MenuAdapter menuAdapter;
	Activity mActivity=null;
String mProvince="";
String mCity="";
String mTitle="";
public NetBookMenuWindow (Activity context,String Provice,String city)
	{
		super(context);
		mProvince=Provice;
		mCity=city;
		mActivity=context;
		m_popuView=context.getLayoutInflater().inflate(R.layout.pop_context_menu_dialog, null);
		setBackgroundDrawable(null);
		setContentView(m_popuView);
		mListView=(ListView)m_popuView.findViewById(R.id.menu_dialog_list);
		menuAdapter=new MenuAdapter();
		mListView.setAdapter(menuAdapter);
		
	}
class MenuAdapter extends BaseAdapter
{

	

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		// A new row view is inflated on every call, and convertView is not reused. The container
		// around the second image is hidden in every row.
		View filev = mActivity.getLayoutInflater().inflate(R.layout.listitem, null);
			TextView text = (TextView) filev.findViewById(R.id.TextView01);

			 TextView info = (TextView) filev.findViewById(R.id.verinfo);

				ImageView img = (ImageView) filev.findViewById(R.id.ImageView01);
			ImageView imgbookmask = (ImageView) filev.findViewById(R.id.ImageView02);	
			((View)imgbookmask.getParent()).setVisibility(View.GONE);
          text.setText("菜单"+pos);
			// Odd positions (here only 1) get a translucent grey background, which shades every
			// other row.
			if((pos&1)!=0)

			{
				filev.setBackgroundColor(0x20808080);
			}
		
return filev;
}

	
	}
}
