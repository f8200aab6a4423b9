/*
 * Lets the user choose the palette, paint mode or image effect of one shared static Location. A
 * live preview sits beside two tabbed lists, one for built-in items and one for custom items.
 * Callers store the location with setLocation, and optionally setMode or resetCurrents, before
 * starting the activity. onResume loads the item arrays and adapters, switchMode decides which
 * adapters feed the two lists, and switchToSelection scrolls to and tabs to the item in use. A
 * click edits mLocation in place and restarts preview computing, which pauses the thumbnail
 * computer until onPreviewFinished hands control back to it. Custom items are added, edited or
 * cloned through editor activities started for result, and OK returns RESULT_OK after an
 * interstitial ad.
 */
package pl.y0.mandelbrotbrowser.location;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import pl.y0.mandelbrotbrowser.BaseActivity;
import pl.y0.mandelbrotbrowser.JSONShare;
import pl.y0.mandelbrotbrowser.R;
import pl.y0.mandelbrotbrowser.browser.PaintControlPreview;
import pl.y0.mandelbrotbrowser.compute.Result;
import pl.y0.mandelbrotbrowser.image.ImageFactory;
import pl.y0.mandelbrotbrowser.image.ImageType;
import pl.y0.mandelbrotbrowser.image.ThumbnailComputer;
import pl.y0.mandelbrotbrowser.image.ThumbnailCreator;
import pl.y0.mandelbrotbrowser.location.effect.BuiltInEffect;
import pl.y0.mandelbrotbrowser.location.effect.Effect;
import pl.y0.mandelbrotbrowser.location.paintmode.PaintMode;
import pl.y0.mandelbrotbrowser.location.paintmode.PaintModeEditor;
import pl.y0.mandelbrotbrowser.location.paintmode.PaintModeManager;
import pl.y0.mandelbrotbrowser.location.palette.Palette;
import pl.y0.mandelbrotbrowser.location.palette.PaletteEditor;
import pl.y0.mandelbrotbrowser.location.palette.PaletteManager;
import pl.y0.mandelbrotbrowser.mblan.TypedValue;
import pl.y0.mandelbrotbrowser.settings.PremiumManager;
import pl.y0.mandelbrotbrowser.settings.Settings;
import pl.y0.mandelbrotbrowser.tools.AdManager;
import pl.y0.mandelbrotbrowser.tools.DialogBuilder;
import pl.y0.mandelbrotbrowser.tools.MbTabWidget;
import pl.y0.mandelbrotbrowser.tools.UiTools;

public class PaintControlActivity extends BaseActivity {
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them, and
	 * VIEW_DEF_PAINT_MODE_REQUEST has no branch there, so a result for it only clears
	 * mSuppressTabChangeOnResume.
	 */
	private final static int ADD_PALETTE_REQUEST = 1;
	private final static int EDIT_PALETTE_REQUEST = 2;
	private final static int CLONE_PALETTE_REQUEST = 3;
	private final static int ADD_PAINT_MODE_REQUEST = 11;
	private final static int EDIT_PAINT_MODE_REQUEST = 12;
	private final static int VIEW_DEF_PAINT_MODE_REQUEST = 14;
	private final static int CLONE_PAINT_MODE_REQUEST = 13;

	/**
	 * Context menu item ids built in onCreateContextMenu and dispatched in onContextItemSelected;
	 * they need only be distinct from each other within this menu.
	 */
	private final static int MENU_ITEM_EDIT_PALETTE = 1;
	private final static int MENU_ITEM_EDIT_PAINT_MODE = 2;
	private final static int MENU_ITEM_PAINT_MODE_DEFINITION = 3;
	private final static int MENU_ITEM_CLONE_PALETTE = 5;
	private final static int MENU_ITEM_CLONE_PAINT_MODE = 6;
	private final static int MENU_ITEM_DELETE_PALETTE = 7;
	private final static int MENU_ITEM_DELETE_PAINT_MODE = 8;
	private final static int MENU_ITEM_ADD_PAINT_MODE_SIMPLE = 9;
	private final static int MENU_ITEM_ADD_PAINT_MODE_ADVANCED = 10;
	private final static int MENU_ITEM_SAVE_PAINT_MODE_THUMBNAIL = 11;
	private final static int MENU_ITEM_CLONE_PAINT_MODE_AS_ADVANCED = 12;
	private final static int MENU_ITEM_SHARE_PALETTE = 13;
	private final static int MENU_ITEM_SHARE_PAINT_MODE = 14;

	/**
	 * Tab tags; the tab change listener maps BUILTIN_TAB to index 0 and any other tag to 1, which
	 * matches the order the tabs are added in onCreate.
	 */
	private final static String BUILTIN_TAB = "BuiltIn" ;
	private final static String CUSTOM_TAB = "Custom" ;

	private final static boolean TEST_AGGREGATION_TYPES = false;

	/**
	 * Which kind of setting the two lists currently show; EFFECT uses a single list and hides the
	 * tabs and area buttons.
	 */
	public enum Mode {PALETTE, PAINT_MODE, EFFECT}

	/**
	 * The location being edited; every selection mutates this object in place, and callers read it
	 * back through getLocation after the activity returns.
	 */
	private static Location mLocation;

	//current state, stays between Activity lifecycle
	private static AreaType mCurrentAreaType = AreaType.EXTERIOR;
	private static Mode mCurrentMode = Mode.PALETTE;
	/**
	 * 0 means the built-in tab and 1 the custom tab; -1 until the tab listener or
	 * switchToSelection sets it, and updateAddButtonAndHintVisibility reads it.
	 */
	private static int mCurrentTab = -1;

	/**
	 * While true, onResume resumes the thumbnail computer instead of the preview; set by
	 * onPreviewFinished and cleared whenever a new preview computation starts.
	 */
	private boolean mPreviewFinished = false;  //neeed to reenable thumbnailComputer

	/**
	 * Filled in onResume; each adapter indexes its array by row position, so an array and its
	 * adapter are always replaced together, as deletePalette and deletePaintMode do.
	 */
	private Integer[] mBuiltInPalettesIdArray;
	private Integer[] mCustomPalettesIdArray;
	private PaintMode[] mExtPaintModesArray;
	private PaintMode[] mIntPaintModesArray;
	private PaintMode[] mCustomPaintModesArray;
	private String[] mAggregationTypesArray;

	/**
	 * The custom adapters start as null so onActivityResult can skip notifying them if it runs
	 * before onResume has built them.
	 */
	private ArrayAdapter<Integer> mBuiltInPalettesAdapter;
	private ArrayAdapter<Integer> mCustomPalettesAdapter = null;
	private ArrayAdapter<PaintMode> mExtPaintModesAdapter;
	private ArrayAdapter<PaintMode> mIntPaintModesAdapter;
	private ArrayAdapter<PaintMode> mCustomPaintModesAdapter = null;
	private ArrayAdapter<Effect> mEffectsAdapter;
	private ArrayAdapter<String> mAggregationTypesAdapter;

	/**
	 * Computes thumbnails for built-in paint modes and effects; it only runs while the preview is
	 * paused, see onPreviewFinished and resumePreviewComputing.
	 */
	private ThumbnailComputer mThumbnailComputer;
	private PaintControlPreview mPreview;

	private Button mPaletteButton;
	private Button mPaintModeButton;
	private Button mEffectButton;
	private Button mExteriorButton;
	private Button mInteriorButton;
	private int mSelectionColor;
	private Effect[] mEffectsArray;

	private FloatingActionButton mAddButton;
	private TextView mHintView;

	private TabHost mTabHost;
	private MbTabWidget mTabWidget;
	private ListView mBuiltInListView;
	private ListView mCustomListView;

	/**
	 * Set when an editor activity is launched; onActivityResult clears it on RESULT_OK, and that
	 * call comes before onResume, so a successful edit rebuilds the lists while a cancelled one
	 * keeps the current lists and tab.
	 */
	private boolean mSuppressTabChangeOnResume = false;
	/**
	 * Target of the context menu, captured in onCreateContextMenu and read later in
	 * onContextItemSelected; mContextMenuPosition is also used to select the previous row after a
	 * delete.
	 */
	private PaintMode mContextMenuPaintMode;
	private int mContextMenuPaletteId;
	private int mContextMenuPosition;
	/**
	 * Read once in onCreate; decides whether a click confirms immediately (simple) or only updates
	 * the preview (advanced).
	 */
	private boolean mAdvanced;

	/**
	 * Stores a copy made with the copy constructor, so the edits made here apply to the copy and
	 * not to the object the caller passed in.
	 */
	public static void setLocation(Location location) {
		mLocation = new Location(location);
	}

	public static Location getLocation() {
		return mLocation;
	}

