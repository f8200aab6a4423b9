/*
 * Shows two tabbed lists of fractal locations, the user's saved favorites and the built-in
 * examples, and returns the picked one to the caller as a packed location string in the result
 * intent. Both lists are rebuilt together by createAdapters, which sorts each card array by an
 * order key from sortLocationArray and then restores the highlighted row by its stored name. The
 * sort popup, the context menu and the rename, replace and delete actions each change shared state
 * and then call createAdapters again. Thumbnails are filled in lazily: a row without one asks the
 * thumbnail computer to prioritise it, and a load callback redraws both lists. Selection names,
 * tab and sort choices are read from default shared preferences in onCreate and written back in
 * onStop.
 */
package pl.y0.mandelbrotbrowser.location;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import pl.y0.mandelbrotbrowser.BaseActivity;
import pl.y0.mandelbrotbrowser.LoadingActivity;
import pl.y0.mandelbrotbrowser.R;
import pl.y0.mandelbrotbrowser.browser.ActionMenu;
import pl.y0.mandelbrotbrowser.image.ImageFactory;
import pl.y0.mandelbrotbrowser.image.ImageType;
import pl.y0.mandelbrotbrowser.image.ThumbnailComputer;
import pl.y0.mandelbrotbrowser.image.ThumbnailCreator;
import pl.y0.mandelbrotbrowser.location.effect.BuiltInEffect;
import pl.y0.mandelbrotbrowser.location.fractal.BuiltInFractal;
import pl.y0.mandelbrotbrowser.location.fractal.Fractal;
import pl.y0.mandelbrotbrowser.location.fractal.FractalManager;
import pl.y0.mandelbrotbrowser.location.paintmode.BuiltInPaintMode;
import pl.y0.mandelbrotbrowser.location.paintmode.PaintMode;
import pl.y0.mandelbrotbrowser.location.paintmode.PaintModeManager;
import pl.y0.mandelbrotbrowser.location.palette.Palette;
import pl.y0.mandelbrotbrowser.location.palette.PaletteManager;
import pl.y0.mandelbrotbrowser.settings.PremiumManager;
import pl.y0.mandelbrotbrowser.settings.Settings;
import pl.y0.mandelbrotbrowser.settings.Version;
import pl.y0.mandelbrotbrowser.tools.AdManager;
import pl.y0.mandelbrotbrowser.tools.DialogBuilder;
import pl.y0.mandelbrotbrowser.tools.MbTabWidget;
import pl.y0.mandelbrotbrowser.tools.MenuPopupWindow;
import pl.y0.mandelbrotbrowser.tools.TextPopupWindow;
import pl.y0.mandelbrotbrowser.tools.UiTools;

public class RestoreLocationActivity extends BaseActivity {
  /**
   * Sort choices offered by the sort popup. The constants from DEFAULT to IMAGE_FILTER set the
   * primary key, APPEARANCE_ORDER and ALPHABETICAL_ORDER set how a key's group is ordered, and
   * NEW_FIRST is a toggle. Their ordinals double as popup item ids, and their names are stored in
   * preferences.
   */
  private enum ItemOrder {
    DEFAULT,
    NAME,
    FRACTAL_TYPE,
    PAINT_MODE_EXT,
    PAINT_MODE_INT,
    PALETTE_EXT,
    PALETTE_INT,
    IMAGE_FILTER,
    NEW_FIRST,
    APPEARANCE_ORDER,
    ALPHABETICAL_ORDER;

    /**
     * Maps a popup item id back to its constant by ordinal; returns null for any id that is not an
     * ordinal, such as the -1 used for subtitles.
     */
    static ItemOrder getById(int id) {
      for (ItemOrder item : ItemOrder.values()) {
        if (item.ordinal() == id)
          return item;
      }

      return null;
    }
  }

  /**
   * Static flag checked and cleared in onResume, so the premium handler runs once on the next
   * resume after it is set.
   */
  public static boolean premiumJustActivated = false;

  // layout params
  private int mRowLayoutId;

  // tab related
  public static final String TAB_SELECTED_KEY = "RESTORE.TAB_SELECTED";
  public static final String FAVS_TAB = "FAVS";
  public static final String BUILTIN_TAB = "BUILTIN";
  private TabHost mTabHost;
  /**
   * Tag of the visible tab, FAVS_TAB or BUILTIN_TAB; kept current by the tab change listener and
   * used to pick the list and the popup's content.
   */
  private String mTabSelected;

  // list of favorite locations
  public static final String FAV_SELECTED_NAME_KEY = "RESTORE.FAV_SELECTED_NAME";
  private ArrayAdapter<LocationCard> mFavsAdapter;
  private LocationCard[] mFavsCards;
  private ListView mFavsListView;
  /**
   * Index of the highlighted favorite row, or -1; recomputed from mFavSelectedName on every
   * rebuild, because sorting moves rows.
   */
  private int mFavSelected;
  /**
   * Name of the highlighted favorite, the value that survives rebuilds and is persisted in onStop.
   */
  private String mFavSelectedName;

  // list of built-in locations
  public static final String BUILTIN_SELECTED_NAME_KEY = "RESTORE.BUILTIN_SELECTED_NAME";
  private ArrayAdapter<LocationCard> mBuiltInAdapter;
  private LocationCard[] mBuiltInCards;
  private ListView mBuiltInListView;
  /**
   * Same pair of index and name as for favorites, but for the built-in list.
   */
  private int mBuiltInSelected;
  private String mBuiltInSelectedName;

