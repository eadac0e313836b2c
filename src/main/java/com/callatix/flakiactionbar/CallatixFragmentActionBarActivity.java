package com.callatix.flakiactionbar;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.callatix.util.AppUtils;

import java.util.ArrayList;

/**
 * Base Activity with a custom action bar, a pop-up
 * menu, an Ad container and animated fragment transitions.
 * <br>
 * Extend this Activity and implement {@link #setupContent()}
 * and the {@link ActionBarCallback} methods.
 */

public abstract class CallatixFragmentActionBarActivity extends FragmentActivity implements View.OnTouchListener, ActionBarCallback {

	/** A container for ItemViews */
	private LinearLayout linearniZaMenu;
	/**
	 * Created in onCreate before setContentView, because the setContentView override calls
	 * updateSettingsButton, which reads its size.
	 */
	private ArrayList<MenuEntry> menuItems;
	ScrollView linearniZaMenuWrap;
	/**
	 * Guards showLoadingImage: while true, a further call does nothing.
	 */
	boolean loading;
	/** ImageView that occupies the Ad layout while loading */
	ImageView loadingImage;
	/** ImageView showing the app icon */
	private ImageView ikonaAplikacije;
	/** Container for Ad Views */
	private ViewGroup layoutZaReklamu;
	/** System screen density, kept here, no need to 
	* read it every time we need it */
	private float density;
	/** The settings button */
	SettingsiIkona settingsButton;
	/**
	 * False until populateMenu has run once, so the menu is built on first use.
	 */
	private boolean menuBuilt = false;
	/**
	 * True while the open or close animation runs; a second toggle or close cannot start until the
	 * close listener clears it.
	 */
	boolean animating;
	/** Menu animation duration in milliseconds */
	private int animDuration = 200;
	/** A Dimmer under the menu to block interaction/clicks with */
	ImageView dimerSettings;
	/**
	 * Sized to the menu by populateMenu and shown while the menu closes; MenuClickListener ignores
	 * clicks on it.
	 */
	View vPrekrivac;
	/**
	 * Shown over the fragment area during a switch so taps cannot reach the fragments.
	 */
	View prekrivacFrameMove;
	/**
	 * Set on every change to menuItems so the next toggleMenu rebuilds the item views.
	 */
	private boolean menuDirty = false;
	/**
	 * While true, the menu key does not open or close the menu.
	 */
	private boolean childViewShown;
	private TextView textImeAplikacije;
	/** Whether we use external authorization. Set it in
	 * setupContent() for it to take effect! */
	public boolean checkAuth = false;
	/**
	 * Set in onCreate from the stored device id check when checkAuth is true, or by
	 * markAuthorized.
	 */
	private boolean authorized;
	/** Whether a fragment transition is in progress */
	boolean transitioning = false;
	/** The key passed to the authorization check.
	 * Set it in setupContent() for it to take effect!
	 */
	public String authKey;
	/**
	 * When true, back on an empty back stack needs a second press to exit.
	 */
	private boolean backExitEnabled = false;
	/**
	 * Written from the BackExitTask thread and read on the UI thread (volatile, so each sees the
	 * other's write); true during the short window in which another back press exits.
	 */
	volatile boolean exitPending = false;
	/**
	 * Read only when scheduling, not when the posted runnable fires.
	 */
	boolean loadingEnabled = true;
	/**
	 * Set when a tapped item starts closing the menu; blocks further item taps and goBack until
	 * the close animation ends.
	 */
	boolean itemTapped = false;
	/**
	 * Counts showAuthorization calls that did not launch; from 0, calls one to four raise it to 4,
	 * so the fifth call is the first that can launch.
	 */
	private int backPressCount = 0;
	
	/**
	 * One listener for the settings button, dimmer, menu items and both overlays; it tells them
	 * apart by view identity.
	 */
	private View.OnClickListener clickListener = new MenuClickListener(this);
	
