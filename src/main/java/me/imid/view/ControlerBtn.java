/*
 * A compound button that inflates its own icon, name and hint views and takes their text, icons
 * and colours from ControlerBtn XML attributes. Default and highlight variants of the icon and
 * both text colours are stored side by side. onTouchEvent switches to the highlight set when a
 * touch starts and back to the defaults on any move, release or cancel. The constructor fills the
 * fields that onTouchEvent later reads, and setText and setHint let code change the labels after
 * inflation.
 */
package me.imid.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drarator.draggridview.R;

/**
 * Custom button
 */

public class ControlerBtn extends LinearLayout {
	/**
	 * The icon pair swapped by onTouchEvent; either one stays null when its attribute is absent,
	 * and setting null clears the icon.
	 */
	private Drawable mSelectDrawable;
	private Drawable mDefDrawable;
	/**
	 * Colour ints swapped by onTouchEvent; an unset one stays 0, which draws the text fully
	 * transparent.
	 */
	private int mSelectTextColor, mDefTextColor;
	private int mSelectHintTextColor, mDefHintTextColor;
	private ImageView mIconIv;
	private TextView mNameTv;

	private TextView mHintTv;

	public ControlerBtn(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The layout is inflated before attributes are read because the loop below writes straight
	 * into the child views found here.
	 */
	public ControlerBtn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.layout_controler_btn, this);

		mIconIv = findViewById(R.id.controler_btn_icon_iv);
		mNameTv = findViewById(R.id.controler_btn_name_tv);
		mHintTv = findViewById(R.id.controler_btn_hint_tv);

		// Passing defStyle as defStyleAttr lets a theme attribute supply ControlerBtn values; the
		// two-argument constructor passes 0, so only XML attributes and the view's style apply.
		TypedArray a = context.getTheme()
				.obtainStyledAttributes(attrs, R.styleable.ControlerBtn,
						defStyle, 0);

		// Indices into the ControlerBtn styleable
		int n = a.getIndexCount();
		for (int i = 0; i < n; i++) {
			int attr = a.getIndex(i);
			// getIndex gives the position within the styleable, which is what the
			// R.styleable.ControlerBtn_* indices name. Only attributes present are visited; unset
			// fields stay null or 0.
			switch (attr) {
				case R.styleable.ControlerBtn_cb_0_icon: // default icon
					mDefDrawable = a.getDrawable(attr);
					mIconIv.setImageDrawable(mDefDrawable);
					break;
				case R.styleable.ControlerBtn_cb_1_hint_color: // default hint text color
					mDefHintTextColor = a.getColor(attr, ContextCompat.getColor(context, R.color.color_hint));
					mHintTv.setTextColor(mDefHintTextColor);
					break;
				case R.styleable.ControlerBtn_cb_2_text_color: // default text color
					mDefTextColor = a.getColor(attr, ContextCompat.getColor(context, R.color.color_tv));
					mNameTv.setTextColor(mDefTextColor);
					break;
				case R.styleable.ControlerBtn_cb_3_hint: // hint
					mHintTv.setText(a.getString(attr));
					break;
				case R.styleable.ControlerBtn_cb_4_text: // text
					mNameTv.setText(a.getString(attr));
					break;
				case R.styleable.ControlerBtn_cb_5_select_icon: // highlight icon
					mSelectDrawable = a.getDrawable(attr);
					break;
				case R.styleable.ControlerBtn_cb_6_select_hint_color: // highlight hint text color
					mSelectHintTextColor = a.getColor(attr, Color.WHITE);
					break;
				case R.styleable.ControlerBtn_cb_7_select_text_color: // highlight text color
					mSelectTextColor = a.getColor(attr, Color.WHITE);
					break;
				default:
					break;
			}
		}
		// Recycling returns the array to the framework pool, so no attribute may be read after
		// this line.
		a.recycle();
	}
	public void setText(String text) {
		mNameTv.setText(text);
	}

	/**
	 * Unlike setText, this also controls visibility: a null or empty hint hides the view with
	 * GONE, so it takes no layout space, and any other text shows it.
	 */
	public void setHint(String hint) {
		mHintTv.setText(hint);
		if (!TextUtils.isEmpty(hint)) {
			mHintTv.setVisibility(View.VISIBLE);
		} else {
			mHintTv.setVisibility(View.GONE);
		}
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		super.setOnClickListener(l);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// DOWN applies the highlight set, while CANCEL, MOVE and UP all restore the defaults, so
		// the highlight lasts only until the first move event after the press.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mIconIv.setImageDrawable(mSelectDrawable);
				mNameTv.setTextColor(mSelectTextColor);
				mHintTv.setTextColor(mSelectHintTextColor);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				mIconIv.setImageDrawable(mDefDrawable);
				mNameTv.setTextColor(mDefTextColor);
				mHintTv.setTextColor(mDefHintTextColor);
				break;
			default:
				break;
		}
		// The superclass result is returned so that pressed state, click detection and the
		// listener set through setOnClickListener keep working.
		return super.onTouchEvent(event);
	}
}
