/*
 * A compound button that inflates either the layout named by the custom layout attribute or
 * R.layout.bt, then drives the view with id bottom inside it, together with its text and image
 * children. Attributes in a custom XML namespace set the images for the normal, pressed and
 * selected states, the text resources and a preference key. A click on the inner view first calls
 * the stored listener. It then flips a boolean kept in the default SharedPreferences under the
 * key, refreshes the image and text through updateSelect, and passes the click on to the parent
 * view.
 */
package com.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.azapp.itlsdq.R;

public class SkipButton extends RelativeLayout {

	 int m_nTextID = 0;
	 int m_nLayoutID =0;
	 int m_nBackgroudImageID = 0;
	 int m_nOnPressImage = 0;
	private int m_nBtnImageSrcID = 0;
	private int m_btnImageSelect = 0;
	boolean m_bhasFocus = false;

	private boolean m_bIsBtnSelected = false;
	private TextView m_btnTextView = null;
	private ImageView m_btnImageView = null;
	private final String BYDOSMA_NAMESPACE = "http://www.wifiplayer.com.cn/custom";
	private String m_strKey = "";
	
	protected OnClickListener mOnClickListener;
	private int m_nSelTextID = 0;
	boolean m_bIsFoucuseable = true;
	TextView m_textOverImageView=null;
	View m_mainView = null;
	private final Context m_context;

	public SkipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context = context;
		setClickable(true);
		