	/**
	 * The overlay is shown even if an animation already runs. When the shrink ends, menuId reaches
	 * onMenuItemSelected unless it is 101.
	 */
	final void closeMenu(final int menuId){
		// Show prekrivac to block user clicks while the menu closes
		vPrekrivac.setVisibility(View.VISIBLE);
		if(!animating){
			animating = true;
			// shrink the menu towards its top right corner
	    	ScaleAnimation anim = new ScaleAnimation(
	    	           1f, 0f, // Start X, end X scale
	    	           1f, 0f, // Start Y, end Y scale
	    	           Animation.RELATIVE_TO_SELF, 1, // pivot point X type and value - which corner to expand / shrink from
	    	           Animation.RELATIVE_TO_SELF, 0 // pivot point Y type and value
	    	);
	    	anim.setDuration(animDuration);
	    	anim.setAnimationListener(new CloseMenuAnimationListener(this, menuId));
	    	
	    	linearniZaMenuWrap.startAnimation(anim);
		}
	}
	
	/**
	 * Rebuilds one view per entry in list order; each view's tag holds the entry id that closeMenu
	 * later reports.
	 */
	private void populateMenu() {
		
	    ViewGroup root = (ViewGroup)linearniZaMenuWrap.getParent();
	    linearniZaMenu.removeAllViews();
	    // Order matters: dimmer first, then menu, so the menu ends up above the dimmer.
	    root.bringChildToFront(dimerSettings);
	    root.bringChildToFront(linearniZaMenuWrap);
	    for (int i = 0; i < menuItems.size(); i++){
	        MenuItemView itemView = new MenuItemView(this);
	        itemView.setTag(menuItems.get(i).getId());
	        // itemviews noticing clicks
	        itemView.setOnClickListener(clickListener);
	        // setting item text
	        TextView textMenija = (TextView) itemView.findViewById(ViewIds.textMenija);
	        textMenija.setText(menuItems.get(i).getLabel());
	        
	        linearniZaMenu.addView(itemView);
	        linearniZaMenu.setGravity(Gravity.CENTER_HORIZONTAL);
	        // Hidden entries are still added, with GONE, so child index matches list index.
	        if(menuItems.get(i).isVisible()){
	        	itemView.setVisibility(View.VISIBLE);
	        }else{
	        	itemView.setVisibility(View.GONE);
	        }
	    }
	   
	    // Unspecified measure gives the natural size; GONE items take no space, so the widest
	    // visible item sets the width.
	    linearniZaMenu.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
	    int widthZaMenu = linearniZaMenu.getMeasuredWidth();
		// Set itemviews manually to the same width
	    for (int i = 0; i < linearniZaMenu.getChildCount(); i++){
			((MenuItemView) linearniZaMenu.getChildAt(i)).setItemWidth(widthZaMenu);
	    }
	    // we also resize the prekrivac (underlying) view
	    vPrekrivac.getLayoutParams().width = widthZaMenu;
	    vPrekrivac.getLayoutParams().height = linearniZaMenu.getMeasuredHeight();
		// Only the wrapper width is fixed; its height is left to the layout.
		linearniZaMenuWrap.getLayoutParams().width = widthZaMenu;
	}
	
	/**
	 * Removes the menu item with the given id,
	 * if there is one.
	 * @param id
	 */
	public final void removeMenuItem(int id){
		// size() means not found. The loop keeps the last match, so with duplicate ids only the
		// last entry goes. menuDirty is set even if nothing was removed.
		int index = menuItems.size();
		for(int i = 0; i< menuItems.size(); i++)
			if(menuItems.get(i).getId() == id)
				index = i;
		
		if(index != menuItems.size())// we found the id we're looking for
			menuItems.remove(index);
	    menuDirty = true;
	    updateSettingsButton();
	}

	/**
	 * Appends without checking for a duplicate id; the menu is rebuilt on the next open.
	 */
	public final void addMenuItem(int id, String label){
		menuItems.add(new MenuEntry(id, label));
	    menuDirty = true;
	    updateSettingsButton();
	}

	/**
	 * setBackground exists only from API 16, hence the deprecated setter below it. A null
	 * statusBarColor colors top and bottom gray.
	 */
	public final void setThemeBackground(Drawable bground, Integer statusBarColor){
		View layoutMaster = findViewById(ViewIds.rootMaster);
		if(AppUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN))
			layoutMaster.setBackground(bground);
		else
			layoutMaster.setBackgroundDrawable(bground);
		