	/**
	 * Lyapunov fractals start on the interior area and all others on the exterior; the mode goes
	 * back to PALETTE, while mCurrentTab is left as it was.
	 */
	public static void resetCurrents(Location location) {
		mCurrentAreaType = (location.fractal.isLyapunov() ? AreaType.INTERIOR : AreaType.EXTERIOR);
		mCurrentMode = Mode.PALETTE;
	}

	/**
	 * Resets first so the area type matches the fractal, then overrides the mode that
	 * resetCurrents set to PALETTE.
	 */
	public static void setMode(Location location, Mode mode) {
		resetCurrents(location);
		mCurrentMode = mode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returns before any view setup when the base class flag mAffinityFinishedOnCreate is set,
		// which is why onDestroy null-checks the preview and thumbnail computer.
		if (mAffinityFinishedOnCreate) return;

		mAdvanced = Settings.advancedFeaturesEnabled();
		setContentView(R.layout.paint_control);

		initAds(AdsType.BANNER_AND_INTERSTITIAL);

		//preview window
		mPreview = findViewById(R.id.previewImageView);
		// The preview renders the static location; a tap on it confirms, just like the OK button.
		mPreview.init(this, mLocation, mDensity);
		mPreview.setOnClickListener(v -> onOkButtonClick());

		//OK button
		Button okButton = findViewById(R.id.okButton);
		okButton.setOnClickListener(v -> onOkButtonClick());

		//menu buttons
		mPaletteButton = findViewById(R.id.paletteButton);
		// Each mode and area button calls switchMode or switchArea only when the choice really
		// changes, so repeated taps neither re-run the list setup nor show the paint mode info
		// dialog again.
		mPaletteButton.setOnClickListener(v -> { if (mCurrentMode != Mode.PALETTE) switchMode(Mode.PALETTE); });

		mPaintModeButton = findViewById(R.id.paintModeButton);
		mPaintModeButton.setOnClickListener(v -> { if (mCurrentMode != Mode.PAINT_MODE) switchMode(Mode.PAINT_MODE); });

		mEffectButton = findViewById(R.id.effectButton);
		mEffectButton.setOnClickListener(v -> { if (mCurrentMode != Mode.EFFECT) switchMode(Mode.EFFECT); });

		mExteriorButton = findViewById(R.id.exteriorButton);
		// Screens whose real size is at least 600dp get the larger 36 variant of the area icons.
		mExteriorButton.setCompoundDrawablesWithIntrinsicBounds(ImageFactory.getMenuIcon(
				mRealDpSize >= 600 ? ImageFactory.MenuIcon.EXTERIOR_36 : ImageFactory.MenuIcon.EXTERIOR), null, null, null);
		mExteriorButton.setOnClickListener(v -> { if (mCurrentAreaType != AreaType.EXTERIOR) switchArea(AreaType.EXTERIOR); });

		mInteriorButton = findViewById(R.id.interiorButton);
		mInteriorButton.setCompoundDrawablesWithIntrinsicBounds(ImageFactory.getMenuIcon(
				mRealDpSize >= 600 ? ImageFactory.MenuIcon.INTERIOR_36 : ImageFactory.MenuIcon.INTERIOR),null, null, null);
		mInteriorButton.setOnClickListener(v -> { if (mCurrentAreaType != AreaType.INTERIOR) switchArea(AreaType.INTERIOR); });

		//title and button visibility
		mSelectionColor = getResources().getColor(R.color.colorListViewSelection);
		// In advanced mode the mode and area buttons choose what is shown, so the titles are
		// hidden; in simple mode those buttons are hidden and one title states the fixed mode set
		// by the caller through setMode.
		if (mAdvanced) {
			findViewById(R.id.titlePaintPalette).setVisibility(View.GONE);
			findViewById(R.id.titleEffect).setVisibility(View.GONE);
			if (Settings.hidePreviewOKButton) findViewById(R.id.okButton).setVisibility(View.GONE);
		}
		else {
			findViewById(R.id.bottomButtons).setVisibility(View.GONE);
			findViewById(R.id.buttonsSeparator).setVisibility(View.GONE);

			// In EFFECT mode the palette/paint title is hidden and titleEffect stays visible; the
			// other two modes set the text of titlePaintPalette and hide titleEffect.
			switch (mCurrentMode) {
				case PAINT_MODE:
					((TextView)findViewById(R.id.titlePaintPalette)).setText("CHOOSE A PAINT MODE");
					findViewById(R.id.titleEffect).setVisibility(View.GONE);
					break;
				case PALETTE:
					((TextView)findViewById(R.id.titlePaintPalette)).setText("CHOOSE A PALETTE");
					findViewById(R.id.titleEffect).setVisibility(View.GONE);
					break;
				case EFFECT:
					findViewById(R.id.titlePaintPalette).setVisibility(View.GONE);
					break;
			}
		}

		//hint text, floating button
		mHintView = findViewById(R.id.hintText);
		// The floating add button opens the palette editor or the paint mode type menu; its
		// visibility is managed by updateAddButtonAndHintVisibility.
		mAddButton = UiTools.createFloatingActionButton(this, R.id.addCustomButton);
		mAddButton.setOnClickListener(v -> onAddButtonClick());

		//tabs
		mTabHost = findViewById(R.id.tabHost);
		// setup must run before addTab on a TabHost found by id in a layout.
		mTabHost.setup();

		TabHost.TabSpec builtInTabSpec = mTabHost.newTabSpec(BUILTIN_TAB);
		builtInTabSpec.setContent(R.id.builtInListView);
		builtInTabSpec.setIndicator(getString(R.string.built_in_tab_label));
		mTabHost.addTab(builtInTabSpec);

		TabHost.TabSpec customTabSpec = mTabHost.newTabSpec(CUSTOM_TAB);
		customTabSpec.setContent(R.id.customListView);
		customTabSpec.setIndicator(getString(R.string.custom_tab_label));
		mTabHost.addTab(customTabSpec);

		mTabWidget = findViewById(android.R.id.tabs);
		mTabWidget.init(this, mTabHost, mDensity);

		// Registered after both tabs are added; every tab switch, including the ones
		// switchToSelection makes, refreshes the add button and the hint.
		mTabHost.setOnTabChangedListener( tabId -> {
			mCurrentTab = tabId.equals(BUILTIN_TAB) ? 0 : 1;
			updateAddButtonAndHintVisibility();
		});

		// Tabs corrections
		int style = mDpSize >= 480 ? R.style.TextAppearance_AppCompat_Large
									: R.style.TextAppearance_AppCompat_Medium;
		// Applies the text style to both tab labels and to the two titles; the style is Large from
		// 480dp and Medium below that.
		for(int i = 0; i < 2; i++) {
			TextView tv = mTabHost.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title);
			tv.setTextAppearance(this, style);
			((TextView) findViewById(R.id.titlePaintPalette)).setTextAppearance(this, style);
			((TextView) findViewById(R.id.titleEffect)).setTextAppearance(this, style);
		}

		mBuiltInListView = findViewById(R.id.builtInListView);
		// Both lists pass themselves to onItemClicked, which uses the list view to tell the custom
		// tab from the built-in one.
		mBuiltInListView.setOnItemClickListener( (adapter, view, position, id) -> onItemClicked(mBuiltInListView, position));
		mCustomListView = findViewById(R.id.customListView);
		mCustomListView.setOnItemClickListener( (adapter, view, position, id) -> onItemClicked(mCustomListView, position));
		// Long press on either list calls onCreateContextMenu; switchMode unregisters the built-in
		// list in EFFECT mode.
		registerForContextMenu(mBuiltInListView);
		registerForContextMenu(mCustomListView);

		if (Build.VERSION.SDK_INT >= 21) {
			// Elevation
			int elevation = (int) (6 * getResources().getDisplayMetrics().density + 0.5f);
			mAddButton.setCompatElevation(elevation);
		}

		// When the computer delivers thumbnails, the built-in paint mode and effect adapters are
		// redrawn on the UI thread so the new bitmaps appear in their rows.
		mThumbnailComputer = ImageFactory.createThumbnailComputer(this, ImageFactory.ThumbnailType.PAINT, () -> runOnUiThread(() -> {
			mExtPaintModesAdapter.notifyDataSetChanged();
			mIntPaintModesAdapter.notifyDataSetChanged();
			mEffectsAdapter.notifyDataSetChanged();
		}));

		/* Adjust button size (margins). */
		View[] buttons = new View[] {okButton, mEffectButton, mPaintModeButton, mPaletteButton, mExteriorButton, mInteriorButton};