		m_nBtnImageSrcID = attrs.getAttributeResourceValue(BYDOSMA_NAMESPACE, "src_image", 0);
		// The focuse attribute defaults to 1, so only an explicit 0 turns focus off.
		m_bIsFoucuseable = (0 == attrs.getAttributeIntValue(BYDOSMA_NAMESPACE, "focuse", 1)) ? false
				: true;
		// A missing key leaves m_strKey null, which the preference helpers treat as no key:
		// nothing is stored, and reads return the caller's default.
		m_strKey = attrs.getAttributeValue(BYDOSMA_NAMESPACE, "key");
		m_nLayoutID= attrs.getAttributeResourceValue(BYDOSMA_NAMESPACE, "layout", 0);
		m_btnImageSelect = attrs.getAttributeResourceValue(BYDOSMA_NAMESPACE, "src_select", 0);
		m_nBackgroudImageID = attrs.getAttributeResourceValue(BYDOSMA_NAMESPACE, "backgroud", R.drawable.itembk);
		m_nOnPressImage = attrs.getAttributeResourceValue(BYDOSMA_NAMESPACE, "onpresspic", R.drawable.menu_itembg_pressed);
		m_nTextID = attrs.getAttributeResourceValue(BYDOSMA_NAMESPACE, "btText", 0);
		m_nSelTextID = attrs.getAttributeResourceValue(BYDOSMA_NAMESPACE, "btSelText", 0);
		
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.MyAttr);
		
		a.recycle();
		setView();
	}
	void setTextOverImage(String strText)
	 {
		if(m_textOverImageView==null)
		{
			m_textOverImageView = (TextView) findViewById(R.id.btText);
		}
		if(m_textOverImageView!=null)
		{
			m_textOverImageView.setText(strText);
		}
	 }
	public void setText(String strText)
	{
		TextView tv = (TextView) findViewById(R.id.btText);
	tv.setText(strText);
	}
	/**
	 * Without attributes every id is 0 and the key is empty, so the default layout is used, no
	 * image is set and the selected state is never stored.
	 */
	public SkipButton(Context context) {
		super(context);
		m_context = context;
		setView();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * Stores the listener instead of registering it, because clicks land on the inner view, whose
	 * own handler calls it.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
	   mOnClickListener=l;
	}
	private void setView() {
		// Read before inflating so that the updateSelect call at the end of setView can show the
		// stored state.
		m_bIsBtnSelected = getPreBoolean(m_strKey, false);
		setTag(SkipButton.class);
		LayoutInflater mInflate = LayoutInflater.from(m_context);
		int layout;
		if(m_nLayoutID!=0)
		{
			layout=m_nLayoutID;
		}else
		{
			layout=R.layout.bt;
		}
		mInflate.inflate(layout, this);
		// Any layout used here must contain a view with id bottom that holds btText and btImage.
		m_mainView = findViewById(R.id.bottom);
		m_mainView.setClickable(true);

		m_btnTextView = (TextView) (m_mainView).findViewById(R.id.btText);
		m_btnImageView = (ImageView) (m_mainView).findViewById(R.id.btImage);
		m_btnImageView.setImageResource(m_nBtnImageSrcID);
		m_bIsFoucuseable=false;
		if (m_bIsFoucuseable) {
			m_mainView.setFocusable(false);
			m_mainView.setFocusableInTouchMode(false);
			setFocusable(true);
			setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						m_bhasFocus = true;
					} else {
						m_bhasFocus = false;
					}
				}
			});
		} else {
			setFocusable(false);
		}

		// Returns false so the click listener still fires. Press shows the pressed image, and
		// release or cancel restores it unless focused.
		m_mainView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN)
				{
					
					m_btnImageView.setImageResource(m_nOnPressImage);
				}else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
				{
					if(m_bhasFocus)
					{
					v.setBackgroundResource(R.drawable.menu_itembg_focused);
					}else
					{m_btnImageView.setImageResource(m_nBtnImageSrcID);
						
					}
				}
				return false;
			}
		});
		m_mainView.setOnClickListener(new OnClickListener() {

			
			@Override
			public void onClick(View v) {
			 // The user's listener runs before the toggle, so it sees the state from before this
			 // click.
			 if(mOnClickListener!=null)
			 {
				 mOnClickListener.onClick(v);
			 }
				
				
				// The stored value is read again rather than the field, so a change made elsewhere
				// under the same key is respected. With no key, every click reads false and sets
				// true, so the button stays selected after its first click.
				m_bIsBtnSelected = getPreBoolean(m_strKey, false);
				m_bIsBtnSelected = m_bIsBtnSelected ? false : true;
				setPreBoolean(m_strKey, m_bIsBtnSelected);
				updateSelect();
				// Passing the click to the parent lets a containing view's own click handling run
				// too.
				View pview=(View)v.getParent();
				if(pview!=null)
				{
					pview.performClick();
				}

			}
		});
       if (m_nTextID!=0)
       {
    	   m_btnTextView.setText(m_nTextID);
       }
       else{
       // With no text resource, the image is centred in its parent, for an image-only button.
       ViewGroup.LayoutParams params=m_btnImageView.getLayoutParams();
       if (params instanceof RelativeLayout.LayoutParams)
       {
    	   ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
    	   ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ABOVE,-1);
    	   m_btnImageView.setLayoutParams(params);
       }
       }
		if (m_nBtnImageSrcID != 0) {
			m_btnImageView.setImageResource(m_nBtnImageSrcID);
		}
		m_mainView.setLongClickable(true);
		m_mainView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				return false;
			}
		});
		updateSelect();
	}
	 /**
	  * Routed to the inner view because that view, not this layout, receives the touches.
	  */
	 @Override
	 
	
    public void setOnLongClickListener(android.view.View.OnLongClickListener l) 
     {  
		
		m_mainView.setLongClickable(true);
		m_mainView.setOnLongClickListener(l);
         }
	/**
	 * A state whose image or text id is 0 leaves the current image or text unchanged.
	 */
	void updateSelect() {

		if (m_bIsBtnSelected) {
			if (m_btnImageSelect != 0) {
				m_btnImageView.setImageResource(m_btnImageSelect);
			}
			if (m_nSelTextID != 0) {
				m_btnTextView.setText(m_nSelTextID);
			}

		} else {
			if (m_nBtnImageSrcID != 0) {
				m_btnImageView.setImageResource(m_nBtnImageSrcID);
			}
			if (m_nTextID != 0) {
				m_btnTextView.setText(m_nTextID);
			}

		}

	}

	/**
	 * Re-reads the stored value, for use when the preference was changed by something other than
	 * this button's click.
	 */
	public void sysncState() {
		m_bIsBtnSelected = getPreBoolean(m_strKey, false);
		updateSelect();
	}

	/**
	 * Alpha 100 out of 255 dims the image, and the inner view stops taking clicks and focus.
	 * SetViewEnable restores these, along with full alpha and white text.
	 */
	void SetViewgray() {
		this.m_btnImageView.setAlpha(100);
		m_btnTextView.setTextColor(Color.GRAY);
		m_mainView.setClickable(false);
		m_mainView.setFocusable(false);

	}

	void SetViewEnable() {
		m_mainView.setClickable(true);
		m_mainView.setFocusable(m_bIsFoucuseable);
		m_btnImageView.setAlpha(255);
		m_btnTextView.setTextColor(Color.WHITE);

	}
	
	
		 
	 
		 
		 public boolean getPreBoolean(String strKey, boolean bDefault)
		    {
		    	boolean bRet = bDefault;
		    	
		    	// A null or empty key skips storage and returns the caller's default.
		    	if(null == strKey || strKey.length()<=0)
		    	{
		    		return bDefault;
		    	}
		    	
		    	// load_images and enable_javascript default to true, whatever bDefault says.
		    	if (strKey.equals("load_images"))
		        {
					bRet = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("load_images", true);
		        } 
		        else if (strKey.equals("enable_javascript"))
		        {
		        	bRet = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("enable_javascript", true);
		        }
		        else if (strKey.equals("pluginstate"))
		        {
		        	android.content.SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getContext());
		        	// pluginstate is kept as an ON or OFF string under plugin_state; when nothing
		        	// is stored, bDefault is mapped to ON or OFF.
		        	String pluginState = p.getString("plugin_state", (bDefault ? "ON" : "OFF"));
		        	bRet = pluginState.equals("ON");
		        }
		        else if (strKey.equals("landscape_only"))
		        {
		        	// landscape_only is stored inverted, so a stored false reads as true.
		        	bRet = !PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("landscape_only", false);
		        }
		    	else
		    	{
		    		if(null!=m_context)
		            bRet = PreferenceManager.getDefaultSharedPreferences(m_context).getBoolean(strKey, bDefault);
		    	}
		        
		        return bRet;
		    }
		    
		    /**
		     * For example, a call with landscape_only and true stores false, which getPreBoolean
		     * turns back into true. load_images and enable_javascript take the plain boolean
		     * branch under their own names.
		     */
		    public void setPreBoolean(String strKey, boolean bValue)
		    {
		    	if(null == strKey || strKey.length()<=0 || null==m_context)
			    	{
			    		return;
			    	}
				     // Commit the edits!
				    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(m_context).edit();
				    // stored as getPreBoolean reads it
				    if (strKey.equals("pluginstate"))
				    	editor.putString("plugin_state", bValue ? "ON" : "OFF");
				    else if (strKey.equals("landscape_only"))
				    	editor.putBoolean("landscape_only", !bValue);
				    else
				    	editor.putBoolean(strKey, bValue);
				    editor.commit();
		    }

}