		// Color the top and bottom views
		if(statusBarColor != null){
			View top = findViewById(ViewIds.top);
			top.setBackgroundColor(statusBarColor);
			View bottom = findViewById(ViewIds.bottom);
			bottom.setBackgroundColor(statusBarColor);
		}else{
			View top = findViewById(ViewIds.top);
			top.setBackgroundColor(Color.GRAY);
			View bottom = findViewById(ViewIds.bottom);
			bottom.setBackgroundColor(Color.GRAY);
		}
	}
	
	/**
	 * Only one switch runs at a time; a call while transitioning only shows the overlay. The
	 * transaction goes on the back stack so goBack reverses it.
	 */
	public final void switchFragments(Fragment fragToShow, Fragment fragToHide) {
		// Make prekrivac FrameLayout visible so it blocks tap input    	
		prekrivacFrameMove.setVisibility(View.VISIBLE);

		if(!transitioning){
			transitioning = true;
			
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// Set up the transition animations
			ft.setCustomAnimations(AnimationIds.enter_from_right, AnimationIds.exit_to_left, AnimationIds.enter_from_left, AnimationIds.exit_to_right);
			
			if(!fragToShow.isAdded()){
				ft.add(ViewIds.frameMaster, fragToShow, "new");
			}
			
			ft.show(fragToShow);
			ft.hide(fragToHide);
			
			// Add transaction to back stack so we can hit "back" to return
			ft.addToBackStack("before");
			ft.commit();
		
			// Posted on a view, so it runs on the UI thread after config_mediumAnimTime
			// milliseconds.
			dimerSettings.postDelayed(new FragmentTransitionRunnable(this), this.getResources().getInteger(android.R.integer.config_mediumAnimTime));
	
			new Thread(new FragmentTransitionTask(this)).start();

	}
	}


	/** 
	 * Shows the specified View in the
	 * child container and aligns the
	 * settings button with it.
	 * */
	public final void showChildView(View childView){
		// childView must be added before its layout params are cast, since only then are they
		// RelativeLayout params.
		RelativeLayout childContainer = (RelativeLayout) findViewById(ViewIds.childMaster);
		
	    childContainer.addView(childView);

	    childView.setId(3221); // fixed id so the settings button can align to it
	    RelativeLayout.LayoutParams childParams = (RelativeLayout.LayoutParams) childView.getLayoutParams();
	    childParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    childView.setLayoutParams(childParams);
	    RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) settingsButton.getLayoutParams();
	    buttonParams.addRule(RelativeLayout.ALIGN_LEFT, childView.getId()); // align with the child view
	    settingsButton.setLayoutParams(buttonParams);
	    
	    childViewShown = true;
	}

	/**
	 * Returns true only when the authorization fragment was launched. backPressCount is never
	 * reset, so after the fifth call every unauthorized call launches it. With fragToHide null,
	 * nothing is hidden and transitioning is left unchanged.
	 */
	public final boolean showAuthorization(String filePath, String app, Fragment fragToHide) {
		boolean launched;
		if(!authorized && backPressCount > 3){ // only shown after more than three calls
			AutorizacijaFragment au = new AutorizacijaFragment();
			Bundle b = new Bundle();
			b.putString("filePath", filePath);
			b.putString("app", app);
			au.setArguments(b);
			if(fragToHide!= null){
				switchFragments(au, fragToHide);	
			}else{
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = null;
				ft = fm.beginTransaction();
				// Set up the transition animations
				ft.setCustomAnimations(AnimationIds.enter_from_right, AnimationIds.exit_to_left, AnimationIds.enter_from_left, AnimationIds.exit_to_right);
				
				// au was just created, so it is always added here.
				if(!au.isAdded()){
					ft.add(ViewIds.frameMaster, au, "new");
				}
				
				ft.show(au);
				
				// Add transaction to back stack so we can hit "back" to return
				ft.addToBackStack("before");
				ft.commit();
			}
		    
		    hideSettingsButton();
		    
		    launched = true;
		}else{
			backPressCount++;
		    launched = false;
		}
		
		return launched;
	}
	
	public final void setAppNameColor(int color) {
		textImeAplikacije.setTextColor(color);
	}

	// removes the child view and releases the
	// settings button's alignment to it
	public final void hideChildView(View childView){
		try{
			// Cleared before the lookup so it is false even if the removal throws.
			childViewShown = false;
			RelativeLayout parent = (RelativeLayout) findViewById(ViewIds.childMaster);
			parent.removeView(childView);
		}catch(Exception ex){};
	    
	    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) settingsButton.getLayoutParams();
	    // Anchor 0 removes the ALIGN_LEFT rule set by showChildView.
	    layoutParams.addRule(RelativeLayout.ALIGN_LEFT, 0);
	    settingsButton.setLayoutParams(layoutParams);
	}

	public final void addAdView(View callatixAd) {
		layoutZaReklamu.addView(callatixAd);
	}

	/**
	 * Replaces the menu item with id 1 by a new
	 * one with the given label, on the same position
	 * as the previous one (appended if there is none).
	 * 
	 * @param label
	 */
	public final void insertMenuItem(String label){
		// With no entry of id 1, index stays size() and add() appends. With several, only the last
		// is replaced.
		int index = menuItems.size();
		for(int i = 0; i< menuItems.size(); i++)
			if(menuItems.get(i).getId() == 1)
				index = i;
		
		if(index != menuItems.size())// we found the id we're looking for
			menuItems.remove(index);
		menuItems.add(index, new MenuEntry(1, label));
	    menuDirty = true;
	    updateSettingsButton();
	}

	public abstract void setupContent();

	/** Whether the user is authorized or not.
	 */
	public final boolean isAuthorized() {
		return authorized;
	}
	
	/**
	* Goes back one fragment in the stack,
	* effectively reversing setting up a
	* new one
	*/
	public final void goBack() {
		// Ignored while a transition or a tapped item's close is pending, so repeated back presses
		// pop one entry per transition.
		if(!transitioning && !itemTapped){
			FragmentManager fm = getSupportFragmentManager();
			int backStackCount = fm.getBackStackEntryCount();
			if(backStackCount != 0){
				transitioning = true;
				
				// Posted on a view, so it runs on the UI thread after the medium animation time.
				dimerSettings.postDelayed(new BackStackPopRunnable(this), this.getResources().getInteger(android.R.integer.config_mediumAnimTime));
				
				try{
					// popBackStack only schedules the pop; it happens later on the UI thread.
					fm.popBackStack();
				}catch(Exception ex){};
			}
		}

	}

	/**
	 * INVISIBLE, not GONE, keeps the button's space so views aligned to it do not move.
	 */
	public final void updateSettingsButton() {
		// lets make it so settings button
		// is hidden whenever no items are on menu
		if(menuItems.size()<= 0){
			settingsButton.setVisibility(View.INVISIBLE);
		}else{
			settingsButton.setVisibility(View.VISIBLE);
		}
		
	}

	public final void hideSettingsButton() {
		settingsButton.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Only opens; closing is done by closeMenu. If it cannot open (animating or no items), it
	 * still builds the menu once if never built.
	 */
	public final void toggleMenu() {
		dimerSettings.setOnClickListener(clickListener);
		// Hides the overlay that closeMenu left visible.
		vPrekrivac.setVisibility(View.INVISIBLE);

		if(!animating && menuItems.size()>0){
			animating = true;
	        if(!menuBuilt){
	        	populateMenu();	
	        	menuBuilt = true;
	        }
            // Covers item changes made after the first build.
            if (menuDirty){
            	populateMenu();	
            	menuDirty = false;
            }
	            
			if(menuItems.size()>0){
				
				dimerSettings.setVisibility(View.VISIBLE);
				// clicking the dimmer closes the menu
				dimerSettings.setOnClickListener(clickListener);
				
				linearniZaMenuWrap.setVisibility(View.VISIBLE);// Show that before we run anims
		        // grow the menu from its top right corner
		    	ScaleAnimation anim = new ScaleAnimation(
		    	           0f, 1f, // Start X, end X scale
		    	           0f, 1f, // Start Y, end Y scale
		    	           Animation.RELATIVE_TO_SELF, 1, // pivot point X type and value - which corner to expand / shrink from
		    	           Animation.RELATIVE_TO_SELF, 0 // pivot point Y type and value
		    	);
		    	anim.setDuration(animDuration);
		        anim.setAnimationListener(new MenuOpenAnimationListener(this));
		    	linearniZaMenuWrap.startAnimation(anim);
			}
		}else if(!menuBuilt){
	        populateMenu();	        
	        menuBuilt = true;
		}
	}
	
	public void clearAdContainer() {
		layoutZaReklamu.removeAllViews();
	}

	public final void enableBackExit(){
		backExitEnabled = true;
	}
	
	/**
	 * The image is created once and reused. Each call clears the Ad container, adds it again and
	 * slides it in over 700 ms. The main-looper Handler is passed to LoadingTask.
	 */
	public final void showLoadingImage(){
		if(!loading){
			loading = true;
			Handler handler = new Handler(Looper.getMainLooper());
			clearAdContainer();
			
	        if(loadingImage == null){
	            // An ImageView to act as a background / bg image
	            loadingImage = new ImageView(this);
	            // dp
	            if(!(density>0)){
	            	density = this.getResources().getDisplayMetrics().density;
	            }
	            
	            GradientDrawable drawable = new GradientDrawable();  
	            // We look for sdk 16 for gradientdrawable.setcolors used here 
	            if(AppUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)){  
	                drawable.setColors(new int[]{Color.BLACK, Color.BLACK, Color.BLACK, Color.parseColor("#333333"), Color.parseColor("#555555")});
	                loadingImage.setBackground(drawable);
	            }
	            else{
	                // plain color for lower versions
	                drawable.setColor(Color.BLACK);
	                loadingImage.setBackgroundDrawable(drawable);
	            }

	            loadingImage.setImageDrawable(getResources().getDrawable(DrawableIds.powered));
	            
	            loadingImage.setOnClickListener(new LoadingImageClickListener(this));
	        }
	        this.addAdView(loadingImage);
			// 60 dp in pixels, e.g. density 2.0 gives 120 px. Set after addView, since layout
			// params exist only once it is added.
			loadingImage.getLayoutParams().height = (int) (60*density);
	        // Y goes from one own height below (1) to 0, sliding in from the bottom.
	        TranslateAnimation animation = new TranslateAnimation(
	                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
	                0.0f, Animation.RELATIVE_TO_SELF, 1f,
	                Animation.RELATIVE_TO_SELF, 0.0f);
	          animation.setDuration(700);
	          animation.setInterpolator(new LinearInterpolator());
	          loadingImage.startAnimation(animation);
	        	
			new Thread(new LoadingTask(this, handler)).start();
		}
	}

	/** Slides the loading image out and clears
	 * the Ad container when done */
	void hideLoadingImage(){
		try{
	        // Y goes from 0 to one own height (1), sliding out downwards.
	        TranslateAnimation animation = new TranslateAnimation(
	                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
	                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
	                Animation.RELATIVE_TO_SELF, 1f);
	        animation.setDuration(700);
	        animation.setInterpolator(new LinearInterpolator());
	        animation.setAnimationListener(new AdClearAnimationListener(this));
	        loadingImage.startAnimation(animation);
		}catch(Exception ex){
			try{
				clearAdContainer();
			}catch(Exception ex2){};
		}
	}

	/** Shows the loading image again after 45 seconds,
	 * if still enabled */
	void scheduleLoadingImage(){
		Handler handler = new Handler(Looper.getMainLooper());
		if(loadingEnabled){
			handler.postDelayed(new LoadingRunnable(this), 45000);
		}
	}
	
	/**
	 * Removes the Ad views but leaves the container visible, unlike the onActivityResult path.
	 */
	public final void markAuthorized(){
		authorized = true;
		
		try{
			layoutZaReklamu.removeAllViews();
		}catch(Exception ex){};
	}
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Check which request we're responding to
		super.onActivityResult(requestCode, resultCode, data);
	    // A null data throws in getBooleanExtra; the catch absorbs it and the container stays.
	    if (resultCode == RESULT_OK && requestCode == 9989) {    // Make sure the authorization request was successful
	        try{
	        	if(data.getBooleanExtra("ok", false)){
		        	layoutZaReklamu.removeAllViews();
		        	layoutZaReklamu.setVisibility(View.GONE);
	        	}
	        }catch(Exception ex){};
	        
	    }
	}
	
	/**
	 * With entries on the back stack, back pops instead of leaving, and goBack may ignore it while
	 * transitioning. With backExitEnabled, the first press on an empty stack only shows the toast;
	 * a press while exitPending is true reaches super.
	 */
	@Override
	public void onBackPressed(){
		boolean callSuper = true;
		if(getSupportFragmentManager().getBackStackEntryCount() > 0){
			goBack(); // pop last fragment
		}else{
			
			// 2-keypresses-to-exit functionality
			if(backExitEnabled && !exitPending){
				Toast toast = Toast.makeText(this, getString(StringIds.press_back_again_to_exit), Toast.LENGTH_SHORT);
				toast.show();
				// a second press shortly after this one exits
				new Thread(new BackExitTask(this)).start();
				callSuper = false;
			}
			
			if(callSuper){
				super.onBackPressed();
			}
        }
	}
	
	/**
	 * Order matters: requestWindowFeature must precede setContentView, and menuItems must exist
	 * before it. checkAuth and authKey are read only after setupContent returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		menuItems = new ArrayList<MenuEntry>();	
		setContentView(LayoutIds.fragmentactionbarlayout);
		animating = false;
		onMenuClosed();
		
		setupContent();
		
		// User authorization check
		if(checkAuth){
			authorized = AppUtils.verifyStoredDeviceId(authKey);			
		}
		
		// The overlays are looked up only here, so setupContent must not call switchFragments or
		// closeMenu.
		vPrekrivac = findViewById(ViewIds.prozirniPrekrivac);
		vPrekrivac.setOnClickListener(clickListener);
		
        prekrivacFrameMove = findViewById(ViewIds.prekrivacFrameMove);
        prekrivacFrameMove.setOnClickListener(clickListener);
	}

	/** Closes the menu on KEYCODE_BACK while it is
	 * shown, and toggles it on KEYCODE_MENU unless a
	 * child view is shown. Other keys are passed
	 * on to the parent function.
	 */
	@Override
	public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
	    if (event.getAction() == android.view.KeyEvent.ACTION_UP && keyCode == android.view.KeyEvent.KEYCODE_BACK && linearniZaMenuWrap.getVisibility() == View.VISIBLE) {
	    	
			closeMenu(101);
	    	
	    }else if(event.getAction() == android.view.KeyEvent.ACTION_UP && keyCode == android.view.KeyEvent.KEYCODE_MENU && !childViewShown) {
	    	
	    	if(linearniZaMenuWrap.getVisibility() == View.VISIBLE)
	    		closeMenu(101);
	    	else
	    		toggleMenu();
	    	
	    }else{
	    	return super.onKeyUp(keyCode, event);
	    }
	    
	    return true;
	}
	
	/** Lights up the settings button
	 * while it is pressed
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

	    // Returning false lets the click listener still get the tap. Any ACTION_UP clears the
	    // highlight.
	    if (v == settingsButton && event.getAction() == MotionEvent.ACTION_DOWN) {
	        settingsButton.setBackgroundColor(Color.parseColor("#77333333"));
	    }

	    if (event.getAction() == MotionEvent.ACTION_UP) {
	        settingsButton.setBackgroundColor(Color.TRANSPARENT);
	    }
	    
	    return false;
	}
	
	/**
	 * Any layout passed here must contain all these ids, and menuItems must already exist for
	 * updateSettingsButton.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);

		// Find variables to important stuff in layouts
		ikonaAplikacije = (ImageView) findViewById(ViewIds.ikonaAplikacije);
		ikonaAplikacije.setImageDrawable(this.getApplicationInfo().loadIcon(getPackageManager())); // app icon ImageView fill
		layoutZaReklamu = (ViewGroup) findViewById(ViewIds.layoutZaReklamu);
		textImeAplikacije = (TextView) findViewById(ViewIds.textImeAplikacije);
		textImeAplikacije.setText(getApplicationInfo().loadLabel(getPackageManager()));
		settingsButton = (SettingsiIkona) findViewById(ViewIds.settingsButton2);
		settingsButton.setOnClickListener(clickListener);
		settingsButton.setOnTouchListener(this);
		dimerSettings = (ImageView) findViewById(ViewIds.dimerSettings);
		linearniZaMenu = (LinearLayout) findViewById(ViewIds.linearniZaMenu);
		linearniZaMenuWrap = (ScrollView) findViewById(ViewIds.linearniZaMenuWrap);
		updateSettingsButton();
		
	}


}