		// The buttons array order matters: index 0 is the OK button, which gets the width left
		// after two standard buttons, indices 1 to 3 are the mode buttons and 4 to 5 the area
		// buttons.
		switch (mOrientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			{
				// The width is the larger of 90dp and a third of the screen width, and the row
				// height is clamped to 40..60dp; for example density 2 and width 360dp give 240 px
				// wide rows of 80 px.
				int buttonWidth = (int) (mDensity * Math.max(90, mDpWidth/3.f));
				int buttonHeightD1 = (int) (mDensity * Math.min(60, Math.max(40, mDpWidth / 9.f)));
				// Rounds the row height down to an even pixel count, so the block height (three
				// rows) splits exactly into two area buttons of one and a half rows each: 80 gives
				// 240 and 120.
				buttonHeightD1 = (buttonHeightD1 / 2) * 2;
				int buttonHeight = 3 * buttonHeightD1;
				int buttonHeight2 = buttonHeight / 2;

				for (int i = 0; i < 6; ++i) {
					View button = buttons[i];
					ViewGroup.LayoutParams params = button.getLayoutParams();
					// The first four buttons get one row height each, while the two area buttons
					// share the full three-row block.
					int height = i < 4 ? buttonHeightD1 : buttonHeight2;
					int width = i == 0 ? mPxWidth - 2*buttonWidth : buttonWidth;
					// The extra width over the width stored in the layout params is split evenly
					// into left and right padding, and it is clamped at zero when the button
					// shrinks.
					int newPadding = Math.max(0, width - params.width)/2;
					params.width = width;
					params.height = height;
					button.setLayoutParams(params);
					button.setPadding(newPadding, 0, newPadding, 0);
				}
				View bottomButtons = findViewById(R.id.bottomButtons);
				ViewGroup.LayoutParams params = bottomButtons.getLayoutParams();
				params.height = buttonHeight;
				bottomButtons.setLayoutParams(params);
			}
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			{
				// The height is the larger of 35dp and an eighth of the screen height; for a
				// 1920x1080 px screen the width is max(360, min(840, 540)) = 540 px, which leaves
				// 840 px for the OK button.
				int buttonHeight = (int) (mDensity * Math.max(35, mDpHeight/8.f));
				int buttonWidth = Math.max(mPxHeight/3, Math.min(mPxWidth - mPxHeight, mPxHeight/2));

				for (int i = 0; i < 6; ++i) {
					View button = buttons[i];
					ViewGroup.LayoutParams params = button.getLayoutParams();
					int width = i == 0 ? mPxWidth - 2*buttonWidth : buttonWidth;
					int newPadding = Math.max(0, width - params.width)/2;
					params.width = width;
					params.height = buttonHeight;
					button.setLayoutParams(params);
					button.setPadding(newPadding, 0, newPadding, 0);
				}

				View bottomButtons = findViewById(R.id.bottomButtons);
				ViewGroup.LayoutParams params = bottomButtons.getLayoutParams();
				// In landscape the bottom panel is a column, so its width is fixed to one button
				// width instead of a height.
				params.width = buttonWidth;
				bottomButtons.setLayoutParams(params);
			}
			break;
		default:
		}
	}

	@Override
	protected void onResume() {
		// Rebuilds the lists unless an editor was just cancelled. It then resumes either the
		// preview, in advanced mode while it is unfinished, or the thumbnail computer, so that
		// only one of them computes at a time.
		super.onResume();

		// The flag is consumed here, so only the one resume that directly follows a cancelled
		// editor skips the rebuild.
		if (mSuppressTabChangeOnResume) mSuppressTabChangeOnResume = false;
		else {
			// Reloaded on every normal resume so items added, edited or deleted in editors show up
			// in the lists.
			mBuiltInPalettesIdArray = PaletteManager.getPaletteIdArray(false);
			mCustomPalettesIdArray = PaletteManager.getPaletteIdArray(true);

			mExtPaintModesArray = PaintModeManager.getBuiltInPaintModesArray(AreaType.EXTERIOR);
			mIntPaintModesArray = PaintModeManager.getBuiltInPaintModesArray(AreaType.INTERIOR);
			mCustomPaintModesArray = PaintModeManager.getCustomPaintModesArray();

			// New adapters are created each time; switchMode below attaches them to the lists,
			// since the old ones still point at the old arrays.
			mBuiltInPalettesAdapter= createPalettesAdapter(mBuiltInListView, mBuiltInPalettesIdArray);
			mCustomPalettesAdapter= createPalettesAdapter(mCustomListView, mCustomPalettesIdArray);
			mExtPaintModesAdapter = createPaintModesAdapter(mExtPaintModesArray);
			mIntPaintModesAdapter = createPaintModesAdapter(mIntPaintModesArray);
			mCustomPaintModesAdapter = createPaintModesAdapter(mCustomPaintModesArray);
			mEffectsAdapter = createEffectsAdapter(mBuiltInListView);

			// highlightAreaType reads mCurrentMode, so it is called again inside switchMode after
			// the mode is set.
			highlightAreaType();
			switchMode(mCurrentMode);
		}

		//preview
		if (mAdvanced && !mPreviewFinished) mPreview.resumeComputing();
						else if (mThumbnailComputer != null) mThumbnailComputer.resumeComputing();

		// Registered on resume and cleared in onPause, so it is active only while the activity is
		// in the foreground; unlike the computer callback it also redraws the custom paint mode
		// list.
		ImageFactory.setOnThumbnailLoadedListener( () -> runOnUiThread( () -> {
			mExtPaintModesAdapter.notifyDataSetChanged();
			mIntPaintModesAdapter.notifyDataSetChanged();
			mCustomPaintModesAdapter.notifyDataSetChanged();
			mEffectsAdapter.notifyDataSetChanged();
				}) );

		updateAddButtonAndHintVisibility();
	}

	@Override
	public void onPremiumEnabled() {
		super.onPremiumEnabled();
		mExtPaintModesAdapter.notifyDataSetChanged();
		mIntPaintModesAdapter.notifyDataSetChanged();
		mEffectsAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {

		//to prevent calling runOnUiThread when destroyed
		ImageFactory.setOnThumbnailLoadedListener(null);

		// The preview is paused only in advanced mode, matching onResume, which resumes it only in
		// that mode.
		if (mAdvanced) mPreview.pauseComputing();
		if (mThumbnailComputer != null) mThumbnailComputer.pauseComputing();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Null checks cover an onCreate that returned early through mAffinityFinishedOnCreate.
		if (mPreview != null) mPreview.destroy();
		if (mThumbnailComputer != null) mThumbnailComputer.stopComputing();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed editors leave mSuppressTabChangeOnResume set, so the following
		// onResume keeps the current adapters.
		if (resultCode != Activity.RESULT_OK) return;
		// Clearing the flag makes the following onResume reload the arrays and adapters so the new
		// or edited item appears.
		mSuppressTabChangeOnResume = false;

		int paletteId;
		switch (requestCode) {
			case CLONE_PALETTE_REQUEST:
				// A clone is always a custom item, so the custom tab is opened before the case
				// falls through to apply the new id.
				if (mCurrentTab == 0) {  //open custom tab
					mCurrentTab = 1;
					mTabHost.setCurrentTab(1);
				}
				//no break - set palette, and update ListView
			case ADD_PALETTE_REQUEST:
			case EDIT_PALETTE_REQUEST:
				// A missing PALETTE_ID extra yields 0; force is true so the preview refreshes even
				// when the id is unchanged, because editing keeps the same id.
				paletteId = data.getIntExtra("PALETTE_ID", 0);
				setPalette(paletteId, true);
				// Null while onResume has not yet created the custom adapter; in that case the
				// later onResume builds fresh lists anyway.
				if (mCustomPalettesAdapter != null) {
					mCustomPalettesAdapter.notifyDataSetChanged();
					switchToSelection();
				}
				break;

			case CLONE_PAINT_MODE_REQUEST:
				if (mCurrentTab == 0) {  //open custom tab
					mCurrentTab = 1;
					mTabHost.setCurrentTab(1);
				}
				//no break - set paint mode, and update ListView
			case ADD_PAINT_MODE_REQUEST:
			case EDIT_PAINT_MODE_REQUEST:

				// lp is read before setPaintMode is called, so the reference comparison below is
				// made against the previous paint mode.
				LocationPaint lp = (mCurrentAreaType == AreaType.EXTERIOR ?
						mLocation.extPaint : mLocation.intPaint);

				// A missing PAINT_MODE_ID extra yields 0, which is passed to getPaintModeById as
				// it stands.
				PaintMode newPaintMode = PaintModeManager.getPaintModeById(
						data.getIntExtra("PAINT_MODE_ID", 0));

				boolean changed = false;
				AreaType autoAdjustType = AreaType.NONE;
				// Identity comparison: when the edited mode is already the same object in use, the
				// mode is not set again and no auto adjust is requested from this step.
				if (newPaintMode != lp.paintMode) {
					mLocation.setPaintMode(mCurrentAreaType, newPaintMode);
					// Auto adjust applies only to the current area, and only when the user setting
					// is on; otherwise it stays NONE.
					if (Settings.autoAdjustPalette()) autoAdjustType = mCurrentAreaType;
					changed = true;
				}

				//after edit or clone a custom paint mode
				AreaType t = mLocation.checkAndUpdateCustomPaintModes();
				// null means the location was not affected, NONE means it changed without needing
				// an adjustment, and any other area is merged into autoAdjustType; for example
				// NONE merged with INTERIOR yields whatever AreaType.merge returns for that pair.
				if (t != null && t != AreaType.NONE) {
					autoAdjustType = AreaType.merge(autoAdjustType, t);
					changed = true;
				}
				else if (t != null) changed = true;

				if (changed) {
					// The preview is recomputed and mPreviewFinished is cleared, so the next
					// onResume resumes the preview rather than the thumbnails.
					mPreview.onLocationChanged(autoAdjustType, 8);
					mPreviewFinished = false;  //neeed to reenable thumbnailComputer
				}

				// Redraws the custom list and then tabs and scrolls to the item in use, which
				// after a clone is the new custom item.
				if (mCustomPaintModesAdapter != null) {
					mCustomPaintModesAdapter.notifyDataSetChanged();
					switchToSelection();
				}
				break;
		}

	}

	/**
	 * Builds a row per palette id with its bitmap and name; the highlight is computed at draw time
	 * from mCurrentAreaType, so notifyDataSetChanged after an area switch moves it to that area's
	 * palette.
	 */
	private ArrayAdapter<Integer> createPalettesAdapter(ListView listView, Integer[] paletteIdArray) {
		final LayoutInflater inflater = getLayoutInflater();
		return new ArrayAdapter<Integer>(this, R.layout.palette_list_row, paletteIdArray) {
			@Override
			public View getView(int position, View row, ViewGroup parent) {
				// Recycled rows are reused; new rows are inflated against the list view without
				// being attached, since the list attaches them itself.
				if (row == null) row = inflater.inflate(R.layout.palette_list_row, listView, false);
				Palette palette = PaletteManager.getPalette(paletteIdArray[position]);

				((ImageView) row.findViewById(R.id.paletteImage)).setImageBitmap(palette.getBitmap());
				((TextView) row.findViewById(R.id.paletteName)).setText(palette.paletteName);
				LocationPaint lp = mCurrentAreaType == AreaType.EXTERIOR ? mLocation.extPaint : mLocation.intPaint;
				// The row whose id equals the current area's paletteNumber gets the selection
				// color, and every other row gets the normal background, which also resets
				// recycled rows.
				row.setBackgroundResource(paletteIdArray[position] == lp.paletteNumber ? R.color.colorListViewSelection : R.color.colorBackgroundDarker);

				return row;
			}
		};
	}

	/**
	 * Rows show name, thumbnail for the current area, description and a lock icon; the custom
	 * paint mode adapter is shared by both areas and the built-in ones come in an exterior and an
	 * interior version.
	 */
	private ArrayAdapter<PaintMode> createPaintModesAdapter(PaintMode[] paintModesArray) {

		final LayoutInflater inflater = getLayoutInflater();

		return new ArrayAdapter<PaintMode>(this, R.layout.thumbnail_list_row, paintModesArray) {
			@Override
			public View getView(int position, View row, ViewGroup parent) {
				// Unlike the other adapters, new rows are inflated against the parent passed to
				// getView.
				if (row == null) row = inflater.inflate(R.layout.thumbnail_list_row, parent, false);

				PaintMode paintMode = paintModesArray[position];

				TextView nameObj = row.findViewById(R.id.fracName);
				ImageView imageObj = row.findViewById(R.id.fracImage);

				nameObj.setText(paintMode.name);

				// There are three cases: a stored thumbnail is stretched to fit, a custom mode
				// without one shows a centred function icon, and a built-in mode without one is
				// passed to the thumbnail computer.
				Bitmap thumbnail = paintMode.getThumbnailBitmap(mCurrentAreaType);
				if (thumbnail != null) {
					imageObj.setImageBitmap(thumbnail);
					imageObj.setScaleType(ImageView.ScaleType.FIT_XY);
				}
				else if (paintMode.type == PaintMode.Type.CUSTOM) {
					imageObj.setImageResource(R.drawable.ic_function_variant_white_48dp);
					imageObj.setScaleType(ImageView.ScaleType.CENTER);
				}
				else {   //thumbnail == null && paintMode.type == BUILTIN
					// The thumbnail computer gets the area-specific image type and the id as a
					// string through moveToFront; the row is redrawn when the thumbnail listener
					// notifies the adapter.
					if (mThumbnailComputer != null) {
							mThumbnailComputer.moveToFront(mCurrentAreaType == AreaType.EXTERIOR ?
									ImageType.PAINT_MODE_EXTERIOR : ImageType.PAINT_MODE_INTERIOR,
									Integer.toString(paintMode.id));
						}

					// Clears any bitmap left in a recycled row so it does not show another mode's
					// thumbnail.
					imageObj.setImageBitmap(null);
				}

				LocationPaint lp = mCurrentAreaType == AreaType.EXTERIOR ? mLocation.extPaint : mLocation.intPaint;
				// Identity comparison with the paint mode of the current area picks the
				// highlighted row.
				row.setBackgroundResource(paintMode == lp.paintMode ? R.color.colorListViewSelection : R.color.colorBackgroundDarker);

				//drawing text and icon
				TextView descObj = row.findViewById(R.id.fracDesc);
				// Locked premium modes show an empty description and the lock icon; unlocked ones
				// hide the icon again, which matters for recycled rows.
				if (paintMode.isPremium() && !Settings.premium()) {
					descObj.setText("");
					row.findViewById(R.id.lockIcon).setVisibility(View.VISIBLE);
				}
				else {
					// Custom descriptions are plain text limited to 2 lines, while built-in
					// descriptions are parsed as HTML and allowed up to 9 lines.
					if (paintMode.type == PaintMode.Type.CUSTOM) {
						descObj.setText(paintMode.getDescription());
						descObj.setMaxLines(2);
					}
					else {
						descObj.setText(Html.fromHtml(paintMode.getDescription()),
								TextView.BufferType.SPANNABLE);
						descObj.setMaxLines(9);
					}

					row.findViewById(R.id.lockIcon).setVisibility(View.GONE);
				}

				return row;
			}
		};
	}

	/**
	 * Also fills mEffectsArray, which onItemClicked and switchToSelection index by row position,
	 * so that array always matches this adapter.
	 */
	private ArrayAdapter<Effect> createEffectsAdapter(ListView listView) {
		final LayoutInflater inflater = getLayoutInflater();
		mEffectsArray = BuiltInEffect.getEffectArray();

		return new ArrayAdapter<Effect>(this, R.layout.thumbnail_list_row, mEffectsArray) {
			@Override
			public View getView(int position, View row, ViewGroup parent) {
				if (row == null) row = inflater.inflate(R.layout.thumbnail_list_row, listView, false);

				ImageView imageObj = row.findViewById(R.id.fracImage);
				Effect effect = mEffectsArray[position];
				// Setting a null bitmap clears any recycled image; a missing thumbnail is then
				// passed to the computer and appears after a notify.
				imageObj.setImageBitmap(effect.thumbnail);
				if (effect.thumbnail == null && mThumbnailComputer != null) {
					mThumbnailComputer.moveToFront(ImageType.EFFECT, Integer.toString(effect.effectId));
				}

				TextView nameObj = row.findViewById(R.id.fracName);
				nameObj.setText(effect.name);
				TextView descObj = row.findViewById(R.id.fracDesc);
				descObj.setText(effect.description);

				row.findViewById(R.id.lockIcon).setVisibility(effect.isPremium() && !Settings.premium() ? View.VISIBLE : View.GONE);

				// Identity comparison with the location's effect selects the highlighted row.
				row.setBackgroundResource(mLocation.effect == effect ? R.color.colorListViewSelection : R.color.colorBackgroundDarker);

				return row;
			}
		};
	}

	/**
	 * Offers every aggregation type except the first enum constant; if the enum has five
	 * constants, the array holds four, and row 0 is the constant at index 1.
	 */
	private ArrayAdapter<String> createAggregationTypesAdapter(ListView listView) {
		final LayoutInflater inflater = getLayoutInflater();
		PaintMode.AggregationType[] ag = PaintMode.AggregationType.values();
		mAggregationTypesArray = new String[ag.length - 1]; //skip the first type
		for (int i = 0; i < mAggregationTypesArray.length; ++i) mAggregationTypesArray[i] = ag[i+1].toString();

		return new ArrayAdapter<String>(this, R.layout.thumbnail_list_row, mAggregationTypesArray) {
			@Override
			public View getView(int position, View row, ViewGroup parent) {
				if (row == null) row = inflater.inflate(R.layout.thumbnail_list_row, listView, false);

				ImageView imageObj = row.findViewById(R.id.fracImage);
				imageObj.setImageBitmap(null);
				imageObj.setVisibility(View.GONE);

				TextView descObj = row.findViewById(R.id.fracDesc);
				descObj.setVisibility(View.GONE);

				TextView nameObj = row.findViewById(R.id.fracName);
				// Names are stored as enum names and turned back with valueOf so the row can show
				// the type's description.
				nameObj.setText( PaintMode.AggregationType.valueOf(mAggregationTypesArray[position]).getDescription());

				PaintMode paintMode = mLocation.extPaint.paintMode;
				PaintMode.AggregationType selectedAg = null;
				// A row is highlighted only when the exterior paint mode is custom; the location's
				// override wins over the paint mode's own aggregation type.
				if (paintMode.type == PaintMode.Type.CUSTOM) {
					if (mLocation.aggregationType != null) selectedAg = mLocation.aggregationType;
					else selectedAg = paintMode.aggregationType;
				}
				String selectedAgName = selectedAg != null ? selectedAg.toString() : null;

				// With selectedAgName null, equals is false for every row, so nothing is
				// highlighted.
				row.setBackgroundResource(mAggregationTypesArray[position].equals(selectedAgName) ? R.color.colorListViewSelection : R.color.colorBackgroundDarker);

				return row;
			}
		};
	}

	/**
	 * Returns early until onResume has loaded the custom arrays, since the tab listener can fire
	 * before that.
	 */
	private void updateAddButtonAndHintVisibility() {

		if (mCustomPalettesIdArray == null || mCustomPaintModesArray == null) return;
		// The add button and hint make sense only on the custom tab, and never for effects, which
		// have no custom items.
		if (mCurrentTab == 0 || mCurrentMode == Mode.EFFECT) {
			mAddButton.hide();
			mHintView.setVisibility(View.GONE);
			return;
		}

		mAddButton.show();

		int addHintResource, selectHintResource, c;
		if (mCurrentMode == Mode.PALETTE) {
			c = mCustomPalettesIdArray.length;
			addHintResource = R.string.add_custom_palette_hint;
			selectHintResource = R.string.select_custom_palette_hint;
		}
		else {
			c = mCustomPaintModesArray.length;
			addHintResource = R.string.add_custom_paint_mode_hint;
			selectHintResource = R.string.select_custom_paint_mode_hint;
		}

		// && binds tighter than ||: the hint hides for more than 3 items, for 3 when the screen is
		// under 500dp high, and for 2 when under 360dp; for example 2 items at 400dp still show
		// it.
		if (c > 3 || c > 2 && mDpHeight < 500 || c > 1 && mDpHeight < 360) {
			mHintView.setVisibility(View.GONE);
		}
		else {
			mHintView.setVisibility(View.VISIBLE);
			// With no custom items the add hint comes before the select hint; otherwise only the
			// select hint is shown.
			mHintView.setText(String.format("%s%s",
					c == 0 ? getString(addHintResource) : "",
					getString(selectHintResource)));
		}

	}

	private void highlightMode() {
		// Color 0 is fully transparent, so unselected buttons show no background color.
		mPaletteButton.setBackgroundColor(mCurrentMode == Mode.PALETTE ? mSelectionColor : 0);
		mPaintModeButton.setBackgroundColor(mCurrentMode == Mode.PAINT_MODE ? mSelectionColor : 0);
		mEffectButton.setBackgroundColor(mCurrentMode == Mode.EFFECT ? mSelectionColor : 0);
	}

	private void highlightAreaType() {
		// Neither area button is highlighted in EFFECT mode, because the effect is a single
		// setting of the location, not one per area.
		mExteriorButton.setBackgroundColor(mCurrentMode != Mode.EFFECT && mCurrentAreaType == AreaType.EXTERIOR ? mSelectionColor : 0);
		mInteriorButton.setBackgroundColor(mCurrentMode != Mode.EFFECT && mCurrentAreaType == AreaType.INTERIOR ? mSelectionColor : 0);
	}

	/**
	 * Attaches the adapters for the new mode to both lists, updates highlights and the add button,
	 * then moves to the current item; onResume calls it to attach freshly built adapters.
	 */
	private void switchMode(Mode mode) {
		_log("Switch mode: " + mode);
		mCurrentMode = mode;
		highlightMode();
		highlightAreaType();

		switch (mCurrentMode) {
			case PAINT_MODE:
				// Built-in paint modes differ per area, so the adapter follows mCurrentAreaType;
				// the custom list uses one adapter for both areas.
				mBuiltInListView.setAdapter(mCurrentAreaType == AreaType.EXTERIOR ? mExtPaintModesAdapter
																												  : mIntPaintModesAdapter);
				mCustomListView.setAdapter(mCustomPaintModesAdapter);

				// needShowWarning decides whether this informational dialog is shown again.
				if (DialogBuilder.needShowWarning(DialogBuilder.Warning.PAINT_MODE_INFO)) {
					new DialogBuilder(this, DialogBuilder.Warning.PAINT_MODE_INFO,
							"The results of applying a paint mode may vary depending on the fractal type and the particular location. You may get different patterns than the examples on this list.",
							true)
							.setPositiveButton(R.string.button_ok, true, null)
							.setCancelable(true)
							.show();
				}
				break;
			case PALETTE:
				mBuiltInListView.setAdapter(mBuiltInPalettesAdapter);
				mCustomListView.setAdapter(mCustomPalettesAdapter);
				break;
			case EFFECT:
				// Both lists get the effects adapter; switchToSelection hides the tabs and forces
				// the built-in tab.
				mBuiltInListView.setAdapter(mEffectsAdapter);
				mCustomListView.setAdapter(mEffectsAdapter);
				break;
		}
		// Effects have no context menu actions, so long press on the built-in list is turned off
		// in EFFECT mode and on again otherwise.
		if (mCurrentMode == Mode.EFFECT) unregisterForContextMenu(mBuiltInListView);
		else registerForContextMenu(mBuiltInListView);

		updateAddButtonAndHintVisibility();
		_log("switchToSelection");
		switchToSelection();
		_log("Switch mode END");
	}

	/**
	 * The palette and custom adapters read mCurrentAreaType in getView, so they only need a
	 * redraw; only the built-in paint mode list swaps adapters because each area has its own
	 * array.
	 */
	private void switchArea(AreaType areaType) {
		mCurrentAreaType = areaType;
		highlightAreaType();

		switch (mCurrentMode) {
			case PAINT_MODE:
				if (mCurrentAreaType == AreaType.EXTERIOR) mBuiltInListView.setAdapter(mExtPaintModesAdapter);
				else mBuiltInListView.setAdapter(mIntPaintModesAdapter);
				mCustomPaintModesAdapter.notifyDataSetChanged();
				break;
			case PALETTE:
				mBuiltInPalettesAdapter.notifyDataSetChanged();
				mCustomPalettesAdapter.notifyDataSetChanged();
				break;
			case EFFECT:
				mEffectsAdapter.notifyDataSetChanged();
				break;
		}

		// The selected item differs per area, so the list is scrolled and tabbed to it again.
		switchToSelection();
	}

	private void switchToSelection() {
		// Effects use a single list, so the tab widget is hidden and the area buttons become
		// INVISIBLE, which keeps their layout space.
		mTabWidget.setVisibility(mCurrentMode == Mode.EFFECT ? View.GONE : View.VISIBLE);
		int areaViewVisibility = mCurrentMode == Mode.EFFECT ? View.INVISIBLE : View.VISIBLE;
		mExteriorButton.setVisibility(areaViewVisibility);
		mInteriorButton.setVisibility(areaViewVisibility);

		switch (mCurrentMode) {
			case PAINT_MODE:
				LocationPaint lp = (mCurrentAreaType == AreaType.EXTERIOR ? mLocation.extPaint : mLocation.intPaint);
				PaintMode[] pmArray = (mCurrentAreaType == AreaType.EXTERIOR ? mExtPaintModesArray : mIntPaintModesArray);
				// The current item's type decides the tab; a linear search by identity finds its
				// row, and when it is absent the index ends at the array length.
				if (lp.paintMode.type == PaintMode.Type.BUILTIN) {
					mCurrentTab = 0;
					int i = 0;
					while (i < pmArray.length && pmArray[i] != lp.paintMode) i++;
					mBuiltInListView.setSelection(i);
				}
				else {
					mCurrentTab = 1;
					int i = 0;
					while (i < mCustomPaintModesArray.length && mCustomPaintModesArray[i] != lp.paintMode) i++;
					mCustomListView.setSelection(i);
				}
				break;
			case PALETTE:
				int n = (mCurrentAreaType == AreaType.EXTERIOR ? mLocation.extPaint.paletteNumber : mLocation.intPaint.paletteNumber);
				// Ids below FIRST_CUSTOM_PALETTE_ID are built-in palettes, and the others are
				// searched in the custom id array.
				if (n < PaletteManager.FIRST_CUSTOM_PALETTE_ID) {
					mCurrentTab = 0;
					int i = 0;
					while (i < mBuiltInPalettesIdArray.length && mBuiltInPalettesIdArray[i] != n) i++;
					mBuiltInListView.setSelection(i);
				}
				else {
					mCurrentTab = 1;
					int i = 0;
					while (i < mCustomPalettesIdArray.length && mCustomPalettesIdArray[i] != n) i++;
					mCustomListView.setSelection(i);
				}
				break;
			case EFFECT:
				// Effects always sit on the built-in tab.
				mCurrentTab = 0;
				int i = 0;
				while (i < mEffectsArray.length && mEffectsArray[i] != mLocation.effect) i++;
				mBuiltInListView.setSelection(i);
				break;
		}

		// Changing the tab fires the tab listener, which sets mCurrentTab from the tag again and
		// refreshes the add button and hint.
		mTabHost.setCurrentTab(mCurrentTab);
	}

	/**
	 * Once the preview finishes, its computing is paused and the thumbnail computer resumes, so
	 * both never run together.
	 */
	public void onPreviewFinished() {
		mPreview.pauseComputing();
		mPreviewFinished = true;
		if (mThumbnailComputer != null) mThumbnailComputer.resumeComputing();
	}

	/**
	 * Order matters: thumbnails pause first, then the preview restarts and mPreviewFinished is
	 * cleared so onResume resumes the preview.
	 */
	private void resumePreviewComputing() {
		if (mThumbnailComputer != null) mThumbnailComputer.pauseComputing();
		mPreviewFinished = false;
		mPreview.resumeComputing();
	}

	private void setPalette(int paletteNumber) {
		setPalette(paletteNumber, false);
	}

	/**
	 * Without force, picking the palette already in use does nothing; onActivityResult passes
	 * force after an edit, because the palette's content may change under the same id.
	 */
	private void setPalette(int paletteNumber, boolean force) {
		if (mCurrentAreaType == AreaType.EXTERIOR) {
			if (!force && mLocation.extPaint.paletteNumber == paletteNumber) return;
			mLocation.extPaint.paletteNumber = paletteNumber;
			// In simple mode, choosing an exterior palette also resets the interior palette to its
			// default.
			if (!Settings.advancedFeaturesEnabled()) mLocation.setDefaultInteriorPalette();
		}
		else {
			if (!force && mLocation.intPaint.paletteNumber == paletteNumber) return;
			mLocation.intPaint.paletteNumber = paletteNumber;
		}
		// The preview is adjusted for exactly the areas whose autoAdjust flag is set, combined
		// into one AreaType.
		mPreview.onPaletteChangedWithAdjust(AreaType.create(mLocation.extPaint.autoAdjust, mLocation.intPaint.autoAdjust));
		resumePreviewComputing();
	}

	/**
	 * Replaces the current area's paint mode; a repeated click on the mode in use returns at once
	 * without touching the preview.
	 */
	private void setPaintMode(PaintMode paintMode) {
		LocationPaint lp = (mCurrentAreaType == AreaType.EXTERIOR ? mLocation.extPaint : mLocation.intPaint);
		if (lp.paintMode == paintMode) return;
		mLocation.setPaintMode(mCurrentAreaType, paintMode);
		// checkCompileAndSetDefault may change the palette, as its trailing comment says, so it
		// runs after the new mode is set.
		mLocation.checkCompileAndSetDefault(this); //set default palette if necessary
		// Clears the aggregation override, so the new mode's own aggregation type applies.
		mLocation.aggregationType = null;

		// Auto adjust is requested only when the setting is on and the area is not already
		// auto-adjusting; otherwise the preview is recomputed without it.
		if (Settings.autoAdjustPalette() && !lp.autoAdjust) mPreview.onLocationChanged(mCurrentAreaType, 8);
		else mPreview.onLocationChanged();
		resumePreviewComputing();
	}

	private void setEffect(Effect effect) {
		if (effect == mLocation.effect) return;

		mLocation.setEffect(effect);
		// Selecting the ADJUST effect also sets its "contr" parameter to 0.7.
		if (effect == BuiltInEffect.ADJUST.effect) mLocation.setEffectParamValue("contr", new TypedValue(0.7));
		// The effect change goes through the same preview call as a palette change rather than
		// onLocationChanged.
		mPreview.onPaletteChanged();
		resumePreviewComputing();
	}

	/**
	 * valueOf throws IllegalArgumentException for an unknown name; names come from
	 * mAggregationTypesArray, which holds enum names.
	 */
	private void setAggregationType(String name) {
		mLocation.aggregationType = PaintMode.AggregationType.valueOf(name);
		mPreview.onLocationChanged();
		resumePreviewComputing();
	}

	/**
	 * Double click state: time, list view and row of the last click, used only in advanced mode.
	 */
	private long mLastClickTime = 0;
	private ListView mLastListViewClicked = null;
	private int mLastIdxClicked = -1;

	private void onItemClicked(ListView listView, int idx) {

		if (mAdvanced) {
			//check - double click
			long clickTime = System.currentTimeMillis();
			// A double click is a second click on the same row of the same list within 300 ms,
			// strictly; clicks at 1000 and 1250 ms count, 1000 and 1300 ms do not, and in either
			// case the selection below still runs.
			boolean isDouble = clickTime < mLastClickTime + 300 && listView == mLastListViewClicked && idx == mLastIdxClicked;

			mLastClickTime = clickTime;
			mLastListViewClicked = listView;
			mLastIdxClicked = idx;

			if (isDouble) onOkButtonClick();
		}

		// The clicked list tells which array the index refers to; in EFFECT mode both lists share
		// one adapter and the flag is unused.
		boolean isCustomTab = (listView == mCustomListView);

		switch (mCurrentMode) {
			case PAINT_MODE:
				ArrayAdapter<PaintMode> paintModeAdapter = null;
				PaintMode[] pmArray = null;
				// The built-in adapter of the current area is notified together with the custom
				// adapter, so the highlight moves whichever tab was clicked.
				paintModeAdapter = (mCurrentAreaType == AreaType.EXTERIOR ? mExtPaintModesAdapter : mIntPaintModesAdapter);
				pmArray = (isCustomTab ? mCustomPaintModesArray : mCurrentAreaType == AreaType.EXTERIOR ? mExtPaintModesArray : mIntPaintModesArray);

				// Rows past the array end are ignored.
				if (idx >= pmArray.length) return; //index out of range

				PaintMode selectedPaintMode = pmArray[idx];
				// Locked premium modes open the premium request and return before any change, so
				// simple mode does not confirm either.
				if (checkPremiumPaintMode(selectedPaintMode)) return;

				setPaintMode(selectedPaintMode);

				mCustomPaintModesAdapter.notifyDataSetChanged();
				paintModeAdapter.notifyDataSetChanged();
				break;

			case PALETTE:
				Integer[] palArray = (isCustomTab ? mCustomPalettesIdArray : mBuiltInPalettesIdArray);

				if (idx >= palArray.length) return; //index out of range

				int paletteId = palArray[idx];
				setPalette(paletteId);
				// Both palette lists are redrawn so the highlight leaves the previous palette even
				// when it was on the other tab.
				mCustomPalettesAdapter.notifyDataSetChanged();
				mBuiltInPalettesAdapter.notifyDataSetChanged();
				break;

			case EFFECT:
				if (idx >= mEffectsArray.length) return; //index out of range

				Effect effect = mEffectsArray[idx];
				// Free users can select only non-premium effects; a premium one opens the premium
				// request and returns without confirming.
				if (Settings.premium() || !effect.isPremium())  setEffect(effect);
				else {
					PremiumManager.requestPremium(this, effect.name + " image filter");
					return;
				}

				mEffectsAdapter.notifyDataSetChanged();
				break;

		}

		// In simple mode every accepted selection confirms at once and closes the screen.
		if (!mAdvanced) onOkButtonClick();
	}

	/**
	 * PALETTE_ID -1 opens the editor on a new palette, and the flag keeps the lists unchanged if
	 * the editor is cancelled.
	 */
	private void addPalette() {
		Intent intent = new Intent(this, PaletteEditor.class);
		intent.putExtra("PALETTE_ID", -1);
		startActivityForResult(intent, ADD_PALETTE_REQUEST);
		mSuppressTabChangeOnResume = true;
	}

	private void clonePalette(int paletteId) {
		Palette palette = PaletteManager.getPalette(paletteId);
		// When the palette's first entry equals 0x1000000, a dialog says it has no definition and
		// no editor opens.
		if (palette.getEntry(0) == 0x1000000) {
			UiTools.showDialogMessage(this, String.format("No definition for built-in palette '%s' - cannot clone.", palette.paletteName));
		}
		else {
			Intent intent = new Intent(this, PaletteEditor.class);
			intent.putExtra("PALETTE_ID", -1);
			// The editor gets id -1 plus the packed palette and name, so the clone is saved as a
			// new custom palette.
			intent.putExtra("CLONE", palette.pack());
			intent.putExtra("CLONE_NAME", palette.paletteName);
			startActivityForResult(intent, CLONE_PALETTE_REQUEST);
			mSuppressTabChangeOnResume = true;
		}
	}

	private void editPalette(int paletteId) {
		Intent intent = new Intent(this, PaletteEditor.class);
		intent.putExtra("PALETTE_ID", paletteId);
		startActivityForResult(intent, EDIT_PALETTE_REQUEST);
		mSuppressTabChangeOnResume = true;
	}

	/**
	 * Asks for confirmation, with a stronger warning when favourite locations use the palette; on
	 * yes it deletes, rebuilds the custom list and updates the preview if the current location was
	 * affected.
	 */
	private void deletePalette(int paletteId) {
		Palette palette = PaletteManager.getPalette(paletteId);
		if (palette == null) return;

		final boolean isUsed = LocationManager.checkCustomPaletteUsage(paletteId);
		String warning = isUsed ? "The palette is used in your favorite locations. Delete it anyway and use the default palette instead?" : "Delete palette?";

		new DialogBuilder(this, DialogBuilder.Warning.UNDEFINED)
				.setPositiveButton(R.string.button_yes, false, () -> {
					// The array and adapter are rebuilt together after the delete, because the old
					// adapter still indexes the removed id.
					PaletteManager.deletePalette(paletteId);
					mCustomPalettesIdArray = PaletteManager.getPaletteIdArray(true);
					mCustomPalettesAdapter = createPalettesAdapter(mCustomListView, mCustomPalettesIdArray);
					mCustomListView.setAdapter(mCustomPalettesAdapter);

					// A non-null result means the location used the deleted palette and was
					// changed, so the preview is recomputed for the returned areas.
					AreaType t = mLocation.checkAndUpdateCustomPalette();
					if (t != null) {
						mPreview.onPaletteChangedWithAdjust(t);
						resumePreviewComputing();
					}

					//jump to previous element
					if (mContextMenuPosition > 0) mCustomListView.setSelection(mContextMenuPosition - 1);
				} )
				.setNegativeButton(getString(R.string.button_no), null)
				.setMessage(warning)
				.setCancelable(true)
				.setTitle(palette.paletteName)
				.show();
	}

	/**
	 * DEFINITION_TYPE is sent as a boolean that is true for SIMPLE, and PAINT_MODE_ID -1 means a
	 * new mode.
	 */
	private void addPaintMode(PaintMode.DefinitionType definitionType) {
		Intent intent = new Intent(PaintControlActivity.this, PaintModeEditor.class);
		intent.putExtra("PAINT_MODE_ID", -1);
		intent.putExtra("DEFINITION_TYPE", definitionType == PaintMode.DefinitionType.SIMPLE);
		startActivityForResult(intent, ADD_PAINT_MODE_REQUEST);
		mSuppressTabChangeOnResume = true;
	}

	/**
	 * Returns true after showing the premium request when a free user picks a premium mode;
	 * callers then stop.
	 */
	private boolean checkPremiumPaintMode(PaintMode paintMode) {
		if (!Settings.premium() && paintMode.isPremium()) {
			PremiumManager.requestPremium(this, paintMode.name + " paint mode");
			return true;
		}
		return false;
	}

	/**
	 * Cloning is refused for locked premium modes, for modes without a definition, and for free
	 * users who already have one custom paint mode.
	 */
	private void clonePaintMode(PaintMode paintMode, boolean cloneAsAdvanced) {
		if (checkPremiumPaintMode(paintMode)) return;

		if (paintMode.definitionType == PaintMode.DefinitionType.NONE) {
			UiTools.showDialogMessage(this, String.format("No definition for built-in paint mode '%s' - cannot clone.", paintMode.name));
		}
		else if (!Settings.premium() && PaintModeManager.customPaintModeCount() > 0) {
			PremiumManager.requestPremium(this, "Creating more custom paint modes");
		}
		else {
			Intent intent = new Intent(PaintControlActivity.this, PaintModeEditor.class);
			intent.putExtra("PAINT_MODE_ID", paintMode.id);
			intent.putExtra("CLONE", true);
			// The extra is added only for the "Clone as advanced" item, so its absence means a
			// plain clone.
			if (cloneAsAdvanced) intent.putExtra("CLONE_AS_ADVANCED", true);
			startActivityForResult(intent, CLONE_PAINT_MODE_REQUEST);
			mSuppressTabChangeOnResume = true;
		}
	}

	private void editPaintMode(PaintMode paintMode) {
		if (checkPremiumPaintMode(paintMode)) return;

		// A custom mode always opens the editor with EDIT_PAINT_MODE_REQUEST, and a built-in one
		// with a definition opens with VIEW_DEF_PAINT_MODE_REQUEST.
		if (paintMode.type == PaintMode.Type.BUILTIN && paintMode.definitionType == PaintMode.DefinitionType.NONE) {
			UiTools.showDialogMessage(this, String.format("No definition for built-in paint mode '%s'.", paintMode.name));
		}
		else {
			Intent intent = new Intent(PaintControlActivity.this, PaintModeEditor.class);
			intent.putExtra("PAINT_MODE_ID", paintMode.id);
			startActivityForResult(intent, paintMode.type == PaintMode.Type.CUSTOM ?
					EDIT_PAINT_MODE_REQUEST : VIEW_DEF_PAINT_MODE_REQUEST);
			mSuppressTabChangeOnResume = true;
		}
	}

	/**
	 * Warns with the names of the favourite locations that use the mode; confirming deletes those
	 * locations, the thumbnail and the mode, then rebuilds the custom list.
	 */
	private void deletePaintMode(PaintMode paintMode) {
		final String locationList = LocationManager.checkCustomPaintModeUsage(paintMode.id);
		String warning = locationList != null ?
				String.format("The paint mode is used in your favorite locations (%s). Delete in anyway along with those locations?", locationList) :
				"Delete paint mode?";

		new DialogBuilder(this, DialogBuilder.Warning.UNDEFINED)
				.setPositiveButton(R.string.button_yes, false, () -> {
					// The locations are deleted first, only when some use the mode, then the
					// thumbnail and then the mode.
					if (locationList != null) LocationManager.deleteCustomPaintModeLocations(paintMode.id);
					ImageFactory.deleteCustomPaintModeThumbnail(paintMode);
					PaintModeManager.deleteCustomPaintMode(paintMode.id);
					mCustomPaintModesArray = PaintModeManager.getCustomPaintModesArray();
					mCustomPaintModesAdapter = createPaintModesAdapter(mCustomPaintModesArray);
					mCustomListView.setAdapter(mCustomPaintModesAdapter);

					// null means the current location did not use the deleted mode; otherwise the
					// preview is recomputed for the returned areas.
					AreaType t = mLocation.checkAndUpdateCustomPaintModes();
					if (t != null) {
						mPreview.onLocationChanged(t, 8);
						resumePreviewComputing();
					}

					//jump to previous element
					if (mContextMenuPosition > 0) mCustomListView.setSelection(mContextMenuPosition - 1);
				} )
				.setNegativeButton(getString(R.string.button_no), null)
				.setMessage(warning)
				.setTitle(paintMode.name)
				.setCancelable(true)
				.show();
	}

	/**
	 * Creates a custom paint mode thumbnail from the current image, after checking that the image
	 * is finished and uses that mode.
	 */
	private void saveThumbnail(PaintMode paintMode) {

		// In advanced mode the preview result is passed on first, so the status check below is
		// made against that image.
		if (mAdvanced) ThumbnailCreator.setResult(mPreview.getResult());

		// NO and INCOMPATIBLE only show a message, INCOMPLETE asks first, and OK saves directly.
		switch (ThumbnailCreator.getImageStatus(paintMode)) {
			case NO:
				UiTools.showDialogMessage(PaintControlActivity.this, "Image not completed.");
				break;
			case INCOMPLETE:
				new DialogBuilder(PaintControlActivity.this, DialogBuilder.Warning.UNDEFINED,
						"Full quality image not completed.\nCreate a thumbnail anyway?")
						.setPositiveButton(R.string.button_yes, () -> {
							doSaveThumbnail(paintMode);
						} )
						.setNegativeButton(R.string.button_no)
						.setCancelable(true)
						.show();
				break;
			case INCOMPATIBLE:
				UiTools.showDialogMessage(PaintControlActivity.this, "Current image does not use this paint mode.");
				break;
			case OK:
				doSaveThumbnail(paintMode);
				break;
		}
 	}

	/**
	 * Only the custom list is redrawn, because the thumbnail is saved for a custom paint mode.
	 */
	private void doSaveThumbnail(PaintMode paintMode) {
		ThumbnailCreator.createPaintModeThumbnail(paintMode);
		mCustomPaintModesAdapter.notifyDataSetChanged();
	}

	/**
	 * In PALETTE mode the palette editor opens directly; in PAINT_MODE a menu asks for the
	 * definition type, and EFFECT mode does nothing since the button is hidden there.
	 */
	private void onAddButtonClick() {

		switch (mCurrentMode) {
			case PALETTE:
				addPalette();
				break;
			case PAINT_MODE:
				// Free users may own at most one custom paint mode, the same limit that
				// clonePaintMode checks.
				if (!Settings.premium() && PaintModeManager.customPaintModeCount() > 0) {
					PremiumManager.requestPremium(this, "Creating more custom paint modes");
					break;
				}

				// The button is registered only while the menu opens and unregistered right away,
				// so a long press on it shows no menu.
				registerForContextMenu(mAddButton);
				openContextMenu(mAddButton);
				unregisterForContextMenu(mAddButton);
				break;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		// menuInfo is null for the add button, so the position stays as it was; for list views it
		// is the long-pressed row.
		if (menuInfo != null) mContextMenuPosition = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;

		// The view id decides the items: the type choice for the add button, view/clone for
		// built-ins, and edit/share/clone/delete for custom items.
		switch (view.getId()) {
			case R.id.addCustomButton:
				menu.setHeaderTitle("Choose a definition type");
				menu.add(0, MENU_ITEM_ADD_PAINT_MODE_SIMPLE, 1, "Simple (formula)");
				menu.add(0, MENU_ITEM_ADD_PAINT_MODE_ADVANCED, 2, "Advanced (program)");
				break;

			case R.id.builtInListView:
				switch (mCurrentMode) {
					case PAINT_MODE:
						// Built-in paint modes can be viewed and cloned; "Clone as advanced"
						// appears only for SIMPLE definitions.
						mContextMenuPaintMode = (mCurrentAreaType == AreaType.EXTERIOR ?
								mExtPaintModesArray : mIntPaintModesArray)[mContextMenuPosition];
						menu.setHeaderTitle(mContextMenuPaintMode.name);
						menu.add(0, MENU_ITEM_PAINT_MODE_DEFINITION, 1, "View definition");
						menu.add(0, MENU_ITEM_CLONE_PAINT_MODE, 2, "Clone");
						if (mContextMenuPaintMode.definitionType == PaintMode.DefinitionType.SIMPLE)
							menu.add(0, MENU_ITEM_CLONE_PAINT_MODE_AS_ADVANCED, 3, "Clone as advanced");
						break;
					case PALETTE:
						// Built-in palettes offer only Clone, and no menu items are added if the
						// palette cannot be found.
						mContextMenuPaletteId = mBuiltInPalettesIdArray[mContextMenuPosition];
						Palette palette = PaletteManager.getPalette(mContextMenuPaletteId);
						if (palette != null) {
							menu.setHeaderTitle(palette.paletteName);
							menu.add(0, MENU_ITEM_CLONE_PALETTE, 2, "Clone");
						}
						break;
				}
				break;

			case R.id.customListView:
				switch (mCurrentMode) {
					case PAINT_MODE:
						// Custom paint modes add share, delete and thumbnail creation; the
						// position indexes the shared custom array.
						mContextMenuPaintMode = mCustomPaintModesArray[mContextMenuPosition];
						menu.setHeaderTitle(mContextMenuPaintMode.name);
						menu.add(0, MENU_ITEM_EDIT_PAINT_MODE, 1, "Edit");
						menu.add(0, MENU_ITEM_SHARE_PAINT_MODE, 2, "Share");
						menu.add(0, MENU_ITEM_CLONE_PAINT_MODE, 3, "Clone");
						if (mContextMenuPaintMode.definitionType == PaintMode.DefinitionType.SIMPLE)
							menu.add(0, MENU_ITEM_CLONE_PAINT_MODE_AS_ADVANCED, 4, "Clone as advanced");
						menu.add(0, MENU_ITEM_DELETE_PAINT_MODE, 5, "Delete");
						menu.add(0, MENU_ITEM_SAVE_PAINT_MODE_THUMBNAIL, 6, "Create thumbnail");
						break;
					case PALETTE:
						mContextMenuPaletteId = mCustomPalettesIdArray[mContextMenuPosition];
						Palette palette = PaletteManager.getPalette(mContextMenuPaletteId);
						if (palette != null) {
							menu.setHeaderTitle(palette.paletteName);
							menu.add(0, MENU_ITEM_EDIT_PALETTE, 1, "Edit");
							menu.add(0, MENU_ITEM_SHARE_PALETTE, 2, "Share");
							menu.add(0, MENU_ITEM_CLONE_PALETTE, 3, "Clone");
							menu.add(0, MENU_ITEM_DELETE_PALETTE, 4, "Delete");

							_log("PALETTE: " + palette.pack());
						}
						break;
				}
				break;

			default:
				break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_ITEM_EDIT_PALETTE:
				editPalette(mContextMenuPaletteId);
				break;
			case MENU_ITEM_CLONE_PALETTE:
				clonePalette(mContextMenuPaletteId);
				break;
			case MENU_ITEM_DELETE_PALETTE:
				deletePalette(mContextMenuPaletteId);
				break;
			case MENU_ITEM_EDIT_PAINT_MODE:
				editPaintMode(mContextMenuPaintMode);
				break;
			case MENU_ITEM_CLONE_PAINT_MODE:
			// Both clone items share one call, and the item id chooses whether the clone is
			// advanced.
			case MENU_ITEM_CLONE_PAINT_MODE_AS_ADVANCED:
				clonePaintMode(mContextMenuPaintMode, item.getItemId() == MENU_ITEM_CLONE_PAINT_MODE_AS_ADVANCED);
				break;
			case MENU_ITEM_DELETE_PAINT_MODE:
				deletePaintMode(mContextMenuPaintMode);
				break;
			case MENU_ITEM_SAVE_PAINT_MODE_THUMBNAIL:
				saveThumbnail(mContextMenuPaintMode);
				break;
			case MENU_ITEM_PAINT_MODE_DEFINITION:
				editPaintMode(mContextMenuPaintMode);
				break;
			case MENU_ITEM_ADD_PAINT_MODE_SIMPLE:
				addPaintMode(PaintMode.DefinitionType.SIMPLE);
				break;
			case MENU_ITEM_ADD_PAINT_MODE_ADVANCED:
				addPaintMode(PaintMode.DefinitionType.ADVANCED);
				break;
			case MENU_ITEM_SHARE_PALETTE:
				JSONShare.shareCustomContent(this, JSONShare.ContentType.PALETTE, PaletteManager.getPalette(mContextMenuPaletteId));
				break;
			case MENU_ITEM_SHARE_PAINT_MODE:
				JSONShare.shareCustomContent(this, JSONShare.ContentType.PAINT_MODE, mContextMenuPaintMode);
				break;
		}
		// Returns true for every item, so the selection counts as handled even for ids not listed.
		return true;
	}

	private void onOkButtonClick() {
		// The result returns the intent that started the activity; the edits themselves live in
		// the static location.
		setResult(Activity.RESULT_OK, getIntent());

		// Show warning only in advanced mode
		if (Settings.advancedFeaturesEnabled() && !Settings.hidePreviewOKButton &&
										DialogBuilder.needShowWarning(DialogBuilder.Warning.HIDE_PREVIEW_OK_BUTTON)) {
			// When the tip is shown, finishing waits until the dialog is dismissed and then runs
			// after the interstitial ad; otherwise the ad and finish follow at once.
			new DialogBuilder(PaintControlActivity.this,
					DialogBuilder.Warning.HIDE_PREVIEW_OK_BUTTON,
					"You may hide OK button and just tap the preview to confirm your changes  (Settings / Appearance / Hide preview OK button).",
					true)
					.setPositiveButton(R.string.button_ok, true, null)
					.setCancelable(true)
					.setOnDismissListener(d -> AdManager.showInterstitialAd(this::finish))
					.setTitle("Tip")
					.show();
		}
		else AdManager.showInterstitialAd(this::finish);
	}

	/**
	 * Copies the auto-adjusted palette length and offset from the preview's result into the edited
	 * location, only for the areas the adjustment included; a null result changes nothing.
	 */
	public void onPaletteAdjusted(Result preview) {
		if (preview != null) {
			if (preview.adjustedPalette.includesExterior()) {
				mLocation.extPaint.length = preview.location.extPaint.length;
				mLocation.extPaint.offset = preview.location.extPaint.offset;
			}
			if (preview.adjustedPalette.includesInterior()) {
				mLocation.intPaint.length = preview.location.intPaint.length;
				mLocation.intPaint.offset = preview.location.intPaint.offset;
			}
		}
	}
}
