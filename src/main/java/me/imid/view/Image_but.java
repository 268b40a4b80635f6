/*
 * A clickable image-and-label button whose picture and text colour change while it is pressed. Its
 * default image, checked image and text come from Image_but XML attributes, and set_content can
 * replace them from resource ids. onTouchEvent shows the checked look only while running is false.
 * set_running_view holds the checked or default look and sets running to match, so a button in the
 * running state ignores touch-driven changes until it is cleared.
 */
package me.imid.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drarator.draggridview.R;

public class Image_but extends LinearLayout {
	private ImageView imageView;
	private TextView textView;
	private String Text = "\u5f00";
	/**
	 * While true, onTouchEvent leaves the image and text colour alone; only set_running_view and
	 * the four-argument set_content change it.
	 */
	private boolean running = false;

	private Drawable mDefaultDrawable;
	private Drawable mCheckDrawable;

	public Image_but(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context,attrs);
	}

	public Image_but(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context,attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// Image_but styleable: 0 = default image, 1 = checked image, 2 = text
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.Image_but);
		// The attributes are read before inflation, but the array is still used after inflating
		// and is recycled only once the text is set.
		Text = a.getString(R.styleable.Image_but_ib_2_text);
		mDefaultDrawable = a.getDrawable(R.styleable.Image_but_ib_0_image);
		mCheckDrawable = a.getDrawable(R.styleable.Image_but_ib_1_image_check);

		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.button_contal, this);

		imageView = findViewById(R.id.imageView1);
		imageView.setImageDrawable(mDefaultDrawable);

		textView = findViewById(R.id.textView1);
		textView.setText(a.getString(R.styleable.Image_but_ib_2_text));
		a.recycle();

		// Being clickable makes super.onTouchEvent consume ACTION_DOWN, so the later move and up
		// events of the gesture still reach onTouchEvent.
		setClickable(true);
		setFocusable(true);
	}

	public void setImageResource(int id) {
		imageView.setImageResource(id);
	}

	public void setTextViewText(String str) {
		textView.setText(str);
	}

	/**
	 * Stores both drawables for later touch swaps, but shows the default image by resource id and
	 * leaves running unchanged.
	 */
	public void set_content(String text, int image,
							int image_check) {
		Text = text;
		mDefaultDrawable = ContextCompat.getDrawable(getContext(), image);
		mCheckDrawable = ContextCompat.getDrawable(getContext(), image_check);

		textView.setText(Text);
		imageView.setImageResource(image);
		textView.setTextColor(ContextCompat.getColor(getContext(), R.color.drarator_groud));
	}

	/**
	 * Same as the three-argument form, but it also sets running, so passing true freezes the
	 * current look against touches.
	 */
	public void set_content(String text, int image,
							int image_check, boolean running) {
		Text = text;
		mDefaultDrawable = ContextCompat.getDrawable(getContext(), image);
		mCheckDrawable = ContextCompat.getDrawable(getContext(), image_check);
		this.running = running;

		textView.setText(Text);
		imageView.setImageResource(image);
		textView.setTextColor(Color.WHITE);
	}

	/**
	 * Hides the image entirely. The stored drawables are kept, so touch handling still swaps
	 * images on the hidden view.
	 */
	public void set_content(String text) {
		Text = text;
		textView.setText(text);
		imageView.setVisibility(View.GONE);
		textView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_tv));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (running == false) {

			// isPressed is read before super.onTouchEvent updates the pressed state. A first DOWN
			// therefore still shows the default look, and the checked look appears from the next
			// event, for example a MOVE. UP always restores the default.
			if (isPressed() && event.getAction() != MotionEvent.ACTION_UP) {

				imageView.setImageDrawable(mCheckDrawable);
				textView.setTextColor(Color.WHITE);
			} else {

				imageView.setImageDrawable(mDefaultDrawable);
				textView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_tv));

			}
			invalidate();
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Sets the pressed state and the matching look directly. Storing pressed as running means that
	 * true locks the checked look until this is called with false.
	 */
	public void set_running_view(boolean pressed) {
		this.setPressed(pressed);
		if (pressed) {
			imageView.setImageDrawable(mCheckDrawable);

			textView.setTextColor(Color.WHITE);
		} else {

			imageView.setImageDrawable(mDefaultDrawable);
			textView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_tv));

		}

		running = pressed;
	}
}