  // custom list view sorting
  private FloatingActionButton mSortButton;
  public static final String ITEM_ORDER_KEY = "RESTORE.ITEM_ORDER";
  /**
   * Primary sort key; one of DEFAULT to IMAGE_FILTER, never NEW_FIRST or the two order types,
   * since changeOrder routes those elsewhere.
   */
  private ItemOrder mItemOrder;
  public static final String ORDER_TYPE_KEY = "RESTORE.ORDER_TYPE";
  /**
   * Either APPEARANCE_ORDER or ALPHABETICAL_ORDER; decides how groups are ordered within the
   * primary key.
   */
  private ItemOrder mOrderType;
  public static final String ITEM_ORDER_NEW_FIRST_KEY = "RESTORE.NEW_FIRST";
  public static final String PREMIUM_ARE_NEW_KEY = "RESTORE.PREMIUM_ARE_NEW";
  /**
   * When true, built-in cards that isNew accepts are sorted to the top and get the "new" label.
   */
  private boolean mItemNewFirst;
  /**
   * Set once premium is enabled, so that premium examples count as new.
   */
  private boolean mPremiumAreNew;

  // thumbnail computer
  private ThumbnailComputer mThumbnailComputer = null;

  // context menu
  private LocationCard mContextMenuLocationCard;
  /**
   * Item ids for the context menu; the switch in onContextItemSelected matches on them.
   */
  private final int MENU_ITEM_VIEW = 1;
  private final int MENU_ITEM_ZOOM_VIDEO = 2;
  private final int MENU_ITEM_RENAME = 3;
  private final int MENU_ITEM_DELETE = 4;
  private final int MENU_ITEM_SHARE = 5;
  private final int MENU_ITEM_REPLACE = 6;

  // popup window
  private TextPopupWindow mTextPopup;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Returns right after the base class setup when the base class has flagged that it finished
    // this instance.
    _log("Restore.onCreate start");
    super.onCreate(savedInstanceState);
    if (mAffinityFinishedOnCreate)
      return;

    setContentView(R.layout.restore);

    // init ads
    initAds(AdsType.BANNER_AND_INTERSTITIAL);

    // set layout
    mRowLayoutId = R.layout.location_list_row;

    // get data from previous instances
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    // Empty names act as "nothing selected": findSelectedPosition then usually finds no match and
    // returns -1.
    mFavSelectedName = sharedPreferences.getString(FAV_SELECTED_NAME_KEY, "");
    mBuiltInSelectedName = sharedPreferences.getString(BUILTIN_SELECTED_NAME_KEY, "");
    mTabSelected = sharedPreferences.getString(TAB_SELECTED_KEY, BUILTIN_TAB);
    // The favorites tab is not restored when there are no favorites, so the user never lands on an
    // empty list.
    if (mTabSelected.equals(FAVS_TAB) && LocationManager.getLocationCount() == 0)
      mTabSelected = BUILTIN_TAB;
    String defaultOrderStr = ItemOrder.DEFAULT.toString();
    // valueOf throws for a stored name that is not a constant, so renaming an ItemOrder constant
    // would break restoring older preferences.
    mItemOrder = ItemOrder.valueOf(sharedPreferences.getString(ITEM_ORDER_KEY, defaultOrderStr));
    defaultOrderStr = ItemOrder.APPEARANCE_ORDER.toString();
    mOrderType = ItemOrder.valueOf(sharedPreferences.getString(ORDER_TYPE_KEY, defaultOrderStr));
    mPremiumAreNew = sharedPreferences.getBoolean(PREMIUM_ARE_NEW_KEY, false);
    // The stored "new first" choice is honoured only while there is something new to show, the
    // same condition that makes the popup offer the toggle.
    mItemNewFirst = (Version.newLocationsFromPreviousVersion() || mPremiumAreNew)
      && sharedPreferences.getBoolean(ITEM_ORDER_NEW_FIRST_KEY, false);

    // Without advanced features the popup offers no interior options, so a saved interior order
    // falls back to its exterior counterpart.
    if (!Settings.advancedFeaturesEnabled()) {
      switch (mItemOrder) {
        case PAINT_MODE_INT:
          mItemOrder = ItemOrder.PAINT_MODE_EXT;
          break;
        case PALETTE_INT:
          mItemOrder = ItemOrder.PALETTE_EXT;
          break;
      }
    }

    _log("Restore.onCreate shared prefs");

    // set up favorites list view
    mFavsListView = findViewById(R.id.favsListView);
    mFavsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    // Records both index and name before selecting, so the row is highlighted again if the
    // activity comes back.
    mFavsListView.setOnItemClickListener((parent, view, position, id) -> {
      LocationCard locationCard = mFavsAdapter.getItem(position);
      mFavSelected = position;
      mFavSelectedName = locationCard.locName;
      select(locationCard);
    });

    // set up built-in list view
    mBuiltInListView = findViewById(R.id.builtInListView);
    mBuiltInListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    final RestoreLocationActivity activity = this;
    // Locked premium examples are not selected: the tap leads to a premium request instead.
    mBuiltInListView.setOnItemClickListener((parent, view, position, id) -> {
      LocationCard locationCard = mBuiltInAdapter.getItem(position);
      if (!Settings.premium() && locationCard.isPremium) {
        PremiumManager.requestPremium(activity, "This example");
        return;
      }

      mBuiltInSelected = position;
      mBuiltInSelectedName = locationCard.locName;
      select(locationCard);
    });

    // create adapters
    createAdapters();

    // initialize tab host
    mTabHost = findViewById(R.id.tabHost);
    // setup() is required before tabs are added to a TabHost that is found in a layout.
    mTabHost.setup();

    final TabHost.TabSpec tabFavs = mTabHost.newTabSpec(FAVS_TAB);
    tabFavs.setContent(R.id.tabFavs);
    tabFavs.setIndicator(getString(R.string.fav_locations));
    mTabHost.addTab(tabFavs);

    final TabHost.TabSpec tabBuiltIn = mTabHost.newTabSpec(BUILTIN_TAB);
    tabBuiltIn.setContent(R.id.tabBuiltIn);
    tabBuiltIn.setIndicator(getString(R.string.predefined_locations));
    mTabHost.addTab(tabBuiltIn);

