/*
 * Draws the settings button as three white dots stacked vertically and centred in this layout.
 * Every constructor reads a base height in dp and passes it to layoutDots. layoutDots converts
 * that height to pixels with the screen density and sizes each dot from it. The code-only
 * constructor uses 40 dp. The XML constructors take the number from the android:layout_height
 * attribute.
 */
package com.callatix.flakiactionbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class SettingsiIkona extends RelativeLayout {

private ImageView imageView2;
private ImageView imageView3;
private GradientDrawable dotDrawable;
private ImageView imageView4;
private float density;
private Context context;

	public SettingsiIkona(Context context){
		super(context);
		density = context.getResources().getDisplayMetrics().density;
		this.context = context;
		// Without attributes a 40 dp height is assumed.
		layoutDots(40);
	}
	
	public SettingsiIkona(Context context, AttributeSet attrs){
		super(context, attrs);
		// Unit suffixes are stripped so layout_height must be a plain number with a dp, sp, dip or
		// px suffix; a px value is still treated as dp.
		String broj = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_height").replace("dp", "").replace("sp", "").replace("dip", "").replace("px", "");
		float velicina = Float.parseFloat(broj);
		density = context.getResources().getDisplayMetrics().density;
		this.context = context;
		layoutDots((int)velicina);
	}
	
	public SettingsiIkona(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		String broj = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_height").replace("dp", "").replace("sp", "").replace("dip", "").replace("px", "");
		float velicina = Float.parseFloat(broj);
		density = context.getResources().getDisplayMetrics().density;
		this.context = context;
		layoutDots((int)velicina);
	}
	
	/** Draws three white dots stacked vertically */
	private void layoutDots(int height) {
		// Example at density 2 with 40: height 80 px, dot size 80/4.5 = 17 px after truncation,
		// column width 40 px.
		height = (int) (height*density);
		dotDrawable = new GradientDrawable();  
		dotDrawable.setColor(Color.WHITE);
		dotDrawable.setShape(GradientDrawable.OVAL);
		int dimensions = (int) (height/4.5);
		
		LinearLayout linearLayout1 = new LinearLayout(context);
		linearLayout1.setOrientation(LinearLayout.VERTICAL);
		
		// add it to the layout
		addView(linearLayout1);
		// move to center of this viewgroup
		LayoutParams centerParams = (LayoutParams) linearLayout1.getLayoutParams();
	    // The parameters only exist once the column has been added, which is why addView comes
	    // first.
	    centerParams.addRule(RelativeLayout.CENTER_IN_PARENT); 
	    linearLayout1.getLayoutParams().width = (int)(20*density);
	    
		imageView2 = new ImageView(context);
		// All three dots share one GradientDrawable.
		imageView2.setImageDrawable(dotDrawable);
		imageView3 = new ImageView(context);
		imageView3.setImageDrawable(dotDrawable);
		imageView4 = new ImageView(context);
		imageView4.setImageDrawable(dotDrawable);
		
		// The dots are added before their parameters are read, since the LinearLayout.LayoutParams
		// casts need a LinearLayout parent.
		linearLayout1.addView(imageView2);
		linearLayout1.addView(imageView3);
		linearLayout1.addView(imageView4);
		
		
		LinearLayout.LayoutParams glp2 = (LinearLayout.LayoutParams)imageView2.getLayoutParams();
		glp2.height = dimensions;
		glp2.width = dimensions;
		imageView2.setLayoutParams(glp2);
		
		LinearLayout.LayoutParams glp3 = (LinearLayout.LayoutParams)imageView3.getLayoutParams();
		glp3.height = dimensions;
		glp3.width = dimensions;
		imageView3.setLayoutParams(glp3);
		
		LinearLayout.LayoutParams glp4 = (LinearLayout.LayoutParams)imageView4.getLayoutParams();
		glp4.height = dimensions;
		glp4.width = dimensions;
		imageView4.setLayoutParams(glp4);
	
		// With 17 px dots the padding is 17/7+1 = 3 px on each side, shrinking the drawn dot
		// inside its square.
		int padding = dimensions/7+1;
		imageView2.setPadding(padding, padding, padding, padding); // left top right bottom
		imageView3.setPadding(padding, padding, padding, padding);
		imageView4.setPadding(padding, padding, padding, padding);
	}
}