    // init tab widget
    MbTabWidget mbTabWidget = (MbTabWidget) findViewById(android.R.id.tabs);
    mbTabWidget.init(this, mTabHost, mDensity);

    // set tab text sizes depending on screen size
    int textAppearanceId = mRealDpSize >= 480
      ? R.style.TextAppearance_AppCompat_Large
      : (mDpSize >= 400 ? R.style.TextAppearance_AppCompat_Medium : R.style.TextAppearance_AppCompat_Small);
    // Two iterations, one per tab added above.
    for (int i = 0; i < 2; i++) {
      TextView textView = (TextView) mTabHost.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title);
      textView.setTextAppearance(this, textAppearanceId);
    }

    // select tab
    if (mTabSelected.equals(BUILTIN_TAB))
      mTabHost.setCurrentTab(1);

    // list hint
    updateCustomListHintVisibility();

    // listen to tab change
    mTabHost.setOnTabChangedListener(tabId -> mTabSelected = tabId);

    // set up thumbnail computer
    mThumbnailComputer = ImageFactory.createThumbnailComputer(
      this, ImageFactory.ThumbnailType.LOCATION, () -> runOnUiThread(() -> {
        mFavsAdapter.notifyDataSetChanged();
        mBuiltInAdapter.notifyDataSetChanged();
      })
    );

    // register context menus
    registerForContextMenu(mFavsListView);
    registerForContextMenu(mBuiltInListView);

    // set up sort button
    mSortButton = UiTools.createFloatingActionButton(this, R.id.sortButton);
    // Opens the sort popup for whichever tab is current.
    mSortButton.setOnClickListener((view) -> onSortButtonClick());

    // get icons
    mLockIconDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.outline_lock_white_24, null);
    // Used by the favorites rows for custom fractals, which have no built-in icon bitmap.
    mCustomFractalIconDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_function_variant_white_24dp, null);

    _log("Restore.onCreate finish");
  }

  private ListView getCurrentListView() {
    // Picks the visible list from the tab tag; the sort popup anchors to it.
    return mTabSelected.equals(FAVS_TAB) ? mFavsListView : mBuiltInListView;
  }

  /**
   * Hides the hint when the list already fills the space. Example: with mDpHeight 450 and 3
   * favorites, 3 > 3 fails but 450 < 500 with 3 > 2 holds, so the hint is hidden; with 2 favorites
   * it is shown.
   */
  private void updateCustomListHintVisibility() {
    TextView hintText = findViewById(R.id.hintText);
    int locationCount = LocationManager.getLocationCount();
    if (locationCount > 3
      || (mDpHeight < 500 && locationCount > 2)
      || (mDpHeight < 360 && locationCount > 1))
      hintText.setVisibility(View.GONE);
    else {
      hintText.setVisibility(View.VISIBLE);
      // The "add favorite" text is prefixed only when there are no favorites; the "select" hint is
      // always included.
      hintText.setText(String.format("%s%s",
        locationCount == 0 ? getString(R.string.add_favorite_hint) : "",
        getString(R.string.select_favorite_hint)));
    }
  }

  private void createFavsAdapter() {
    // No examples type is passed, so the new-first prefix never applies to favorites.
    mFavsCards = sortLocationArray(LocationManager.getFavoriteLocationsSortedArray(), null);

    final LayoutInflater inflater = getLayoutInflater();
    mFavsAdapter = new ArrayAdapter<LocationCard>(this, mRowLayoutId, mFavsCards) {
      @Override @NonNull
      public View getView(int position, View view, @NonNull ViewGroup parent) {
        // Reuses the recycled row when given and inflates one only when the list has none to
        // reuse.
        if (view == null)
          view = inflater.inflate(mRowLayoutId, mFavsListView, false);

        TextView textView = view.findViewById(R.id.fracName);
        LocationCard locationCard = getItem(position);
        textView.setText(locationCard.locName);

        // thumbnail
        ImageView imageView = view.findViewById(R.id.fracImage);
        // A missing thumbnail is moved to the front of the computer's queue, so the rows on screen
        // are computed first; a null bitmap is shown until the load callback redraws the row.
        if (locationCard.thumbnail == null && mThumbnailComputer != null)
          mThumbnailComputer.moveToFront(ImageType.LOCATION_FAVORITE, locationCard.locName);
        imageView.setImageBitmap(locationCard.thumbnail);

        // description
        TextView descView = view.findViewById(R.id.fracDesc);
        descView.setText(locationCard.description);

        // icon
        TextView fractalIcon = view.findViewById(R.id.fractalIcon);
        // Custom fractals use the shared custom icon; all others use the fractal's own icon
        // bitmap.
        Drawable iconDrawable = locationCard.fractal.type == Fractal.Type.CUSTOM
          ? mCustomFractalIconDrawable : locationCard.fractal.iconBitmap;
        // Advanced locations place the icon above an "adv" caption; the others put it on the right
        // with no text.
        if (locationCard.advanced) {
          fractalIcon.setCompoundDrawablesWithIntrinsicBounds(null, iconDrawable, null, null);
          fractalIcon.setText(Html.fromHtml("<small>adv</small>"), TextView.BufferType.SPANNABLE);
        }
        else {
          fractalIcon.setCompoundDrawablesWithIntrinsicBounds(null, null, iconDrawable, null);
          fractalIcon.setText(null);
        }

        // Highlighting goes by index, so mFavSelected must match the current sort order, which
        // createAdapters ensures.
        view.setBackgroundResource(position == mFavSelected ? R.color.colorListViewSelection : R.color.colorBackgroundDarker);

        return view;
      }
    };
  }

  /**
   * Returns the adapter instead of assigning it, unlike the favorites variant; createAdapters
   * stores it.
   */
  private ArrayAdapter<LocationCard> createBuiltInAdapter() {
    mBuiltInCards = sortLocationArray(BuiltInLocations.builtInLocations, BuiltInLocations.Type.BUILTIN);

    final LayoutInflater inflater = getLayoutInflater();
    return new ArrayAdapter<LocationCard>(this, mRowLayoutId, mBuiltInCards) {
      @Override @NonNull
      public View getView(int position, View view, @NonNull ViewGroup parent) {
        long time = System.currentTimeMillis();
        if (view == null)
          view = inflater.inflate(mRowLayoutId, mBuiltInListView, false);
        mTotalInflateTime += System.currentTimeMillis() - time;

        LocationCard locationCard = getItem(position);

        // fractal name
        TextView textView = view.findViewById(R.id.fracName);
        textView.setText(locationCard.locName);

        // thumbnail
        ImageView imageView = view.findViewById(R.id.fracImage);
        // Same lazy thumbnail request as for favorites, under the built-in image type.
        if (locationCard.thumbnail == null && mThumbnailComputer != null)
          mThumbnailComputer.moveToFront(ImageType.LOCATION_BUILTIN, locationCard.locName);
        imageView.setImageBitmap(locationCard.thumbnail);

        // new label
        TextView newLabel = view.findViewById(R.id.newLabel);
        // The label appears only while "new first" is on, so new items are marked only when they
        // are also sorted to the top.
        if (mItemNewFirst && isNew(locationCard)) {
          newLabel.setVisibility(View.VISIBLE);
          newLabel.setText(Html.fromHtml("<small>new</small>"), TextView.BufferType.SPANNABLE);
        }
        else
          newLabel.setVisibility(View.GONE);

        // description
        TextView descView = view.findViewById(R.id.fracDesc);
        descView.setText(locationCard.description);

        // premium?
        boolean premium = locationCard.isPremium && !Settings.premium();

        // icon
        TextView fractalIcon = view.findViewById(R.id.fractalIcon);
        // For users without premium, the lock icon replaces the fractal icon on premium examples
        // and takes priority over the advanced marker.
        if (premium) {
          fractalIcon.setCompoundDrawablesWithIntrinsicBounds(null, null, mLockIconDrawable, null);
          fractalIcon.setText(null);
        }
        else if (locationCard.advanced) {
          fractalIcon.setCompoundDrawablesWithIntrinsicBounds(null, locationCard.fractal.iconBitmap, null, null);
          fractalIcon.setText(Html.fromHtml("<small>adv</small>"), TextView.BufferType.SPANNABLE);
        }
        else {
          fractalIcon.setCompoundDrawablesWithIntrinsicBounds(null, null, locationCard.fractal.iconBitmap, null);
          fractalIcon.setText(null);
        }

        // Same index-based highlight as the favorites rows.
        view.setBackgroundResource(position == mBuiltInSelected ? R.color.colorListViewSelection : R.color.colorBackgroundDarker);

        return view;
      }
    };
  }

  @Override
  protected void onResume() {
    _log("Restore.onResume");
    super.onResume();

    // Thumbnail work is paused in onPause and resumed here, so it runs only while the activity is
    // in the foreground.
    if (mThumbnailComputer != null)
      mThumbnailComputer.resumeComputing();

    // Registered here and cleared in onPause, so thumbnail loads only notify the adapters while
    // the activity is visible.
    ImageFactory.setOnThumbnailLoadedListener(() -> runOnUiThread(() -> {
      mFavsAdapter.notifyDataSetChanged();
      mBuiltInAdapter.notifyDataSetChanged();
    }));

    // The flag is cleared before handling, so the handler does not run again on later resumes.
    if (premiumJustActivated) {
      premiumJustActivated = false;
      onPremiumEnabledHandler();
    }

    if (DialogBuilder.needShowWarning(DialogBuilder.Warning.PREMIUM_TAB_REMOVED)) {
      new DialogBuilder(this, DialogBuilder.Warning.PREMIUM_TAB_REMOVED,
        "As of version 3.2, the PREMIUM tab has been removed and all built-in examples are on the " +
          "BUILT-IN tab.", true)
        .setPositiveButton(R.string.button_ok, true, null)
        .setCancelable(true)
        .show();
    }
  }

  /**
   * Premium examples are marked new and "new first" is switched on, so the unlocked items rise to
   * the top. The built-in selection is cleared, because the rebuilt order no longer matches the
   * old highlight.
   */
  private void onPremiumEnabledHandler() {
    mPremiumAreNew = true;
    mItemNewFirst = true;
    mBuiltInSelectedName = "";

    createAdapters();

    _log("Restore premium enabled");
  }

  @Override
  public void onPremiumEnabled() {
    // Runs the same handler as onResume when premium is enabled while this activity is active.
    super.onPremiumEnabled();
    onPremiumEnabledHandler();
  }

  @Override
  protected void onPause() {
    _log("Restore.onPause");

    if (mThumbnailComputer != null)
      mThumbnailComputer.pauseComputing();
    // Clears the listener registered in onResume.
    ImageFactory.setOnThumbnailLoadedListener(null);

    super.onPause();
  }

  @Override
  protected void onStop() {
    _log("Restore.onStop");

    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(FAV_SELECTED_NAME_KEY, mFavSelectedName);
    editor.putString(BUILTIN_SELECTED_NAME_KEY, mBuiltInSelectedName);
    // Saves the current tab tag from the TabHost, which onCreate reads back as mTabSelected.
    editor.putString(TAB_SELECTED_KEY, mTabHost.getCurrentTabTag());
    editor.putString(ITEM_ORDER_KEY, mItemOrder.toString());
    editor.putString(ORDER_TYPE_KEY, mOrderType.toString());
    editor.putBoolean(ITEM_ORDER_NEW_FIRST_KEY, mItemNewFirst);
    // apply() writes asynchronously; onCreate reads all these keys back.
    editor.apply();

    super.onStop();
  }

  @Override
  protected void onDestroy() {
    _log("Restore.onDestroy");

    // Ends thumbnail computation for good, unlike the pause in onPause.
    if (mThumbnailComputer != null)
      mThumbnailComputer.stopComputing();

    super.onDestroy();
  }

  // -------------------- list management -------------------

  private void select(LocationCard locationCard) {
    _log("Restore.select");
    // Reuses the launching intent as the result, with the packed location under "LOCATION".
    Intent intent = getIntent();
    intent.putExtra("LOCATION", locationCard.locStr);
    _log("LOCATION SELECTED: " + locationCard.locStr);
    setResult(RESULT_OK, intent);
    // The activity finishes only from the ad callback, so the result is set first and returned
    // when the ad flow completes.
    AdManager.showInterstitialAd(() -> finish());
  }

  /**
   * Same result as select, plus a "ZOOM_INTO" extra set to "YES" for the caller to read.
   */
  private void zoomInto(LocationCard locationCard) {
    _log("Restore.zoomInto");
    Intent intent = getIntent();
    intent.putExtra("LOCATION", locationCard.locStr);
    intent.putExtra("ZOOM_INTO", "YES");
    setResult(RESULT_OK, intent);
    AdManager.showInterstitialAd(() -> {
      finish();
      _log("Restore.finish");
    });
  }

  private void rename(LocationCard locationCard) {
    final RestoreLocationActivity activity = this;
    // Kept in a field so the confirmation dialog's button can dismiss the popup.
    mTextPopup = new TextPopupWindow(this, TextPopupWindow.Type.TEXT, "Rename",
      "Enter a new name", locationCard.locName, (newName) -> {
      // Taking an existing name needs confirmation; "yes" performs the same rename, and "no"
      // leaves the popup open for another name.
      if (LocationManager.containsLocation(newName)) {
        new AlertDialog.Builder(activity)
          .setMessage(String.format(Locale.US, activity.getString(R.string.location_exists), newName))
          .setCancelable(true).setPositiveButton(activity.getString(R.string.button_yes), (di, i) -> {
            mTextPopup.dismiss();
            doRename(locationCard.locName, newName);
          })
          .setNegativeButton(activity.getString(R.string.button_no), null)
          .show();
      }
      else {
        mTextPopup.dismiss();
        doRename(locationCard.locName, newName);
      }
    });
    mTextPopup.showPopup(mTabHost);
  }

  private void doRename(String oldName, String newName) {
    LocationManager.renameLocation(oldName, newName);
    // The highlight follows the renamed card, because createAdapters looks the selection up by
    // name.
    mFavSelectedName = newName;
    createAdapters();
  }

  private void replace(LocationCard locationCard) {
    new AlertDialog.Builder(this).setMessage(String.format(Locale.US,
            getString(R.string.location_replace), locationCard.locName)).setCancelable(true)
            .setPositiveButton(getString(R.string.button_ok),
                    (di, i) -> doReplace(locationCard))
            .setNegativeButton(getString(R.string.button_cancel), null).show();
  }

  private void doReplace(LocationCard locationCard) {
    // Copies the location from ThumbnailCreator's result; the context menu offers replace only
    // when that result is non-null.
    Location location = new Location(ThumbnailCreator.getResult().location);
    location.reduceForSave();
    _log("REPLACE: " + location.pack());
    // The card is updated in place with the reduced, packed location and its fractal and advanced
    // flag, then stored under its unchanged name.
    locationCard.locStr = location.pack();
    locationCard.fractal = location.fractal;
    locationCard.advanced = location.usesAdvancedFeatures();
    // The old thumbnail is dropped; a new one is made only when ThumbnailCreator reports an image,
    // otherwise a null thumbnail is stored.
    locationCard.thumbnail = null;
    if (ThumbnailCreator.getImageStatus() != ThumbnailCreator.ImageStatus.NO)
      locationCard.thumbnail = ThumbnailCreator.createThumbnailImage();
    LocationManager.storeLocation(locationCard.locName, locationCard.locStr, location.fractal,
            locationCard.thumbnail);
    mFavSelectedName = locationCard.locName;
    createAdapters();
  }

  private void delete(LocationCard locationCard) {
    new AlertDialog.Builder(this).setMessage(getString(R.string.location_delete)).setCancelable(true)
      .setPositiveButton(getString(R.string.button_ok), (di, i) -> {
        // Picks the card to highlight after deletion, using mFavSelected, which
        // onCreateContextMenu set to the long-pressed row. With one favorite left the selection is
        // cleared; if the last row is deleted the one above is chosen; otherwise the one below.
        // Example: 5 cards, deleting index 4 selects index 3.
        if (LocationManager.getLocationCount() == 1) {
          mFavSelected = -1;
          mFavSelectedName = "";
        }
        else if (mFavSelected == LocationManager.getLocationCount()- 1)
          mFavSelectedName = mFavsCards[--mFavSelected].locName;
        else
          mFavSelectedName = mFavsCards[mFavSelected + 1].locName;

        // The next name is read from mFavsCards before deletion and rebuild, while the array still
        // matches the rows on screen.
        LocationManager.deleteLocation(locationCard.locName);
        createAdapters();
        // The favorite count changed, so the hint may need to appear or hide.
        updateCustomListHintVisibility();
      })
      .setNegativeButton(getString(R.string.button_cancel), null)
      .setTitle(locationCard.locName)
      .show();
  }

  // context menu
  @Override
  public void onCreateContextMenu(@NonNull ContextMenu menu, @NonNull View view, ContextMenu.ContextMenuInfo menuInfo) {
    // menuInfo is cast to AdapterContextMenuInfo, so without it there is no row position to act
    // on.
    if (menuInfo == null)
      return;

    int position = ((AdapterView.AdapterContextMenuInfo)menuInfo).position;
    int id = view.getId();
    if (id == R.id.favsListView) {
      // Highlights the long-pressed row and redraws it, so the menu's target is visible; delete
      // also relies on this index.
      mFavSelected = position;
      mFavsAdapter.notifyDataSetChanged();

      mContextMenuLocationCard = mFavsAdapter.getItem(position);
      menu.setHeaderTitle(mContextMenuLocationCard.locName);
      menu.add(0, MENU_ITEM_VIEW, 1, "View");
      menu.add(0, MENU_ITEM_ZOOM_VIDEO, 2, "Zoom video");
      menu.add(0, MENU_ITEM_SHARE, 3, "Share");
      menu.add(0, MENU_ITEM_RENAME, 4, "Rename");
      // Replace is offered only when ThumbnailCreator holds a result, which doReplace needs.
      if (ThumbnailCreator.getResult() != null)
        menu.add(0, MENU_ITEM_REPLACE, 5, "Replace with current");
      menu.add(0, MENU_ITEM_DELETE, 6, "Delete");
    }
    else if (id == R.id.builtInListView) {
      mBuiltInSelected = position;
      mBuiltInAdapter.notifyDataSetChanged();

      mContextMenuLocationCard = mBuiltInAdapter.getItem(position);
      menu.setHeaderTitle(mContextMenuLocationCard.locName);
      menu.add(0, MENU_ITEM_VIEW, 1, "View");
      menu.add(0, MENU_ITEM_ZOOM_VIDEO, 2, "Zoom video");
    }
  }

  @Override
  public boolean onContextItemSelected(@NonNull MenuItem item) {
    switch (item.getItemId()) {
      case MENU_ITEM_VIEW:
        // Premium examples are still locked when reached through the context menu, matching the
        // tap handler.
        if (!Settings.premium() && mContextMenuLocationCard.isPremium)
          PremiumManager.requestPremium(this, "This example");
        else
          select(mContextMenuLocationCard);
        break;

      case MENU_ITEM_ZOOM_VIDEO:
        if (!Settings.premium() && mContextMenuLocationCard.isPremium)
          PremiumManager.requestPremium(this, "This example");
        else
          zoomInto(mContextMenuLocationCard);
        break;

      case MENU_ITEM_RENAME:
        rename(mContextMenuLocationCard);
        break;

      case MENU_ITEM_DELETE:
        delete(mContextMenuLocationCard);
        break;

      case MENU_ITEM_SHARE: {
        // Unpacks the stored string into a fresh Location before sharing it under the card's name.
        Location location = new Location();
        location.unpack(mContextMenuLocationCard.locStr);
        ActionMenu.shareLocation(this, location, mContextMenuLocationCard.locName);
        break;
      }

      case MENU_ITEM_REPLACE:
        replace(mContextMenuLocationCard);
        break;
    }

    // Returns true for every item, unknown ids included.
    return true;
  }

  // -------------------- sorting -------------------

  private void onSortButtonClick() {
    // Each order item uses its ItemOrder ordinal as id, so getById can map a click back to the
    // constant.
    MenuPopupWindow menuPopup = new MenuPopupWindow(this, true, true);

    menuPopup.addSubtitle(-1, "order by");
    menuPopup.addItem(MenuPopupWindow.ItemType.PLAIN, ItemOrder.DEFAULT.ordinal(), "default",
      R.drawable.ic_order_alphabetical_ascending_white_24dp);
    // The premium group is named only on the built-in tab for users without premium, where the
    // DEFAULT key actually splits off premium cards.
    menuPopup.setSpannedText(ItemOrder.DEFAULT.ordinal(), Html.fromHtml(
      (Settings.premium() || mTabSelected.equals(FAVS_TAB))
        ? ("default" + " <small>(simple, advanced)</small>")
        : "default<br><small>(simple, advanced, premium)</small>"
    ));
    menuPopup.addItem(MenuPopupWindow.ItemType.PLAIN, ItemOrder.NAME.ordinal(), "name",
      R.drawable.ic_order_alphabetical_ascending_white_24dp);
    menuPopup.addItem(MenuPopupWindow.ItemType.PLAIN, ItemOrder.FRACTAL_TYPE.ordinal(), "fractal type");
    menuPopup.setIconDrawable(ItemOrder.FRACTAL_TYPE.ordinal(), BuiltInFractal.MANDELBROT.fractal.iconBitmap);

    // With advanced features the exterior and interior variants are listed separately; without
    // them only the exterior ids appear, under generic labels.
    if (Settings.advancedFeaturesEnabled()) {
      menuPopup.addItem(MenuPopupWindow.ItemType.PLAIN, ItemOrder.PAINT_MODE_EXT.ordinal(), "paint mode (exterior)", R.drawable.outline_brush_white_24);
      menuPopup.setIconDrawable(ItemOrder.PAINT_MODE_EXT.ordinal(), ImageFactory.getMenuIcon(ImageFactory.MenuIcon.EXTERIOR));
      menuPopup.addItem(MenuPopupWindow.ItemType.PLAIN, ItemOrder.PAINT_MODE_INT.ordinal(), "paint mode (interior)", R.drawable.outline_brush_white_24);
      menuPopup.setIconDrawable(ItemOrder.PAINT_MODE_INT.ordinal(), ImageFactory.getMenuIcon(ImageFactory.MenuIcon.INTERIOR));
      menuPopup.addItem(MenuPopupWindow.ItemType.PLAIN, ItemOrder.PALETTE_EXT.ordinal(), "palette (exterior)");
      menuPopup.setIconDrawable(ItemOrder.PALETTE_EXT.ordinal(), ImageFactory.getMenuIcon(ImageFactory.MenuIcon.PALETTE_EXTERIOR));
      menuPopup.addItem(MenuPopupWindow.ItemType.PLAIN, ItemOrder.PALETTE_INT.ordinal(), "palette (interior)", R.drawable.outline_palette_white_24);
    }
    else {
      menuPopup.addItem(MenuPopupWindow.ItemType.PLAIN, ItemOrder.PAINT_MODE_EXT.ordinal(), "paint mode", R.drawable.outline_brush_white_24);
      menuPopup.addItem(MenuPopupWindow.ItemType.PLAIN, ItemOrder.PALETTE_EXT.ordinal(), "palette", R.drawable.outline_palette_white_24);
    }

    menuPopup.addItem(MenuPopupWindow.ItemType.PLAIN, ItemOrder.IMAGE_FILTER.ordinal(), "image filter", R.drawable.outline_flare_white_24);

    menuPopup.addBlank();
    menuPopup.addSeparator();
    menuPopup.addBlank();
    menuPopup.addSubtitle(-1, "sort options");

    menuPopup.addItem(MenuPopupWindow.ItemType.RADIOBUTTON, ItemOrder.APPEARANCE_ORDER.ordinal(),
      "appearance order", R.drawable.outline_list_white_24);
    menuPopup.addItem(MenuPopupWindow.ItemType.RADIOBUTTON, ItemOrder.ALPHABETICAL_ORDER.ordinal(),
      "alphabetical order", R.drawable.ic_order_alphabetical_ascending_white_24dp);
    // "new first" is offered only on the built-in tab and only while new items can exist, the same
    // condition onCreate uses.
    if (!mTabSelected.equals(FAVS_TAB) && (Version.newLocationsFromPreviousVersion() || mPremiumAreNew)) {
      menuPopup.addItem(MenuPopupWindow.ItemType.CHECKBOX, ItemOrder.NEW_FIRST.ordinal(), "new first");
      menuPopup.setNewLabel(ItemOrder.NEW_FIRST.ordinal());
      if (mItemNewFirst)
        menuPopup.setItemChecked(ItemOrder.NEW_FIRST.ordinal());
    }

    menuPopup.setItemChecked(mItemOrder.ordinal());

    // NAME and DEFAULT keys ignore mOrderType, so alphabetical is shown checked and appearance
    // order is disabled.
    if (mItemOrder == ItemOrder.NAME || mItemOrder == ItemOrder.DEFAULT) {
      menuPopup.setItemChecked(ItemOrder.ALPHABETICAL_ORDER.ordinal());
      menuPopup.disableItem(ItemOrder.APPEARANCE_ORDER.ordinal());
    }
    else
      menuPopup.setItemChecked(mOrderType.ordinal());

    menuPopup.setOnItemClickListener((id) -> {
      // Every click is applied at once; returning true is passed back to the popup.
      changeOrder(ItemOrder.getById(id));
      return true;
    });
    menuPopup.showPopup(getCurrentListView(), Gravity.RIGHT | Gravity.BOTTOM);
  }

  private void changeOrder(ItemOrder newOrder) {
    // NEW_FIRST toggles, the two order types replace mOrderType, and all other constants replace
    // the primary key; in each case both lists are re-sorted.
    switch (newOrder) {
      case NEW_FIRST:
        mItemNewFirst = !mItemNewFirst;
        break;

      case APPEARANCE_ORDER:
      case ALPHABETICAL_ORDER:
        mOrderType = newOrder;
        break;

      default:
        mItemOrder = newOrder;
        break;
    }

    createAdapters();
  }

  /**
   * Rebuilds and re-sorts both lists, then restores each highlight by name, because positions
   * change with every sort.
   */
  private void createAdapters() {
    createFavsAdapter();
    mFavsListView.setAdapter(mFavsAdapter);
    mFavSelected = findSelectedPosition(mFavsCards, mFavSelectedName);
    if (mFavSelected != -1) {
      // The row is checked and scrolled into view only when the name was found.
      mFavsListView.setItemChecked(mFavSelected, true);
      mFavsListView.setSelection(mFavSelected);
    }

    mBuiltInAdapter = createBuiltInAdapter();
    mBuiltInListView.setAdapter(mBuiltInAdapter);
    mBuiltInSelected = findSelectedPosition(mBuiltInCards, mBuiltInSelectedName);
    if (mBuiltInSelected != -1) {
      mBuiltInListView.setItemChecked(mBuiltInSelected, true);
      mBuiltInListView.setSelection(mBuiltInSelected);
    }
  }

  /**
   * Linear search for the first card whose name equals selectedName; returns -1 when none matches
   * or the array is empty.
   */
  private int findSelectedPosition(LocationCard[] cards, String selectedName) {
    for (int i = 0; i < cards.length; i++) {
      if (cards[i].locName.equals(selectedName))
        return i;
    }
    return -1;
  }

  /**
   * A card is new when its version id is above a known previous examples version, or when it is
   * premium and premium just became new. Example: previous id 12 and card id 14 give new; previous
   * id 0 leaves only the premium rule.
   */
  private boolean isNew(LocationCard locationCard) {
    return (LoadingActivity.previousExamplesVersionId > 0 && locationCard.versionId > LoadingActivity.previousExamplesVersionId)
      || (locationCard.isPremium && mPremiumAreNew);
  }

  /**
   * Builds a '#'-joined orderKey for every card and sorts with Collections.sort, so the cards'
   * natural ordering decides the result. It also sets each card's description to match the sort
   * key, and it reorders the given array in place and returns it; for built-ins that is
   * BuiltInLocations.builtInLocations itself.
   */
  private LocationCard[] sortLocationArray(LocationCard[] locationCardArray, BuiltInLocations.Type examplesType) {
    // An empty array is returned as is, with no cards to key.
    if (locationCardArray.length == 0)
      return locationCardArray;

    // A single Location is reused, unpacked again for each card.
    Location location = new Location();
    ArrayList<LocationCard> cardList = new ArrayList<>();

    for (LocationCard locationCard : locationCardArray) {
      location.unpack(locationCard.locStr);

      StringBuilder sb = new StringBuilder();

      // Under DEFAULT order and without premium, locked premium cards get a leading "1" and move
      // after the free ones.
      if (!Settings.premium() && mItemOrder == ItemOrder.DEFAULT)
        sb.append(locationCard.isPremium ? "1" : "0").append("#");

      // The new-first prefix applies only to built-in lists; new cards get "0" so they come first.
      if (examplesType != null && mItemNewFirst)
        sb.append(isNew(locationCard) ? "0" : "1").append("#");

      switch (mItemOrder) {
        // Example keys without premium: a free simple card "Spiral" gives "0#0#Spiral", a free
        // advanced one "0#1#Spiral", and a locked premium one "1#0#Spiral". Locked cards skip the
        // advanced split.
        case DEFAULT:
          if (locationCard.isPremium && !Settings.premium())
            sb.append("0");
          // advanced goes to the end
          else
            sb.append(location.usesAdvancedFeatures() ? "1" : "0");

          // then by name
          sb.append("#").append(locationCard.locName);

          locationCard.description = location.fractal.name + (location.fractal.type == Fractal.Type.CUSTOM ? " (custom)" : "");
          break;

        case NAME:
          sb.append(locationCard.locName);

          locationCard.description = location.fractal.name + (location.fractal.type == Fractal.Type.CUSTOM ? " (custom)" : "");
          break;

        case FRACTAL_TYPE: {
          String fractalDesc = location.fractal.name + (location.fractal.type == Fractal.Type.CUSTOM ? " (custom)" : "");
          // In appearance order, built-in fractals are keyed by their zero-padded enum ordinal,
          // for example ordinal 7 as "00007", and custom ones follow after "1#". Otherwise the key
          // is the displayed name.
          if (mOrderType == ItemOrder.APPEARANCE_ORDER) {
            if (location.fractal.type == Fractal.Type.BUILTIN) {
              BuiltInFractal builtInFractal = FractalManager.getBuiltInFractalById(location.fractal.fractalId);
              // Five-digit padding keeps string order equal to numeric order: "00007" comes before
              // "00012", while "7" would not come before "12".
              sb.append("0#").append(String.format(Locale.US, "%05d", builtInFractal.ordinal()));
            }
            else
              sb.append("1#").append(fractalDesc);
          }
          else
            sb.append(fractalDesc);

          // sort by fractal type and name
          sb.append("#").append(locationCard.locName);

          locationCard.description = fractalDesc;
          break;
        }

        case PAINT_MODE_EXT:
        case PAINT_MODE_INT: {
          // The interior paint mode is used when the interior order is chosen, and also when
          // advanced features are off and the fractal is Lyapunov. Example: advanced off, Lyapunov
          // and PAINT_MODE_EXT give (false or false) and true, which is false, so the interior
          // mode is used.
          PaintMode paintMode = (Settings.advancedFeaturesEnabled() || !location.fractal.isLyapunov())
            && mItemOrder != ItemOrder.PAINT_MODE_INT ? location.extPaint.paintMode : location.intPaint.paintMode;
          String paintDesc = paintMode.name + (paintMode.type == PaintMode.Type.CUSTOM ? " (custom)" : "");

          // sort by paint mode
          if (mOrderType == ItemOrder.APPEARANCE_ORDER) {
            if (paintMode.type == PaintMode.Type.BUILTIN) {
              BuiltInPaintMode builtInPaintMode = PaintModeManager.getBuiltInPaintModeById(paintMode.id);
              sb.append("0#").append(String.format(Locale.US, "%05d", builtInPaintMode.ordinal()));
            }
            else
              sb.append("1#").append(paintDesc);
          }
          else
            sb.append(paintDesc);

          // sort by paint mode and name
          sb.append("#").append(locationCard.locName);

          locationCard.description = paintDesc;
          break;
        }

        case PALETTE_EXT:
        case PALETTE_INT: {
          // Same choice of exterior or interior as for paint modes, applied to the palette number.
          Palette palette = PaletteManager.getPalette((Settings.advancedFeaturesEnabled() || !location.fractal.isLyapunov())
            && mItemOrder != ItemOrder.PALETTE_INT ? location.extPaint.paletteNumber : location.intPaint.paletteNumber);
          String paletteDesc = palette.paletteName + (palette.isCustom() ? " (custom)" : "");

          // sort by palette
          if (mOrderType == ItemOrder.APPEARANCE_ORDER) {
            // Built-in palettes are keyed by their padded order value and custom palettes come
            // after them under "1#".
            if (!palette.isCustom()) {
              // order of the palette among built-in palettes
              sb.append("0#").append(String.format(Locale.US, "%05d", palette.order));
            }
            else
              sb.append("1#").append(paletteDesc);
          }
          else
            sb.append(paletteDesc);

          // sort by palette and name
          sb.append("#").append(locationCard.locName);

          locationCard.description = paletteDesc;
          break;
        }

        case IMAGE_FILTER: {
          // Image filters are keyed only by the built-in effect, by padded ordinal or by name
          // depending on mOrderType, and then by location name.
          BuiltInEffect builtInEffect = BuiltInEffect.getBuiltInEffectById(location.effect.effectId);
          if (mOrderType == ItemOrder.APPEARANCE_ORDER)
            sb.append(String.format(Locale.US, "%05d", builtInEffect.ordinal()));
          else
            sb.append(builtInEffect.effect.name);
          sb.append("#").append(locationCard.locName);
          locationCard.description = builtInEffect.effect.name;
          break;
        }
      }

      // The key is stored on the card, which the sort then uses.
      locationCard.orderKey = sb.toString();
      cardList.add(locationCard);
    }

    Collections.sort(cardList);

    // Copies the sorted list back into the input array, overwriting it.
    int i = 0;
    for (LocationCard locationCard : cardList)
      locationCardArray[i++] = locationCard;

    return locationCardArray;
  }

  // time spent inflating list rows
  private long mTotalGetViewTime = 0;
  private long mTotalInflateTime = 0;
  private int mGetViewCount = 0;

  /**
   * Loaded once in onCreate and shared by all rows of the built-in and favorites adapters.
   */
  private Drawable mLockIconDrawable;
  private Drawable mCustomFractalIconDrawable;
}
